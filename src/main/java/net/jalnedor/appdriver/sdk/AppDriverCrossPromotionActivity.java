package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;

import net.jalnedor.appdriver.sdk.compress.CrossPromotionActivityTask;

/** The cross-promotion screen; it fetches its tracking data in the background. */
public class AppDriverCrossPromotionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task gets this activity and starts again on every onCreate.
        new CrossPromotionActivityTask(this).execute();
    }
}
