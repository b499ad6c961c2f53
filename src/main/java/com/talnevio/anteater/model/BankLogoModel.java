/*
 * Holds four logo strings and is Parcelable, so it can be flattened into a Parcel. The constructor
 * reads white, small, index and px80 in exactly the order writeToParcel writes them.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankLogoModel implements Parcelable {
	/**
	 * @Field:@white标准logo
	 */
	public String white;
	/**
	 * @Field:@small小标识
	 */
	public String small;
	/**
	 * @Field:@index角标识
	 */
	public String index;
	/**
	 * @Field:@px80大logo
	 */
	public String px80;

	/**
	 * All four fields are strings, so changing the order in one method but not the other raises no
	 * error and silently shifts values into the wrong fields.
	 */
	protected BankLogoModel(Parcel in) {
		white = in.readString();
		small = in.readString();
		index = in.readString();
		px80 = in.readString();
	}

	public static final Creator<BankLogoModel> CREATOR = new Creator<BankLogoModel>() {
		@Override
		public BankLogoModel createFromParcel(Parcel in) {
			return new BankLogoModel(in);
		}

		@Override
		public BankLogoModel[] newArray(int size) {
			return new BankLogoModel[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(white);
		dest.writeString(small);
		dest.writeString(index);
		dest.writeString(px80);
	}
}
