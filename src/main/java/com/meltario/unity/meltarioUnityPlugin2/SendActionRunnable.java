/*
 * Holds an activity and four strings for one GreeAdsReward.sendAction call and makes that call
 * when run, so the controller can post it to the UI thread through runOnUiThread.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import android.app.Activity;

import net.gree.reward.sdk.GreeAdsReward;

final class SendActionRunnable implements Runnable {
  public void run() {
    GreeAdsReward.sendAction(activity,campaignId,advertisement,callbackURL,identifier);
  }
  	
	private final Activity activity;
	private final String campaignId;
	private final String advertisement;
	private final String callbackURL;
	private final String identifier;
	
	/**
	 * Values are stored exactly as given, and none is checked for null here.
	 */
	SendActionRunnable(final Activity activity, final String campaignId, final String advertisement, final String callbackURL, final String identifier)
	{
		this.activity = activity;
		this.campaignId = campaignId;
		this.advertisement = advertisement;
		this.callbackURL = callbackURL;
		this.identifier = identifier;
	}
}
