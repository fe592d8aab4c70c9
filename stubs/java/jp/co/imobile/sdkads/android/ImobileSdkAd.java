// Stand-in for the i-mobile ad SDK (ad services are not rebuilt): only what the plug-in calls.
// It remembers the spots registered and started, and shows a plain solid placeholder in place of an ad.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class ImobileSdkAd
{
	private static final Set<String> registeredSpots = new HashSet<String>();
	private static final Set<String> startedSpots = new HashSet<String>();

	public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId){
		registeredSpots.add(spotId);
	}
	public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId){
		registeredSpots.add(spotId);
	}
	public static void start(String spotId){
		if(registeredSpots.contains(spotId)) startedSpots.add(spotId);
	}
	private static boolean ready(String spotId){
		return startedSpots.contains(spotId);
	}
	/** バナー: 枠いっぱいの単色の四角 */
	public static void showAd(Activity activity, String spotId, ViewGroup layout){
		if(!ready(spotId)) return;
		View banner = new View(activity);
		banner.setBackgroundColor(Color.rgb(0x33, 0x66, 0xcc));
		layout.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	/** アイコン: 指定の数と大きさの単色の四角、タイトルは指定の色で "AD" */
	public static void showAd(Activity activity, String spotId, ViewGroup layout, ImobileIconParams params){
		if(!ready(spotId)) return;
		LinearLayout row = new LinearLayout(activity);
		for(int i = 0; i < params.iconNumber; i++){
			TextView icon = new TextView(activity);
			icon.setBackgroundColor(Color.rgb(0x33, 0x99, 0x33));
			if(params.iconTitleEnable){
				icon.setText("AD");
				icon.setTextColor(Color.parseColor(params.iconTitleFontColor));
				icon.setShadowLayer(1, 1, 1, Color.parseColor(params.iconTitleShadowColor));
			}
			row.addView(icon, new LinearLayout.LayoutParams(params.iconSize, params.iconSize));
		}
		layout.addView(row);
	}
	/** 全画面: 画面を覆う単色の四角、タップで閉じてリスナーに知らせる */
	public static void showAdForce(Activity activity, String spotId, final ImobileSdkAdListener listener){
		if(!ready(spotId)) return;
		final TextView ad = new TextView(activity);
		ad.setBackgroundColor(Color.rgb(0xcc, 0x66, 0x00));
		ad.setTextColor(Color.WHITE);
		ad.setText("AD");
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ViewGroup) ad.getParent()).removeView(ad);
				listener.onAdCloseCompleted();
			}
		});
		activity.addContentView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
}
