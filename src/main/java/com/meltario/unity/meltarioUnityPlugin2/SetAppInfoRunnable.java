/*
 * Captures the site ID, site key and sandbox flag, and passes them to GreeAdsReward.setAppInfo
 * when run, so the controller can post that call to the UI thread.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import net.gree.reward.sdk.GreeAdsReward;

final class SetAppInfoRunnable implements Runnable {
  public void run() {
    GreeAdsReward.setAppInfo(siteId,siteKey,useSandbox);
  }
  	
	private final String siteId;
	private final String siteKey;
	private final boolean useSandbox;
	
	SetAppInfoRunnable(final String siteId, final String siteKey, final boolean useSandbox)
	{
		this.siteId = siteId;
		this.siteKey = siteKey;
		this.useSandbox = useSandbox;
	}
}
