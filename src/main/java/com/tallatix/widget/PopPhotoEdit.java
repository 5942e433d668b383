/*
 * Offers a centered popup when leaving the photo editor. Its save, exit and close actions are
 * forwarded to an EditListener, and it can also show a Meta native ad. The constructor requests an
 * EDIT_EXIT_BANNER ad right away and stores its NativeAd once it loads. showPopWindow inflates a
 * fresh popup on each call and includes the ad only if it has arrived by then. Each button
 * dismisses the popup before calling the listener.
 */
package com.tallatix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.tallatix.ad.ADError;
import com.tallatix.ad.ADNatived;
import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.LogUtil;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.fan.FanAdModel;
import com.tallatix.ad.model.AdMode;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import diy.photo.editor.frame.live.wallpaper.R;

import java.util.List;

public class PopPhotoEdit {
    private final EditListener editListener;
    private PopupWindow popupWindow;
    private final Context context;
    /**
     * Set by the ad callback, and only for FanAdModel ads. While it is null, the ad container is
     * left untouched.
     */
    private NativeAd metaNatived;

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

    public interface EditListener {
        void onSave();

        void onExit();

        void onCancel();
    }

    public PopPhotoEdit(Context context, EditListener listener) {
        editListener = listener;
        this.context = context;
        initAd();
    }

    /**
     * Asks for one ad and reads only the first list element. Ads with a null AdMode, or of another
     * type, leave metaNatived unchanged. The click and impression callbacks do nothing.
     */
    private void initAd() {
        ADNatived adNatived = new ADNatived(context, ADSlot.EDIT_EXIT_BANNER, 1);
        adNatived.loadNativeAd(new AdListener() {
            @Override
            public void onAdLoaded(List<AppAd> appAdS) {
                if (appAdS != null) {
                    AppAd ad = appAdS.get(0);
                    if (ad != null) {
                        AdMode adMode = ad.getAdMode();
                        if (adMode == null) {
                            return;
                        }
                        if (adMode instanceof FanAdModel) {
                            metaNatived = ((FanAdModel) adMode).getMetaNatived();
                        }
                    }
                }
            }

            @Override
            public void onError(ADError adError) {
                LogUtil.e("load pop loading native errpr:" + adError.getMessage());
            }

            @Override
            public void onClick(AppAd ad) {

            }

            @Override
            public void onShown(AppAd ad) {

            }
        });
    }

    /**
     * Creates a new PopupWindow on each call, replacing any earlier instance held in popupWindow.
     */
    private void initPopupWindow(View parent) {
        View layout = LayoutInflater.from(context).inflate(
                R.layout.pop_photo_edit, null, false);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Save maps to onSave, the close icon to onCancel and exit to onExit. In each case the
        // listener is called only when it is non-null.
        layout.findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(editListener != null) {
                    editListener.onSave();
                }
            }
        });

        layout.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(editListener != null) {
                    editListener.onCancel();
                }
            }
        });

        layout.findViewById(R.id.btn_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(editListener != null) {
                    editListener.onExit();
                }
            }
        });

        // Renders the stored ad with the fixed HEIGHT_300 template. Clearing the container first
        // leaves exactly one ad view in it.
        if (metaNatived != null) {
            FrameLayout container = layout.findViewById(R.id.main_ad_layout);
            View renderedAdView = NativeAdView.render(context, metaNatived,NativeAdView.Type.HEIGHT_300);
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);
            container.addView(renderedAdView);
        }

        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Ignores a missing context or parent, and a call made while the popup is already showing.
     * Otherwise it rebuilds the popup, so an ad that loaded since the last showing is included.
     */
    public void showPopWindow(View parent) {
        if (context == null || parent == null) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        initPopupWindow(parent);

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
