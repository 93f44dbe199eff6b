/*
 * AsyncTask for the promotion layout: doInBackground fetches TrackerUtil.getTrackingData() on a
 * worker thread and returns it as the result.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;

public final class PromotionLayoutTask extends AsyncTask<Object, Object, Object> {

    public PromotionLayoutTask(AppDriverPromotionLayout layout) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return TrackerUtil.getTrackingData();
    }
}
