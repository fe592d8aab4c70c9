/*
 * Exercises the static controller API under Robolectric with a fresh Activity per test. Calls
 * place WebViews and ad containers, start intents, show toasts or write logs, and each test reads
 * those effects back through Robolectric shadows. Overlay views are looked up in the
 * RelativeLayout taken as the content view's last child, and their placement is read from its
 * margins and size. Ad SDK calls reach local classes that only log or draw plain views, so the
 * checks cover what the controller passes on, not real ads.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest
{
	/**
	 * Rebuilt in setUp for every test, so no views or intents carry over from an earlier test.
	 */
	private Activity activity;

	@Before
	public void setUp(){
		// setup() takes the activity through create, start and resume, so its content view exists
		// before init uses it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Every test relies on init having attached the overlay layout that layout() reads back.
		meltarioUnityPlugin2Controller.init(activity);
	}
	private RelativeLayout layout(){
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Takes the content view's last child, so any view added to content after init would be
		// returned instead of the plug-in layout.
		return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
	}
	private static void assertPlace(View view, int left, int top, int width, int height){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Comparing lists puts all four numbers in the failure message instead of stopping at the
		// first one that differs.
		assertEquals(Arrays.asList(left, top, width, height), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
	}
	private static String logs(String tag){
		StringBuilder sb = new StringBuilder();
		// Joins every message logged under the tag, one per line, so tests can search with
		// contains whatever else was logged.
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
		return sb.toString();
	}

	@Test
	public void webviewOverlay(){
		// Slot 0 at left 10, top 20, 300 wide and 200 high. The URL is loaded at once.
		meltarioUnityPlugin2Controller.addWebview(activity, 0, "http://localhost/a.html", 10, 20, 300, 200);
		// The WebView is child 0 because nothing else was added to the layout in this test.
		WebView view = (WebView) layout().getChildAt(0);
		assertPlace(view, 10, 20, 300, 200);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertEquals("http://localhost/a.html", shadowOf(view).getLastLoadedUrl());
		// Hiding uses INVISIBLE, which keeps the view's space, unlike the error case below, which
		// uses GONE.
		meltarioUnityPlugin2Controller.hideWebview(activity, 0);
		assertEquals(View.INVISIBLE, view.getVisibility());
		meltarioUnityPlugin2Controller.showWebview(activity, 0);
		assertEquals(View.VISIBLE, view.getVisibility());
		meltarioUnityPlugin2Controller.moveWebview(activity, 0, 1, 2, 3, 4);
		assertPlace(view, 1, 2, 3, 4);
		meltarioUnityPlugin2Controller.reloadWebview(activity, 0, "http://localhost/b.html");
		assertEquals("http://localhost/b.html", shadowOf(view).getLastLoadedUrl());
		// The layout ends up empty, so the WebView for slot 1 below is again child 0.
		meltarioUnityPlugin2Controller.removeWebview(activity, 0);
		assertEquals(0, layout().getChildCount());

		meltarioUnityPlugin2Controller.addWebviewTransparent(activity, 1, "http://localhost/c.html", 5, 6, 7, 8);
		view = (WebView) layout().getChildAt(0);
		assertPlace(view, 5, 6, 7, 8);
		// A background colour of 0 is fully transparent; this is the one difference from
		// addWebview that the test checks.
		assertEquals(0, shadowOf(view).getBackgroundColor());
		assertEquals("http://localhost/c.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void pageMessagesQueueOldestFirst() throws Exception {
		meltarioUnityPlugin2Controller.addWebview(activity, 0, "http://localhost/", 0, 0, 10, 10);
		// The page bridge is registered under the JavaScript name meltarioUnityPlugin, and
		// reflection calls it the way page script would.
		Object js = shadowOf((WebView) layout().getChildAt(0)).getJavascriptInterface("meltarioUnityPlugin");
		Method callback = js.getClass().getMethod("webviewCallback", String.class);
		// setAccessible lets invoke succeed even when the bridge's class itself is not public.
		callback.setAccessible(true);
		// The empty string is sent between two real messages. The reads below return first, then
		// second, then null, so the empty message never comes back and reading past the end gives
		// null.
		for(String s : new String[]{"first", "", "second"}) callback.invoke(js, s);
		assertEquals("first", meltarioUnityPlugin2Controller.getWebviewCallback());
		assertEquals("second", meltarioUnityPlugin2Controller.getWebviewCallback());
		assertNull(meltarioUnityPlugin2Controller.getWebviewCallback());
	}

	@Test
	public void linksOpenInBrowserAndErrorsHideTheView(){
		meltarioUnityPlugin2Controller.addWebview(activity, 0, "http://localhost/", 0, 0, 10, 10);
		WebView view = (WebView) layout().getChildAt(0);
		ShadowWebView shadow = shadowOf(view);
		String url = "http://localhost/link";
		// Returning true means the WebView does not load the link itself; an activity is started
		// for it instead, aimed at the com.android.browser package.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, url));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.browser", intent.getComponent().getPackageName());
		assertEquals(url, intent.getDataString());

		// 標準ブラウザが無ければChrome、それも無ければACTION_VIEW
		shadowOf(activity.getApplication()).checkActivities(true);
		// Activity checking is now on, so only activities registered with the shadow package
		// manager resolve. Chrome is registered with a VIEW filter for http.
		ComponentName chrome = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chrome);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chrome, filter);
		meltarioUnityPlugin2Controller.forceOpenByBrowser(activity, url);
		// With the default browser package unresolvable, Chrome is chosen by explicit component.
		assertEquals(chrome, shadowOf(activity).getNextStartedActivity().getComponent());
		ComponentName other = new ComponentName("com.example.viewer", "com.example.viewer.Main");
		shadowOf(activity.getPackageManager()).removeActivity(chrome);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, filter);
		// With Chrome removed, only an unrelated http viewer remains, and the controller falls
		// back to a plain ACTION_VIEW intent with no component.
		meltarioUnityPlugin2Controller.forceOpenByBrowser(activity, url);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertNull(intent.getComponent());
		assertEquals(url, intent.getDataString());
		// An error reported for the page hides the WebView completely with GONE.
		shadow.getWebViewClient().onReceivedError(view, -2, "error", url);
		assertEquals(View.GONE, view.getVisibility());
		// 差し替えや削除の後に古いWebViewのエラーが届いても、古い方だけが隠れる
		meltarioUnityPlugin2Controller.addWebview(activity, 0, "http://localhost/", 0, 0, 10, 10);
		WebView replacement = (WebView) layout().getChildAt(0);
		shadow.getWebViewClient().onReceivedError(view, -2, "error", url);
		assertEquals(View.VISIBLE, replacement.getVisibility());
		meltarioUnityPlugin2Controller.removeWebview(activity, 0);
		shadowOf(replacement).getWebViewClient().onReceivedError(replacement, -2, "error", url);
		assertEquals(View.GONE, replacement.getVisibility());
	}

	@Test
	public void iMobileBanner(){
		// The last four arguments are the placement (10, 20, 320x50) checked by assertPlace.
		meltarioUnityPlugin2Controller.addIMobile(activity, 0, 1, 2, 3, 10, 20, 320, 50);
		RelativeLayout banner = (RelativeLayout) layout().getChildAt(0);
		assertPlace(banner, 10, 20, 320, 50);
		// One child means the stub SDK drew its banner, which it does only for a spot that was
		// both registered and started, so addIMobile must do both.
		assertEquals(1, banner.getChildCount());
		meltarioUnityPlugin2Controller.hideIMobile(activity, 0);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		meltarioUnityPlugin2Controller.showIMobile(activity, 0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		meltarioUnityPlugin2Controller.moveIMobile(activity, 0, 1, 2, 3, 4);
		assertPlace(banner, 1, 2, 3, 4);
		meltarioUnityPlugin2Controller.removeIMobile(activity, 0);
		assertEquals(0, layout().getChildCount());
	}

	@Test
	public void iMobileIconTakesTheSlotsSettings(){
		// Settings for slot 2 are stored before the icon is added, and the add call applies them.
		meltarioUnityPlugin2Controller.set_iMobileIconBanner_Number(2, 3);
		meltarioUnityPlugin2Controller.set_iMobileIconBanner_Size(2, 40);
		meltarioUnityPlugin2Controller.set_iMobileIconBanner_TitleEnable(2, true);
		meltarioUnityPlugin2Controller.set_iMobileIconBanner_TitleFontColor(2, "#FF0000");
		meltarioUnityPlugin2Controller.set_iMobileIconBanner_TitleShadowColor(2, "#00FF00");
		meltarioUnityPlugin2Controller.addIMobileIcon(activity, 2, 1, 2, 4, 10, 20, 320, 80);
		RelativeLayout slot = (RelativeLayout) layout().getChildAt(0);
		assertPlace(slot, 10, 20, 320, 80);
		LinearLayout icons = (LinearLayout) slot.getChildAt(0);
		// Three icons come from set_iMobileIconBanner_Number, not from any of the add call's own
		// numbers.
		assertEquals(3, icons.getChildCount());
		TextView icon = (TextView) icons.getChildAt(0);
		assertEquals(40, icon.getLayoutParams().width);
		// #FF0000 parses to Color.RED and #00FF00 to Color.GREEN, so the colour strings reach the
		// icon title unchanged.
		assertEquals(Color.RED, icon.getCurrentTextColor());
		assertEquals(Color.GREEN, icon.getShadowColor());
		meltarioUnityPlugin2Controller.hideIMobileIcon(activity, 2);
		assertEquals(View.INVISIBLE, slot.getVisibility());
		meltarioUnityPlugin2Controller.showIMobileIcon(activity, 2);
		assertEquals(View.VISIBLE, slot.getVisibility());
		meltarioUnityPlugin2Controller.moveIMobileIcon(activity, 2, 1, 2, 3, 4);
		assertPlace(slot, 1, 2, 3, 4);
		meltarioUnityPlugin2Controller.removeIMobileIcon(activity, 2);
		assertEquals(0, layout().getChildCount());
	}

	@Test
	public void iMobileFullScreenShowsOnlyAStartedSpot(){
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Children of content are counted directly because the full-screen ad is added to the
		// content view, not to the plug-in layout.
		int before = content.getChildCount();
		// Before init, spot 77 is neither registered nor started, so the stub shows nothing.
		meltarioUnityPlugin2Controller.showIMobileFullScreenAd(activity, 77);
		assertEquals(before, content.getChildCount());
		meltarioUnityPlugin2Controller.initIMobileFullScreenAd(activity, 1, 2, 77);
		meltarioUnityPlugin2Controller.showIMobileFullScreenAd(activity, 77);
		assertEquals(before + 1, content.getChildCount());
		// The stub's ad removes itself when clicked, which brings the count back down.
		content.getChildAt(before).performClick();
		assertEquals(before, content.getChildCount());
	}

	@Test
	public void toasterAndAuthorsChecks(){
		meltarioUnityPlugin2Controller.toaster(activity, "hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// testMethod2 shows a toast with its own name as the text.
		meltarioUnityPlugin2Controller.testMethod2(activity);
		assertEquals("testMethod2", ShadowToast.getTextOfLatestToast());
		// webviewTest places and loads a WebView like addWebview does, but takes no slot index.
		meltarioUnityPlugin2Controller.webviewTest(activity, "http://localhost/t.html", 1, 2, 3, 4);
		WebView view = (WebView) layout().getChildAt(0);
		assertPlace(view, 1, 2, 3, 4);
		assertEquals("http://localhost/t.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void sendPlaneTextIntent(){
		meltarioUnityPlugin2Controller.sendPlaneTextIntent(activity, "share me");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals("share me", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void metapsOfferWall(){
		// The boolean becomes the mode in the Metaps log: true gives mode=1 here, and false gives
		// mode=0 in the call below.
		meltarioUnityPlugin2Controller.initialize_metaps(activity, "user", "app1", "key", true);
		// The launch log carries the appId and mode kept from the last initialize, so initialize
		// must come first.
		meltarioUnityPlugin2Controller.launchOfferWall_metaps(activity, "user1", "scenario1");
		assertTrue(logs("Metaps").contains("launchOfferWall appId=app1 mode=1 userId=user1 scenario=scenario1"));
		meltarioUnityPlugin2Controller.initialize_metaps(activity, "user", "app2", "key", false);
		assertTrue(logs("Metaps").contains("initialize appId=app2 mode=0"));
	}

	@Test
	public void greeAdsReward(){
		// The site id and sandbox flag set here reappear in the sendAction log, so initialising
		// must come before sending.
		meltarioUnityPlugin2Controller.GreeAdsRewardInitialize(activity, "site1", "key1", true);
		meltarioUnityPlugin2Controller.GreeAdsRewardSendAction(activity, "camp", "ad", "http://localhost/cb", "id1");
		assertTrue(logs("GreeAdsReward").contains("sendAction siteId=site1 sandbox=true campaignId=camp advertisement=ad callbackURL=http://localhost/cb identifier=id1"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void deviceQueries(){
		// The xhdpi qualifier sets a density of 320 dpi, which getDIP returns.
		assertEquals(320, meltarioUnityPlugin2Controller.getDIP(activity));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.installed";
		// The package is installed only in the shadow package manager, and getInstalledPackages
		// must list its name.
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertTrue(Arrays.asList(meltarioUnityPlugin2Controller.getInstalledPackages(activity)).contains("com.example.installed"));
		// Build.TAGS is a static final field, so it is changed by reflection. Tags of test-keys
		// count as rooted, and release-keys do not.
		ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
		assertTrue(meltarioUnityPlugin2Controller.isDeviceRooted());
		ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys");
		assertEquals(false, meltarioUnityPlugin2Controller.isDeviceRooted());
	}

	@Test
	public void md5AndHex(){
		// This is the well-known MD5 digest of "abc", written as lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", meltarioUnityPlugin2Controller.getMD5Strings("abc"));
		byte[] bytes = {0, 1, 15, 16, (byte) 0xff};
		// Each byte becomes two lowercase hex digits with a leading zero, read as unsigned: 0
		// gives 00, 15 gives 0f, 16 gives 10 and 0xff gives ff.
		assertEquals("00010f10ff", meltarioUnityPlugin2Controller.asHex(bytes));
		// asByteArray turns the hex string back into exactly the original bytes.
		assertTrue(Arrays.equals(bytes, meltarioUnityPlugin2Controller.asByteArray("00010f10ff")));
	}
}
