/*
 * Parcelable bank info made of alias and name strings plus a nested BankLogoModel. The strings are
 * written first and the logo last, and the constructor reads them back in that order. The logo
 * goes through writeParcelable and readParcelable, so a null logo round-trips as null.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BillBankInfoModel implements Parcelable {
    public String alias;
    public String name;
    public BankLogoModel logo;

    protected BillBankInfoModel(Parcel in) {
        alias = in.readString();
        name = in.readString();
        logo = in.readParcelable(BankLogoModel.class.getClassLoader());
    }

    public static final Creator<BillBankInfoModel> CREATOR = new Creator<BillBankInfoModel>() {
        @Override
        public BillBankInfoModel createFromParcel(Parcel in) {
            return new BillBankInfoModel(in);
        }

        @Override
        public BillBankInfoModel[] newArray(int size) {
            return new BillBankInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alias);
        dest.writeString(name);
        dest.writeParcelable(logo, flags);
    }
}
