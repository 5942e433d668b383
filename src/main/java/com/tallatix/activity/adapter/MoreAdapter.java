/*
 * Lists AppModel entries in a RecyclerView as app screenshot tiles and banner ad rows.
 * getItemViewType picks the row type from each model's isad flag, and onCreateViewHolder inflates
 * the tile or ad layout for it. onBindViewHolder loads screenshots through the ImageManager
 * instance, or moves the model's banner view into the ad row. Taps and long presses on a tile go
 * to the listeners from the two setters, with the model and its bound position.
 */
package com.tallatix.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallatix.foundation.image.ImageLoadListener;
import com.tallatix.foundation.image.ImageManager;
import com.tallatix.model.AppModel;
import com.tallatix.util.DensityUtil;
import com.tallatix.util.PrefsHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;

import diy.photo.editor.frame.live.wallpaper.R;

import java.io.File;
import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AppModel> apps;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private Context context;
    /**
     * Used both for the cache path lookup and for displaying screenshots.
     */
    private ImageManager imageLoader;

    public interface OnItemClickListener{
        void onItemClick(AppModel model, int position);
    }
    public interface OnItemLongClickListener{
        void onItemLongClick(AppModel model,int position);
    }

    public MoreAdapter(Context context, List<AppModel> apps) {
        this.context = context;
        this.apps = apps;
        this.imageLoader = ImageManager.getInstance();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        AppModel model = (AppModel) getItem(position);
        // model is dereferenced, so every position must hold a non-null AppModel.
        if (model.isad) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_app_more, parent, false);
            return new ImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_app_ad, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppModel app = (AppModel) getItem(position);
        if (holder instanceof ImageViewHolder) {
            final ImageView appIcon = ((ImageViewHolder) holder).appIcon;
            // For the first row only, if the screenshot's cache file does not exist, a separate
            // load starts and its start time is saved under "pic_load_time". The other callbacks
            // of that load do nothing.
            if (position == 0) {
                File file = new File(imageLoader.getCachePath(app.screenShot));
                if (file != null && !file.exists()) {
                    imageLoader.loadImage(app.screenShot, new ImageLoadListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            PrefsHelper.putLong(context, "pic_load_time", System.currentTimeMillis());
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            }

            imageLoader.display(app.screenShot, appIcon);
            // The handlers read the listener fields at tap time, so a listener set after binding
            // still gets taps. The position passed on is the one captured at bind time.
            appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(app, position);
                    }
                }
            });
            appIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true only when a listener handled the press, which consumes it; with
                    // no listener the press is left unconsumed.
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(app, position);
                        return true;
                    }
                    return false;
                }
            });
        } else if (holder instanceof AdViewHolder) {
            RelativeLayout adContainer = ((AdViewHolder) holder).adContainer;
            if (app.isad && app.ad != null) {
                // Full width, with a height of DensityUtil.dpToPx for 50.
                ViewGroup.LayoutParams bannerLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , DensityUtil.dpToPx(context, 50.0F));
                if (app.ad.getBannerView() != null) {
                    // A view has one parent: the holder's earlier banner is cleared, and this
                    // banner leaves a row it was shown in before.
                    adContainer.removeAllViews();
                    if (app.ad.getBannerView().getParent() != null) {
                        ((ViewGroup) app.ad.getBannerView().getParent()).removeView(app.ad.getBannerView());
                    }
                    adContainer.addView(app.ad.getBannerView(), bannerLayout);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return apps.size() ;
    }

    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_ad);
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.iv_app);
        }
    }
}
