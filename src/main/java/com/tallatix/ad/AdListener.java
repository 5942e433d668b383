package com.tallatix.ad;

import java.util.List;

/**
 * 广告请求回调
 */
public interface AdListener {
    /**
     * 广告展示
     *
     * @param ad
     */
    void onShown(AppAd ad);

    /**
     * 广告点击
     *
     * @param ad
     */
    void onClick(AppAd ad);

    /**
     * 广告请求成功
     *
     * @param ads
     */
    void onAdLoaded(List<AppAd> ads);

    /**
     * 广告错误
     *
     * @param error
     */
    void onError(ADError error);
}
