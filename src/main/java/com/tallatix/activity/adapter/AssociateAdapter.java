/*
 * Flattens two lists of ResMode into one RecyclerView list of headers and images. buildItems puts
 * a title string before each non-empty list and records the first list's size in firstSectionSize.
 * getItemViewType derives each row's type from that size, and onCreateViewHolder and
 * onBindViewHolder pick the layout and cast the item by that type. firstSectionSize and items
 * change only in buildItems, so it must run again after either list changes. Tapping an image
 * passes its ResMode to the listener given to setItemClickListener.
 */
package com.tallatix.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.foundation.image.ImageManager;
import com.tallatix.model.ResMode;

import diy.photo.editor.frame.live.wallpaper.R;

import java.util.ArrayList;

public class AssociateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ResMode> mateModels;
    private ArrayList<ResMode> similarModels;
    private ArrayList<Object> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Count of mate models, or -1 when there are none, so the similar header still falls on
     * position 0 (-1 + 1).
     */
    private int firstSectionSize = -1;
    private RVAdapter.OnWallpaperClickListener itemClickListener;

    public AssociateAdapter(Context context, ArrayList<ResMode> mates, ArrayList<ResMode> similars) {
        this.context = context;
        this.mateModels = mates;
        this.similarModels = similars;
        buildItems();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.i("AssociateAdapter", "onCreateViewHolder");
        // Type 0 inflates the header layout. Type 1 uses the mate image layout, and any other type
        // uses the similar image layout. Both image layouts share ImageViewHolder.
        if (viewType == 0) {
            return new TextViewHolder(inflater.inflate(R.layout.item_text, viewGroup, false));
        } else if (viewType == 1) {
            return new ImageViewHolder(inflater.inflate(R.layout.item_mate_image, viewGroup, false));
        } else {
            return new ImageViewHolder(inflater.inflate(R.layout.item_simialr_image, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            Log.i("AssociateAdapter", "position:" + position);
            ((TextViewHolder) holder).title.setText((String) items.get(position));
        } else {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            final ResMode model = (ResMode) items.get(position);
            if (model == null) {
                return;
            }
            imageHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Clears the recycled holder's old picture so it does not show while the new one
            // loads.
            imageHolder.image.setImageBitmap(null);
            ImageManager.getInstance().display(model.previewPathLarge, imageHolder.image);
            // The click handler is attached only if a listener was set before this row was bound.
            if (itemClickListener != null) {
                imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, model);
                    }
                });
            }
        }
    }


    /**
     * Rebuilds items from the current lists but does not notify the RecyclerView. For example, 3
     * mates and 2 similars give [title1, m, m, m, title2, s, s]; two empty lists give no rows.
     */
    public void buildItems() {
        items.clear();
        firstSectionSize = -1;
        if (mateModels.size() > 0) {
            firstSectionSize = mateModels.size();
            items.add(context.getString(R.string.assoociate_title1));
            items.addAll(mateModels);
        }
        if (similarModels.size() > 0) {
            items.add(context.getString(R.string.associate_title2));
            items.addAll(similarModels);
        }
    }

    public void setItemClickListener(RVAdapter.OnWallpaperClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.i("AssociateAdapter", "matedatasize:" + firstSectionSize);

        // With 3 mates, positions 0 and 4 are headers, 1 to 3 are mate images and 5 onward are
        // similar images. With no mates, firstSectionSize is -1, so only position 0 is a header
        // and every later position is type 2.
        if (position == 0 || position == firstSectionSize + 1) {
            return 0;
        } else if (position <= firstSectionSize) {
            return 1;
        } else {
            return 2;
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_iv);
        }
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TextViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_tv_title);
        }
    }
}
