// Stand-in for the Metaps offer wall SDK (ad services are not rebuilt): only what the plug-in calls.
// It keeps what it is given and logs it.
package net.metaps.sdk;

import android.app.Activity;
import android.util.Log;

public class Factory
{
	private static String appId;
	private static int mode;

	public static void initialize(Activity activity, Object receiver, String appId, int mode){
		Factory.appId = appId;
		Factory.mode = mode;
		Log.i("Metaps", "initialize appId=" + appId + " mode=" + mode);
	}
	public static void launchOfferWall(Activity activity, String userId, String scenario){
		Log.i("Metaps", "launchOfferWall appId=" + appId + " mode=" + mode + " userId=" + userId + " scenario=" + scenario);
	}
}
