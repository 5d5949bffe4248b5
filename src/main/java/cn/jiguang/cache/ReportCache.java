/*
 * Buffers outgoing JSON report records in a private cache file and uploads them in size-limited
 * batches. The public report methods check their input and queue a ReportTask on a single-thread
 * executor, so queued tasks run one at a time. processReport loads the cache into cachedJson if it
 * is not already held, appends the new records, and saves everything and stops when there is no
 * network. Otherwise it splits the records into batches, adds the common fields and sends each
 * batch through ReportSender. The send result decides whether that batch is dropped, the rest is
 * saved, or the whole cache is cleared. cachedJson is the in-memory copy of the file, and every
 * file write is serialized on lock.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.SdkInfo;
import cn.jiguang.core.config.SdkConfig;
import cn.jiguang.core.config.UserConfig;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringHelper;
import cn.jiguang.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报缓存支持
 */
public class ReportCache {
    static final String TAG = ReportCache.class.getSimpleName();
    /**
     * Decoded lookup table, filled once at class load; every log message, JSON key, charset name
     * and cache name below is read from it by index.
     */
    static final String[] strings;

    /**
     * Single worker thread, so reportAsync tasks never overlap and the cache is not merged or
     * uploaded by two tasks at once.
     */
    private static ExecutorService executor;

