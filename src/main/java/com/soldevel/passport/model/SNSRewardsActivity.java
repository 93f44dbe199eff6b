/*
 * A screen with no content that starts the sns_rewards call and closes at once. The reply arrives
 * later on the main thread and fills the helper's rewards array and delegate, so m_rewards_svrID
 * and m_snsrewards_delegete must be set before the screen starts.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the SNS rewards of server m_rewards_svrID for m_snsrewards_delegete. */
public class SNSRewardsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CometOptions.appActivity = this;
		final PassportHelper h = PassportHelper.model(this);
		CometPassport.model().call("/api/sns_rewards", "sid=" + CometPassport.urlencode(h.m_sid) + "&serverId="
				+ CometPassport.urlencode(h.m_rewards_svrID), new CometPassport.Reply() {
			public void ok(JSONObject json) throws JSONException {
				h.m_rewardsArray = json.getJSONArray("rewards");
				h.m_snsrewards_delegete.txwyDidRewards(h.m_rewardsArray);
			}
		});
		// Finishing does not stop the request, which already runs on its own thread.
		finish();
	}
}
