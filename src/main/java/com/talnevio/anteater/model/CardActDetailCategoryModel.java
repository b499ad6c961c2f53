package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable category holding id, name and English name strings. writeToParcel writes the three
 * strings in field order and the constructor reads them back in that same order. Since all three
 * are strings, a mismatched order raises no error but puts values into the wrong fields;
 * describeContents returns 0 because no file descriptors are written.
 */
public class CardActDetailCategoryModel implements Parcelable {

    public String id;
    public String name;
    public String name_en;

    protected CardActDetailCategoryModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        name_en = in.readString();
    }

    public static final Creator<CardActDetailCategoryModel> CREATOR = new Creator<CardActDetailCategoryModel>() {
        @Override
        public CardActDetailCategoryModel createFromParcel(Parcel in) {
            return new CardActDetailCategoryModel(in);
        }

        @Override
        public CardActDetailCategoryModel[] newArray(int size) {
            return new CardActDetailCategoryModel[size];
        }
    };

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
}
