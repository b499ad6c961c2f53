/*
 * Carries one bank name through a Parcel; the constructor reads fields in the same order that
 * writeToParcel writes them.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bank of a card offer, Parcelable so it travels with CardActDetailModel.
 */
public class CardActDetailBankModel implements Parcelable {

    public String name;

    protected CardActDetailBankModel(Parcel in) {
        name = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild single instances and arrays.
     */
    public static final Creator<CardActDetailBankModel> CREATOR = new Creator<CardActDetailBankModel>() {
        @Override
        public CardActDetailBankModel createFromParcel(Parcel in) {
            return new CardActDetailBankModel(in);
        }

        @Override
        public CardActDetailBankModel[] newArray(int size) {
            return new CardActDetailBankModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, since the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
