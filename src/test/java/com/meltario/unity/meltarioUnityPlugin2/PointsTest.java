/*
 * Runs the controller's point calls against a local point server started for each test on a free
 * port, then waits on the controller's static success and error flags. Because the controller
 * keeps its URL, key prefix and cached point in statics that outlive a test, setUp resets all
 * three before every test. The helpers clear or poll the flags so that each assertion sees the
 * result of its own call.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pointserver.PointServer;

@RunWith(RobolectricTestRunner.class)
public class PointsTest
{
	/**
	 * Read once when the class loads, so a test that changes keyPrefix has it restored by the next
	 * setUp.
	 */
	private static final String KEY_PREFIX = meltarioUnityPlugin2Controller.keyPrefix;
	private Activity activity;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		meltarioUnityPlugin2Controller.init(activity);
		// Port 0 lets the system choose a free port. The server checks hashes with the same prefix
		// and suffix the controller uses.
		server = PointServer.start(0, KEY_PREFIX, meltarioUnityPlugin2Controller.keySuffix);
		meltarioUnityPlugin2Controller.pointServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		meltarioUnityPlugin2Controller.keyPrefix = KEY_PREFIX;
		// Starts each test from a local point of 0, whatever an earlier test left.
		meltarioUnityPlugin2Controller.point = 0;
	}
	@After
	public void tearDown(){
		server.stop(0);
	}
	private static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 500 times with 10 ms sleeps, about five seconds. Each round idles the main
		// looper so anything posted to it runs, and the test fails if done is still false at the
		// end.
		for(int i = 0; i < 500 && !done.call(); i++){
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}
	private void refer(String appUUID) throws Exception {
		// Both flags are cleared first, since a flag left set by an earlier call would end the
		// wait at once.
		meltarioUnityPlugin2Controller.getCurrentPointWithServer_successful = false;
		meltarioUnityPlugin2Controller.getCurrentPointWithServer_error = false;
		meltarioUnityPlugin2Controller.getCurrentPointWithServer(activity, appUUID);
		await(() -> meltarioUnityPlugin2Controller.getCurrentPointWithServer_successful || meltarioUnityPlugin2Controller.getCurrentPointWithServer_error);
	}
	private void pointUp(String appUUID, int upPoint) throws Exception {
		meltarioUnityPlugin2Controller.pointUpWithServer_successful = false;
		meltarioUnityPlugin2Controller.pointUpWithServer_error = false;
		meltarioUnityPlugin2Controller.pointUpWithServer(activity, appUUID, upPoint, "extra");
		await(() -> meltarioUnityPlugin2Controller.pointUpWithServer_successful || meltarioUnityPlugin2Controller.pointUpWithServer_error);
	}
	private void pointUse(String appUUID, int usePoint) throws Exception {
		meltarioUnityPlugin2Controller.pointUseWithServer(activity, appUUID, usePoint, "v1", "v2", "v3");
		await(() -> meltarioUnityPlugin2Controller.pointUseWithServer_successful || meltarioUnityPlugin2Controller.pointUseWithServer_error);
	}

	@Test
	public void currentPointIsTheServersBalance() throws Exception {
		// An appuuid the server has not seen starts at the value the controller sends, so an
		// initial_point of 7 comes back as the balance.
		meltarioUnityPlugin2Controller.initial_point = 7;
		refer("new-user");
		assertTrue(meltarioUnityPlugin2Controller.getCurrentPointWithServer_successful);
		assertEquals(7, meltarioUnityPlugin2Controller.point);
		meltarioUnityPlugin2Controller.initial_point = 0;

		// With the server stopped the request fails, the error flag is set, and the point keeps
		// its reset value of 0.
		server.stop(0);
		refer("new-user");
		assertTrue(meltarioUnityPlugin2Controller.getCurrentPointWithServer_error);
		assertEquals(0, meltarioUnityPlugin2Controller.point);
	}

	@Test
	public void pointUpRaisesThePointHereAndOnTheServer() throws Exception {
		pointUp("user-up", 30);
		assertTrue(meltarioUnityPlugin2Controller.pointUpWithServer_successful);
		assertEquals(30, meltarioUnityPlugin2Controller.point);
		refer("user-up");
		assertEquals(30, meltarioUnityPlugin2Controller.point);

		// A key prefix the server does not share makes its check fail, so the error flag is set
		// and the point stays at 30.
		meltarioUnityPlugin2Controller.keyPrefix = "not-the-servers";
		pointUp("user-up", 5);
		assertTrue(meltarioUnityPlugin2Controller.pointUpWithServer_error);
		assertEquals(30, meltarioUnityPlugin2Controller.point);
	}

	@Test
	public void pointUseSpendsOnlyWhatTheBalanceCovers() throws Exception {
		pointUp("user-use", 10);
		pointUse("user-use", 4);
		assertTrue(meltarioUnityPlugin2Controller.pointUseWithServer_successful);
		assertEquals(6, meltarioUnityPlugin2Controller.point);
		// Spending 7 against a balance of 6 is refused, and the local point is not changed.
		pointUse("user-use", 7);
		assertTrue(meltarioUnityPlugin2Controller.pointUseWithServer_error);
		assertEquals(6, meltarioUnityPlugin2Controller.point);
		try{
			// Five values are more than getPointUseServerUrl accepts, so it must throw
			// IllegalStateException.
			meltarioUnityPlugin2Controller.getPointUseServerUrl(1, "user-use", "1", "2", "3", "4", "5");
			throw new AssertionError("five values were taken");
		}catch(IllegalStateException expected){
		}
	}

	@Test
	public void remoteServerResponce(){
		// A wrong hash gets the server's NG body, which is returned as the response text.
		assertEquals("NG", meltarioUnityPlugin2Controller.getRemoteServerResponce(meltarioUnityPlugin2Controller.pointServerUrl + "point_refer.php?appuuid=a&point=0&hash=bad"));
		// A malformed URL does not throw out of the call; the exception's text is returned
		// instead, beginning with its class name.
		assertTrue(meltarioUnityPlugin2Controller.getRemoteServerResponce("no url").startsWith("java.net.MalformedURLException"));
	}
}
