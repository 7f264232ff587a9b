/*
 * Keeps one shared ad fragment whose whole view is a full-screen WebView, attached under the
 * activity's content view with a tag built from the activity's hash code. The static methods
 * addFragment, show, hide and removeFragment post fragment transactions to the UI thread. The
 * expected order is addFragment (adds the fragment hidden), then show (makes it visible, routes
 * back key and focus loss to closing the ad, runs the page's start()), then hide or
 * removeFragment. The static self holds the current instance: it is set in onCreateView and
 * onResume and cleared in onDestroyView and removeInstance. closeFlg is cleared after a successful
 * add and set again by onStop or by any failed transaction; onResume closes the ad while it is
 * set.
 */
package com.jalrenor.goodad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class FMCommonAdFragment extends Fragment {

    // 共通定数
    /**
     * 広告画面識別用タグ
     */
    private static final String IDENTIFICAL_TAG_PRE_CODE = "goodAdFMCommonAdFragment";
    /**
     * ページクローズ時に表示するURL
     */
    static final String BLANK_PAGE = "about:blank";

    // クラス共通変数
    /**
     * クラスインスタンス
     */
    private static FMCommonAdFragment self = null;

    /**
     * Created in onCreateView and returned as the fragment's view, so it stays null until the view
     * exists; addFragment and InterstitialWebViewClient.executeJs both check it for null.
     */
    WebView webView = null;

    static String adURL = null;
    /**
     * Starts true and is cleared only after addFragment commits; while it is true, the next
     * onResume closes the ad and runs the conversion checks.
     */
    static boolean closeFlg = true;

    public static boolean isCloseFlg() {
        return closeFlg;
    }

    /**
     * 共通広告表示制御用Fragmentクラスインスタンスじゃー 必要があれば作ってgetする感じ
     */
    static FMCommonAdFragment getInstance(Activity activity, boolean isFromShow) {
        // 既存のインスタンスで返すか、生成か、返す
        if (isFromShow || self != null) {
            // When isFromShow is false and no instance exists, nothing is created and null is
            // returned; hide and executeJs rely on this so they never build a fragment only to
            // hide it or run script in it.
            if (self == null) {
                self = new FMCommonAdFragment();
                Util.log("FMCommonAdFragmentの生成", LogType.FRAGMENT);
            } else {
                Util.log("FMCommonAdFragment、Fragmentを使いまわす", LogType.FRAGMENT);
            }
        }
        return self;
    }

    /**
     * Always passes true, so this overload never returns null.
     */
    static FMCommonAdFragment getInstance(Activity activity) {
        return getInstance(activity, true);
    }

    /**
     * 広告画面識別用IDを返す.<br>
     * 画面毎に異なる値を返す。
     *
     * @param activity
     *            呼び出し元Activity
     * @return String 広告画面識別用ID
     */
    static String getFragmentTag(Activity activity) {
        // Callers receive an empty tag for a null activity, not an exception.
        if (activity == null) {
            Util.log("activityがnullです。", LogType.ERROR);
            return "";
        }
        // The tag differs per Activity object: for an activity whose hashCode is 12345, the tag is
        // "goodAdFMCommonAdFragment12345", so each screen looks up only its own fragment.
        return IDENTIFICAL_TAG_PRE_CODE + activity.hashCode();
    }

    /**
     * ContentViewの下にFragmentを表示領域を追加
     *
     * @param activity 呼び出し元Activity
     */
    static void addFragment(final Activity activity) {

        // フラグメント取得
        if (activity == null) {
            Util.log("activityがnullです。", LogType.ERROR);
            return;
        }
        final String tag = getFragmentTag(activity);
        final FragmentManager fm = activity.getFragmentManager();
        FMCommonAdFragment fragment = (FMCommonAdFragment) fm.findFragmentByTag(tag);

        Util.log("addFragmentの実行:" + (fragment == null), LogType.FRAGMENT);

        // A fragment already registered under this activity's tag is adopted as the shared
        // instance and made visible again; no transaction runs on this path.
        if (fragment != null) {
            self = fragment;
            Util.log("fragment.isAdded = " + fragment.isAdded(), LogType.FRAGMENT);
            if (fragment.webView != null) {
                fragment.webView.setVisibility(View.VISIBLE);
            }
        } else {
            // Fragment transactions must run on the UI thread; when the caller is already on it,
            // runOnUiThread runs this body at once.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Util.log("FMCommonAdFragmentのcontentへの追加:Start.", LogType.DEBUG);
                    try {
                        FragmentTransaction ft = fm.beginTransaction();
                        FMCommonAdFragment fragment = FMCommonAdFragment.getInstance(activity);
                        // 他のActivityに追加済みのインスタンスは使わず、このActivity用に作り直す
                        if (fragment.isAdded() && fragment.getActivity() != activity) {
                            FMCommonAdFragment.removeInstance();
                            fragment = FMCommonAdFragment.getInstance(activity);
                        }

                        // Adding a fragment that is already added would throw, so add is skipped
                        // in that case.
                        if (!fragment.isAdded()) {
                            ft.add(android.R.id.content, fragment, tag);
                        }
                        // The fragment is added hidden; only show makes it visible.
                        ft.hide(fragment);
                        ft.commit();
                        // Cleared before executePendingTransactions so that the new fragment's
                        // onResume, which can run inside that call, does not close the ad straight
                        // away.
                        closeFlg = false;
                        fm.executePendingTransactions();
                    } catch (Exception exception) {
                        // Any failure while adding leaves the ad marked closed, so the next
                        // onResume tears it down.
                        closeFlg = true;
                        Util.log("Fragment処理中(addFragment)に問題発生.Fragment処理回避.Exception#getMessage=" + exception.getMessage(),
                                LogType.WARN);
                    }
                    Util.log("FMCommonAdFragmentの追加:End.", LogType.DEBUG);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Util.log("onAttach", LogType.FRAGMENT);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Util.log("onCreate", LogType.FRAGMENT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Util.log("onActivityCreated", LogType.FRAGMENT);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Util.log("onStart", LogType.FRAGMENT);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onDestroyView cleared self, a resumed fragment registers itself again as the
        // shared instance.
        if (self == null) {
            Util.log("Fragmentの付け直しを行いました。", LogType.FRAGMENT);
            self = this;
        }
        Util.log("onResume", LogType.FRAGMENT);
        // A true flag here means the fragment was stopped, for example because the app went to the
        // background, or a transaction failed; the ad is closed and the conversion checks run
        // again.
        if (closeFlg == true) {
            Util.log("広告がバックグラウンドに回っていたため、広告を閉じます。", LogType.INFO);
            FMCommonAd.closeAd(getActivity());
            Conversion.checkConversionOnResume(getActivity());
            Conversion.checkConversionPeriodically(getActivity());
        }
    }

    @Override
    public void onPause() {
        Util.log("onPause", LogType.FRAGMENT);
        super.onPause();
    }

    @Override
    public void onStop() {
        Util.log("onStop", LogType.FRAGMENT);
        super.onStop();
        // Marks the ad for closing on the next onResume.
        closeFlg = true;
    }

    @Override
    public void onDestroyView() {
        Util.log("onDestroyView", LogType.FRAGMENT);
        super.onDestroyView();
        // From here getInstance(activity, false) returns null until a view is created again or
        // onResume resets self.
        self = null;
    }

    @Override
    public void onDestroy() {
        Util.log("onDestroy", LogType.FRAGMENT);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Util.log("onDetach", LogType.FRAGMENT);
        super.onDetach();
        Interstitial.checkResultActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.log("onCreateView", LogType.FRAGMENT);

        Activity activity = getActivity();

        // The instance whose view is actually being built becomes the shared one, including a
        // fragment the framework recreates itself.
        self = this;
        webView = createWebView(activity);

        webView.bringToFront();
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    static WebView createWebView(final Activity activity) {

        WebView view = new WebView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // setMediaPlaybackRequiresUserGesture exists from API 17, the first level above
        // JELLY_BEAN; turning it off lets ad media play without a tap.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            view.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // The app shows through wherever the page draws nothing.
        view.setBackgroundColor(Color.TRANSPARENT);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setJavaScriptEnabled(true);
        // Together with clearCache below, each page load fetches fresh content.
        view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        view.clearCache(true);
        view.setVerticalScrollbarOverlay(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
        view.setPadding(0, 0, 0, 0);
        // Alert text is taken as the DFP uuid: onPageFinished runs alert(getDfpUuid()), the
        // message is stored through Metadata, and confirming and returning true keeps any dialog
        // from appearing.
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Metadata.setDfpUuid(activity, message);
                result.confirm();
                return true;
            }
        });
        // All navigation from the ad page goes through InterstitialWebViewClient.
        view.setWebViewClient(new InterstitialWebViewClient());

        return view;
    }

    static void show(final Activity activity) {
        // 表示前処理
        if (activity == null) {
            Util.log("activityがnullです。", LogType.ERROR);
            return;
        }
        // This creates an instance if none exists, but a fresh instance has no activity and the
        // runnable below returns at once, so show has an effect only after addFragment attached
        // the fragment.
        final FMCommonAdFragment fragment = getInstance(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (fragment.getActivity() == null) {
                    return;
                }
                FragmentManager fm = activity.getFragmentManager();
                if (fm == null) {
                    return;
                }
                // Orientation is fixed while the ad is visible; hide releases it.
                Interstitial.controlOrientationFix(activity, true);
                // Called on the UI thread, so the lookup or add inside completes before the show
                // transaction below.
                FMCommonAdFragment.addFragment(activity);
                FragmentTransaction ft = fm.beginTransaction();

                Util.log("Fragment表示", LogType.FRAGMENT);
                ft.show(fragment);
                try {
                    ft.commit();
                    fm.executePendingTransactions();
                } catch (Exception exception) {
                    closeFlg = true;
                    Util.log("Fragment処理中(show)に問題発生.Fragment処理回避.Exception#getMessage=" + exception.getMessage(),
                            LogType.WARN);
                    // 表示できなかったため、表示後の処理は行わず遷移先Activityがあれば遷移
                    Interstitial.checkResultActivity(activity);
                    return;
                }
                final View view = fragment.getView();
                // rootViewを前面に表示させる
                View rootView = view.getRootView();
                if (rootView != null) {
                    rootView.bringToFront();
                }
                // The view must hold focus for the key listener to receive BACK and for the
                // focus-change listener to see focus leave.
                view.requestFocus();
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        Util.log("ボタンが押下されました。:" + keyCode, LogType.INFO);
                        // BACK closes the ad and is consumed; every other key is passed on.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Util.log("BACKボタンが押下されました。", LogType.INFO);
                            FMCommonAd.closeAd(activity);
                            return true;
                        }
                        return false;
                    }
                });
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Util.log("FocusChangeを確認しました。", LogType.INFO);
                        // Losing focus closes the ad, for example when another window takes focus.
                        if (!hasFocus) {
                            Util.log("focusが外れたため、広告表示を終了します。", LogType.INFO);
                            FMCommonAd.closeAd(activity);
                            Interstitial.checkResultActivity(activity);
                        }
                    }
                });

                // 表示処理
                Metadata.addShowCount(activity);
                InterstitialWebViewClient.executeJs(activity, "start();");
                // The cached ad file is deleted once it has been shown, so the same cached ad is
                // not shown again.
                FMCommonAd.deleteAdCache(activity);
                Util.log("キャッシュを削除", LogType.DEBUG);
            }
        });
    }

    static void hide(final Activity activity) {
        Util.log("広告の非表示：Start.", LogType.DEBUG);
        if (activity == null) {
            Util.log("activityがnullです。", LogType.ERROR);
            return;
        }
        // Passing false means no instance is created here; with none present, the runnable returns
        // without any transaction.
        final FMCommonAdFragment fragment = getInstance(activity, false);
        // The orientation lock is released before the runnable, even when no fragment exists.
        Interstitial.controlOrientationFix(activity, false);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (fragment == null || fragment.getActivity() == null) {
                    return;
                }
                FragmentManager fm = activity.getFragmentManager();
                if (fm == null) {
                    return;
                }
                // フラグメント非表示
                try {
                    FragmentTransaction ft = fm.beginTransaction();
                    Util.log("Fragment非表示", LogType.FRAGMENT);
                    ft.hide(fragment);
                    ft.commit();

                    final View view = fragment.getView();
                    // Listeners are removed so that focus loss on the hidden view does not call
                    // closeAd a second time.
                    view.setOnKeyListener(null);
                    view.setOnFocusChangeListener(null);
                    fm.executePendingTransactions();
                } catch (Exception exception) {
                    closeFlg = true;
                    Util.log("Fragment処理中(hide)に問題発生.Fragment処理回避.Exception#getMessage=" + exception.getMessage(),
                            LogType.WARN);
                }
            }
        });
    }

    static void removeFragment(final Activity activity) {
        if (activity == null) {
            Util.log("activityがnullです。", LogType.ERROR);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Util.log("FMCommonAdFragmentの削除:Start.", LogType.DEBUG);
                try {
                    FragmentManager fm = activity.getFragmentManager();
                    // If no instance exists, a new unattached one is created here, and the isAdded
                    // check below stops the removal.
                    FMCommonAdFragment fragment = FMCommonAdFragment.getInstance(activity);
                    if (!fragment.isAdded()) {
                        Util.log("広告表示枠がaddされていないため、対象のremoveを中断しました。", LogType.WARN);
                        return;
                    }
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fragment);
                    ft.commit();
                    fm.executePendingTransactions();
                } catch (Exception exception) {
                    closeFlg = true;
                    Util.log("Fragment処理中に問題発生(removeFragment).Fragment処理回避.Exception#getMessage="
                            + exception.getMessage(), LogType.WARN);
                }
                Util.log("FMCommonAdFragmentの削除:End.", LogType.DEBUG);
            }
        });
    }

    /**
     * The next getInstance call that is allowed to create builds a new fragment.
     */
    static void removeInstance() {
        self = null;
    }
}
