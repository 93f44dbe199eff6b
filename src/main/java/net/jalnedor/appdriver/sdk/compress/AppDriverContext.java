package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;

/**
 * The tracker's context. appContext is where records are stored; instance is set once the SDK is
 * started, and only then are stored events resolved with the server.
 */
public final class AppDriverContext {

    public static Context appContext;
    public static AppDriverContext instance;

    private AppDriverContext() {
    }

    public static void start(Context ctx) {
        // Keeps the application context, not ctx, so this static field never holds on to an
        // activity.
        appContext = ctx.getApplicationContext();
        instance = new AppDriverContext();
    }
}
