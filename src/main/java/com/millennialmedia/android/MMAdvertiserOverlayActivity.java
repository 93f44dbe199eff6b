package com.millennialmedia.android;

/**
 * Overlay activity that adds nothing to its parent.
 *
 * @see AdViewOverlayActivity
 */
public class MMAdvertiserOverlayActivity extends com.millennialmedia.android.AdViewOverlayActivity
{
}
