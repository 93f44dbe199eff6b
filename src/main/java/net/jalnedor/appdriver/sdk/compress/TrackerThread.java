/*
 * Background thread that, when TrackerUtil.isEnabled() is true, runs one job picked by the
 * constructor through mode. Mode 1 sends session events and replays every stored tracking file,
 * modes 2 and 3 record one event, and mode 4 records a purchase. Events recorded via processRecord
 * and files replayed in mode 1 pass through processFiles, which reads each JSON file, rebuilds a
 * TrackingEvent, skips complete or blocked ones and resolves the rest's redirect. The last
 * redirect found becomes a fallback URL, opened once in a browser through the handler when a
 * context was given.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.jalnedor.appdriver.sdk.AppDriverLogIntentServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackerThread extends Thread {

    /**
     * Set only by the two constructors that take a Context; without it processFiles never opens a
     * browser.
     */
    Context context;

    private Handler handler;
    private int adType;
    /**
     * Bitmask read in mode 1: bit 2 sends a TrackingEvent(2), bit 1 a TrackingEvent(1, action),
     * bit 4 starts the log session; e.g. flags 5 sends the action event and starts the session but
     * skips the type-2 event.
     */
    private int flags;
    /**
     * 1 to 4, fixed by the constructor; selects the branch taken in run.
     */
    private int mode;
    private String action;
    private String extra;
    private String transaction;
    private String production;
    private float price;
    private int quantity;
    private String priceCurrency;

    public TrackerThread(int aType, String act) {
        this.adType = aType;
        this.action = act;
        this.mode = 3;
    }

    /**
     * Track-event mode without a context, so its redirect is resolved but no browser is launched.
     */
    public TrackerThread(Handler hnd, String act, String exra) {
        this.handler = hnd;
        this.action = act;
        this.extra = exra;
        this.mode = 2;
    }

    public TrackerThread(Context ctx, Handler hnd, int flags, String act) {
        this.context = ctx;
        this.handler = hnd;
        this.flags = flags;
        this.action = act;
        this.mode = 1;
    }

    public TrackerThread(Context ctx, Handler hnd, String act) {
        this.context = ctx;
        this.handler = hnd;
        this.action = act;
        this.mode = 2;
    }

    /**
     * Purchase mode; these fields become a commodity record that run stores twice.
     */
    public TrackerThread(String aTx_id, String aCmdt, float aPrice, int aQuan, String aCurr) {
        this.transaction = aTx_id;
        this.production = aCmdt;
        this.price = aPrice;
        this.quantity = aQuan;
        this.priceCurrency = aCurr;
        this.mode = 4;
    }

    @Override
    public final void run() {

        // Disabled tracking returns before any event is sent, recorded or replayed.
        if (!TrackerUtil.isEnabled()) {
            return;
        }

        switch (mode) {

            case 1: /* Start Session */
                if (null == action) {
                    action = "install";
                }
                if ((flags & 2) == 2) {
                    new TrackingEvent(2).send();
                }
                if ((flags & 1) == 1) {
                    new TrackingEvent(1, action).send();
                }
                if ((flags & 4) == 4) {
                    AppDriverLogIntentServiceClient.startSession();
                }

                // After the session events, all stored files accepted by TrackingFileFilter are
                // replayed in the order TrackingFileComparator gives.
                File dir = AppDriverContext.appContext.getFilesDir();
                File[] files = dir.listFiles(new TrackingFileFilter());
                List<File> rows = Arrays.asList(files);

                Collections.sort(rows, new TrackingFileComparator());

                processFiles(rows);

                break;
            case 2: /* Track Event */
                // A null or empty extra picks the constructor without it.
                if (null != extra && !"".equals(extra)) {
                    processRecord(new TrackingEvent(1,
                            action, extra));
                } else {
                    processRecord(new TrackingEvent(1,
                            action));
                }
                break;
            case 3:
                processRecord(new TrackingEvent(2, adType, action));
                break;
            case 4: /* Track Purchase */
                // Timestamp in local time with zone offset, shared by both purchase records below.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date());

                // The purchase is stored as mode 2, type 3 and again as mode 1, type 1, the two
                // pairs that processFiles rebuilds as commodity events.
                processRecord(new TrackingEvent(2,
                        3, transaction, production, price,
                        quantity, priceCurrency, "commodity", date));
                processRecord(new TrackingEvent(1,
                        1, transaction, production, price,
                        quantity, priceCurrency, "commodity", date));
                break;
        }
    }

    private void processFiles(List<File> rows) {
        JSONObject content;
        TrackingEvent event;
        // Carries the latest non-null redirect across files; only the value left after the loop is
        // opened.
        String fallbackUrl = null;

        for (File file : rows) {
            // Only the file name is passed to readFile; a null result skips the file silently.
            String str = TrackerUtil.readFile(file.getName());
            if (null != str) {
                try {
                    content = new JSONObject(str);

                    int mode = content.getInt("tracking_mode");

                    String adv = content.getString("ADVERTISEMENT".toLowerCase());
                    String referer;
                    // The requirement key is optional; when absent the referer stays null and the
                    // two-argument constructor is used.
                    if (content.has("REQUIREMENT".toLowerCase())) {
                        referer = content.getString("REQUIREMENT".toLowerCase());
                    } else {
                        referer = null;
                    }
                    int adType = content.getInt("advertisement_type");

                    event = null;

                    if (mode == 1) {
                        switch (adType) {
                            case 1: {
                                /* 
                                 * Purchase with Commodity
                                 */
                                String tx_id = content.getString("transaction");
                                String cmdt = content.getString("production");
                                float prc = (float) content.getDouble("price");
                                int quan = content.getInt("quantity");
                                String curr = content.getString("price_currency");
                                String date = content.getString("date");

                                event = new TrackingEvent(mode, adType, tx_id, cmdt, prc, quan,
                                        curr, "commodity", date);
                                break;
                            }
                            default:
                                if (null != referer) {
                                    event = new TrackingEvent(mode, adv, referer);
                                } else {
                                    event = new TrackingEvent(mode, adv);
                                }
                                break;
                        }
                        // Mode 1 events receive the fallback collected from earlier files in this
                        // call, null for the first.
                        event.fallbackUrl = fallbackUrl;
                    } else if (mode == 2) {
                        String env = TrackerUtil.getEnvironment();
                        // In the sandbox environment mode 2 records are dropped with a warning
                        // before any event is built.
                        if (env.equals("sandbox")) {
                            TrackerUtil.logWarn("AppDriverTrackerThread",
                                    "GYRO don't support sandbox");
                            continue;
                        }

                        switch (adType) {
                            case 1: {
                                event = new TrackingEvent(mode, adType, adv);
                                break;
                            }
                            case 2: {
                                event = new TrackingEvent(mode, adType, adv);
                                break;
                            }
                            case 3: { /* 
                                       * Purchase with Commodity
                                       */
                                String tx_id = content.getString("transaction");
                                String cmdt = content.getString("production");
                                float prc = (float) content.getDouble("price");
                                int quan = content.getInt("quantity");
                                String curr = content.getString("price_currency");
                                String date = content.getString("date");

                                event = new TrackingEvent(mode, adType, tx_id, cmdt, prc, quan,
                                        curr, "commodity", date);
                                break;
                            }
                            // Any other type yields a bare TrackingEvent(2) carrying the current
                            // fallback.
                            default: {
                                event = new TrackingEvent(2);
                                event.fallbackUrl = fallbackUrl;
                                break;
                            }
                        }
                    }
                    // Redirects are resolved only while AppDriverContext.instance exists;
                    // otherwise the record is parsed and nothing more happens.
                    if (null != AppDriverContext.instance) {
                        String browserUrl = null;
                        // Complete and blocked events are skipped before resolveRedirect, so they
                        // never change the fallback.
                        if (event.isComplete()) {
                            continue;
                        }
                        if (event.isBlocked()) {
                            continue;
                        }
                        event.resolveRedirect();
                        browserUrl = event.redirectUrl;
                        // A null redirect keeps the previous fallback: redirects url1, null, url2
                        // across three files leave url2; url1, null leaves url1.
                        if (null != browserUrl) {
                            fallbackUrl = browserUrl;
                        }
                    }
                } catch (JSONException e) {
                    TrackerUtil.logError("AppDriverTrackerThread", "falied to parse json", e);
                }
            }
        }
        // Runs once after all files, and only for modes built with a context; both such
        // constructors also set the handler used below.
        if (null != fallbackUrl && null != context) { /*
                                                       * Launch Default
                                                       * Browser;
                                                       */
            TrackerUtil.logInfo("AppDriverTrackerThread", "launch browser:" + fallbackUrl);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));

            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; from
            // an Activity the browser is kept out of the history instead.
            if (context instanceof Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Posting to the handler runs the launch on that handler's thread instead of this
            // worker thread.
            handler.post(new LaunchBrowserRunnable(this, intent));
        }
    }

    private void processRecord(TrackingEvent re) {
        // fileName is read only after prepare(), and the single-file list sends the new record
        // through the same parse, redirect and browser steps as replayed files.
        re.prepare();
        File file = AppDriverContext.appContext.getFileStreamPath(re.fileName);

        List<File> rows = new ArrayList<File>();
        rows.add(file);

        processFiles(rows);
    }
}
