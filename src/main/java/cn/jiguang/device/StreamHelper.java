/*
 * Reads an input stream line by line into a list and then closes it.
 */
package cn.jiguang.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 流工具
 */
public final class StreamHelper {

    private StreamHelper() {
    }

    /**
     * 按行读取，读完关闭流
     */
    public static ArrayList<String> readLines(InputStream in) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        // InputStreamReader without a charset uses the platform default; try-with-resources closes
        // the reader, and so the stream, even when readLine throws. An empty stream gives an empty
        // list.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
