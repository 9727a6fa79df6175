/*
 * Static helpers for UTF-8 text files: write or append a string, read a whole file back as text,
 * delete a file, and build the path of the order cache folder. Read and write failures are logged
 * and turned into a false or empty result instead of being thrown.
 */
package com.dh.framework.utils;

import android.content.Context;

import com.dh.logsdk.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class DHFileUtils {

    private DHFileUtils() {
    }

    public static boolean writeStringToFile(String content, String path, boolean append) {
        File file = new File(path);
        // Missing parent folders are created first so the stream can open a new path; the mkdirs
        // result is ignored, and a folder that already exists is fine.
        file.getParentFile().mkdirs();
        // With append false an existing file is truncated; try-with-resources closes the stream on
        // success and on failure.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e("writeStringToFile " + path + " exception:" + e.toString());
            return false;
        }
    }

    /**
     * The whole file as text, or "" when it can't be read.
     */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("readFile " + path + " exception:" + e.toString());
            return "";
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * The app's private folder of cached orders.
     */
    public static String getOrderCacheDir(Context context) {
        return new File(context.getFilesDir(), "order").getAbsolutePath();
    }
}
