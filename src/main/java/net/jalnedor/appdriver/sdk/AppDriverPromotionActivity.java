package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;

import net.jalnedor.appdriver.sdk.compress.PromotionActivityTask;

/** The promotion screen; it fetches its tracking data in the background. */
public class AppDriverPromotionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task gets this activity and starts again on every onCreate.
        new PromotionActivityTask(this).execute();
    }
}
