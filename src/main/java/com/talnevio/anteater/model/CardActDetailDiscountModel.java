/*
 * Parcelable discount entry holding an id plus a name in two forms, so lists of it can travel
 * inside CardActDetailModel's parcel and across Android components.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 折扣信息
 */
public class CardActDetailDiscountModel implements Parcelable {

    public String id;

    public String name;

    public String name_en;

    /**
     * Reads the three strings in the exact order writeToParcel writes them; reordering either side
     * shifts every value into the wrong field.
     */
    protected CardActDetailDiscountModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        name_en = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(name_en);
    }

    public static final Creator<CardActDetailDiscountModel> CREATOR = new Creator<CardActDetailDiscountModel>() {
        @Override
        public CardActDetailDiscountModel createFromParcel(Parcel in) {
            return new CardActDetailDiscountModel(in);
        }

        @Override
        public CardActDetailDiscountModel[] newArray(int size) {
            return new CardActDetailDiscountModel[size];
        }
    };
}
