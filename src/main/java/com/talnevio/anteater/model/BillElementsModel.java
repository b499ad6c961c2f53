/*
 * One form field for a bank login, made of a label, a key, an integer type and the entered value.
 * It is Parcelable so it can be flattened as part of BillBankLoginElementsModel's element list.
 * The CREATOR below is what createTypedArrayList uses to rebuild each field.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BillElementsModel implements Parcelable {

	/**
	 * 显示文字
	 */
	public String show_name;
	/**
	 * 键
	 */
	public String key;
	/**
	 * 类型
	 */
	public int type;
	/**
	 * 填写的内容
	 */
	public String value;

	/**
	 * Read order show_name, key, type, value must match writeToParcel.
	 */
	protected BillElementsModel(Parcel in) {
		show_name = in.readString();
		key = in.readString();
		type = in.readInt();
		value = in.readString();
	}

	public static final Creator<BillElementsModel> CREATOR = new Creator<BillElementsModel>() {
		@Override
		public BillElementsModel createFromParcel(Parcel in) {
			return new BillElementsModel(in);
		}

		@Override
		public BillElementsModel[] newArray(int size) {
			return new BillElementsModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(show_name);
		dest.writeString(key);
		// type is written as an int between strings, so changing its Java type also means changing
		// readInt in the constructor.
		dest.writeInt(type);
		dest.writeString(value);
	}
}
