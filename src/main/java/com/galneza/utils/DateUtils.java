/*
 * The file helpers share one external folder, 49app/download, which getDownloadDir creates on
 * demand, and one 8 KB copy loop that saveBody, copyAsset and unzip all write through. unzip
 * expands an archive into a folder, and deleteDir removes a tree from the leaves up. The package
 * checks turn a package that is not found into false instead of an exception.
 */
package com.galneza.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

/**
 * Date, file, URL and view helpers. Times are text in one pattern, which isSameDay and isToday read.
 */
public class DateUtils {
    /**
     * 24-hour clock with seconds. isSameDay parses both of its arguments with this pattern.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentTime() {
        // Locale.US keeps the digits ASCII on any device. A new formatter is made on each call
        // because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date());
    }

    /**
     * Whether both times fall on the same calendar day; false when either is not a time.
     */
    public static boolean isSameDay(String time1, String time2) {
        // Parsing is lenient by default, so out-of-range fields roll over into the next unit. Text
        // after a full match is ignored.
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.US);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        try {
            // Comparing yyyyMMdd text compares year, month and day in the device's time zone: two
            // times on one day but at different hours give true.
            return day.format(format.parse(time1)).equals(day.format(format.parse(time2)));
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isToday(String time) {
        // Measured against the device clock and time zone.
        return isSameDay(time, getCurrentTime());
    }

    public static boolean isUrl(String text) {
        return URLUtil.isNetworkUrl(text);
    }

    public static void setEditPadding(EditText edit, int left, int top, int right, int bottom, int drawablePadding) {
        edit.setPadding(left, top, right, bottom);
        edit.setCompoundDrawablePadding(drawablePadding);
    }

    public static boolean deleteDir(File dir) {
        // listFiles returns null for a plain file, which ends the recursion there.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // The result reports only the top entry, and a folder with a child left inside it fails to
        // delete.
        return dir.delete();
    }

    public static void unzip(String zipPath, String destDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            // getNextEntry also closes the previous entry.
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created because an archive can list a file before its folder entry,
                // or without one.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // copy stops at the end of the current entry, since the zip stream signals the
                    // end there.
                    copy(zip, out);
                }
            }
        }
    }

    /**
     * Saves a download into the download folder; its path, or null when it fails.
     */
    public static String saveBody(String fileName, ResponseBody body) {
        // A file of the same name already in the folder is overwritten.
        File file = new File(getDownloadDir(), fileName);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            // The path is returned only after the whole body has been written.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isAppInstalled(Activity activity, String pkg) {
        try {
            // NameNotFoundException is what marks the package as not installed.
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppEnabled(Activity activity, String pkg) {
        try {
            // enabled is false for an installed app that has been disabled.
            return activity.getPackageManager().getApplicationInfo(pkg, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static File getDownloadDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "49app/download");
        // Called on every use. The mkdirs result is not checked.
        dir.mkdirs();
        return dir;
    }

    public static boolean copyAsset(Activity activity, String assetName, String destPath) {
        // The folder of destPath must already exist; if it does not, FileOutputStream throws and
        // the method returns false.
        try (InputStream in = activity.getAssets().open(assetName); OutputStream out = new FileOutputStream(destPath)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read gives -1 at the end of the stream. With a non-empty buffer it never returns 0
        // before that.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }
}
