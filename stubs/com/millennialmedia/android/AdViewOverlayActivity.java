// Stand-in for Millennial Media's AdViewOverlayActivity (an ad SDK, not available here): a plain Activity.
package com.millennialmedia.android;

import android.app.Activity;

public class AdViewOverlayActivity extends Activity {
}
