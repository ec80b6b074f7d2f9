/*
 * Unity host activity that connects Whale (initialization, guest login, payment, exit dialog,
 * sound status) and two ad SDKs to the Unity game through UnitySendMessage. onCreate registers an
 * init listener and then starts Whale. Initialization success raises isSdkInitFinish and starts a
 * guest login. Later lifecycle callbacks reach Whale only once that flag is set, while
 * VideoAdControlSdk's static lifecycle hooks are called every time. The static mActivity set in
 * onCreate is shared by the exit dialog, ad calls and toasts. The ad methods expect their init
 * method to have been called first.
 */
package com.lanlenex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.aggregationad.listener.VideoAggregationAdInitListener;
import com.aggregationad.listener.VideoAggregationEventListener;
import com.aggregationad.videoAdControlDemo.VideoAdControlSdk;
import com.idsky.single.pack.Extend;
import com.idsky.single.pack.Whale;
import com.idsky.single.pack.entity.PayResult;
import com.idsky.single.pack.notifier.PayResultListener;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

public class SkynetBaseUnityActivity extends UnityPlayerNativeActivity {
	/**
	 * Receiver object and method for ad callbacks; payment results go to "_InAppPurchaseManager"
	 * instead, through sendUnityMessage.
	 */
	private final static String UnityReciever_VideoAd = "AggregationVideoAd";
	private final static String VideoAd_MethodName = "SetCallback";
	private static final String TAG = "jump";
	private boolean isDebugMode = true;
	VideoAdControlSdk videoAdControlSdk;
	InterstitalAggregationSDK mInterstitalAggregationSDK;
	/**
	 * onCreate replaces this with a main-looper handler, so work posted by showExit and
	 * aggregation_videoAd_show runs on the UI thread whichever thread calls them.
	 */
	protected Handler mainThreadHandler = new Handler();
	/**
	 * Raised by init success and by login success; gates the Whale lifecycle calls and
	 * getSoundStatus.
	 */
	protected Boolean isSdkInitFinish = false;
	/**
	 * Only read by isTiShen; nothing shown assigns it, so it stays true.
	 */
	private boolean m_isTiShen = true;
	/**
	 * Static reference to the latest created instance, used by the exit dialog, ad calls and
	 * toasts.
	 */
	static Activity mActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is set before Whale.initialize runs, so the init result reaches it; on
		// success the flag is raised and a guest login begins.
		Whale.setInitListener(new Whale.WhaleCallBack() {

			@Override
			public void onSucceeded(String result) {
				isSdkInitFinish = true;
				loginInGuest();
			}

			@Override
			public void onFailed(int errorCode, String result) {

			}
		});

