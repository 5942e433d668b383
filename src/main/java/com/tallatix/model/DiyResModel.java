/*
 * A DIY resource list item with new and hot markers, a photo count and ad data, passed between
 * components as a Parcelable.
 */
package com.tallatix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallatix.ad.model.AdMode;

public class DiyResModel implements Parcelable {

    public int resourceId;
    public String pkgName;
    public int resourceType;
    public String title;
    public String previewPathLarge;
    /**
     * 是否为最新
     */
    public int isNew;
    /**
     * 是否为热门
     */
    public int isHot;

    /**
     * type and photoNum both start at 1 when the no-argument constructor is used.
     */
    public int type = 1;

    public int photoNum = 1;
    public boolean isNotification;//是否可以显示通知栏
    public boolean hasUsed;//是否使用过
    public boolean isad;
    public AdMode ad;

    public DiyResModel() {
    }

    /**
     * Reads ten values in the order writeToParcel writes them; isNotification, hasUsed and ad are
     * not in the parcel, so a rebuilt copy holds false, false and null.
     */
    protected DiyResModel(Parcel in) {
        this.resourceId = in.readInt();
        this.pkgName = in.readString();
        this.resourceType = in.readInt();
        this.title = in.readString();
        this.previewPathLarge = in.readString();
        this.isNew = in.readInt();
        this.isHot = in.readInt();
        this.type = in.readInt();
        this.photoNum = in.readInt();
        this.isad = in.readByte() != 0;
    }

    /**
     * Builds instances for Android from parcels made by writeToParcel.
     */
    public static final Creator<DiyResModel> CREATOR = new Creator<DiyResModel>() {
        @Override
        public DiyResModel createFromParcel(Parcel source) {
            return new DiyResModel(source);
        }

        @Override
        public DiyResModel[] newArray(int size) {
            return new DiyResModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resourceId);
        dest.writeString(this.pkgName);
        dest.writeInt(this.resourceType);
        dest.writeString(this.title);
        dest.writeString(this.previewPathLarge);
        dest.writeInt(this.isNew);
        dest.writeInt(this.isHot);
        dest.writeInt(this.type);
        dest.writeInt(this.photoNum);
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        dest.writeByte((byte) (this.isad ? 1 : 0));
    }
}
