/*
 * Records an uncaught exception as JSON in a file under a folder named after the package on
 * external storage, then passes it to the handler that was the default when this one was built.
 * The constructor reads the package info once and creates the folder. uncaughtException joins
 * three JSON parts: device build fields, package version, and the exception's name, cause, message
 * and frames. It appends them to a file named by time. Any failure while writing is ignored, so
 * the earlier handler still gets the exception.
 */
package com.valtelin.jp.gum.common.Handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;

import com.valtelin.jp.gum.common.Utils.L;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mHandler;
    private final PackageInfo mPackageInfo;

    public CrashExceptionHandler(Context ctx) {
        mContext = ctx;
        try {
            // Flags 0 request no extra sections; a missing package is rethrown unchecked, so the
            // handler is never built half-initialised.
            mPackageInfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            String outputFilePath = Environment.getExternalStorageDirectory().getPath()
                    + "/" + mContext.getPackageName();
            File folder = new File(outputFilePath);
            // mkdir creates only the last folder level and its result is not checked; the crash
            // file write depends on this folder existing.
            folder.mkdir();
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Captured after the setup above, so this is whatever handler was the default at
        // construction time; install this instance only afterwards or it would forward to itself.
        mHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // The pattern gives an eight-digit day, an underscore and a six-digit 24-hour time (kk
            // runs 1 to 24), so crashes within the same second share one file name.
            String date = String.valueOf(DateFormat.format("yyyyMMdd_kkmmss", Calendar.getInstance()));
            String outputFilePath = Environment.getExternalStorageDirectory().getPath()
                    + "/" + mContext.getPackageName() + "/" + "CaughtException_" + date + ".txt";
            File outputFile = new File(outputFilePath);
            // Append mode, so a second crash in the same second adds its JSON after the first with
            // no separator.
            FileOutputStream fos = new FileOutputStream(outputFile, true);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);

            JSONObject root = new JSONObject();
            root.put("Build", getBuildInfo());
            root.put("PackageInfo", getPackageInfo());
            root.put("Exception", getExceptionInfo(e));

            bw.write(root.toString());
            bw.flush();
            bw.close();
        } catch (Exception e_) {
        }

        // Runs after the try whether writing succeeded or not, so the platform's default crash
        // handling still happens.
        mHandler.uncaughtException(t, e);
    }

    private JSONObject getBuildInfo() throws JSONException {
        JSONObject buildinfo = new JSONObject();
        buildinfo.put("BRAND", Build.BRAND);
        buildinfo.put("MODEL", Build.MODEL);
        buildinfo.put("DEVICE", Build.DEVICE);
        buildinfo.put("MANUFACTURER", Build.MANUFACTURER);
        buildinfo.put("VERSION.SDK_INT", Build.VERSION.SDK_INT);
        buildinfo.put("VERSION.RELEASE", Build.VERSION.RELEASE);
        return buildinfo;
    }

    private JSONObject getPackageInfo() throws JSONException {
        JSONObject packageinfo = new JSONObject();
        packageinfo.put("packageName", mPackageInfo.packageName);
        packageinfo.put("versionCode", mPackageInfo.versionCode);
        packageinfo.put("versionName", mPackageInfo.versionName);
        return packageinfo;
    }

    private JSONObject getExceptionInfo(Throwable exception) throws JSONException {
        JSONObject exceptioninfo = new JSONObject();
        exceptioninfo.put("name", exception.getClass().getName());
        // A null cause or message makes Android's JSONObject.put drop that key instead of writing
        // null.
        exceptioninfo.put("cause", exception.getCause());
        exceptioninfo.put("message", exception.getMessage());
        JSONArray stacktrace = new JSONArray();
        for (StackTraceElement elem : exception.getStackTrace()) {
            // One array entry per stack frame, in throw order, each prefixed with "at ".
            stacktrace.put("at " + L.getMetaInfo(elem));
        }
        exceptioninfo.put("stacktrace", stacktrace);
        return exceptioninfo;
    }
}
