/*
 * A static bridge that the host app calls to overlay web views and ad banners on its activity,
 * queue strings sent by page JavaScript for polling, exchange points with an HTTP server, and run
 * device checks. View work goes through runOnUiThread into one RelativeLayout that init adds to
 * the activity, so init must be called before any add method. Views live in fixed ten-slot arrays
 * indexed by the caller's number, and adding to an occupied slot replaces its view. Point calls
 * run on new threads and report only through public static flags and the point field, which the
 * caller polls.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

import net.gree.reward.sdk.GreeAdsReward;
import net.metaps.sdk.Factory;
import net.nonchang.android.utils.ApplicationListManager;

public class meltarioUnityPlugin2Controller
{
	/**
	 * Ten slots indexed by webviewNumber. A number outside 0 to 9 throws
	 * ArrayIndexOutOfBoundsException inside the posted UI runnable, not in the caller's thread.
	 */
	private static WebView[] webview = new WebView[10];
	/**
	 * Keeps only the container layout for each inline banner slot. showAd draws the ad inside it.
	 */
	private static RelativeLayout[] iMobileBanner = new RelativeLayout[10];
	/**
	 * Kept apart from iMobileBanner, so an inline banner and an icon banner can use the same
	 * number at the same time.
	 */
	private static RelativeLayout[] iMobileIconBanner = new RelativeLayout[10];
	/**
	 * FIFO queue of strings posted by page JavaScript. The oldest is at index 0 and filled slots
	 * never have gaps. Both the push and the pop hold the class lock.
	 */
	private static String[] webviewCallbackStrings = new String[100];
	/**
	 * These per-slot icon settings are read only when addIMobileIcon's runnable runs. Defaults per
	 * slot are four icons of size 57 with titles on, white title text and a black shadow.
	 */
	public static int[] iMobileIconBanner_Number = {4,4,4,4,4,4,4,4,4,4};
	public static int[] iMobileIconBanner_Size = {57,57,57,57,57,57,57,57,57,57};
	public static boolean[] iMobileIconBanner_TitleEnable = {true,true,true,true,true,true,true,true,true,true};
	public static String[] iMobileIconBanner_TitleFontColor = {"#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF","#FFFFFF"};
	public static String[] iMobileIconBanner_TitleShadowColor = {"#000000","#000000","#000000","#000000","#000000","#000000","#000000","#000000","#000000","#000000"};
	private static final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private static final int FP = RelativeLayout.LayoutParams.FILL_PARENT;
	/**
	 * One instance shared by every slot and created on the first add. It keeps no state of its
	 * own; every string goes to the static queue.
	 */
	private static JSInterface jsInterface;
	/**
	 * Set by init. Every add, remove and move method dereferences it on the UI thread.
	 */
	private static RelativeLayout mainLayout;
	
	//pointUpWithServer
	public static int point = 0 ;
	/**
	 * Each point call clears its own flags on the caller's thread, and its worker later sets
	 * either successful or error. Callers poll these fields to learn the outcome.
	 */
	public static boolean pointUpWithServer_error = false;
	public static boolean pointUpWithServer_successful = false;
	public static boolean pointUpWithServer_clock_error = false;
	public static boolean pointUseWithServer_error = false;
	public static boolean pointUseWithServer_successful = false;
	/**
	 * Sent to the server by getCurrentPointWithServer and mixed into its hash. The server's reply
	 * replaces point rather than being added to this value.
	 */
	public static int initial_point = 0;
	public static boolean getCurrentPointWithServer_error = false;
	public static boolean getCurrentPointWithServer_successful = false;
	
	/**
	 * runOnUiThread runs work at once on the UI thread and otherwise posts it in call order.
	 * Either way, an add call made after init finds mainLayout already set.
	 */
	public static void init(final Activity activity){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainLayout = new RelativeLayout(activity);
				activity.addContentView(mainLayout,new RelativeLayout.LayoutParams(WC,WC));
			}
		});
	}
	/**
	 * Can be called from any thread, because the toast is built and shown inside the UI runnable.
	 */
	public static void toaster(final Activity activity, final String toastText){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
			}
		});
	}
	/*******************webviewをunityから生成して使う*/
	public static void addWebview(final Activity activity,final int webviewNumber, final String loadUrl,final int widthMargin,final int heightMargin,final int widthSize,final int heightSize){
		// Builds a JavaScript-enabled web view in the slot, wires the shared bridge, adds it to
		// the overlay and starts loading. It replaces any view the slot held before.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An occupied slot is removed from the layout, destroyed and cleared first, so a
				// slot never holds two live views.
				if(webview[webviewNumber] != null){
					mainLayout.removeView(webview[webviewNumber]);
					webview[webviewNumber].destroy();
					webview[webviewNumber] = null;
				}
				// Width and height are in pixels, or a LayoutParams constant such as WC. Only the
				// left and top margins are set, which places the view at that offset from the
				// overlay's top-left corner.
				RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(widthSize,heightSize);
				viewParams.setMargins(widthMargin, heightMargin, 0, 0);
				webview[webviewNumber] = new WebView(activity);
				webview[webviewNumber].getSettings().setJavaScriptEnabled(true);
				// Because one instance serves every slot, queued strings carry no sign of which
				// web view sent them.
				if(jsInterface == null){
					jsInterface = new JSInterface();
				}
				// Page scripts call webviewCallback through the global object meltarioUnityPlugin.
				webview[webviewNumber].addJavascriptInterface(jsInterface, "meltarioUnityPlugin");
				mainLayout.addView(webview[webviewNumber], viewParams);
				webview[webviewNumber].setWebViewClient(new WebViewClient(){
					@Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
						forceOpenByBrowser(activity,url);
				        return true;
				    }
				  //エラー時
			        @Override
			        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			        	// GONE also frees the layout space. The view stays in its slot, so only
			        	// showWebview makes it visible again.
			        	view.setVisibility(View.GONE);
			        }
				});
				webview[webviewNumber].loadUrl(loadUrl);
			}
		});
	}
	/*******************webviewをunityから生成して使う（背景透過）*/
	public static void addWebviewTransparent(final Activity activity,final int webviewNumber, final String loadUrl,final int widthMargin,final int heightMargin,final int widthSize,final int heightSize){
		// Same steps as addWebview, except the background is set to transparent before loading, so
		// the page's own background decides what shows through.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(webview[webviewNumber] != null){
					mainLayout.removeView(webview[webviewNumber]);
					webview[webviewNumber].destroy();
					webview[webviewNumber] = null;
				}
				RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(widthSize,heightSize);
				viewParams.setMargins(widthMargin, heightMargin, 0, 0);
				webview[webviewNumber] = new WebView(activity);
				webview[webviewNumber].getSettings().setJavaScriptEnabled(true);
				if(jsInterface == null){
					jsInterface = new JSInterface();
				}
				webview[webviewNumber].addJavascriptInterface(jsInterface, "meltarioUnityPlugin");
				mainLayout.addView(webview[webviewNumber], viewParams);
				webview[webviewNumber].setWebViewClient(new WebViewClient(){
					@Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
						forceOpenByBrowser(activity,url);
				        return true;
				    }
				  //エラー時
			        @Override
			        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			        	view.setVisibility(View.GONE);
			        }
				});
				webview[webviewNumber].setBackgroundColor(Color.TRANSPARENT);
				webview[webviewNumber].loadUrl(loadUrl);
			}
		});
	}
	/**
	 * INVISIBLE keeps both the layout space and the loaded page. An empty slot is ignored.
	 */
	public static void hideWebview(final Activity activity,final int webviewNumber){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(webview[webviewNumber] != null){
					webview[webviewNumber].setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	/**
	 * Also undoes the GONE set by onReceivedError after a load error.
	 */
	public static void showWebview(final Activity activity,final int webviewNumber){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(webview[webviewNumber] != null){
					webview[webviewNumber].setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Destroy releases the web view, so the slot is cleared and a later add builds a new one.
	 */
	public static void removeWebview(final Activity activity,final int webviewNumber){
		activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				if(webview[webviewNumber] != null){mainLayout.removeView(webview[webviewNumber]);webview[webviewNumber].destroy();webview[webviewNumber] = null;}
			}
		});
	}
	/**
	 * Installs fresh layout params, so size and position both change. Right and bottom margins go
	 * back to zero.
	 */
	public static void moveWebview(final Activity activity,final int webviewNumber,final int widthMargin,final int heightMargin,final int widthSize,final int heightSize){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(webview[webviewNumber] != null){
					RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(widthSize,heightSize);
					viewParams.setMargins(widthMargin, heightMargin, 0, 0);
					webview[webviewNumber].setLayoutParams(viewParams);
				}
			}
		});
	}
	/****************webviewのコールバック*****************/
	public static synchronized String getWebviewCallback(){
		// Pops the oldest queued string, or returns null when the queue is empty. As a static
		// synchronized method it holds the class lock, the same lock webviewCallback takes, so a
		// push cannot land mid-shift.
		String returnString;
		if(webviewCallbackStrings[0]==null){
			returnString = null;
		}else{
			returnString = webviewCallbackStrings[0];
			// Moves slots 1 to 99 down by one and clears slot 99. For a queue of a then b, it
			// returns a and leaves b in slot 0. Since there are no gaps, a null in slot 0 means
			// empty.
			for(int i = 0; i<=98;i++){
				webviewCallbackStrings[i] = webviewCallbackStrings[i+1];
			}
			webviewCallbackStrings[99] = null;
		}
		return returnString;
	}
	// JavaScriptから渡された文字列をキューに積む
	private static class JSInterface {
	    JSInterface() { }
	    @JavascriptInterface
	    public void webviewCallback(String backString) {
	    	// Runs on a web view thread rather than the UI thread, hence the lock. Empty strings
	    	// are ignored. A non-empty string takes the first free slot, and when all 100 slots
	    	// are full it is silently dropped.
	    	if(!backString.equals("")){
	    		synchronized(meltarioUnityPlugin2Controller.class){
	    			for(int i = 0; i <= 99; i++){
	    				if(null == webviewCallbackStrings[i]){
	    					webviewCallbackStrings[i] = backString;
	    					break;
	    				}
	    			}
	    		}
	    	}
	    }
	}
	/********webviewのロードし直し*********/
	public static void reloadWebview(final Activity activity,final int webviewNumber,final String loadUrl){
		// Loads a new URL into an existing view without rebuilding it. An empty slot is ignored,
		// and a view hidden by a load error stays hidden.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(webview[webviewNumber] != null){ webview[webviewNumber].loadUrl(loadUrl); }
			}
		});
	}
	/****************
	 * iMobile SDKバナー
	 */
	public static void addIMobile(final Activity activity,final int number,final int publisherId,final int mediaId,final int spotId,final int widthMargin,final int heightMargin,final int widthSize,final int heightSize){
		// Replaces the slot's banner with a new container and asks ImobileSdkAd to register, start
		// and show the spot inside it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The old container is only detached and dropped. Unlike a web view, it has no
				// destroy step.
				if(iMobileBanner[number] != null){
					mainLayout.removeView(iMobileBanner[number]);
					iMobileBanner[number] = null;
				}
				// The SDK takes string IDs, so each int is turned into its decimal text.
				// Registration, start and showAd all use the same spot ID string, in that order.
				ImobileSdkAd.registerSpotInline(activity, publisherId+"", mediaId+"", spotId+"");
		        ImobileSdkAd.start(spotId+"");
		        // Children of this container are centered horizontally, so an ad narrower than
		        // widthSize sits in the middle.
		        iMobileBanner[number] = new RelativeLayout(activity);
		        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(widthSize,heightSize);
		        // バナー用レイアウトの設定
		        iMobileBanner[number].setGravity(Gravity.CENTER_HORIZONTAL);
		        viewParams.setMargins(widthMargin, heightMargin, 0, 0);
		        //unity側のViewControllerにレイアウト登録
		        mainLayout.addView(iMobileBanner[number], viewParams);
		        //レイアウトに広告を表示
		        ImobileSdkAd.showAd(activity,spotId+"",iMobileBanner[number]);
			}
		});
	}
	/**
	 * Uses the same visibility rules as hideWebview: INVISIBLE keeps the space, and empty slots
	 * are ignored.
	 */
	public static void hideIMobile(final Activity activity,final int number){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(iMobileBanner[number] != null){
					iMobileBanner[number].setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	public static void showIMobile(final Activity activity,final int number){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(iMobileBanner[number] != null){ iMobileBanner[number].setVisibility(View.VISIBLE); }
			}
		});
	}
	/**
	 * Detaching is all that removal does. The slot can then be filled again by addIMobile.
	 */
	public static void removeIMobile(final Activity activity,final int number){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(iMobileBanner[number] != null){ mainLayout.removeView(iMobileBanner[number]); iMobileBanner[number] = null; }
			}
		});
	}
	/**
	 * Like moveWebview, this replaces the whole layout params.
	 */
	public static void moveIMobile(final Activity activity,final int number,final int widthMargin,final int heightMargin,final int widthSize, final int heightSize){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(iMobileBanner[number] != null){
					RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(widthSize,heightSize);
					viewParams.setMargins(widthMargin, heightMargin, 0, 0);
					iMobileBanner[number].setLayoutParams(viewParams);
				}
			}
		});
	}
	/****************
	 * iMobile SDK IconBanner 専用の表示
	 * setIconを行うために特別な処理を行う
	 */
	public static void addIMobileIcon(final Activity activity,final int number,final int publisherId,final int mediaId,final int spotId,final int widthMargin,final int heightMargin,final int widthSize,final int heightSize){
		// Same replace, register, start and show sequence as addIMobile, but showAd also gets icon
		// parameters, and the container keeps default gravity.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(iMobileIconBanner[number] != null){
					mainLayout.removeView(iMobileIconBanner[number]);
					iMobileIconBanner[number] = null;
				}
				
				// The per-slot settings are read here on the UI thread, so set_ calls made before
				// this runnable runs still apply. Later changes need another add.
				ImobileIconParams adParams = new ImobileIconParams();
				adParams.setIconSize(iMobileIconBanner_Size[number]);
		        adParams.setIconTitleEnable(iMobileIconBanner_TitleEnable[number]);     // タイトル ＵＩ の 表示 ON／OFF
		        adParams.setIconTitleFontColor(iMobileIconBanner_TitleFontColor[number]);  // タイトルの文字色を指定
		        adParams.setIconTitleShadowColor(iMobileIconBanner_TitleShadowColor[number]);
		        adParams.setIconNumber(iMobileIconBanner_Number[number]);    //iconの配置数
				ImobileSdkAd.registerSpotInline(activity, publisherId+"", mediaId+"", spotId+"");
		        ImobileSdkAd.start(spotId+"");
		        iMobileIconBanner[number] = new RelativeLayout(activity);
		        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(widthSize,heightSize);
		        //unity側のViewControllerにレイアウト登録
		        viewParams.setMargins(widthMargin, heightMargin, 0, 0);
		        mainLayout.addView(iMobileIconBanner[number], viewParams);
		        //レイアウトに広告を表示
		        ImobileSdkAd.showAd(activity,spotId+"",iMobileIconBanner[number],adParams);
			}
		});
	}
	/**
	 * Hides, shows, removes and moves follow the inline banner methods, using the icon slots.
	 */
	public static void hideIMobileIcon(final Activity activity,final int number){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(iMobileIconBanner[number] != null){
					iMobileIconBanner[number].setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	public static void showIMobileIcon(final Activity activity,final int number){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(iMobileIconBanner[number] != null){ iMobileIconBanner[number].setVisibility(View.VISIBLE); }
			}
		});
	}
	public static void removeIMobileIcon(final Activity activity,final int number){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(iMobileIconBanner[number] != null){ mainLayout.removeView(iMobileIconBanner[number]); iMobileIconBanner[number] = null; }
			}
		});
	}
	public static void moveIMobileIcon(final Activity activity,final int number,final int widthMargin,final int heightMargin,final int widthSize, final int heightSize){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(iMobileIconBanner[number] != null){
					RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(widthSize,heightSize);
					viewParams.setMargins(widthMargin, heightMargin, 0, 0);
					iMobileIconBanner[number].setLayoutParams(viewParams);
				}
			}
		});
	}
	/*******************
	 * iMobileIconBannerの設定
	 */
	public static void set_iMobileIconBanner_Number(int number,int value){ iMobileIconBanner_Number[number] = value; }
	/**
	 * These setters have no bounds check. A number outside 0 to 9 throws at once, in the caller's
	 * thread. Values are stored unchanged for the next addIMobileIcon on that slot.
	 */
	public static void set_iMobileIconBanner_Size(int number,int value){ iMobileIconBanner_Size[number] = value; }
	public static void set_iMobileIconBanner_TitleEnable(int number,boolean value){ iMobileIconBanner_TitleEnable[number] = value; }
	public static void set_iMobileIconBanner_TitleFontColor(int number,String value){ iMobileIconBanner_TitleFontColor[number] = value; }
	public static void set_iMobileIconBanner_TitleShadowColor(int number,String value){ iMobileIconBanner_TitleShadowColor[number] = value; }
	
	/*******************
	 * ImobileSdkAdを使ったフルスクリーン広告の表示
	 */
	public static void initIMobileFullScreenAd(final Activity activity,final int publisherId,final int android_mediaId,final int android_spotId){
		// Registers and starts a full-screen spot ahead of showing it. showIMobileFullScreenAd
		// must later be given the same android_spotId so that the strings match.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//アドネットワークへ広告枠の登録
				ImobileSdkAd.registerSpotFullScreen(activity, String.valueOf(publisherId),String.valueOf(android_mediaId),String.valueOf(android_spotId));
			    //広告リクエストの開始
				ImobileSdkAd.start(String.valueOf(android_spotId));
			}
		});
	}
	/**
	 * showAdForce gets a listener whose close callback is empty, so nothing in this class learns
	 * when the ad closes.
	 */
	public static void showIMobileFullScreenAd(final Activity activity,final int android_spotId){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImobileSdkAd.showAdForce(activity, String.valueOf(android_spotId), new ImobileSdkAdListener() {
					@Override
					public void onAdCloseCompleted() {}
				});
			}
		});
	}
	/************
	 * GoogleAnalytics（何も行わない）
	 */
	public static void startGoogleAnalytics(Activity activity,String tid) {
	}
	public static void sendGoogleAnalyticsEvent(Activity activity,String value1,String value2,String value3){
	}
	/**********************************************************************
	 * テキスト共有Intentを発火
	 **********************************************************************
	 */
	public static void sendPlaneTextIntent(final Activity activity,final String value){
		// Sends plain text to whatever app the system picks for ACTION_SEND.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any failure to start, such as no app accepting text/plain, is logged and
				// dropped, and the caller gets no result.
				try{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, value);
					activity.startActivity(intent);
				}catch(Exception e){
					Log.d("meltarioUnityPlugin", "Error sendPlaneTextIntent");
				}
				
			}
		});
	}
	/***
	* Metaps(ポイントシールドWall)
	*/
	public static void initialize_metaps(Activity activity,String userId,String appId,String appKey,boolean test_mode){
		// test_mode selects 1 as the last argument, and otherwise 0.
		if(test_mode){
			Factory.initialize(activity, null, appId, 1);
		}else{
			Factory.initialize(activity, null, appId, 0);
		}
	}
	public static void launchOfferWall_metaps(Activity activity,String userId,String scenario){
		Factory.launchOfferWall(activity, userId, scenario);
	}
	/**
	 * Never throws. A bad URL or a network failure returns the exception's toString instead of a
	 * body, which the point methods then treat as a failed reply.
	 */
	public static String getRemoteServerResponce(String urlS){
		String returnString = null;
		try
		{
			URL url = new URL(urlS);
			returnString = getRemoteServerResponce(url);
		} catch (Exception e){
			returnString = e.toString();
		}
		return returnString;
	}
	/**
	 * Joins every line of the body with line breaks removed, so a reply of 1 followed by a newline
	 * becomes "1". The reader uses the platform default charset, and the stream is closed even if
	 * reading fails.
	 */
	public static String getRemoteServerResponce(URL url) throws IOException {
		InputStream in = url.openStream();
		StringBuilder sb = new StringBuilder();
		try
		{
			BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			String s = "";
			while((s = bf.readLine()) != null){
				sb.append(s);
			}
		} finally {
			in.close();
		}
		return sb.toString();
	}
	/**
	 * Flags are cleared before the worker starts, so polling right after the call sees neither
	 * outcome. The request runs on a new thread, and the reply is handled back on the UI thread.
	 */
	public static void pointUpWithServer(final Activity context, final String appUUID, final int upPoint, final String extra_value){
		meltarioUnityPlugin2Controller.pointUpWithServer_error = false;
		meltarioUnityPlugin2Controller.pointUpWithServer_successful = false;
		meltarioUnityPlugin2Controller.pointUpWithServer_clock_error = false;
		new Thread(new Runnable(){
			@Override
			public void run(){
				final String url = getPointUpServerUrl(upPoint,appUUID,extra_value);
				final String result = getRemoteServerResponce(url);
				context.runOnUiThread(new Runnable(){
					public void run() {
						// A reply of "1" adds upPoint under the class lock. "2" and "3" set both
						// error flags. Anything else, including an exception text, sets only
						// pointUpWithServer_error.
						if(result.equals("1")){
							synchronized(meltarioUnityPlugin2Controller.class){ point += upPoint; }
							pointUpWithServer_successful = true;
						//"2" と "3" は時刻のエラー
						}else if(result.equals("2")){
							pointUpWithServer_error = true;
							pointUpWithServer_clock_error = true;
						}else if(result.equals("3")){
							pointUpWithServer_error = true;
							pointUpWithServer_clock_error = true;
						}else{
							pointUpWithServer_error = true;
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Here the reply is checked on the worker thread itself. Only "1" subtracts usePoint, and any
	 * other reply sets the error flag. The three values go into both the query and the hash.
	 */
	public static void pointUseWithServer(final Activity context, final String appUUID, final int usePoint, final String value1, final String value2, final String value3){
		pointUseWithServer_successful = false;
		pointUseWithServer_error = false;
		new Thread(new Runnable(){
			@Override
			public void run(){
				final String url = getPointUseServerUrl(usePoint,appUUID,value1,value2,value3);
				final String result = getRemoteServerResponce(url);
				if(result.equals("1")){
					synchronized(meltarioUnityPlugin2Controller.class){ point -= usePoint; }
					pointUseWithServer_successful = true;
				}else{
					pointUseWithServer_error = true;
				}
			}
		}).start();
	}
	public static void getCurrentPointWithServer(final Activity context, final String appUUID){
		getCurrentPointWithServer_successful = false;
		getCurrentPointWithServer_error = false;
		new Thread(new Runnable(){
			@Override
			public void run(){
				// The request carries initial_point and a hash, and the server's reply replaces
				// point outright.
				int firstPoint = initial_point;//初期値
				String YmdH = new SimpleDateFormat("yyyyMMddHH",Locale.US).format(new Date());
				// The hash source is appUUID, then initial_point times 441 in decimal, then the
				// current hour as yyyyMMddHH in the default time zone. For initial_point 10, the
				// middle part is 4410.
				String md5Source = appUUID + (firstPoint * 441) + YmdH;
				String hash = getMD5Strings(md5Source);
				try{
					String currentPoint = getRemoteServerResponce(pointServerUrl+"point_refer.php?appuuid="+appUUID+"&point="+firstPoint+"&hash="+hash);
					// A reply that is not an integer, such as an exception text, throws here,
					// which sets the error flag and resets point to 0.
					point = Integer.parseInt(currentPoint);
					getCurrentPointWithServer_successful = true;
				}catch(Exception e){
					getCurrentPointWithServer_error = true;
					point = 0;
				}
			}
		}).start();
	}
	/**
	 * Placed around appUUID to form the key string given to EUtils.encryptWithPKCS5Padding in
	 * getPointUpServerUrl.
	 */
	public static String keyPrefix = "<KEY_PREFIX>";
	public static String keySuffix = "<KEY_SUFFIX>";
	/**
	 * Base for every point request. File names are appended directly, so it must end with a slash.
	 */
	public static String pointServerUrl = "http://app-point.example/";
	/**
	 * Tries two browser activities by fixed class name. If both starts throw, it sends a plain
	 * ACTION_VIEW so the system chooses a handler. An exception from that last start is not
	 * caught.
	 */
	public static void forceOpenByBrowser(Activity context, String url) {
		try{
			Intent intent = new Intent();
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			intent.setData(Uri.parse(url));
			intent.setAction(Intent.ACTION_VIEW);
			context.startActivity(intent);
		}catch(Exception e){
			try{
				Intent intent = new Intent();
				intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
				intent.setData(Uri.parse(url));
				intent.setAction(Intent.ACTION_VIEW);
				context.startActivity(intent);
			}catch(Exception exception){
				context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
			}
		}
	}
	/**
	 * @Note
	 * valuesが5つ以上の場合は例外を投げる
	 */
	public static String getPointUseServerUrl(
		final int usePoint,
		final String appUUID,
		final String... values
	)
	{
		// Builds a point_use.php URL whose hash covers appUUID, usePoint times 213, the joined
		// values and the current hour. For example, usePoint 5 contributes 1065.
		final String basePHPFileName = "point_use.php";
		// Up to four values are accepted. Five or more throw before any URL is built.
		if ( values.length >= 5 ){
			throw new IllegalStateException("ポイントサーバに渡せる引数の数は5つまでです。values.length()="+values.length);
		}
		String valuesHashString = "";
		String valuesQueryString = "";
		//入力値を集計
		int i = 0;
		// Values are numbered from 1 in the query and concatenated with no separator for the hash.
		// For example, a and b give &value1=a&value2=b and the hash part ab. Values are not
		// URL-encoded, and a null value becomes the text null.
		for(String value:values){
			i++;
			valuesHashString += value;
			valuesQueryString += ("&value"+i+"="+value);
		}
		//現在の時間（時間まで）を取得
		String YmdH = new SimpleDateFormat("yyyyMMddHH",Locale.US).format(new Date());
		//必要な情報と暗号用セルトを結合
		String md5Source = appUUID + (usePoint * 213) + valuesHashString + YmdH;
		//ハッシュを生成
		String hash = getMD5Strings(md5Source);
		//URLを生成
		return pointServerUrl+basePHPFileName+"?appuuid="+appUUID+"&point="+usePoint+valuesQueryString+"&hash="+hash;
	}
	/**
	 * Same as the three-argument form with an empty extra value.
	 */
	public static String getPointUpServerUrl(final int upPoint,final String appUUID){
		return getPointUpServerUrl(upPoint,appUUID,"");
	}
	public static String getPointUpServerUrl(final int upPoint,final String appUUID,final String extraValue){
		// The key parameter is the MD5 hex of the current Unix time in seconds written in decimal,
		// the same number placed inside the encrypted source.
		long currentUnixtime = System.currentTimeMillis() / 1000L;
		
		// A whole number from 0 to 999999 after dummy_. It is sent in clear as b and also appears
		// inside the encrypted text after a second copy of appUUID.
		final String doubleCheckRandom = "dummy_"+((int)Math.floor(Math.random()*1000000));
		
		//appuuid;付与ポイント;timestamp;appuuid+dummy_random;extraValue を暗号化して送る
		final String encryptSource = appUUID+";"+upPoint+";"+currentUnixtime+";"+appUUID+doubleCheckRandom+";"+extraValue;
		
		// The encrypted source joins appUUID, upPoint, the Unix seconds, appUUID with the random
		// tag, and extraValue using semicolons. A semicolon inside appUUID or extraValue therefore
		// adds a field. Query values are appended without URL encoding.
		return pointServerUrl+"point_up.php"
				+"?key="+getMD5Strings(currentUnixtime+"")
				+"&a="+appUUID
				+"&b="+doubleCheckRandom
				+"&c="+EUtils.encryptWithPKCS5Padding(keyPrefix+appUUID+keySuffix, encryptSource);
	}
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset, or the text NOT_INIT if the digest cannot be made.
	 */
	public static String getMD5Strings(String md5Source) {
		String hash = "NOT_INIT";
		try{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			hash = asHex(md5.digest(md5Source.getBytes()));
		}catch(Exception e){
			
		}
		return hash;
	}
	public static String asHex(byte buf[]) {
		StringBuffer strbuf = new StringBuffer(buf.length * 2);
		int i;
		for (i = 0; i < buf.length; i++) {
			// Each byte is masked to 0 to 255 and written as two lowercase hex digits, with a zero
			// pad below 0x10. For example, bytes 0x0A and 0xFF give 0aff.
			if ((buf[i] & 0xff) < 0x10)
				strbuf.append("0");
			strbuf.append(Long.toString(buf[i] & 0xff, 16));
		}
		return strbuf.toString();
	}
	public static byte[] asByteArray(String hexString) {
		// Inverse of asHex: each pair of characters becomes one byte, so 0aff gives 0x0A and 0xFF.
		// A trailing odd character is ignored, and non-hex text throws NumberFormatException.
		byte[] bytes = new byte[hexString.length() / 2];
		int i;
		for (i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i,
					2 * (i + 1)), 16);
		}
		return bytes;
	}
	/**
	 * Returns densityDpi from DisplayMetrics, the screen density in dots per inch, for example 160
	 * at the baseline density. It is not a scale factor.
	 */
	public static int getDIP(Activity activity){
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		return metrics.densityDpi;
	}
	public static String[] getInstalledPackages(Activity activity){
		// Passes an empty two-dimensional string array and keeps only each entry's package name,
		// in the order the list returns them.
		ArrayList<ApplicationListManager.AppListData> appListDatas = ApplicationListManager.getInstalledApplicationData(activity,new String[0][]);
		String[] returnValue = new String[appListDatas.size()];
		for(int i = 0; i < appListDatas.size();i++) returnValue[i] = appListDatas.get(i).getPackageName();
		return returnValue;
	}
	/**
	 * Adds a web view that takes no slot and has JavaScript left at its default with no bridge.
	 * None of the hide, show, remove or move methods can reach it.
	 */
	public static void webviewTest(final Activity activity,final String loadUrl,final int widthMargin,final int heightMargin,final int widthSize,final int heightSize){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(widthSize,heightSize);
				viewParams.setMargins(widthMargin, heightMargin, 0, 0);
				WebView view = new WebView(activity);
				mainLayout.addView(view, viewParams);
				view.setWebViewClient(new WebViewClient(){
					@Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
						forceOpenByBrowser(activity,url);
				        return true;
				    }
					//エラー時
			        @Override
			        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			        	view.setVisibility(View.GONE);
			        }
				});
				view.loadUrl(loadUrl);
			}
		});
	}
	/**
	 * Logs a fixed line and shows a fixed toast on the UI thread.
	 */
	public static void testMethod2(final Activity activity){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("meltarioUnityPlugin", "unko testMethod2");
				Toast.makeText(activity, "testMethod2", Toast.LENGTH_LONG).show();
			}
		});
	}
	public static boolean isDeviceRooted(){
		// The checks run in this order and stop at the first hit. The process-spawning fourth
		// check runs only when the tag and file checks all find nothing.
		return checkRootMethod1() || checkRootMethod2() || checkRootMethod3() || checkRootMethod4();
	}
	// Test for TAGS
	private static boolean checkRootMethod1(){
		String buildTags = Build.TAGS;
		// A null tag string counts as not rooted.
		return buildTags != null && buildTags.contains("test-keys");
	}
	// Test for superuser.apk
	private static boolean checkRootMethod2(){
		return new File("/system/app/Superuser.apk").exists();
	}
	//Test if the su binary is on the system executable path
	private static boolean checkRootMethod3() {
		String[] paths = { "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su" };
		// Returns true on the first listed path that exists.
		for (String path : paths) {
			if (new File(path).exists()) return true;
		}
		return false;
	}
	// Test if "which su" finds the su binary
	private static boolean checkRootMethod4(){
		Process process = null;
		try {
			// Runs which su, and any output line counts as found. Any Throwable, such as a missing
			// which binary, counts as not rooted, and the process is destroyed either way.
			process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			if (in.readLine() != null) return true;
			else return false;
		} catch (Throwable t) {
		return false;
		} finally {
			if (process != null)process.destroy();
		}
	}
	/**
	 * GreeAdsReward
	 */
	public static void GreeAdsRewardInitialize(final Activity activity,final String siteId,final String siteKey,final boolean useSandbox){
		// Posting keeps setAppInfo on the UI thread. Because posts run in call order, an
		// initialize made before GreeAdsRewardSendAction also runs before it.
		activity.runOnUiThread(new SetAppInfoRunnable(siteId,siteKey,useSandbox));
	}
	public static void GreeAdsRewardSendAction(final Activity activity, final String campaignId, final String advertisement, final String callbackURL, final String identifier) {
		activity.runOnUiThread(new SendActionRunnable(activity,campaignId,advertisement,callbackURL,identifier));
	}
}
