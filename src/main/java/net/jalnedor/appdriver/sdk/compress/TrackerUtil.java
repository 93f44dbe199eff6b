/*
 * Reads the tracker's settings from the app's manifest meta-data, reads stored files from the
 * app's files dir, and talks to the tracking server over HTTP. Every method that touches settings,
 * storage or the network reads AppDriverContext.appContext, so AppDriverContext.start has to run
 * first; only isEnabled and getTrackingData check for it and answer false or null before then. I/O
 * and JSON failures are logged and turned into null.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings, storage, logging and the server connection of the tracker. The settings are the
 * application's meta-data "appdriver.enabled" (default true) and "appdriver.environment"
 * ("sandbox" or "production", the default).
 */
public final class TrackerUtil {

    private TrackerUtil() {
    }

    private static Bundle settings() {
        try {
            return AppDriverContext.appContext.getPackageManager().getApplicationInfo(
                    AppDriverContext.appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package info counts as no meta-data, which the callers read as the
            // defaults.
            return null;
        }
    }

    public static boolean isEnabled() {
        if (null == AppDriverContext.appContext) {
            return false;
        }
        Bundle settings = settings();
        // No meta-data at all counts as enabled; only an explicit appdriver.enabled of false gives
        // false.
        return null == settings || settings.getBoolean("appdriver.enabled", true);
    }

    public static String getEnvironment() {
        Bundle settings = settings();
        String env = null == settings ? null : settings.getString("appdriver.environment");
        // Any value other than exactly "sandbox", including null or a different spelling, selects
        // production.
        return "sandbox".equals(env) ? "sandbox" : "production";
    }

    /** The text of the named file in the files dir, or null when it is absent or unreadable. */
    public static String readFile(String name) {
        File file = AppDriverContext.appContext.getFileStreamPath(name);
        // An absent file is the normal "not stored yet" case, so it returns null without logging.
        if (!file.exists()) {
            return null;
        }
        try {
            return read(new FileInputStream(file));
        } catch (IOException e) {
            logError("AppDriverTrackerUtil", "failed to read " + name, e);
            return null;
        }
    }

    static String serverUrl(String path) {
        // The environment name becomes the first host label, so sandbox and production records go
        // to different hosts for the same path.
        return "http://" + getEnvironment() + ".tracker.appdriver.example" + path;
    }

    /** Posts the record as a form; the server's JSON answer, or null when it can't be reached. */
    static JSONObject post(String path, JSONObject record) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(path)).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // Both form fields are URL-encoded as UTF-8, so a record's JSON containing & or =
            // stays inside the record field.
            out.write(("app=" + URLEncoder.encode(AppDriverContext.appContext.getPackageName(), "UTF-8")
                    + "&record=" + URLEncoder.encode(record.toString(), "UTF-8")).getBytes("UTF-8"));
            out.close();
            // A body that is not a JSON object throws JSONException and ends as null, just like an
            // unreachable server.
            return new JSONObject(read(conn.getInputStream()));
        } catch (IOException | JSONException e) {
            logError("AppDriverTrackerUtil", "failed to post " + path, e);
            return null;
        }
    }

    /** What the server has recorded for this app, or null before the tracker starts or when it can't be reached. */
    public static Object getTrackingData() {
        // Checked first because the URL is built from the package name.
        if (null == AppDriverContext.appContext) {
            return null;
        }
        try {
            URL url = new URL(serverUrl("/tracking?app="
                    + URLEncoder.encode(AppDriverContext.appContext.getPackageName(), "UTF-8")));
            return new JSONObject(read(url.openStream()));
        } catch (IOException | JSONException e) {
            logError("AppDriverTrackerUtil", "failed to fetch tracking data", e);
            return null;
        }
    }

    /**
     * Reads the stream to its end in 4096-byte chunks; the finally closes the stream even when
     * reading fails, so post and getTrackingData never close it themselves.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all bytes are collected keeps multi-byte UTF-8 characters that
            // straddle two chunks intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logError(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
