/*
 * Reads, appends to and deletes the stats file, which by default is stats.dat in the app's
 * external files directory. It also keeps a last-update time in last_update_time.dat in the
 * internal files directory. Instance methods for the stats file are synchronized on the accessor,
 * so calls through one object do not interleave, and they hand the work to static helpers that
 * take a path. The write helper restarts the file when it grows too large.
 */
package com.melsavio.statisticsconfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.utils.basic.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 本文件为线程安全类
 */
public class FileAccessor {
    final String mFilePath;

    public FileAccessor(Context context) {
        this(getDefaultFilePath(context));
    }

    public FileAccessor(String filePath) {
        this.mFilePath = filePath;
    }

    synchronized public String readAll() {
        return readAll(this.mFilePath);
    }

    synchronized public void write(String data) {
        write(data, true);
    }

    synchronized public void write(String data, boolean append) {
        write(mFilePath, data, append);
    }

    synchronized public boolean deleteAll() {
        return deleteAll(mFilePath);
    }

    /**
     * Returns -1 when the file is missing or its text is not a valid long. The time-file methods
     * are not synchronized.
     */
    public long readLastUpdateTime(Context context) {
        File file = new File(context.getFilesDir() + File.separator + "last_update_time.dat");
        if (file.exists()) {
            try {
                String strTime = FileUtils.readFileContentAsString(file);
                return Long.valueOf(strTime);
            } catch (Exception e) {
                //nothing
            }
        }

        return -1L;
    }

    public void storeLastUpdateTime(Context context, long time) {
        FileUtils.writeTextFile(String.valueOf(time), new File(context.getFilesDir() + File.separator + "last_update_time.dat"));
    }

    public static String getDefaultFilePath(Context context) {
        return context.getExternalFilesDir(null) + File.separator + "stats.dat";
    }

    /**
     * Returns an empty string for an empty path or a missing file.
     */
    public static String readAll(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return FileUtils.readFileContentAsString(new File(filePath));
            }
        }

        return "";
    }

    /**
     * Once the file reaches 16 MB it is deleted and restarted, and a marker event is added to
     * record that data was dropped.
     */
    public static void write(String filePath, String data, boolean append) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                if (file.length() >= 16L * 1024 * 1024) {
                    file.delete();
                    // The marker has the same JSON-plus-comma shape as logged batches, so it fits
                    // the stored stream. Because the old file is gone, the writer starts a new one
                    // even in append mode.
                    data = data + "{\"ts\":\"" + System.currentTimeMillis()/1000 + "\",\"e_c\":\"max_size_16_mb\",\"e_a\":\"throw\",\"e_v\":0},";
                }
            }

            try {
                stringToFile(filePath, data, append);
            } catch (IOException exception) {
                Log.e(Constants.TAG, "Error writing file:", exception);
            }
        }
    }

    /**
     * Returns false for an empty path or when the delete fails.
     */
    static boolean deleteAll(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            return file.delete();
        }

        return false;
    }

    /**
     * append true adds to the end of the file and false overwrites it; the writer is closed even
     * if write throws.
     */
    private static void stringToFile(String filename, String string, boolean append) throws IOException {
        FileWriter out = new FileWriter(filename, append);

        try {
            out.write(string);
        } finally {
            out.close();
        }
    }
}
