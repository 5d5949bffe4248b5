/*
 * Serialises one report, checks that there is an AppKey and a signature, can gzip the UTF-8 body,
 * and POSTs it. The Basic Authorization header is built from the AppKey and the signature. The
 * cheap checks come first, so nothing is compressed and no connection opens when the key or the
 * signature is missing. The signature, the URL and the Base64 encoding all come from ReportCache.
 */
package cn.jiguang.cache;

import android.content.Context;

import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringHelper;
import cn.jiguang.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * 把一条上报 POST 到 ReportCache.getUrl 给出的地址。
 * 返回 HTTP 状态码；网络失败为 -1（数据保留）；-2 到 -5 表示数据本身无法发送（数据丢弃）：
 * -2 地址无效，-3 没有 AppKey，-4 无法签名，-5 无法编码。
 */
final class ReportSender {
    private static final String TAG = "ReportSender";
    private static final int TIMEOUT_MS = 30 * 1000;

    private ReportSender() {
    }

    static int send(Context context, JSONObject data, boolean gzip) {
        String content = data.toString();
        String appKey = DeviceUtils.getAppKey(context);
        if (StringHelper.isEmpty(appKey)) {
            return -3;
        }
        // An empty or null signature ends the send with -4 before any network work.
        String signedKey = ReportCache.getSignedKey(content, 0);
        if (StringHelper.isEmpty(signedKey)) {
            Logger.debug(TAG, "no signature, report dropped");
            return -4;
        }
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The gzip stream has to be closed before toByteArray, because closing writes the
                // gzip trailer; reading the bytes earlier would give a truncated body.
                GZIPOutputStream gzout = new GZIPOutputStream(out);
                gzout.write(body);
                gzout.close();
                body = out.toByteArray();
            } catch (IOException e) {
                return -5;
            }
        }
        HttpURLConnection connection = null;
        try {
            // A URL whose connection is not an HttpURLConnection fails the cast and returns -2,
            // the same as a malformed URL.
            connection = (HttpURLConnection) new URL(ReportCache.getUrl(0)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (gzip) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            connection.setRequestProperty("Authorization",
                    "Basic " + ReportCache.encodeBase64(appKey + ":" + signedKey));
            // The body length is known, so it is sent with a fixed Content-Length rather than
            // chunked; this has to be set before getOutputStream.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any HTTP status is returned as it is, including error codes such as 500; a caller
            // tells them apart from the negative local codes.
            return connection.getResponseCode();
        } catch (MalformedURLException | ClassCastException e) {
            Logger.debug(TAG, "invalid report url", e);
            return -2;
        } catch (IOException e) {
            Logger.debug(TAG, "report failed", e);
            return -1;
        } finally {
            // Runs on every path once a connection object exists, including the error returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
