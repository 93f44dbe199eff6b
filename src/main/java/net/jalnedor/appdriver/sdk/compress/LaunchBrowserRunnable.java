package net.jalnedor.appdriver.sdk.compress;

import android.content.Intent;

/** Starts the browser with the tracker thread's context, on the thread of the handler it is posted to. */
final class LaunchBrowserRunnable implements Runnable {

    private final TrackerThread thread;
    private final Intent intent;

    LaunchBrowserRunnable(TrackerThread thread, Intent intent) {
        this.thread = thread;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The intent goes out as given, with no flags added, from the handler's thread.
        thread.context.startActivity(intent);
    }
}
