/*
 * Parcelable usage-scene entry with an id and two name strings, carried as list elements inside
 * CardActDetailModel's parcel.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 使用场景
 */
public class CardActDetailUsage_sceneModel implements Parcelable{

    public String id;

    public String name;

    public String name_en;

    /**
     * Field order here must mirror writeToParcel exactly, because a Parcel stores values by
     * position with no field names.
     */
    protected CardActDetailUsage_sceneModel(Parcel in) {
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

    /**
     * createTypedArrayList calls this CREATOR to rebuild each scene in the list.
     */
    public static final Creator<CardActDetailUsage_sceneModel> CREATOR = new Creator<CardActDetailUsage_sceneModel>() {
        @Override
        public CardActDetailUsage_sceneModel createFromParcel(Parcel in) {
            return new CardActDetailUsage_sceneModel(in);
        }

        @Override
        public CardActDetailUsage_sceneModel[] newArray(int size) {
            return new CardActDetailUsage_sceneModel[size];
        }
    };
}
