/*
 * Shows a centered full-screen loading popup with a download progress bar and a native ad slot.
 * The constructor inflates the layout and at once requests a LOADING_NATIVE ad, so the ad may
 * arrive before or after showPopWindow. The adShown flag makes showAd fill the slot once, from
 * whichever side has the ad first. Callers set the total with initMax and push values through
 * setProgress. Reaching the total swaps the close icon and dismisses the popup a second later;
 * until then the close button does nothing. Ad request, load, error, click and impression events
 * are logged with the milliseconds elapsed since the request.
 */
package com.tallatix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.ad.ADError;
import com.tallatix.ad.ADNatived;
import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.LogUtil;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.fan.FanAdModel;
import com.tallatix.ad.model.AdMode;
import com.tallatix.foundation.image.ImageManager;
import com.tallatix.util.EventTracker;
import com.facebook.ads.NativeAd;

import diy.photo.editor.frame.live.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class PopLoadingLwp {
    private BGAProgressBar pbDownloading;
    private ProgressBar pbLoading;
    private ImageView ivClose;
    private PopupWindow popupWindow;
    private final Context context;
    private ADNatived adNatived;
    private AppAd curAppad;
    private final String pkgName;
    private View contentView;
    /**
     * Time of the ad request in milliseconds; the logged event values are the current time minus
     * this.
     */
    private long startTime = 0;
    /**
     * The value that setProgress compares against; it stays 0 until initMax is called.
     */
    private int totalSize;
    /**
     * Set only by the delayed task in setProgress; it gates the close button.
     */
    private boolean isLoadedFinish = false;

    public PopLoadingLwp(Context context, View parentview, String pkgName) {
        this.context = context;
        this.pkgName = pkgName;
        initPopupWindow(parentview);
    }

    /**
     * Call this before setProgress. The completion check compares against totalSize, so with the
     * default of 0 a first progress value of 0 would already count as finished.
     */
    public void initMax(int totalSize) {
        this.totalSize = totalSize;
        if (pbDownloading != null) {
            pbDownloading.setMax(totalSize);
        }
    }

    public void setProgress(int progress) {
        if (pbDownloading != null) {
            pbDownloading.setProgress(progress);
            // Only an exact match triggers the finish. After initMax(100), setProgress(100)
            // schedules the task, while 99 or 101 do not. The 1000 ms delay keeps the full bar on
            // screen for a second before dismiss.
            if (progress == totalSize) {
                pbLoading.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoadedFinish = true;
                        pbLoading.setVisibility(View.GONE);
                        ivClose.setImageResource(R.drawable.btn_pop_close_load_finished);
                        dismiss();
                    }
                }, 1000);
            }
        }
    }

    /**
     * True once showAd has filled the ad views; it stops onAdLoaded and showPopWindow from filling
     * them twice.
     */
    private boolean adShown;
    private View _bannerView;

    /**
     * Called from the constructor. Any Exception or Error raised during setup is printed and
     * swallowed, so the fields assigned after the failing step stay unset.
     */
    public void initPopupWindow(View parentview) {
        try {
            contentView = LayoutInflater.from(context).inflate(R.layout.pop_loading_lwp, null,
                    false);
            pbDownloading = contentView.findViewById(R.id.pb_downloading);
            ivClose = contentView.findViewById(R.id.iv_close);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before loading finishes, taps on close are ignored, so the user cannot close
                    // the popup mid-download.
                    if (popupWindow != null) {
                        if (isLoadedFinish) {
                            popupWindow.dismiss();
                        }
                    }
                }
            });

            pbLoading = contentView.findViewById(R.id.pb_loading);

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            ImageView cover = contentView.findViewById(R.id.iv_cover);
            // Placeholder cover shown until an ad fills the slot.
            cover.setImageResource(R.drawable.ad_loading_picture);
            LogUtil.e("load pop loading native start");
            startTime = System.currentTimeMillis();
            // Requests one ad for the LOADING_NATIVE slot. The result arrives through the listener
            // below.
            adNatived = new ADNatived(context, ADSlot.LOADING_NATIVE, 1);
            adNatived.loadNativeAd(new AdListener() {
                @Override
                public void onAdLoaded(List<AppAd> appAdS) {
                    // Only the first ad in the list is used. It is kept in curAppad and drawn into
                    // contentView at once, whether or not the popup is showing yet.
                    if (appAdS != null) {
                        AppAd ad = appAdS.get(0);
                        if (ad != null) {
                            curAppad = ad;
                            if (!adShown) {
                                showAd(curAppad, contentView, adNatived);
                                EventTracker.trackEvent("DIY_Editor",
                                        "action_edit_ad_loaded",
                                        pkgName, System.currentTimeMillis() - startTime);
                            }
                        }
                    }
                }

                @Override
                public void onError(ADError adError) {
                    LogUtil.e("load pop loading native errpr:" + adError.getMessage());
                    EventTracker.trackEvent("DIY_Editor",
                            "action_edit_ad_error",
                            pkgName, System.currentTimeMillis() - startTime);
                }

                @Override
                public void onClick(AppAd ad) {
                    EventTracker.trackEvent("DIY_Editor",
                            "action_edit_ad_click",
                            pkgName, 0);
                }

                @Override
                public void onShown(AppAd ad) {
                    // Marks the impression on the AppAd before the event is logged.
                    ad.hasImpl = true;
                    EventTracker.trackEvent("DIY_Editor",
                            "action_edit_ad_show",
                            pkgName, System.currentTimeMillis() - startTime);
                }
            });
            // The request event carries 0 as its value, since no time has elapsed yet.
            EventTracker.trackEvent("DIY_Editor",
                    "action_edit_ad_request",
                    pkgName, 0);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Does nothing without an ad, a view and a loader. It reveals the ad views. For a FanAdModel
     * ad, it also fills the cover, title, call-to-action, subtitle and icon from the Meta
     * NativeAd; other AdMode types get only the visibility change and click registration.
     */
    private void showAd(AppAd appAd, View pop, ADNatived adNatived) {
        if (appAd == null || pop == null || adNatived == null) {
            return;
        }
        adShown = true;
        LogUtil.e("load pop loading native finished");
        ImageView coverImage = pop.findViewById(R.id.iv_cover);
        TextView title = pop.findViewById(R.id.tv_title);
        Button callToAction = pop.findViewById(R.id.btn_act);
        TextView subtitle = pop.findViewById(R.id.tv_des);
        RelativeLayout coverLayout = pop.findViewById(R.id.rl_cover);
        ImageView icon = pop.findViewById(R.id.iv_icon);
        pop.findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        callToAction.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);

        AdMode adMode = appAd.getAdMode();
        if (adMode instanceof FanAdModel) {
            NativeAd metaNatived = ((FanAdModel) adMode).getMetaNatived();
            NativeAd.Image cover = metaNatived.getAdCoverImage();
            ImageManager.getInstance().display(cover.getUrl(), coverImage);
            title.setText(metaNatived.getAdTitle());
            callToAction.setText(metaNatived.getAdCallToAction());
            subtitle.setText(metaNatived.getAdSubtitle());

            NativeAd.Image adIcon = metaNatived.getAdIcon();
            ImageManager.getInstance().display(adIcon.getUrl(), icon);
        }
        // When the loader supplies an ad-choices view, it is pinned to the top right of the cover
        // layout with 20-pixel margins.
        View adChoicesView = adNatived.getAdChoiceView(context, appAd);
        if (adChoicesView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = 20;
            layoutParams.topMargin = 20;
            coverLayout.addView(adChoicesView, layoutParams);
        }
        // Only the call-to-action button is registered as clickable for the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(callToAction);
        adNatived.registerViewForInteraction(appAd, clickableViews);
    }

    /**
     * Returns early when the context or parent is missing, or when the popup is already showing.
     * Otherwise it shows the popup centered over the parent.
     */
    public void showPopWindow(View parent) {
        try {
            LogUtil.e("show loading pop start");
            if (context == null || parent == null) {
                LogUtil.e("show loading pop check params context=" + context + "|parentview=" + parent);
                return;
            }

            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    LogUtil.e("show loading pop is showing");
                    return;
                }
            }
            // An ad loaded before this call is already drawn. If none has loaded yet, showAd
            // returns early and the flag stays false for onAdLoaded.
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
            if (!adShown) {
                showAd(curAppad, contentView, adNatived);
            }
            LogUtil.e("show loading pop end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the dismiss when the hosting Activity is finishing or destroyed. Any exception thrown
     * here is printed and swallowed.
     */
    public void dismiss() {
        try {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                    return;
                }
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only changes visibility; initMax and setProgress update the bar whether it is visible or
     * not.
     */
    public void showProgress() {
        if (pbDownloading != null) {
            pbDownloading.setVisibility(View.VISIBLE);
        }
    }
}
