/*
 * Runs TrackerUtil.getTrackingData() off the main thread for the promotion activity and returns it
 * as the AsyncTask result; no other step is defined.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionActivity;

public final class PromotionActivityTask extends AsyncTask<Object, Object, Object> {

    public PromotionActivityTask(AppDriverPromotionActivity activity) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return TrackerUtil.getTrackingData();
    }
}
