package net.jalnedor.appdriver.sdk;

import net.jalnedor.appdriver.sdk.compress.TrackingEvent;

/** Logs the start of a session with the tracking server. */
public final class AppDriverLogIntentServiceClient {

    private AppDriverLogIntentServiceClient() {
    }

    public static void startSession() {
        // Posted without being stored, so nothing is kept if the post fails.
        new TrackingEvent(1, "session_start").send();
    }
}
