/*
 * For the promotion option, fetches TrackerUtil.getTrackingData() on an AsyncTask worker thread
 * and yields it unchanged as the task result.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionOption;

public final class PromotionOptionTask extends AsyncTask<Object, Object, Object> {

    public PromotionOptionTask(AppDriverPromotionOption option) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return TrackerUtil.getTrackingData();
    }
}
