/*
 * Static helpers that read screen, storage, network and memory facts from Android system services,
 * /proc/meminfo and Build, returning them either as numbers or as display strings with Chinese
 * labels. The methods are independent, hold no shared state and can be called in any order.
 */
package com.galneza.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfo {
    /**
     * Divides the real pixel size, system bars included, by the per-axis dpi to get inches, then
     * applies Pythagoras. For example, 1080×1920 at 420 dpi gives 2.571 and 4.571 inches, so the
     * diagonal is about 5.245 inches.
     */
    public static double getScreenDiagonal(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return Math.sqrt(Math.pow(point.x / displayMetrics.xdpi, 2.0d) + Math.pow(point.y / displayMetrics.ydpi, 2.0d));
    }

    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Returns width in pixels, height in pixels and density in dpi, in that order, as floats.
     */
    public static float[] getScreenMetrics(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new float[]{displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi};
    }

    /**
     * Labels the device model, the API level string and the OS release version.
     */
    public static String getDeviceDescription() {
        return "设备: " + Build.MODEL + ", API: " + Build.VERSION.SDK + ", 系统: " + Build.VERSION.RELEASE;
    }

    public static String getAvailableMemoryText(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Shifting by 10 turns bytes into KiB, and dividing by 1024 gives whole MiB, truncated.
        // For example, 3,221,225,472 bytes becomes 3,145,728 KiB, which becomes 3072 MB.
        return "系统剩余内存:" + (((memoryInfo.availMem >> 10) / 1024) + "MB");
    }

    /**
     * A missing service or no active network gives the no-network label, and Wi-Fi returns its
     * type name. Any other connection reports its mobile subtype name, or the unknown label when
     * that name is empty.
     */
    public static String getNetworkTypeName(Context context) {
        String shownName;
        int endIndex;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return "无网络";
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return activeNetworkInfo.getTypeName();
            }
            String subtypeName = activeNetworkInfo.getSubtypeName();
            if (subtypeName == null || subtypeName.length() == 0) {
                return "未知网络";
            }
            // mobile subtype names are cut to at most four characters
            if (subtypeName.length() > 3) {
                shownName = activeNetworkInfo.getSubtypeName();
                endIndex = 4;
            } else {
                shownName = activeNetworkInfo.getSubtypeName();
                endIndex = subtypeName.length();
            }
            // "LTE" stays whole at length 3, while "HSDPA" becomes "HSDP".
            return shownName.substring(0, endIndex);
        }
        return "无网络";
    }

    /**
     * Returns the total size first and the available size second, both formatted for display. If
     * /proc/meminfo cannot be read, the total stays 0 and is formatted as zero bytes.
     */
    private String[] getMemorySizes(Activity activity) {
        String[] sizes = {"", ""};
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        long availMem = memoryInfo.availMem;
        long totalMem = 0;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            // the first line of /proc/meminfo holds a size in kB
            totalMem = Integer.parseInt(bufferedReader.readLine().split("\\s+")[1]) * 1024L;
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sizes[0] = Formatter.formatFileSize(activity, totalMem);
        sizes[1] = Formatter.formatFileSize(activity, availMem);
        return sizes;
    }
}
