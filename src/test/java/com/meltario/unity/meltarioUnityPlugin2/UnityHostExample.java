/*
 * Starts a local point server, initialises the controller and adds a WebView, a banner and an icon
 * row. It then shows a toast, runs a point-up followed by a balance read, and prints each overlay
 * view's placement and what it shows. Nothing is asserted: the printed lines are the result, and a
 * call that times out just prints the state it reached.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pointserver.PointServer;

/**
 * Plays Unity's part: calls the plug-in as the game does and prints what it shows.
 * Run it with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void playTheGame() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The server is given the controller's own key prefix and suffix, so its checks accept the
		// controller's requests.
		HttpServer server = PointServer.start(0, meltarioUnityPlugin2Controller.keyPrefix, meltarioUnityPlugin2Controller.keySuffix);
		meltarioUnityPlugin2Controller.pointServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

		// init runs after the server URL is set and before any view is added, as the tests do.
		meltarioUnityPlugin2Controller.init(activity);
		meltarioUnityPlugin2Controller.addWebview(activity, 0, "http://localhost/news.html", 0, 0, 480, 300);
		meltarioUnityPlugin2Controller.addIMobile(activity, 0, 1, 2, 3, 80, 700, 320, 50);
		meltarioUnityPlugin2Controller.addIMobileIcon(activity, 0, 1, 2, 4, 0, 760, 480, 75);
		meltarioUnityPlugin2Controller.toaster(activity, "Welcome back!");
		meltarioUnityPlugin2Controller.pointUpWithServer(activity, "player-1", 100, "stage1");
		// The point is printed only after a flag is set, or after the wait gives up.
		waitFor(() -> meltarioUnityPlugin2Controller.pointUpWithServer_successful || meltarioUnityPlugin2Controller.pointUpWithServer_error);
		System.out.println("after pointUpWithServer: point=" + meltarioUnityPlugin2Controller.point + " successful=" + meltarioUnityPlugin2Controller.pointUpWithServer_successful);
		meltarioUnityPlugin2Controller.getCurrentPointWithServer(activity, "player-1");
		waitFor(() -> meltarioUnityPlugin2Controller.getCurrentPointWithServer_successful || meltarioUnityPlugin2Controller.getCurrentPointWithServer_error);
		System.out.println("after getCurrentPointWithServer: point=" + meltarioUnityPlugin2Controller.point + " successful=" + meltarioUnityPlugin2Controller.getCurrentPointWithServer_successful);

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The plug-in layout is taken as the content view's last child, the same way the tests
		// find it.
		ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		System.out.println("plug-in layout holds " + layout.getChildCount() + " views:");
		for(int i = 0; i < layout.getChildCount(); i++){
			View view = layout.getChildAt(i);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// WebViews print their last loaded URL. Banner and icon containers are described
			// through their first child.
			String shows = view instanceof WebView ? "loads " + shadowOf((WebView) view).getLastLoadedUrl()
					: "holds " + describe(((ViewGroup) view).getChildAt(0));
			System.out.println("  " + view.getClass().getSimpleName() + " at (" + params.leftMargin + "," + params.topMargin + ") size "
					+ params.width + "x" + params.height + ", " + shows);
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		server.stop(0);
	}

	private static String describe(View view){
		// Leaf views print their class name. A group prints its child count, its first child's
		// description and that child's width, so a row of three 40-pixel icons reads "3 x TextView
		// of 40px".
		if(!(view instanceof ViewGroup)) return view.getClass().getSimpleName();
		ViewGroup group = (ViewGroup) view;
		return group.getChildCount() + " x " + describe(group.getChildAt(0)) + " of " + group.getChildAt(0).getLayoutParams().width + "px";
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// This is the same polling as PointsTest.await, but with no final assertion, so a timeout
		// passes silently.
		for(int i = 0; i < 500 && !done.call(); i++){
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
