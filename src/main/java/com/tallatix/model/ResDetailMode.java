/*
 * Parcelable detail record filled from the server answer and passed between screens. The parcel
 * constructor and writeToParcel must keep the same field order and types. CREATOR is how Android
 * rebuilds the object from a Parcel.
 */
package com.tallatix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Detail of one resource, as the resDetail answer gives it. resourcePath is the URL of the
 * resource package; hasApply marks a resource that has just been applied.
 */
public class ResDetailMode implements Parcelable {

    public int resourceId;
    public String pkgName;
    public int resourceType;
    public String resourcePath;
    /**
     * Written as one byte, 1 or 0, because Parcel is used here without a boolean write.
     */
    public boolean hasApply;

    public ResDetailMode() {
    }

    /**
     * Read order must match writeToParcel field for field.
     */
    protected ResDetailMode(Parcel in) {
        resourceId = in.readInt();
        pkgName = in.readString();
        resourceType = in.readInt();
        resourcePath = in.readString();
        // Any non-zero byte reads as true, matching the 1 that writeToParcel writes.
        hasApply = in.readByte() != 0;
    }

    /**
     * Android finds this public static CREATOR field by name when unparcelling.
     */
    public static final Creator<ResDetailMode> CREATOR = new Creator<ResDetailMode>() {
        @Override
        public ResDetailMode createFromParcel(Parcel in) {
            return new ResDetailMode(in);
        }

        @Override
        public ResDetailMode[] newArray(int size) {
            return new ResDetailMode[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceId);
        dest.writeString(pkgName);
        dest.writeInt(resourceType);
        dest.writeString(resourcePath);
        dest.writeByte((byte) (hasApply ? 1 : 0));
    }
}
