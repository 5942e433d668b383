/*
 * Parcels one image replacement, a picture Uri and its target path, and logs the path under the
 * tag parclable on both write and read.
 */
package com.tallatix.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * 一处图片替换：替换用的图片 Uri 与被替换的资源路径
 */
public class ReplaceResourceAndrUri implements Parcelable {
    //替换用的图片
    public Uri picUri;
    //被替换的节点 / 路径
    public String replacePath;

    public ReplaceResourceAndrUri() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Uri is written in its own parcelable form, so the reader loads it with Uri's class
        // loader; the field order here must match the Parcel constructor.
        dest.writeParcelable(this.picUri, flags);
        dest.writeString(this.replacePath);

        Log.i("parclable","writePath = "+this.replacePath);
    }

    protected ReplaceResourceAndrUri(Parcel in) {
        this.picUri = in.readParcelable(Uri.class.getClassLoader());
        this.replacePath = in.readString();

        Log.i("parclable","readpath = "+this.replacePath);

    }

    public static final Parcelable.Creator<ReplaceResourceAndrUri> CREATOR = new Parcelable.Creator<ReplaceResourceAndrUri>() {
        @Override
        public ReplaceResourceAndrUri createFromParcel(Parcel source) {return new ReplaceResourceAndrUri(source);}

        @Override
        public ReplaceResourceAndrUri[] newArray(int size) {return new ReplaceResourceAndrUri[size];}
    };
}
