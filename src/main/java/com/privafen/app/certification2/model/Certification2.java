/*
 * Holds one phone certification record, built from JSON or a Parcel. Its defaults mark it as
 * absent: idx -1, empty strings, expired.
 */
package com.privafen.app.certification2.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Certification2 implements Parcelable {
    public int idx;
    public String status;
    public String mobile;
    public String updateDate;
    public boolean isExpire;

    /**
     * Resets to the "none" state that the activity tests via idx -1; with isExpire true, a fresh
     * object counts as expired.
     */
    public void clearValue() {
        idx = -1;
        status = "";
        mobile = "";
        updateDate = "";
        isExpire = true;
    }

    public Certification2() {
        clearValue();
    }

    /**
     * Does not run clearValue; every field comes from the parcel.
     */
    public Certification2(Parcel in) {
        readFromParcel(in);
    }

    public Certification2(JSONObject json) {
        this();
        updateFromJson(json);
    }

    /**
     * Missing keys keep the current values, so a partial JSON only overwrites what it contains.
     */
    public void updateFromJson(JSONObject json) {
        idx = json.optInt("idx", idx);
        status = json.optString("status", status);
        mobile = json.optString("mobile", mobile);
        updateDate = json.optString("updateDate", updateDate);
        isExpire = json.optBoolean("isExpire", isExpire);
    }

    public static final Parcelable.Creator<Certification2> CREATOR
            = new Parcelable.Creator<Certification2>() {
        public Certification2 createFromParcel(Parcel in) {
            return new Certification2(in);
        }

        public Certification2[] newArray(int size) {
            return new Certification2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel, since Parcel data is read back by position.
        dest.writeInt(idx);
        dest.writeString(status);
        dest.writeString(mobile);
        dest.writeString(updateDate);
        // The boolean travels as 1 or 0, and only 1 reads back as true.
        dest.writeInt(isExpire ? 1 : 0);
    }

    public void readFromParcel(Parcel in) {
        idx = in.readInt();
        status = in.readString();
        mobile = in.readString();
        updateDate = in.readString();
        isExpire = in.readInt() == 1 ? true : false;
    }
}
