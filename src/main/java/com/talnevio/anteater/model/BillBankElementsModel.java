/*
 * Pairs a bank's info with its element info and passes both through a Parcel as nested
 * Parcelables. writeParcelable records each object's class name, so readParcelable needs a class
 * loader that can find that class. The nested model classes' own loaders are passed for this, and
 * the two reads must keep the write order.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BillBankElementsModel implements Parcelable {

    public BillBankInfoModel bank_info;
    public BillBankElementsInfoModel element_info;

    protected BillBankElementsModel(Parcel in) {
        bank_info = in.readParcelable(BillBankInfoModel.class.getClassLoader());
        element_info = in.readParcelable(BillBankElementsInfoModel.class.getClassLoader());
    }

    public static final Creator<BillBankElementsModel> CREATOR = new Creator<BillBankElementsModel>() {
        @Override
        public BillBankElementsModel createFromParcel(Parcel in) {
            return new BillBankElementsModel(in);
        }

        @Override
        public BillBankElementsModel[] newArray(int size) {
            return new BillBankElementsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bank_info, flags);
        dest.writeParcelable(element_info, flags);
    }
}
