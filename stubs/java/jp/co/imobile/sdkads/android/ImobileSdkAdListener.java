// Stand-in for the i-mobile ad SDK (ad services are not rebuilt): only what the plug-in calls.
package jp.co.imobile.sdkads.android;

public interface ImobileSdkAdListener
{
	void onAdCloseCompleted();
}