    static {
        // Each entry is passed through decode and stored at the same index in strings.
        String[] encoded = {
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", ""
        };
        String[] decrypted = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decrypted[i] = decode(encoded[i]);
        }
        strings = decrypted;
        defaultPath = decode("");
        urlSuffix = decode("");
        // Built from strings[55], so it depends on strings having been assigned on the line
        // before.
        defaultHostPath = new StringBuilder(ReportCache.strings[55]).append(ReportCache.defaultPath).toString();
        // A single-thread executor keeps queued reports in submission order.
        executor = Executors.newSingleThreadExecutor();
        cachedJson = null;
        lock = new Object();
    }

	// 每个字符依次与 40, 18, 23, 11, 99 循环异或
	private static String decode(String source) {
		// XOR with a fixed key is its own inverse, so the same routine both encodes and decodes;
		// the result is interned because these values serve as constant keys and messages.
		char[] chars = source.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 40;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 23;
					break;
				case 3:
					key = 11;
					break;
				default:
					key = 99;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}

	/**
	 * 格式：时间戳 + 哈希(时间戳 + 哈希(id))
	 */
	public static String getKey() {
		// A zero timestamp from SdkConfig is treated as not initialized, so no key can be built.
		long timestamp = SdkConfig.getTimestamp(null);
		if (timestamp == 0) {
			Logger.debug(TAG, strings[54]);
			return null;
		} else {
			String id = DeviceUtils.hashStringUtf8(SdkConfig.getId(null));
			// The timestamp is concatenated as decimal text in front of the hashed id before
			// hashing, and the same timestamp text is prepended to the result.
			String key = DeviceUtils.hashStringUtf8(timestamp + id);
			if (StringHelper.isEmpty(key)) {
				return null;
			}
			return timestamp + "" + key;
		}
	}

	/**
	 * The DNS lookup only probes whether the host name in strings[55] resolves; any exception
	 * falls back to the configured or default base URL.
	 */
	public static String getUrl(int reportType) {
		try {
			InetAddress.getByName(strings[55]);
		} catch (final Exception e) {
			Logger.debug(TAG, strings[57], e);
			return getBaseUrl();
		}

		return new StringBuilder(strings[56])
				.append(strings[55]).append(urlSuffix).toString();
	}

	/**
	 * An empty input returns an empty string and leaves the stored baseUrl unchanged; otherwise
	 * the prefix and suffix are added only if they are not already present, so repeated calls do
	 * not double them.
	 */
	public static String setBaseUrl(String url) {
		if (StringHelper.isEmpty(url)) {
			Logger.warn(TAG, strings[59]);
			return "";
		}

		final String prefix = strings[60];
		if (!url.startsWith(prefix)) {
			url = prefix + url;
		}
		if (!url.endsWith(urlSuffix)) {
			url = url + urlSuffix;
		}
		baseUrl = url;
		Logger.verbose(TAG, new StringBuilder(strings[58]).append(baseUrl).toString());
		return baseUrl;
	}

	/**
	 * 请求参数签名
	 * 格式：时间戳 + 哈希(时间戳 + 哈希(id) + 上报数据内容 Gzip 后的哈希)
	 */
	public static String getSignedKey(String content, int reportType) {
		// Same shape as getKey, except that the hash also covers the digest of the gzipped
		// content, so the signature changes whenever the payload does.
		if (StringHelper.isEmpty(content)) {
			Logger.debug(TAG, strings[64]);
			return null;
		}

		content = gzipEncode(content);
		long timestamp = SdkConfig.getTimestamp(null);
		if (timestamp == 0) {
			Logger.debug(TAG, strings[63]);
			return null;
		} else {
			String id = DeviceUtils.hashStringUtf8(SdkConfig.getId(null));
			String key = DeviceUtils.hashStringUtf8(timestamp + id + content);
			if (StringHelper.isEmpty(key)) {
				return null;
			}
			return timestamp + "" + key;
		}
	}

	/**
	 * 从后往前把数据分组，每组最多 40KB，总共最多 200KB
	 */
	private static ArrayList<JSONArray> splitJsonArray(JSONArray source, int length) {
		// The result lists batches newest-first, because the loop walks the source from its last
		// index down to zero and new records are appended at the end.
		ArrayList<JSONArray> jsonArray = new ArrayList<>();

		JSONArray temp = new JSONArray();

		if (source != null && source.length() > 0) {
			int totalLength = 0;
			int fragUploadSize = 0;
			// Entries that are not JSON objects are skipped, and an entry whose byte count cannot
			// be taken is logged and skipped.
			for (int i = source.length() - 1; i >= 0; i--) {
				JSONObject obj = source.optJSONObject(i);
				if (obj == null) {
					continue;
				}

				try {
					int objLength = obj.toString().getBytes(strings[34]).length;
					totalLength += objLength;
					// 总共不能超过200KB
					if (totalLength > 200 * 1024) {
						// Once the running total passes 200 KB, the object that crossed the limit
						// still joins the current group, which is then returned; every older entry
						// is left out of the batches.
						temp.put(obj);
						jsonArray.add(temp);
						return jsonArray;
					}

					// 每组最多上传40KB
					if (fragUploadSize + objLength > 40 * 1024) {
						// If the very first object alone exceeds 40 KB, an empty group is added
						// here; processReport removes empty batches before sending.
						jsonArray.add(temp);
						temp = new JSONArray();
						temp.put(obj);
						fragUploadSize = objLength;
					} else {
						fragUploadSize += objLength;
						temp.put(obj);
					}
				} catch (Exception e) {
					Logger.error(TAG, e.getMessage());
				}
			}

			if (temp.length() > 0) {
				jsonArray.add(temp);
			}
		}

		return jsonArray;
	}

	/**
	 * 读取缓存文件内容并解析为 JSONObject
	 */
	public static JSONObject readJsonFile(Context context, String cache) {
		// The file is opened by its raw name, while log messages use the name mapped by
		// getFileName; any read or parse failure is logged and yields null.
		FileInputStream is = null;
		String cacheFileName = null;
		if (cache != null && cache.length() > 0) {
			cacheFileName = getFileName(cache);
			if (context == null) {
				Logger.debug(TAG, strings[37] + cacheFileName);
				return null;
			}

			try {
				is = context.openFileInput(cache);
				// The buffer is sized from available() plus one byte and filled by a single read
				// call.
				byte[] result = new byte[is.available() + 1];
				is.read(result);
				closeQuietly(is);
				String resultString = new String(result, strings[34]);
				if (StringHelper.isEmpty(resultString)) {
					Logger.debug(TAG, cacheFileName + strings[40]);
					return null;
				}

				return new JSONObject(resultString);
			} catch (FileNotFoundException e) {
				Logger.debug(TAG, strings[39] + cacheFileName + strings[30] + e.getMessage());
			} catch (UnsupportedEncodingException e) {
				Logger.debug(TAG, strings[36] + cacheFileName + strings[33] + e.getMessage());
			} catch (IOException e) {
				Logger.debug(TAG, strings[38] + cacheFileName + strings[33] + e.getMessage());
			} catch (JSONException e) {
				Logger.debug(TAG, strings[31] + cacheFileName + strings[32] + e.getMessage());
			} finally {
				closeQuietly(is);
			}
		} else {
			Logger.debug(TAG, strings[35]);
		}

		return null;
	}

	/**
	 * Overwrites two cache names with empty content and also clears the in-memory copy through
	 * deleteCacheFile.
	 */
	public static void clearCache(Context context) {
		Logger.debug(TAG, strings[12]);
		writeCacheFile(context, strings[11], null);
		deleteCacheFile(context);
		writeCacheFile(context, strings[13], null);
	}

	/**
	 * Drops the oldest cached records until the cache plus newDataLength fits in 200 KB; it does
	 * nothing when no cache is held in memory.
	 */
	public static void trimCache(Context context, int newDataLength) {
		JSONObject jsonObject = cachedJson;
		if(jsonObject == null){
			return;
		}

		// 截断长度不能>=200KB
		// 如果新数据直接超过 200KB，则直接清空缓存
		if (newDataLength >= 200 * 1024) {
			// New data of 200 KB or more cannot fit beside any cache, so the whole cache is
			// cleared instead of trimmed.
			deleteCacheFile(context);
			return;
		}

		int jsonObjectLength = 0;
		try {
			jsonObjectLength = jsonObject.toString()
					.getBytes(strings[26]).length;
		} catch (UnsupportedEncodingException e) {

		}

		// Example: new data of 50 KB and a 180 KB cache give 50 + 180 − 200 = 30 KB to remove.
		int remainder = newDataLength + jsonObjectLength - 200 * 1024;
		if (remainder <= 0) {
			return;
		}

		JSONArray array = jsonObject.optJSONArray(strings[25]);
		if (array == null || array.length() <= 0) {
			return;
		}
		int length = 0;
		JSONObject item = null;
		try {
			JSONArray newArray = new JSONArray();

			for (int i = 0; i < array.length(); i++) {
				item = array.getJSONObject(i);
				if (item == null) {
					continue;
				}

				// 超出的才需要保存
				if (length >= remainder) {
					// An item is kept only once the items before it add up to at least remainder.
					// With 10 KB items and a 30 KB remainder, items 0 to 2 are skipped (length 0,
					// 10, 20) and item 3 is kept at length 30. An empty result nulls the cache.
					newArray.put(item);
				}
				length += item.toString().getBytes(strings[26]).length;
			}
			if (newArray.length() > 0) {
				jsonObject.put(strings[25], newArray);
			} else {
				jsonObject = null;
			}
			cachedJson = jsonObject;
			writeCacheFile(context, strings[13], jsonObject);
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	public static void report(Context context, JSONArray data) {
		reportAsync(context, data, "");
	}

	/**
	 * 上报数据接口，返回上报结果
	 * @param callback 返回上报结果，成功为 0，否则为 -1
	 */
	public static void reportWithCallback(Context context, JSONArray data, ReportCallback callback){
		// Sends synchronously on the caller's thread and never touches the cache file; the
		// callback gets 0 only when the send returns 200, and -1 in every other case, including
		// bad input.
		Logger.verbose(TAG, strings[49]);
		JSONObject dataObject = new JSONObject();
		int resultCode = -1;

		if (context == null || data == null || data.length() <= 0) {
			Logger.warn(TAG, strings[50] + context + strings[51] + data);
			if (callback != null) {
				callback.onResult(-1);
			}
			return;
		}

		try {
			int len = data.toString()
					.getBytes(strings[26]).length;
			Logger.debug(TAG, strings[19] + len);
		} catch (UnsupportedEncodingException e) {
		}

		try {
			dataObject.put(strings[25], data);
		} catch (JSONException e) {
			Logger.debug(TAG, strings[22] + e);
			if (callback != null) {
				callback.onResult(resultCode);
			}
			return;
		}

		try {
			if (!fillCommonFields(dataObject, context)) {
				if (callback != null) {
					callback.onResult(resultCode);
				}
				return;
			}
		} catch (Exception e) {
			Logger.debug(TAG, strings[20] + e);
			if (callback != null) {
				callback.onResult(resultCode);
			}
			return;
		}

		try {
			Logger.detail(TAG, strings[24] + dataObject.toString(1));
		} catch (final JSONException e) {
			Logger.detail(TAG, strings[24] + dataObject.toString());
		}
		// The third argument is passed as true here and in processReport.
		resultCode = ReportSender.send(context,
				dataObject, true);
		if (callback != null) {
			callback.onResult(resultCode == 200 ? 0 : -1);
		}
	}

	/**
	 * 多条数据异步上报接口，在后台线程中缓存并上传数据
	 */
	public static void reportAsync(Context context, JSONArray data, String key) {

		// Both checks run on the caller's thread, so bad input is rejected before anything is
		// queued.
		if (context == null) {
			Logger.debug(TAG, strings[61]);
			return;
		}

		if (data == null || data.length() <= 0) {
			Logger.debug(TAG, strings[62]);
			return;
		}

		executor.execute(new ReportTask(context, data, key));
	}

	/**
	 * 单条数据异步上报
	 */
	public static void reportObject(Context context, JSONObject data) {
		// Wraps the single object in a one-element array with an empty key, so the JANALYTICS
		// result log in processReport is never triggered.
		reportAsync(context, new JSONArray().put(data), "");
	}

	/**
	 * 单条数据异步上报，附带 key
	 */
	public static void reportObjectAsync(Context context, JSONObject data, String key) {
		reportAsync(context, new JSONArray().put(data), key);
	}

	/**
	 * 将剩余的各组数据合并后写回缓存
	 */
	private static void saveRemaining(Context context,
		JSONObject dataObject, ArrayList<JSONArray> remaining) {
		// 批量保存剩余的数据
		JSONArray arrayRemaining = new JSONArray();
		// With no batches left the cache file is cleared, but the object is still written back
		// below with an empty array.
		if (remaining.size() <= 0) {
			deleteCacheFile(context);
		}else {
			for (int j = 0; j < remaining.size(); j++) {
				JSONArray arrayItem = remaining.get(j);
				for (int i = 0; i < arrayItem.length(); i++) {
					if (arrayItem.optJSONObject(i) != null) {
						arrayRemaining.put(arrayItem.optJSONObject(i));
					}
				}
			}
		}

		try {

			dataObject.put(strings[25], arrayRemaining);
		} catch (JSONException e) {
		}

		cachedJson = dataObject;
		writeCacheFile(context, strings[13], dataObject);
	}

	/**
	 * A single batch means the sent one was the only one, so the whole cache is cleared, including
	 * any older records that splitJsonArray left out.
	 */
	static void removeSentBatch(Context context, JSONObject dataObject,
		JSONArray arraySent, ArrayList<JSONArray> arrayBatches) {
		if (arrayBatches.size() == 1) {
			deleteCacheFile(context);
			return;
		}
		if (arraySent == null || arrayBatches.size() <= 1) {
			return;
		}

		// Removing from the caller's remaining list is safe because processReport iterates a
		// separate list of batches.
		arrayBatches.remove(arraySent);
		JSONArray remainingArray = new JSONArray();
		for (int j = 0; j < arrayBatches.size(); j++) {
			JSONArray arrayItem = arrayBatches.get(j);
			for (int i = 0; i < arrayItem.length(); i++) {
				if (arrayItem.optJSONObject(i) != null) {
					remainingArray.put(arrayItem.optJSONObject(i));
				}
			}
		}

		try {
			dataObject.put(strings[25], remainingArray);
		} catch (JSONException e) {
		}

		cachedJson = dataObject;
		writeCacheFile(context, strings[13], dataObject);
	}

	/**
	 * Close errors are swallowed, so the method can be called twice on the same stream, as
	 * readJsonFile does.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * Returns true only when the bytes were written; an empty name or a null context returns false
	 * without touching disk.
	 */
	public static boolean writeCacheFile(Context context,
		String cache, JSONObject data) {
		FileOutputStream out = null;
		String cacheFileName;
		if (StringHelper.isEmpty(cache)) {
			Logger.debug(TAG, strings[14]);
			return false;
		}
		cacheFileName = getFileName(cache);
		if (context == null) {
			Logger.debug(TAG, strings[43] + cacheFileName);
			return false;
		}

		// Holding lock keeps concurrent writers from interleaving output to the same file.
		synchronized (lock) {
			// Null data writes an empty string, which truncates the file, because openFileOutput
			// in MODE_PRIVATE replaces the existing content.
			String jsonString = "";
			if (data != null) {
				jsonString = data.toString();

				if (cache.equals(strings[13])) {
					try {
						Logger.verbose(TAG, strings[47] + data.toString(1));
					} catch (Exception e) {
						Logger.debug(TAG, strings[46], e);

					}
				}
			}

			try {
				out = context.openFileOutput(cache, Context.MODE_PRIVATE);
				out.write(jsonString.getBytes(strings[34]));
				return true;
			} catch (FileNotFoundException e) {
				Logger.debug(TAG, strings[39] + cacheFileName + strings[45] + e.getMessage());
			} catch (UnsupportedEncodingException e) {
				Logger.debug(TAG, strings[36] + cacheFileName + strings[41] + e.getMessage());
			} catch (IOException e) {
				Logger.debug(TAG, strings[44] + cacheFileName + strings[41] + e.getMessage());
			} catch (NullPointerException e) {
				Logger.debug(TAG, strings[42] + cacheFileName + strings[48] + e.getMessage());
			} finally {
				closeQuietly(out);
			}
		}

		return false;
	}

	/**
	 * Returns false when the timestamp is zero or the app key is empty; fields added before that
	 * check stay in the object.
	 */
	private static boolean fillCommonFields(JSONObject dataObject, Context context) throws JSONException {

		// Each call overwrites this field with an empty value, so reusing the same object for
		// every batch keeps the common fields current.
		dataObject.put(strings[9], "");

		long timestamp = SdkConfig.getTimestamp(context);
		if (timestamp == 0) {
			Logger.error(TAG, strings[5]);
			return false;
		}
		dataObject.put(strings[1], timestamp);

		String appId = DeviceUtils.getAppKey(context);
		if (StringHelper.isEmpty(appId)) {
			Logger.error(TAG, strings[10]);
			return false;
		}

		dataObject.put(strings[6], appId);

		ReportInfo.getInstance().fill(dataObject);

		dataObject.put(strings[4], strings[7]);

		String userId = UserConfig.getUserId("");
		if (!StringHelper.isEmpty(userId)) {
			dataObject.put(strings[8], userId);
		} else {
			Logger.notice(TAG, strings[2]);
		}

		if (!StringHelper.isEmpty(SdkInfo.reportExtra)) {
			dataObject.put(strings[3], SdkInfo.reportExtra);
		} else {
			Logger.notice(TAG, strings[0]);
		}

		return true;
	}

	private static String baseUrl = "";

	/**
	 * The default is loaded lazily; if it is empty, setBaseUrl keeps baseUrl empty and the next
	 * call tries again.
	 */
	private static String getBaseUrl() {
		if (StringHelper.isEmpty(baseUrl)) {
			setBaseUrl(SdkConfig.getDefaultBaseUrl());
		}
		return baseUrl;
	}

	/**
	 * Clears the in-memory copy first, then prefers truncating the file over deleting it.
	 */
	private static void deleteCacheFile(Context context) {
		cachedJson = null;
		boolean result = writeCacheFile(context, strings[13], null);
		// 未能成功用 null 覆盖
		if (!result) {
			try {
				// Deletion happens only when the overwrite failed. With a null context, deleteFile
				// throws and the generic handler catches it.
				if (context.deleteFile(getFileName(strings[13]))) {
					Logger.error(TAG, strings[52] + getFileName(strings[13]));
				}
			}
			catch (final IllegalArgumentException illegalArgument) {
				Logger.error(TAG, strings[53] + illegalArgument.getMessage());
			} catch (final Exception e) {
				Logger.error(TAG, strings[53] + e.getMessage());
			}
		}
	}

	/**
	 * 合并缓存与新数据并分批上传，根据上传结果更新缓存
	 */
	static void processReport(Context context, JSONArray data, String key) {
		// The file is read only when no in-memory copy is held, so after the first load later
		// tasks reuse cachedJson.
		if (cachedJson == null) {
			cachedJson = readJsonFile(context, strings[13]);
		}
		JSONObject dataObject = cachedJson;
		if (dataObject == null) {
			dataObject = new JSONObject();
		}
		// When a cached object exists, this array belongs to it, so appending new records below
		// changes cachedJson in place.
		JSONArray cachedArray = dataObject.optJSONArray(strings[25]);
		if (cachedArray == null) {
			cachedArray = new JSONArray();
		}
		try {
			if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					cachedArray.put(data.get(i));
				}
			}
			// Offline, the merged records are saved and nothing is sent; they are uploaded by a
			// later task once the network is back.
			if (!DeviceUtils.isNetworkConnected(context)) {
				dataObject.put(strings[25], cachedArray);
				writeCacheFile(context, strings[13], dataObject);
				return;
			}
		} catch (JSONException e) {
		}

		if (cachedArray.length() > 0) {
			ArrayList<JSONArray> batches = splitJsonArray(cachedArray, 40960);
			ArrayList<JSONArray> remaining = new ArrayList<>();
			// A separate copy lets removeSentBatch and saveRemaining shrink the list of unsent
			// batches while the loop keeps walking the original one.
			remaining.addAll(batches);
			try {
				Logger.debug(TAG, strings[19] + cachedArray.toString().getBytes(strings[26]).length);
			} catch (UnsupportedEncodingException e) {
			}
			Logger.debug(TAG, strings[18] + batches.size() + strings[27]);
			boolean stopped = false;
			for (int i = 0; i < batches.size(); i++) {
				JSONArray batch = batches.get(i);
				// Set by a 401 result, so the task ends before sending the next batch.
				if (stopped) {
					return;
				}
				// Empty groups from splitJsonArray are dropped from the unsent list without a
				// network call.
				if (batch.length() <= 0) {
					remaining.remove(batch);
					continue;
				}

				try {
					dataObject.put(strings[25], batch);
				} catch (JSONException e) {
					Logger.debug(TAG, strings[22] + e);
					removeSentBatch(context, dataObject, batch, remaining);
					continue;
				}

				try {
					// Without a timestamp or app key, nothing can be sent; the current object is
					// persisted and the task ends.
					if (!fillCommonFields(dataObject, context)) {
						updateCache(context, dataObject);
						return;
					}
				} catch (Exception e) {
					Logger.debug(TAG, strings[20] + e);
					updateCache(context, dataObject);
					return;
				}

				if (dataObject != null) {
					try {
						Logger.detail(TAG, strings[24] + dataObject.toString(1));
					} catch (JSONException e) {
						Logger.detail(TAG, strings[24] + dataObject.toString());
					}
				}
				int resultCode = ReportSender.send(context, dataObject, true);
				if (!TextUtils.isEmpty(key) && key.equals(SdkType.JANALYTICS.name())) {
					String result;
					if (resultCode == 200) {
						result = strings[17];
					} else {
						result = strings[21];
					}
					Logger.info(TAG, new StringBuilder().append(key).append(strings[23]).append(result).toString());
				}
				// 200 and -2 to -5 drop the batch just handled; 401 clears the whole cache and
				// stops; every other code keeps all unsent batches, including this one, and moves
				// on to the next.
				switch (resultCode) {
					case -5:
					case -4:
					case -3:
					case -2:
						removeSentBatch(context, dataObject, batch, remaining);
						break;
					case -1:
					case 404:
					case 429:
					case 500:
					default:
						saveRemaining(context, dataObject, remaining);
						break;
					case 200:
						removeSentBatch(context, dataObject, batch, remaining);
						break;
					case 401:
						deleteCacheFile(context);
						stopped = true;
						break;
				}
			}
		}
	}

	/**
	 * Makes the given object both the in-memory and the on-disk cache.
	 */
	static void updateCache(Context context, JSONObject dataObject) {
		cachedJson = dataObject;
		writeCacheFile(context, strings[13], dataObject);
	}

	/**
	 * Compares by exact string equality against the lazily loaded base URL; an empty URL on either
	 * side never matches.
	 */
	public static boolean matchesBaseUrl(String url) {
		baseUrl = getBaseUrl();
		if (StringHelper.isEmpty(url) || StringHelper.isEmpty(baseUrl)) {
			return false;
		}
		return url.equals(baseUrl);
	}

	/**
	 * Same DNS probe and fallback as getUrl, but the caller supplies the path appended after the
	 * host.
	 */
	public static String getUrlForPath(String urlPath) {
		try {
			InetAddress.getByName(strings[55]);
		} catch (final Exception e) {
			return getBaseUrl();
		}
		return new StringBuilder(strings[56])
				.append(strings[55]).append(urlPath).toString();
	}

	public static String encodeBase64(String source) {
		try {
			// Uses the platform default charset, URL-safe characters and no line breaks; any
			// exception, including a null source, returns null.
			return Base64.encodeToString(source.getBytes(),
					Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (final Exception e) {
			Logger.error(strings[29], strings[28]);
			return null;
		}
	}

	private static String gzipEncode(String content) {
		try {
			byte[] srcBytes = content.getBytes(strings[34]);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzout = new GZIPOutputStream(out);
			gzout.write(srcBytes);
			gzout.close();

			byte[] compressBytes = out.toByteArray();
			out.close();

			// Returns a digest of the compressed bytes rather than the compressed data itself, or
			// null if encoding or compression fails.
			return DeviceUtils.hashBytes(compressBytes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	private static String urlSuffix;
	private static String defaultPath;
	private static final String defaultHostPath;
	/**
	 * Maps the main cache name to one label and any other non-empty name to another; these labels
	 * are used in log messages and by deleteCacheFile.
	 */
	private static String getFileName(String cache){
		if (StringHelper.isEmpty(cache)) {
			Logger.debug(TAG, strings[14]);
			return null;
		} else {
			if (cache.equals(strings[13])) {
				return strings[16];
			}
		}

		return strings[15];
	}
	/**
	 * Shared, in-memory copy of the main cache file; null means it has not been loaded yet or was
	 * cleared.
	 */
	public static JSONObject cachedJson;
	/**
	 * Guards only the body of writeCacheFile; cachedJson itself is read and assigned without it.
	 */
	private static Object lock;
}
