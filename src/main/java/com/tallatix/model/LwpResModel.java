/*
 * Parcels a wallpaper resource path, a package name and a list of ReplaceResourceAndrUri entries,
 * with each entry written through its own writeToParcel.
 */
package com.tallatix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 动态壁纸资源
 *
 * 保存动态壁纸资源的路径, 以及存在的图片替换关系
 */
public class LwpResModel implements Parcelable {
    public String resPath;
    public String pkgName;
    public List<ReplaceResourceAndrUri> uris;

    public LwpResModel() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resPath);
        dest.writeString(this.pkgName);
        // A null list is written as -1 and createTypedArrayList then returns null, so null
        // survives the round trip; otherwise each entry is rebuilt with
        // ReplaceResourceAndrUri.CREATOR.
        dest.writeTypedList(this.uris);
    }

    protected LwpResModel(Parcel in) {
        this.resPath = in.readString();
        this.pkgName = in.readString();
        this.uris = in.createTypedArrayList(ReplaceResourceAndrUri.CREATOR);
    }

    public static final Creator<LwpResModel> CREATOR = new Creator<LwpResModel>() {
        @Override
        public LwpResModel createFromParcel(Parcel source) {return new LwpResModel(source);}

        @Override
        public LwpResModel[] newArray(int size) {return new LwpResModel[size];}
    };
}
