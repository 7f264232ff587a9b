package com.jalrenor.goodad;

import java.util.EventListener;

/**
 * 広告動画の再生イベントをハンドリングする。
 *
 */
public interface GoodAdListener extends EventListener {

    /**
     * 動画が再生された時に呼び出される
     */
    public void onPlayGoodAdMovie();

    /**
     * 動画が終了し、広告の閉じるボタンが押下された時に呼び出される、
     */
    public void onEndedGoodAdMovie();

    /**
     * 動画の広告が配信されなかった時に呼び出される
     */
    public void onReturnNoAd();

}
