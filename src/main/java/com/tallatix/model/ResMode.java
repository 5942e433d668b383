/*
 * A resource list entry with ids, a type, int flags for new, liked, hot and notification, titles
 * in several scripts, a preview path and ad data. It travels as a Parcelable, but resType, text
 * and ad are not part of the parcel.
 */
package com.tallatix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallatix.ad.model.AdMode;

public class ResMode implements Parcelable {

    public int resourceId;
    public String pkgName;
    public int resourceType;
    public int typeId;





    /**
     * 是否为最新
     */
    public int isNew;
    /**
     * 是否为喜欢
     */
    public int isLike;
    /**
     * 是否为热门
     */
    public int isHot;

    /**
     * 是否存在通知栏
     */
    public int isNotification;


    public String title;

    public String titleSc;//简体
    public String titleCt;//繁体

    public String previewPathLarge;

    /**
     * resType starts at 0 when the no-argument constructor is used.
     */
    public int resType = 0;

    public String text;

    public boolean isad;

    public AdMode ad;

    public ResMode() {
    }


    /**
     * toString leaves out isHot, isNotification, resType and text, so log lines do not show them.
     */
    @Override
    public String toString() {
        return "ResMode{" +
                "resourceId=" + resourceId +
                ", pkgName='" + pkgName + '\'' +
                ", resourceType=" + resourceType +
                ", typeId=" + typeId +
                ", isNew=" + isNew +
                ", isLike=" + isLike +
                ", title='" + title + '\'' +
                ", titleSc='" + titleSc + '\'' +
                ", titleCt='" + titleCt + '\'' +
                ", previewPathLarge='" + previewPathLarge + '\'' +
                ", isad=" + isad +
                ", ad=" + ad +
                '}';
    }

    /**
     * Reads thirteen values in exactly the order writeToParcel writes them; a new parceled field
     * has to go in at the same place in both.
     */
    protected ResMode(Parcel in) {
        resourceId = in.readInt();
        pkgName = in.readString();
        resourceType = in.readInt();
        typeId = in.readInt();
        isNew = in.readInt();
        isLike = in.readInt();
        isHot = in.readInt();
        isNotification = in.readInt();
        title = in.readString();
        titleSc = in.readString();
        titleCt = in.readString();
        previewPathLarge = in.readString();
        // isad is a single byte, written as 1 or 0 and read back as true for any non-zero value.
        isad = in.readByte() != 0;
    }

    /**
     * CREATOR is how Android rebuilds ResMode objects and arrays from a Parcel.
     */
    public static final Creator<ResMode> CREATOR = new Creator<ResMode>() {
        @Override
        public ResMode createFromParcel(Parcel in) {
            return new ResMode(in);
        }

        @Override
        public ResMode[] newArray(int size) {
            return new ResMode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceId);
        dest.writeString(pkgName);
        dest.writeInt(resourceType);
        dest.writeInt(typeId);
        dest.writeInt(isNew);
        dest.writeInt(isLike);
        dest.writeInt(isHot);
        dest.writeInt(isNotification);
        dest.writeString(title);
        dest.writeString(titleSc);
        dest.writeString(titleCt);
        dest.writeString(previewPathLarge);
        dest.writeByte((byte) (isad ? 1 : 0));
    }
}
