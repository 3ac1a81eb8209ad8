/*
 * Shadow, bound by class name, of a class outside the public SDK; it answers false to the
 * SDK-sandbox check for every context and intent, so embedded activities start as ordinary ones.
 */
package com.ralrinix;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for embedded activities (LocalActivityManager): a device's ActivityThread asks
 * its package manager whether an intent is for the SDK sandbox, which Robolectric's cannot answer.
 * No activity of this app is.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
