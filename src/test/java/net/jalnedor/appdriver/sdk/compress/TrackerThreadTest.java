/*
 * Exercises TrackerThread under Robolectric against a local TrackingServer, calling each thread's
 * run() directly so its requests are done before the next assertion. sent() renders what the
 * server received as tracking_mode:advertisement pairs and then clears the list. setUp starts the
 * server and AppDriverContext before every test, and tearDown nulls the context's statics.
 * stored() writes events to disk with a chosen modification time, and setting() swaps the manifest
 * meta-data to switch sandbox mode or turn tracking off.
 */
package net.jalnedor.appdriver.sdk.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.jalnedor.appdriver.sdk.AppDriverCrossPromotionActivity;
import net.jalnedor.appdriver.sdk.AppDriverPromotionActivity;
import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;
import net.jalnedor.appdriver.sdk.AppDriverPromotionOption;
import net.jalnedor.appdriver.server.TrackingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerThreadTest {

    private Application app;
    private TrackingServer server;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TrackingServer.start();
        AppDriverContext.start(app);
    }

    @After
    public void tearDown() {
        // Both statics are cleared so a started SDK from one test cannot make the next test's
        // unstarted checks pass or fail.
        AppDriverContext.appContext = null;
        AppDriverContext.instance = null;
    }

    /**
     * Each request becomes mode:advertisement; optString gives "" when advertisement is absent, so
     * a mode-2 request without one reads "2:". Clearing the list means each call reports only the
     * requests made since the previous call.
     */
    private String sent() {
        List<String> out = new ArrayList<String>();
        for (JSONObject r : server.received) {
            out.add(r.optInt("tracking_mode") + ":" + r.optString("advertisement"));
        }
        server.received.clear();
        return out.toString();
    }

    private void setting(String key, Object value) {
        Bundle meta = new Bundle();
        if (value instanceof Boolean) {
            meta.putBoolean(key, (Boolean) value);
        } else {
            meta.putString(key, (String) value);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    private TrackingEvent stored(TrackingEvent event, long modified) {
        event.prepare();
        app.getFileStreamPath(event.fileName).setLastModified(modified);
        return event;
    }

    @Test
    public void sessionStartSendsFlaggedEventsReplaysStoredRecordsAndOpensRedirect() throws Exception {
        stored(new TrackingEvent(1, "tutorial"), 2000000000000L);
        stored(new TrackingEvent(1, "level", "lv10"), 1000000000000L);
        server.redirect("tutorial", "http://promo.example/a");

        // Mode 1 with "open" sends the flagged event first, then the stored records oldest first.
        // With the Application as context the redirect intent carries FLAG_ACTIVITY_NEW_TASK,
        // whereas from an Activity (next test) it carries FLAG_ACTIVITY_NO_HISTORY.
        new TrackerThread(app, handler, 1, "open").run();
        assertEquals("[1:open, 1:level, 1:tutorial]", sent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("http://promo.example/a", browser.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, browser.getFlags());

        // completed records are not sent again
        new TrackerThread(app, handler, 2, null).run();
        // Mode 2 sends one request with no advertisement, mode 4 sends session_start, and mode 3
        // sends both a bare mode-2 request and install.
        assertEquals("[2:]", sent());
        new TrackerThread(app, handler, 4, null).run();
        assertEquals("[1:session_start]", sent());
        new TrackerThread(app, handler, 3, null).run();
        assertEquals("[2:, 1:install]", sent());
    }

    @Test
    public void redirectFromAnActivityOpensWithoutHistory() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        server.redirect("tap", "http://promo.example/b");
        new TrackerThread(activity, handler, "tap").run();
        assertEquals("[1:tap]", sent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://promo.example/b", browser.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, browser.getFlags());
    }

    @Test
    public void eventsAdTypeEventsAndPurchasesAreRecordedAndSent() throws Exception {
        new TrackerThread(handler, "buy", "ref1").run();
        new TrackerThread(handler, "open", "").run();
        assertEquals("ref1", server.received.get(0).getString("requirement"));
        assertTrue(!server.received.get(1).has("requirement"));
        assertEquals("[1:buy, 1:open]", sent());

        // This form sends tracking mode 2 with the number as advertisement_type.
        new TrackerThread(1, "banner").run();
        assertEquals(1, server.received.get(0).getInt("advertisement_type"));
        assertEquals("[2:banner]", sent());

        // A purchase makes two "commodity" requests, mode 2 then mode 1, with the same date; only
        // the mode-1 request is checked for transaction, quantity and currency.
        new TrackerThread("tx1", "gem", 0.99f, 2, "USD").run();
        JSONObject gyro = server.received.get(0);
        JSONObject own = server.received.get(1);
        assertEquals("[2:commodity, 1:commodity]", sent());
        assertEquals(gyro.getString("date"), own.getString("date"));
        assertEquals("tx1", own.getString("transaction"));
        assertEquals(0.99, own.getDouble("price"), 0.001);
        assertEquals(0.99, gyro.getDouble("price"), 0.001);
        assertEquals(2, own.getInt("quantity"));
        assertEquals("USD", own.getString("price_currency"));
    }

    @Test
    public void badRecordsSandboxBlockingAndDisabledTracking() throws Exception {
        // A file that is not JSON does not stop the replay: the valid record after it is still
        // sent.
        FileOutputStream out = app.openFileOutput("appdriver_bad.json", 0);
        out.write("not json".getBytes());
        out.close();
        // In sandbox mode this mode-2 record is never among the requests sent, while "kept" is.
        stored(new TrackingEvent(2, 1, "gyro"), 1000000000000L);
        stored(new TrackingEvent(1, "kept"), 1000000000001L);
        server.block("kept");

        setting("appdriver.environment", "sandbox");
        new TrackerThread(app, handler, 0, null).run();
        assertEquals("[1:kept]", sent());
        new TrackerThread(app, handler, 0, null).run();
        assertEquals("[]", sent());

        // without a started SDK, records are stored but not sent
        AppDriverContext.instance = null;
        new TrackerThread(handler, "later", null).run();
        assertEquals("[]", sent());
        assertTrue(new File(app.getFilesDir(), new TrackingEvent(1, "later").fileName).exists());

        // With tracking disabled, neither the event nor the session run sends anything, and the
        // event is not stored either (readFile gives null).
        setting("appdriver.enabled", false);
        AppDriverContext.start(app);
        new TrackerThread(handler, "quiet", null).run();
        new TrackerThread(app, handler, 7, null).run();
        assertEquals("[]", sent());
        assertNull(TrackerUtil.readFile(new TrackingEvent(1, "quiet").fileName));
    }

    @Test
    public void promotionScreensFetchTheirTrackingData() throws Exception {
        Robolectric.setupActivity(AppDriverPromotionActivity.class);
        Robolectric.setupActivity(AppDriverCrossPromotionActivity.class);
        new AppDriverPromotionLayout(app);
        new AppDriverPromotionOption();
        // The screens fetch on other threads, so this polls up to 100 times at 50 ms (about 5
        // seconds) until four fetches arrive.
        for (int i = 0; i < 100 && server.fetched.size() < 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, server.fetched.size());
        assertEquals(app.getPackageName(), server.fetched.get(0));
    }
}
