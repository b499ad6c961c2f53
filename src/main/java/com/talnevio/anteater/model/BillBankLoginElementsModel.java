/*
 * Parcelable login option holding a type code, a display name and the list of form elements to
 * fill. The Selected flag lives only in memory: writeToParcel does not write it and the
 * constructor does not read it. A copy rebuilt from a Parcel therefore always starts unselected.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BillBankLoginElementsModel implements Parcelable {
    public String login_type;
    public String login_type_name;

    public ArrayList<BillElementsModel> element;

	/** boolean，是否已经选中 */
	public boolean Selected;

    protected BillBankLoginElementsModel(Parcel in) {
        login_type = in.readString();
        login_type_name = in.readString();
        // Each element is rebuilt through BillElementsModel.CREATOR, matching the writeTypedList
        // call in writeToParcel.
        element = in.createTypedArrayList(BillElementsModel.CREATOR);
    }

    public static final Creator<BillBankLoginElementsModel> CREATOR = new Creator<BillBankLoginElementsModel>() {
        @Override
        public BillBankLoginElementsModel createFromParcel(Parcel in) {
            return new BillBankLoginElementsModel(in);
        }

        @Override
        public BillBankLoginElementsModel[] newArray(int size) {
            return new BillBankLoginElementsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login_type);
        dest.writeString(login_type_name);
        dest.writeTypedList(element);
    }
}
