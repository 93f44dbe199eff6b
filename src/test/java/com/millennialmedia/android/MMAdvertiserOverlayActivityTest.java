/*
 * Checks that the ad overlay activity is declared in the manifest and comes up without finishing
 * itself. getActivityInfo throws NameNotFoundException for an undeclared component, so the lookup
 * is itself the declaration check.
 */
package com.millennialmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMAdvertiserOverlayActivityTest {
	@Test
	public void declaredAndStarts() throws Exception {
		MMAdvertiserOverlayActivity activity = Robolectric.buildActivity(MMAdvertiserOverlayActivity.class).setup().get();
		ActivityInfo info = activity.getPackageManager().getActivityInfo(
				new ComponentName(activity, MMAdvertiserOverlayActivity.class), 0);
		assertEquals(MMAdvertiserOverlayActivity.class.getName(), info.name);
		assertFalse(activity.isFinishing());
	}
}
