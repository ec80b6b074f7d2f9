/*
 * Stand-in for the game platform SDK's entry class (sign-in, billing, exit dialog, redeem and
 * settings). Sign-in and billing services are not rebuilt: init succeeds, a payment answers unpaid
 * (a failed PayResult) unless a test's own call to setPaidForTest(true) says otherwise, and each
 * hook, lifecycle, sign-in, payment and dialog call is kept in `calls` so a test can see what the
 * app forwarded.
 */
package com.idsky.single.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.idsky.single.pack.entity.PayResult;
import com.idsky.single.pack.notifier.PayResultListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Whale {

    public interface WhaleCallBack {
        void onSucceeded(String result);

        void onFailed(int errorCode, String message);
    }

    public interface ExitCallback {
        void onExitConfirmed();

        void onExitCanceled();
    }

    public interface WhaleLoginListener {
        void onLoginSuccess(UserInfo userInfo);

        void onLoginOut();

        void onLoginFailed(int errorCode, String message);

        void onCancel();
    }

    public static class UserInfo {
    }

    /** Each call by name, oldest first. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static WhaleCallBack initListener;
    private static boolean paid;

    /** For tests only: makes the next payments succeed (true) or fail (false, the default). */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public static void onAppCreate(Application application) {
        calls.add("onAppCreate");
    }

    public static void onAppAttachBaseContext(Application application) {
        calls.add("onAppAttachBaseContext");
    }

    public static void setInitListener(WhaleCallBack listener) {
        initListener = listener;
    }

    public static void initialize(Activity activity) {
        calls.add("initialize");
        if (initListener != null) {
            initListener.onSucceeded("");
        }
    }

    public static void onStart(Activity activity) {
        calls.add("onStart");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        calls.add("onNewIntent");
    }

    public static void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    public static void guestLogin(Activity activity) {
        calls.add("guestLogin");
    }

    public static void login(Activity activity) {
        calls.add("login");
    }

    public static void logout(Activity activity) {
        calls.add("logout");
    }

    /** A plain confirm dialog: its positive button confirms the exit, the negative one cancels it. */
    public static void showExit(Activity activity, final ExitCallback callback) {
        calls.add("showExit");
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setPositiveButton("Exit", (dialog, which) -> callback.onExitConfirmed())
                .setNegativeButton("Cancel", (dialog, which) -> callback.onExitCanceled())
                .show();
    }

    public static void dskyPay(Activity activity, String productId, PayResultListener listener) {
        calls.add("dskyPay " + productId);
        listener.onPayNotify(paid ? new PayResult(0, "paid", productId, "", "")
                : new PayResult(-1, "unpaid", productId, "", ""));
    }

    /** 1: sound on (2 would be off). */
    public static int getSoundStatus(Activity activity) {
        return 1;
    }

    public static boolean isOperaterVersion(Activity activity) {
        return false;
    }

    public static void showRedeemView(Activity activity, WhaleCallBack callback) {
        calls.add("showRedeemView");
    }
}
