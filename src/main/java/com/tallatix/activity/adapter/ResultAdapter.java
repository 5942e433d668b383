/*
 * Binds a list of ResMode entries to a RecyclerView with three row kinds, chosen by each entry's
 * resType. Type 1 is a text row, type 0 is an image row with a new badge, and every other value
 * gets a native ad row. Only image rows forward taps, and only to an OnResultClickListener set
 * before binding. Ad rows bind the NativeAd held by a FanAdModel.
 */
package com.tallatix.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.ad.fan.FanAdModel;
import com.tallatix.foundation.image.ImageManager;
import com.tallatix.model.ResMode;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import diy.photo.editor.frame.live.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, held by reference.
     */
    private List<ResMode> results = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private int selectedPosition = -1;
    /**
     * Read at bind time, so it only reaches image rows bound after it has been set.
     */
    private OnResultClickListener listener;

    public ResultAdapter(Context context, List<ResMode> results) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.results = results;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i("AssociateAdapter", "onCreateViewHolder");
        // This mapping must match getItemViewType; for example a resType of 2 falls through to the
        // ad layout.
        if (viewType == 1) {
            return new TextViewHolder(inflater.inflate(R.layout.result_item_text, parent, false));
        } else if (viewType == 0) {
            return new ImageViewHolder(inflater.inflate(R.layout.result_item_iv, parent, false));
        } else {
            View fanNativeAdView = inflater.inflate(R.layout.fan_native_view, parent, false);
            return new AdViewHolder(fanNativeAdView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ResMode model = results.get(position);
        // The type is read again from the entry, and the holder casts rely on it matching the type
        // used at creation.
        if (getItemViewType(position) == 1) {
            Log.i("AssociateAdapter", "position:" + position);
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.text.setText(model.text);
        } else if (getItemViewType(position) == 0) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            if (model == null) return;
            if (model.isNew == 1) {
                imageHolder.newBadge.setVisibility(View.VISIBLE);
            } else {
                imageHolder.newBadge.setVisibility(View.GONE);
            }
            // Clears the recycled bitmap before the new preview loads.
            imageHolder.wallpaper.setImageBitmap(null);
            ImageManager.getInstance().display(model.previewPathLarge,
                    imageHolder.wallpaper);
            if (listener != null) {
                imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, model);
                    }
                });
            }
        } else if (holder instanceof AdViewHolder) {
            if (model.isad) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                if (model.ad != null && model.ad instanceof FanAdModel) {
                    NativeAd nativeAd = ((FanAdModel) model.ad).getMetaNatived();
                    adHolder.bindAd(context, nativeAd);
                }
            }
        }
    }

    public void setResultListener(OnResultClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public int getItemViewType(int position) {
        ResMode model = results.get(position);
        // resType is passed through unchanged as the view type, so it alone decides which holder
        // onCreateViewHolder builds.
        return model.resType;
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public TextViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.result_item_tv);
        }
    }

    /**
     * Image row holder with the preview and the new badge.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView wallpaper;
        ImageView newBadge;


        public ImageViewHolder(View itemView) {
            super(itemView);
            wallpaper = (ImageView) itemView.findViewById(R.id.result_iv_wallpaper);
            newBadge = (ImageView) itemView.findViewById(R.id.result_iv_new);
        }
    }

    /**
     * Fills an ad row from a native ad and registers the whole adUnit for interaction. Each bind
     * puts its AdChoices view, in place of an earlier one, at the right edge.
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

        public void bindAd(Context context, NativeAd nativeAd) {
            socialContext.setText(nativeAd.getAdSocialContext());
            ctaButton.setText(nativeAd.getAdCallToAction());
            mediaView.setNativeAd(nativeAd);
            nativeAd.registerViewForInteraction(adUnit);
            adUnit.removeView(adChoicesView);
            adChoicesView = new AdChoicesView(context, nativeAd, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adUnit.addView(adChoicesView, params);
        }
    }

    /**
     * Receives taps on image rows only; text and ad rows have no click wiring here.
     */
    public interface OnResultClickListener {
        void onItemClick(View view, ResMode model);
    }
}
