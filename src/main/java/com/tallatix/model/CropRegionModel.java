/*
 * Describes one crop region: its order, SVG name and path, its box as left, top, width and height,
 * plusX and plusY offsets and a replacement path. It can be passed between components as a
 * Parcelable.
 */
package com.tallatix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CropRegionModel implements Parcelable {

    public int order;
    public String svgName;
    public String svgPath;
    public int left;
    public int top;
    public int width;
    public int height;
    public int plusX = 0;
    public int plusY = 0;
    public String replacePath;

    public CropRegionModel() {}

    @Override
    public String toString() {
        return "CropRegionModel{" +
                "order=" + order +
                ", svgName='" + svgName + '\'' +
                ", svgPath='" + svgPath + '\'' +
                ", left=" + left +
                ", top=" + top +
                ", width=" + width +
                ", height=" + height +
                ", plusX=" + plusX +
                ", plusY=" + plusY +
                ", replacePath='" + replacePath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flags are 0.
        return 0;
    }

    /**
     * Writes all ten fields; the Parcel constructor must read them back in the same order and as
     * the same types, so a new field has to go in at the same spot in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.order);
        dest.writeString(this.svgName);
        dest.writeString(this.svgPath);
        dest.writeInt(this.left);
        dest.writeInt(this.top);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.plusX);
        dest.writeInt(this.plusY);
        dest.writeString(this.replacePath);
    }

    protected CropRegionModel(Parcel in) {
        this.order = in.readInt();
        this.svgName = in.readString();
        this.svgPath = in.readString();
        this.left = in.readInt();
        this.top = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.plusX = in.readInt();
        this.plusY = in.readInt();
        this.replacePath = in.readString();
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel, since Parcelable requires a
     * public static CREATOR field.
     */
    public static final Creator<CropRegionModel> CREATOR = new Creator<CropRegionModel>() {
        @Override
        public CropRegionModel createFromParcel(Parcel source) {return new CropRegionModel(source);}

        @Override
        public CropRegionModel[] newArray(int size) {return new CropRegionModel[size];}
    };
}
