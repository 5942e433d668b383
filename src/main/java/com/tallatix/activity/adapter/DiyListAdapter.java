/*
 * Shows DiyResModel entries as wallpaper cards and native ad cards in a RecyclerView.
 * getItemViewType reads each model's isad flag, and onCreateViewHolder inflates the card or ad
 * layout for that type. onBindViewHolder fills the matching holder from the same list that
 * insertAd adds ad models into. The list passed to the constructor is kept and returned by
 * getModels, so the caller shares its contents. Card taps are logged through EventTracker and then
 * passed to the ItemClickListener.
 */
package com.tallatix.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.fan.FanAdModel;
import com.tallatix.ad.model.AdMode;
import com.tallatix.foundation.image.ImageLoadListener;
import com.tallatix.foundation.image.ImageManager;
import com.tallatix.model.DiyResModel;
import com.tallatix.util.EventTracker;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.assist.FailReason;

import diy.photo.editor.frame.live.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class DiyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DiyResModel> models;
    private Context context;
    private ItemClickListener itemListener;

    @Override
    public int getItemViewType(int position) {
        // getItem returns null for an index outside the list, which falls through to the card type
        // 0.
        DiyResModel model = (DiyResModel) getItem(position);
        if (model != null && model.isad) {
            return 1;
        }
        return 0;
    }

    public DiyListAdapter(Context context, List<DiyResModel> models) {
        this.context = context;
        this.models = models;
    }

    public void setOnItemClickListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }


    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Catches the failed lookup, so an out-of-range position gives null instead of throwing.
     */
    public Object getItem(int position) {
        try {
            return models.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unlike getItem, this lookup is not guarded, so position must be within models.
        final DiyResModel model = models.get(position);
        if (holder instanceof WallpaperViewHolder) {
            final WallpaperViewHolder wallpaperHolder = (WallpaperViewHolder) holder;
            wallpaperHolder.wallpaperView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Clears the recycled card's old picture before either of the two loads below starts.
            wallpaperHolder.wallpaperView.setImageBitmap(null);
            ImageManager.getInstance().display(model.previewPathLarge, wallpaperHolder.wallpaperView);
            // This second load sets its bitmap only when the view's tag still equals this url.
            loadImage(model.previewPathLarge, wallpaperHolder.wallpaperView);
            // Type 2 marks a pro item: only the pro badge shows, plus the unlock flag while
            // hasUsed is false. Other types hide both and show the new and hot badges where isNew
            // or isHot equals 1.
            if (model.type == 2) {
                wallpaperHolder.proBadge.setVisibility(View.VISIBLE);
                wallpaperHolder.newBadge.setVisibility(View.GONE);
                wallpaperHolder.hotBadge.setVisibility(View.GONE);
                if (!model.hasUsed) {
                    wallpaperHolder.unlockFlag.setVisibility(View.VISIBLE);
                } else {
                    wallpaperHolder.unlockFlag.setVisibility(View.GONE);
                }
            } else {
                wallpaperHolder.proBadge.setVisibility(View.GONE);
                wallpaperHolder.unlockFlag.setVisibility(View.GONE);
                if (model.isNew == 1) {
                    wallpaperHolder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    wallpaperHolder.newBadge.setVisibility(View.GONE);
                }
                if (model.isHot == 1) {
                    wallpaperHolder.hotBadge.setVisibility(View.VISIBLE);
                } else {
                    wallpaperHolder.hotBadge.setVisibility(View.GONE);
                }
            }
            // Handlers are attached only when a listener was set before this card was bound.
            if (itemListener != null) {
                wallpaperHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.trackEvent("Mall_Page", "action_mall_item_clicked", model.pkgName, 0);
                        itemListener.onItemClick(v, model);
                    }
                });
                wallpaperHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemListener.onItemLongClick(v, model);
                        // Returning false leaves the long press unconsumed, so releasing it can
                        // also fire the click handler above.
                        return false;
                    }
                });
            }
        } else if (holder instanceof AdViewHolder) {
            // Only FanAdModel ads are bound; any other ad kind leaves the ad card as inflated.
            if (model.isad && model.ad != null && model.ad instanceof FanAdModel) {
                NativeAd metaNatived = ((FanAdModel) model.ad).getMetaNatived();
                ((AdViewHolder) holder).bindAd(this.context, metaNatived);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.wallper_item, parent, false);
            return new WallpaperViewHolder(v);
        } else {
            // Inflates from the parent's context, while the card layout above uses the adapter's
            // context.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fan_native_view, parent, false);
            return new AdViewHolder(view);
        }
    }

    class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView wallpaperView;
        ImageView favView;
        ImageView newBadge;
        ImageView hotBadge;
        ImageView proBadge;
        LinearLayout unlockFlag;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            wallpaperView = (ImageView) itemView.findViewById(R.id.iv_home_wallpaper);
            favView = (ImageView) itemView.findViewById(R.id.iv_home_fav);
            newBadge = (ImageView) itemView.findViewById(R.id.iv_new);
            hotBadge = (ImageView) itemView.findViewById(R.id.iv_hot);
            proBadge = (ImageView) itemView.findViewById(R.id.iv_pro);
            unlockFlag = (LinearLayout) itemView.findViewById(R.id.flag_unlock);
        }
    }

    public List<DiyResModel> getModels() {
        return models;
    }

    /**
     * Adds one ad row and notifies the RecyclerView of that single insertion. Null arguments or an
     * empty list insert nothing, even for the LIST_NATIVED slot.
     */
    public void insertAd(ADSlot slot, AdMode adMode) {
        if (adMode == null || slot == null) {
            return;
        }
        DiyResModel model = new DiyResModel();
        model.isad = true;
        model.ad = adMode;
        int position = -1;
        if (models.isEmpty()) {
            return;
        }
        if (ADSlot.LIST_NATIVED.equals(slot)) {
            // Inserts at index 2, or at the end of a list with fewer than 2 models.
            position = Math.min(2, models.size());
            models.add(position, model);
        } else {
            int size = models.size();
            // Scans back from the end and inserts nine places after the first ad found that has at
            // least eight models after it. With 12 models and ads at 2 and 8, index 8 fails (17 >
            // 12) and index 2 gives position 11.
            for (int i = size - 1; i >= 0; i--) {
                DiyResModel d = models.get(i);
                if (d.isad) {
                    if ((i + 9) <= size) {
                        position = i + 9;
                        models.add(position, model);
                        break;
                    }
                }
            }
        }

        // With no ad that has room after it, nothing was inserted, so nothing is notified.
        if (position < 0) {
            return;
        }
        notifyItemInserted(position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, DiyResModel model);

        void onItemLongClick(View view, DiyResModel model);
    }

    /**
     * Holds the native ad layout's views; bindAd fills them from one NativeAd each time the row is
     * bound.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private MediaView mediaView;
        private TextView socialContextView;
        private Button callToActionButton;
        private final RelativeLayout adUnit;
        private final RelativeLayout mediaViewContainer;
        private ImageView iconView;
        private TextView titleView;
        private LinearLayout choicesContainer;

        public AdViewHolder(View view) {
            super(view);
            mediaView = view.findViewById(R.id.native_ad_media);
            socialContextView = view.findViewById(R.id.native_ad_social_context);
            callToActionButton = view.findViewById(R.id.native_ad_call_to_action);
            adUnit = view.findViewById(R.id.ad_unit);
            mediaViewContainer = view.findViewById(R.id.rl_media_view);
            iconView = view.findViewById(R.id.iv_icon);
            titleView = view.findViewById(R.id.tv_title);
            choicesContainer = view.findViewById(R.id.ad_choices_container);
        }

        public void bindAd(Context context, NativeAd nativeAd) {
            socialContextView.setText(nativeAd.getAdSocialContext());
            ImageManager.getInstance().display(nativeAd.getAdIcon().getUrl(), iconView);
            titleView.setText(nativeAd.getAdTitle());
            ImageManager.getInstance().display(nativeAd.getAdIcon().getUrl(), iconView);
            callToActionButton.setText(nativeAd.getAdCallToAction());
            mediaView.setNativeAd(nativeAd);
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mediaView);
            clickableViews.add(mediaViewContainer);
            clickableViews.add(callToActionButton);
            // The call-to-action button is the registered view, and the media view, its container
            // and the button are the clickable areas.
            nativeAd.registerViewForInteraction(callToActionButton, clickableViews);
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            // Emptying the container first keeps a rebound holder to a single AdChoicesView.
            choicesContainer.removeAllViews();
            choicesContainer.addView(adChoicesView, 0);
        }
    }

    /**
     * Logs the url's file name, then loads the image and sets it on the view only if the view is
     * still tagged with that url.
     */
    private void loadImage(final String url, final ImageView imageView) {
        try {
            String fileName = "";
            // Takes the text after the last slash, so "a/b.jpg" gives "b.jpg". A url with no
            // slash, or whose only slash is at index 0, logs an empty name.
            if (url != null && url.lastIndexOf("/") > 0) {
                fileName = url.substring(url.lastIndexOf("/") + 1);
            }
            Log.i("RVAdapter", "load image :" + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the log, so the name is logged even when no view is given.
        if (imageView == null) {
            return;
        }

        ImageManager.getInstance().loadImage(url, new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only apply the bitmap if the view is still bound to this url
                String taggedUrl = (String) imageView.getTag();
                // A view whose tag is empty or names another url keeps its current picture.
                if (!TextUtils.isEmpty(taggedUrl) && taggedUrl.equals(url)) {
                    imageView.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
}
