/*
 * Forwards the three movie-ad events to at most one listener. Each notify method does nothing
 * while no listener is set.
 */
package com.jalrenor.goodad;

/**
 * 動画広告の挙動を検知するためのリスナ
 *
 */
public class GoodAdEventNotify {
    /**
     * リスナ
     */
    private GoodAdListener goodAdListener;

    /**
     * 再生開始のイベントリスナ
     */
    public void startMovieAd() {
        if (goodAdListener != null) {
            goodAdListener.onPlayGoodAdMovie();
        }
    }

    /**
     * 終了後の閉じるボタン押下のイベントリスナ
     */
    public void endMovieAd() {
        if (goodAdListener != null) {
            goodAdListener.onEndedGoodAdMovie();
        }
    }

    /**
     * 広告が配信されていない場合のイベントリスナ
     */
    public void returnNoAd() {
        if (goodAdListener != null) {
            goodAdListener.onReturnNoAd();
        }
    }

    /**
     * リスナーを保持
     */
    public void setListener(GoodAdListener listener) {
        // A single slot: a new listener replaces the previous one.
        goodAdListener = listener;
    }

    /**
     * リスナーを削除する
     */
    public void removeListener() {
        goodAdListener = null;
    }
}
