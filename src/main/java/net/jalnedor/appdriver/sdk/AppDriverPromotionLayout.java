package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.widget.LinearLayout;

import net.jalnedor.appdriver.sdk.compress.PromotionLayoutTask;

/** A promotion view for the app's own layouts; it fetches its tracking data in the background. */
public class AppDriverPromotionLayout extends LinearLayout {

    public AppDriverPromotionLayout(Context context) {
        super(context);
        // Each construction starts its own fetch, so each layout instance makes its own request.
        new PromotionLayoutTask(this).execute();
    }
}