		mainThreadHandler = new Handler(Looper.getMainLooper());
		Whale.initialize(this);
		mActivity = this;
	}

	@Override
	protected void onStart() {
		// Unlike the later lifecycle hooks, onStart reaches Whale without checking
		// isSdkInitFinish.
		Whale.onStart(this);
		super.onStart();
		VideoAdControlSdk.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		Whale.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isSdkInitFinish) {
			Whale.onRestart(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isSdkInitFinish) {
			Whale.onResume(this);
		}
		VideoAdControlSdk.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isSdkInitFinish) {
			Whale.onPause(this);
		}

		VideoAdControlSdk.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isSdkInitFinish) {
			Whale.onStop(this);
		}

		VideoAdControlSdk.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isSdkInitFinish) {
			Whale.onDestroy(this);
		}
		// Both ad SDK fields stay null unless their init methods were called, hence the checks.
		if(videoAdControlSdk != null)
		{
			videoAdControlSdk.onDestroy();
		}		
		if (mInterstitalAggregationSDK != null) {
			mInterstitalAggregationSDK.onDestory();
		}
	}

	/**
	 * A null param is logged and dropped rather than sent to Unity.
	 */
	public void sendUnityMessage(String methodName, String param) {

		if (param == null) {
			Log.e(TAG, "sendUnityMessage param is null");
			return;
		}

		UnityPlayer.UnitySendMessage("_InAppPurchaseManager", methodName, param);
	}

	public void onGamePause() {
		// Calls function 100 only when Extend reports it supported; both outcomes are ignored.
		if (Extend.isFunctionSupported(100)) {
			Extend.callFunction(this, 100,
					new Whale.WhaleCallBack() {

						@Override
						public void onSucceeded(String result) {

						}

						@Override
						public void onFailed(int errorCode, String result) {

						}
					});
		}

	}

	/**
	 * param is unused; the dialog is posted to the main-looper handler.
	 */
	public void showExit(String param) {
		printDebugInfo("buck show exit");
		mainThreadHandler.post(showExitDialog);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * isShowExit is true while the dialog is open and is reset on cancel; confirming finishes the
	 * activity.
	 */
	Runnable showExitDialog = new Runnable() {

		@Override
		public void run() {
			isShowExit = true;
			Whale.showExit(SkynetBaseUnityActivity.mActivity, new Whale.ExitCallback() {

				@Override
				public void onExitConfirmed() {
					finish();
				}

				@Override
				public void onExitCanceled() {
					isShowExit = false;
				}
			});
		}
	};
	boolean isShowExit = false;

	/**
	 * Only a successful login has an effect, raising isSdkInitFinish; logout, failure and cancel
	 * are ignored.
	 */
	Whale.WhaleLoginListener mWhaleLoginListener = new Whale.WhaleLoginListener() {

		@Override
		public void onLoginSuccess(Whale.UserInfo userInfo) {
			isSdkInitFinish = true;
		}

		@Override
		public void onLoginOut() {

		}

		@Override
		public void onLoginFailed(int errorCode, String message) {

		}

		@Override
		public void onCancel() {

		}
	};

	// 处理activity回调的onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Whale.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 游客模式自动登录
	protected void loginInGuest()
	{
		Whale.guestLogin(this);
	}

	// 登录
	protected void login()
	{
		Whale.login(this);
	}

	// 登出
	protected void logout() {
		Whale.logout(this);
	}

	// 支付接口
	public void purchaseProduct(final String productID) {
		// Result code 0 sends onProductBought with the product id; every other code, -2 and -3
		// included, sends onTransactionFailed, e.g. code -3 for "gold1" sends
		// onTransactionFailed("gold1").
		Whale.dskyPay(SkynetBaseUnityActivity.this, productID,
				new PayResultListener() {
					@Override
					public void onPayNotify(PayResult result) {
						if (result.code == 0) { // 支付成功是等于0
							sendUnityMessage("onProductBought", productID);
						} else if (result.code == -2) {
							sendUnityMessage("onTransactionFailed", productID);
						} else if (result.code == -3) {
							sendUnityMessage("onTransactionFailed", productID);
						} else {
							sendUnityMessage("onTransactionFailed", productID);
						}
					}
				});
	}

	/**
	 * Returns false only when initialization has finished and the status is 2; before
	 * initialization it returns true.
	 */
	public boolean isMusicEnable() {
		if (isSdkInitFinish) {
			int musicStatus = Whale.getSoundStatus(this);
			switch (musicStatus) {
			case 2:
				return false;
			default:
				return true;
			}
		}
		return true;
	}

	public boolean isOperatorVersion() {
		return Whale.isOperaterVersion(this);
	}

	/**
	 * code is unused, and both callback outcomes are ignored.
	 */
	public void redeem(final String code) {
		Whale.showRedeemView(this, new Whale.WhaleCallBack() {

			@Override
			public void onSucceeded(String msg) {

			}

			@Override
			public void onFailed(int errCode, String error) {

			}
		});

	}

	public boolean isTiShen() {
		return m_isTiShen;
	}

	protected void printDebugInfo(String info) {
		if (isDebugMode) {
			Log.d(TAG, info);
		}
	}

	//触发公用广告回调
	private final void sendAdCallback(String msg,String mblockid){
		// Payload is "msg,blockId", e.g. a rewarded close of block "b1" sends
		// "AggregationVideoAdCanSendReward,b1", while a play failure sends "PlayVideoAdError,"
		// with an empty id.
		UnityPlayer.UnitySendMessage(UnityReciever_VideoAd,VideoAd_MethodName, String.valueOf(msg)+","+String.valueOf(mblockid));
	}

	/**
	 * Set only by onInitFinished, so a call made while init is pending or after it failed runs
	 * getInstance again.
	 */
	Boolean isInitAdBoolean = false;

	//视频广告奖励监听
	VideoAggregationEventListener videoListener=new VideoAggregationEventListener() {
		@Override
		public void onVideoReady() {
		}

		@Override
		public void onRequestSuccess() {
		}

		@Override
		public void onPlayFailed() {
			sendAdCallback("PlayVideoAdError","");
		}

		@Override
		public void onAdClose(Activity activity,String blockId, boolean isDonate) {
			sendAdCallback(isDonate? "AggregationVideoAdCanSendReward":"AggregationVideoAdCannotSendReward",blockId);
		}
	};
	//视频广告初始化
	public void aggregation_videoAd_init(String appkey,String blockids){
		if (!isInitAdBoolean) {
			videoAdControlSdk = VideoAdControlSdk.getInstance(mActivity, appkey, new VideoAggregationAdInitListener() {
				@Override
				public void onInitFinished() {
					isInitAdBoolean = true;
					Log.v("jump", "初始化成功");
				}

				@Override
				public void onInitFailed() {
					Log.v("jump", "初始化失败");
				}
			});
			// init runs right after getInstance returns, so the reward listener is attached before
			// the init callback arrives.
			videoAdControlSdk.init(mActivity,videoListener);
		}
	}
	//检测是否有视频广告
	public boolean aggregation_videoAd_isReady(String blockId) {
		boolean result = false;
		// Any exception, including a null videoAdControlSdk before init, is caught and reported as
		// not ready.
		try {
			result = videoAdControlSdk.getCacheReady(mActivity,blockId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	//展示视频广告
	public void aggregation_videoAd_show(final String blockId)
	{
		// Failures are only printed; Unity receives no callback for them.
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					videoAdControlSdk.show(mActivity,blockId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


    /**
     * Each call fetches the instance again and re-runs init with the given key.
     */
    public void aggregation_InterstitalAd_init(String appkey){
		mInterstitalAggregationSDK = InterstitalAggregationSDK.getInstance();
		mInterstitalAggregationSDK.init(mActivity,appkey);
	}
	public void show_intersitial_ad(String blockid){
		// Must follow aggregation_InterstitalAd_init, since the field is null until then; nothing
		// is shown when no ad is cached.
		if (mInterstitalAggregationSDK.getCacheReady(blockid)) {
			mInterstitalAggregationSDK.show(mActivity,blockid);
		}

	}

	/**
	 * The body is empty, so preloading has no effect.
	 */
	public void proLoadAd(final  String blockid){

	}


	public void showToast(final String text){
		// The toast is built on the UI thread through runOnUiThread and uses the static mActivity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(SkynetBaseUnityActivity.mActivity,
						text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

}
