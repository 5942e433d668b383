/*
 * Pairs a content Uri with a package name so that share data can be passed between components as a
 * Parcelable.
 */
package com.tallatix.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ShareModel implements Parcelable {
    public Uri uri;
    public String pkgName;

    public ShareModel(Uri uri, String pkgName) {
        this.uri = uri;
        this.pkgName = pkgName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Uri goes first and is read back with Uri's class loader; the constructor below has
        // to keep this same order.
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.pkgName);
    }

    protected ShareModel(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.pkgName = in.readString();
    }

    public static final Creator<ShareModel> CREATOR = new Creator<ShareModel>() {
        @Override
        public ShareModel createFromParcel(Parcel source) {return new ShareModel(source);}

        @Override
        public ShareModel[] newArray(int size) {return new ShareModel[size];}
    };
}
