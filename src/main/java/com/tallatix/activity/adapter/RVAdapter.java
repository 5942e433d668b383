/*
 * Binds a list of ResMode entries to a RecyclerView, giving each entry either a wallpaper row or a
 * native ad row depending on its isad flag. Wallpaper rows show the large preview, new and hot
 * badges and a favorite toggle. The toggle sends a like or unlike request, and only a response
 * with code 200 updates the icon and the entry's isLike. Taps and long presses go to an
 * OnWallpaperClickListener when one was set before binding. Ad rows take the NativeAd held by a
 * FanAdModel and bind it through AdViewHolder.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.AhaApplication;
import com.tallatix.ad.fan.FanAdModel;
import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.foundation.http.BooleanCallback;
import com.tallatix.foundation.image.ImageLoadListener;
import com.tallatix.foundation.image.ImageManager;
import com.tallatix.model.ResMode;
import com.tallatix.net.ResLikeRequest;
import com.tallatix.net.UnLikeRequest;
import com.tallatix.util.EventTracker;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.assist.FailReason;

import diy.photo.editor.frame.live.wallpaper.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, held by reference; positions index straight into it, and favorite toggles
     * write isLike back into its entries.
     */
    private List<ResMode> items;
    private Context context;
    /**
     * Optional and read at bind time, so it only reaches rows bound after it has been set.
     */
    private OnWallpaperClickListener itemListener;

    public RVAdapter(Context context, List<ResMode> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemListener(OnWallpaperClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the entry as Object, so getItemViewType casts it back to ResMode.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(final int position) {
        // View type 1 marks an ad row and 0 a wallpaper row; onCreateViewHolder treats every type
        // other than 0 as an ad row.
        if (((ResMode) getItem(position)).isad) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ResMode resMode = items.get(position);
        if (holder instanceof WallpaperViewHolder) {
            WallpaperViewHolder wallpaperHolder = (WallpaperViewHolder) holder;
            wallpaperHolder.wallpaper.setScaleType(ImageView.ScaleType.FIT_XY);
            // Clearing the bitmap first keeps a recycled row from showing the previous entry's
            // wallpaper while the new one loads.
            wallpaperHolder.wallpaper.setImageBitmap(null);
            ImageManager.getInstance().display(resMode.previewPathLarge,
                    wallpaperHolder.wallpaper);
            // A second load of the same path, whose result is applied only when the view's tag
            // equals previewPathLarge.
            loadPreview(resMode.previewPathLarge, wallpaperHolder.wallpaper);
            // isLike == 1 means liked; the click below chooses unlike or like from the same field,
            // and the request callback flips both the icon and the field.
            wallpaperHolder.favButton.setImageResource(resMode.isLike == 1 ? R.drawable.home_fav_click : R.drawable.home_fav);
            wallpaperHolder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resMode.isLike == 1) {
                        removeFavorite(position, (ImageView) v);
                    } else {
                        addFavorite(position, (ImageView) v);
                    }
                }
            });

            // Both badges are set in both branches, so a recycled row never keeps a badge from the
            // entry it showed before.
            if (resMode.isNew == 1) {
                wallpaperHolder.newBadge.setVisibility(View.VISIBLE);
            } else {
                wallpaperHolder.newBadge.setVisibility(View.GONE);
            }

            if (resMode.isHot == 1) {
                wallpaperHolder.hotBadge.setVisibility(View.VISIBLE);
            } else {
                wallpaperHolder.hotBadge.setVisibility(View.GONE);
            }
            if (itemListener != null) {
                wallpaperHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.trackEvent("Mall_Page", "action_mall_item_clicked",
                                resMode.pkgName, 0L);
                        itemListener.onItemClick(v, resMode);
                    }
                });
                wallpaperHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemListener.onItemLongClick(v, resMode);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        } else if (holder instanceof AdViewHolder) {
            // Only an entry with isad set and a FanAdModel as its ad is bound; any other entry
            // leaves the row showing what it was last bound with.
            if (resMode.isad) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                if (resMode.ad != null && resMode.ad instanceof FanAdModel) {
                    NativeAd nativeAd = ((FanAdModel) resMode.ad).getMetaNatived();
                    adHolder.bindAd(context, nativeAd);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup group, int type) {
        if (type == 0) {
            // Type 0 gets the wallpaper layout; any other type gets the native ad layout.
            View itemView = LayoutInflater.from(context).inflate(R.layout.wallper_item, group, false);
            return new WallpaperViewHolder(itemView);
        } else {
            View fanNativeAdView = LayoutInflater.from(group.getContext()).inflate(R.layout.fan_native_view, group, false);
            return new AdViewHolder(fanNativeAdView);
        }
    }

    class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView wallpaper;
        ImageView favButton;
        ImageView newBadge;
        ImageView hotBadge;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            wallpaper = (ImageView) itemView.findViewById(R.id.iv_home_wallpaper);
            favButton = (ImageView) itemView.findViewById(R.id.iv_home_fav);
            newBadge = (ImageView) itemView.findViewById(R.id.iv_new);
            hotBadge = (ImageView) itemView.findViewById(R.id.iv_hot);
        }

    }


    /**
     * Sends a like request keyed by the device id and the entry's resource type and id. Only a
     * parsed response whose code is 200 switches the icon to liked and sets isLike to 1. A parse
     * error is printed, and an error callback changes nothing, so the icon stays as it was. The
     * click handler ignores the returned BooleanCallback.
     */
    private BooleanCallback addFavorite(final int position, final ImageView imageView) {
        Log.i("RVAdapter", "like click");
        ResLikeRequest request = new ResLikeRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", AhaApplication.deviceId);
        params.put("resourceType", items.get(position).resourceType);
        params.put("resourceId", items.get(position).resourceId);
        request.addParams(params);
        return request.send(new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("RVAdapter", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 200) {
                        imageView.setImageResource(R.drawable.home_fav_click);
                        items.get(position).isLike = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Works like addFavorite but with an unlike request: a code 200 response restores the plain
     * icon and sets isLike to 0.
     */
    private BooleanCallback removeFavorite(final int position, final ImageView imageView) {
        Log.i("RVAdapter", "like click");
        UnLikeRequest request = new UnLikeRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", AhaApplication.deviceId);
        params.put("resourceType", items.get(position).resourceType);
        params.put("resourceId", items.get(position).resourceId);
        request.addParams(params);
        return request.send(new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("RVAdapter", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 200) {
                        imageView.setImageResource(R.drawable.home_fav);
                        items.get(position).isLike = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Logs the file name of previewPath, then loads the path through ImageManager. Only
     * onLoadingComplete acts; the start, failure and cancel callbacks do nothing.
     */
    private void loadPreview(final String previewPath, final ImageView preview) {
        try {
            int idx = previewPath == null ? -1 : previewPath.lastIndexOf("/");
            String imageName = null;
            // For example, "a/b/c.jpg" has its last slash at index 3 and logs "c.jpg"; a path with
            // no slash, or whose only slash is at index 0, logs an empty name.
            if (idx > 0) {
                imageName = previewPath.substring(idx + 1);
            } else {
                imageName = "";
            }
            Log.i("RVAdapter", "load image :" + imageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This check comes after the logging, so a null preview is still logged but starts no
        // load.
        if (preview == null) return;
        ImageManager.getInstance().loadImage(previewPath, new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only show the bitmap if the view is still tagged with this path
                String url = (String) preview.getTag();
                // isEmpty also covers a null tag, so a view without a tag never receives the
                // bitmap.
                if (!TextUtils.isEmpty(url) && url.equals(previewPath)) {
                    preview.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }


    /**
     * Ad row holder whose views are looked up once from the fan_native_view layout.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private TextView socialContext;
        private MediaView mediaView;
        private Button ctaButton;
        private final RelativeLayout adUnit;
        private AdChoicesView adChoicesView;

        public AdViewHolder(View itemView) {
            super(itemView);
            socialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            mediaView = (MediaView) itemView.findViewById(R.id.native_ad_media);
            ctaButton = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            adUnit = (RelativeLayout) itemView.findViewById(R.id.ad_unit);
        }

        /**
         * Fills the social context, call-to-action text and media from the ad, then registers the
         * whole adUnit with the ad for interaction.
         */
        public void bindAd(Context context, NativeAd nativeAd) {
            socialContext.setText(nativeAd.getAdSocialContext());
            ctaButton.setText(nativeAd.getAdCallToAction());
            mediaView.setNativeAd(nativeAd);
            nativeAd.registerViewForInteraction(adUnit);
            // Each bind puts its AdChoices view, in place of an earlier one, at the right edge of adUnit.
            adUnit.removeView(adChoicesView);
            adChoicesView = new AdChoicesView(context, nativeAd, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adUnit.addView(adChoicesView, params);
        }
    }

    /**
     * Receives the tapped or long-pressed view together with its entry.
     */
    public interface OnWallpaperClickListener {
        void onItemClick(View view, ResMode model);

        void onItemLongClick(View view, ResMode model);
    }
}
