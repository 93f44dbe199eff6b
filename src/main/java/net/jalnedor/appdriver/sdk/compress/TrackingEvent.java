/*
 * Builds one tracking record from its constructor arguments and names its storage file after that
 * content. The record is then either posted at once with send, or stored with prepare and later
 * posted with resolveRedirect, which writes the server's verdict back into the file. That file is
 * the shared state: prepare writes only when it is absent, resolveRedirect overwrites it with a
 * status, and isComplete and isBlocked read the status back. Storage and posting need
 * AppDriverContext.start to have run.
 */
package net.jalnedor.appdriver.sdk.compress;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracking record. prepare() stores it in the files dir under a name made from its content, so
 * the same record always has the same file; resolveRedirect() sends it and keeps the server's
 * verdict ("complete" or "blocked") in that file.
 */
public final class TrackingEvent {

    /**
     * Set by every constructor through name(); fallbackUrl is read only by resolveRedirect, so the
     * caller sets it before that call.
     */
    public String fileName;
    public String redirectUrl;
    public String fallbackUrl;

    private final int mode;
    private int adType;
    private String advertisement = "";
    private String requirement;
    private String transaction;
    private String production;
    private float price;
    private int quantity;
    private String priceCurrency;
    private String date;

    public TrackingEvent(int mode) {
        this.mode = mode;
        name();
    }

    public TrackingEvent(int mode, String action) {
        this(mode, action, null);
    }

    public TrackingEvent(int mode, String action, String extra) {
        this.mode = mode;
        this.advertisement = action;
        this.requirement = extra;
        name();
    }

    public TrackingEvent(int mode, int adType, String action) {
        this.mode = mode;
        this.adType = adType;
        this.advertisement = action;
        name();
    }

    public TrackingEvent(int mode, int adType, String transaction, String production, float price,
            int quantity, String priceCurrency, String kind, String date) {
        this.mode = mode;
        this.adType = adType;
        this.advertisement = kind;
        this.transaction = transaction;
        this.production = production;
        this.price = price;
        this.quantity = quantity;
        this.priceCurrency = priceCurrency;
        this.date = date;
        name();
    }

    /**
     * The name depends on mode, adType and a hash of action, extra, transaction and date, so
     * events with the same values share one file, while price, quantity and production play no
     * part. For example, new TrackingEvent(1, "session_start") hashes
     * "session_start|null|null|null" and gets a name starting "appdriver_1_0_".
     */
    private void name() {
        String key = advertisement + "|" + requirement + "|" + transaction + "|" + date;
        fileName = "appdriver_" + mode + "_" + adType + "_" + Integer.toHexString(key.hashCode()) + ".json";
    }

    /**
     * Transaction fields are written only when transaction is non-null. With org.json, putting a
     * null value such as a missing requirement removes the key instead of storing null.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("tracking_mode", mode);
            json.put("advertisement", advertisement);
            json.put("requirement", requirement);
            json.put("advertisement_type", adType);
            if (null != transaction) {
                json.put("transaction", transaction);
                json.put("production", production);
                json.put("price", price);
                json.put("quantity", quantity);
                json.put("price_currency", priceCurrency);
                json.put("date", date);
            }
        } catch (JSONException e) {
            // A failed put is logged, and the partly filled record is still returned.
            TrackerUtil.logError("AppDriverTrackingEvent", "failed to build record", e);
        }
        return json;
    }

    /** Stores the record unless its file is already there. */
    public void prepare() {
        // Any readable file counts as stored, including one resolveRedirect has already marked, so
        // preparing again never erases a verdict.
        if (null != TrackerUtil.readFile(fileName)) {
            return;
        }
        write(toJson());
    }

    private void write(JSONObject json) {
        try {
            // Mode 0 is the private mode, which replaces the whole file on each write.
            FileOutputStream out = AppDriverContext.appContext.openFileOutput(fileName, 0);
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            TrackerUtil.logError("AppDriverTrackingEvent", "failed to store " + fileName, e);
        }
    }

    /** Sends the record without storing it. */
    public void send() {
        // The server's answer is discarded, and nothing is stored.
        TrackerUtil.post("/track", toJson());
    }

    private String status() {
        String stored = TrackerUtil.readFile(fileName);
        try {
            // A missing file, unparsable text or a record without a status all give null or an
            // empty string, which neither isComplete nor isBlocked matches.
            return null == stored ? null : new JSONObject(stored).optString("status");
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isComplete() {
        return "complete".equals(status());
    }

    public boolean isBlocked() {
        return "blocked".equals(status());
    }

    /**
     * Sends the record with the fallback URL; the server's verdict is stored with the record and
     * its redirect, if any, becomes redirectUrl.
     */
    public void resolveRedirect() {
        JSONObject json = toJson();
        try {
            json.put("fallback_url", fallbackUrl);
        } catch (JSONException e) {
            TrackerUtil.logError("AppDriverTrackingEvent", "failed to build record", e);
        }
        JSONObject answer = TrackerUtil.post("/track", json);
        // With no answer nothing changes, not even redirectUrl from an earlier call.
        if (null == answer) {
            return;
        }
        String status = answer.optString("status");
        // Only the two final verdicts are stored, and any other status leaves the file as it was.
        // The stored copy is rebuilt from toJson, so fallback_url is not kept in it.
        if ("complete".equals(status) || "blocked".equals(status)) {
            JSONObject stored = toJson();
            try {
                stored.put("status", status);
            } catch (JSONException e) {
                TrackerUtil.logError("AppDriverTrackingEvent", "failed to build record", e);
            }
            write(stored);
        }
        // isNull is true for a missing key as well as for a JSON null, and either one clears
        // redirectUrl.
        redirectUrl = answer.isNull("redirect") ? null : answer.optString("redirect");
    }
}
