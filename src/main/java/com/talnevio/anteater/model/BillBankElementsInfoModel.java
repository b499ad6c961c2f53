/*
 * Parcelable element info made of an integer key, a title and a list of login element groups. The
 * list is written with writeTypedList and rebuilt with createTypedArrayList through
 * BillBankLoginElementsModel.CREATOR, so items are flattened without class names. Reading must
 * follow the order key, title, list.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BillBankElementsInfoModel implements Parcelable {
    public int key;
    public String title;
    public ArrayList<BillBankLoginElementsModel> login_elements;

    protected BillBankElementsInfoModel(Parcel in) {
        key = in.readInt();
        title = in.readString();
        // A null list written by writeTypedList reads back as null, not as an empty list.
        login_elements = in.createTypedArrayList(BillBankLoginElementsModel.CREATOR);
    }

    public static final Creator<BillBankElementsInfoModel> CREATOR = new Creator<BillBankElementsInfoModel>() {
        @Override
        public BillBankElementsInfoModel createFromParcel(Parcel in) {
            return new BillBankElementsInfoModel(in);
        }

        @Override
        public BillBankElementsInfoModel[] newArray(int size) {
            return new BillBankElementsInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeString(title);
        dest.writeTypedList(login_elements);
    }
}
