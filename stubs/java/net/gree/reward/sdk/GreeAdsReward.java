// Stand-in for the GREE Ads Reward SDK (ad services are not rebuilt): only what the plug-in calls.
// It keeps what it is given and logs it.
package net.gree.reward.sdk;

import android.app.Activity;
import android.util.Log;

public class GreeAdsReward
{
	private static String siteId;
	private static boolean useSandbox;

	public static void setAppInfo(String siteId, String siteKey, boolean useSandbox){
		GreeAdsReward.siteId = siteId;
		GreeAdsReward.useSandbox = useSandbox;
		Log.i("GreeAdsReward", "setAppInfo siteId=" + siteId + " sandbox=" + useSandbox);
	}
	public static void sendAction(Activity activity, String campaignId, String advertisement, String callbackURL, String identifier){
		Log.i("GreeAdsReward", "sendAction siteId=" + siteId + " sandbox=" + useSandbox + " campaignId=" + campaignId
				+ " advertisement=" + advertisement + " callbackURL=" + callbackURL + " identifier=" + identifier);
	}
}
