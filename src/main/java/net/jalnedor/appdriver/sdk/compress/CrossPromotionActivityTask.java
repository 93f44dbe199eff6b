/*
 * AsyncTask for the cross-promotion activity whose background step just returns
 * TrackerUtil.getTrackingData(), making that value the task's result.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverCrossPromotionActivity;

public final class CrossPromotionActivityTask extends AsyncTask<Object, Object, Object> {

    public CrossPromotionActivityTask(AppDriverCrossPromotionActivity activity) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return TrackerUtil.getTrackingData();
    }
}
