/*
 * Backs a picture-picker grid over ImageItem entries: a camera cell, picture cells, native ad
 * cells and one extra trailing row. getItemViewType maps an item's isCamera flag to type 0 and its
 * isad flag to type 2. Everything else is type 1, including positions with no item.
 * onCreateViewHolder and onBindViewHolder follow that type. Picture cells show the MediaStore
 * micro thumbnail found by findThumbnailPath when one exists, and the full picture otherwise.
 * Camera and picture taps go to the OnPicSelectListener.
 */
package com.tallatix.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.ImageSelector.ImageItem;
import com.tallatix.ImageSelector.UiImageloader;
import com.tallatix.ad.fan.FanAdModel;
import com.tallatix.util.DensityUtil;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import diy.photo.editor.frame.live.wallpaper.R;

import java.util.List;

public class PicSelectRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnPicSelectListener listener;
    private Context context;
    private int selectedIndex = -1;
    private int thumbSize;
    private List<ImageItem> items;
    /**
     * Columns for the thumbnail query: index 0 is the file path, index 1 the source image id and
     * index 2 the thumbnail kind.
     */
    private final String[] projection = {MediaStore.Images.Thumbnails.DATA,
            MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.KIND};

    public PicSelectRvAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
        // Width of one of three columns beside two gaps of dpToPx(2). If that gives 6 px, a 1080
        // px screen yields (1080 - 12) / 3 = 356 px.
        thumbSize = (context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 2) * 2) / 3;
    }

    public void setOnPicSelectListener(OnPicSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_camera, parent, false);
            return new TakePictureViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_top_natived, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gallery, parent, false);
            return new SelectPicViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With no items, the only row is the trailing one, and it stays as inflated.
        if (items.isEmpty()) {
            return;
        }
        ImageItem item = null;
        try {
            // A position past the list, such as the trailing row, is caught here and leaves item
            // null.
            item = items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The extra position counted by getItemCount has no item: a recycled picture cell is
        // cleared of its picture and tap.
        if (item == null) {
            if (holder instanceof SelectPicViewHolder) {
                ((SelectPicViewHolder) holder).thumb.setImageDrawable(null);
                holder.itemView.setOnClickListener(null);
            }
            return;
        }
        if (holder instanceof SelectPicViewHolder) {
            // Queries the content resolver on every bind of a picture cell.
            String thumbPath = findThumbnailPath(item.id);
            // When no micro thumbnail is found (null or empty path), the full picture at item.path
            // is loaded.
            if (TextUtils.isEmpty(thumbPath)) {
                UiImageloader.loadFullImage(((SelectPicViewHolder) holder).thumb, item.path);
            } else {
                UiImageloader.loadImage(((SelectPicViewHolder) holder).thumb, thumbPath);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the position captured at bind time.
                        listener.onPicClick(position);
                    }
                }
            });
        } else if (holder instanceof AdViewHolder) {
            // Only FanAdModel ads reach bindAd.
            if (item.isad && item.ad != null && item.ad instanceof FanAdModel) {
                NativeAd metaNatived = ((FanAdModel) item.ad).getMetaNatived();
                ((AdViewHolder) holder).bindAd(this.context, metaNatived);
            }


        }
    }

    @Override
    public int getItemCount() {
        // One row more than items. Its getItem is null, so it is reported as type 1 and shown
        // empty.
        return items.size()+1;
    }

    public ImageItem getItem(int position) {
        try {
            // Both catches return null, for example at position items.size(), the trailing row.
            return items.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ImageItem> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty()) {
            return 1;
        }
        ImageItem item = null;
        try {
            // For the trailing row getItem gives null, so item.isCamera throws and the catch below
            // returns type 1.
            item = getItem(position);
            if (item.isCamera) {
                return 0;
            } else if (item.isad) {
                return 2;
            } else {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }

    }

    /**
     * Returns the path of the first matching thumbnail, or null when no row matches or the query
     * throws. The cursor is closed in every case.
     */
    private String findThumbnailPath(String imageId) {
        Cursor thumbnailsCursor = null;
        String thumbnailPath = null;
        try {
            // The image id is bound as a selection argument, while the kind is a fixed constant
            // written into the clause.
            String clause = projection[1] + "=? AND "
                    + projection[2] + "=" + MediaStore.Images.Thumbnails.MICRO_KIND;
            thumbnailsCursor = context.getContentResolver().query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, clause,
                    new String[]{String.valueOf(imageId)}, null);

            if (thumbnailsCursor != null && thumbnailsCursor.moveToFirst()) {
                int thumbnailColumnIndex = thumbnailsCursor.getColumnIndex(projection[0]);
                thumbnailPath = thumbnailsCursor.getString(thumbnailColumnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (thumbnailsCursor != null) {
                thumbnailsCursor.close();
            }
        }
        return thumbnailPath;
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private MediaView mediaView;
        private Button callToActionButton;
        private final RelativeLayout adUnit;
        private final RelativeLayout mediaViewContainer;
        private ImageView iconView;
        private TextView titleView;
        private LinearLayout choicesContainer;

        public AdViewHolder(View view) {
            super(view);
            mediaView = view.findViewById(R.id.native_ad_media);
            callToActionButton = view.findViewById(R.id.native_ad_call_to_action);
            adUnit = view.findViewById(R.id.ad_unit);
            mediaViewContainer = view.findViewById(R.id.rl_media_view);
            iconView = view.findViewById(R.id.iv_icon);
            titleView = view.findViewById(R.id.tv_title);
            choicesContainer = view.findViewById(R.id.ad_choices_container);
        }

        public void bindAd(Context context, NativeAd nativeAd) {
        }
    }

    /**
     * An inner class, so its click handler can read the adapter's listener field. The handler is
     * attached once per holder and reads the listener at tap time, so setting it later still
     * works.
     */
    public class TakePictureViewHolder extends RecyclerView.ViewHolder {
        public TakePictureViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                }
            });
        }
    }

    public class SelectPicViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;

        public SelectPicViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.select_pic_iv_thumb);
        }
    }

    /**
     * onPicClick receives the adapter position, which also counts camera and ad items in the list.
     */
    public interface OnPicSelectListener {
        void onCameraClick();

        void onPicClick(int position);
    }
}
