/*
 * Parcelable image reference with three string variants x1, x2 and x3; CardActDetailModel nests
 * two of these through readParcelable and writeParcelable.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地和网络图片
 */
public class LogoModel implements Parcelable {

	public String x1;

	public String x2;

	public String x3;

	/**
	 * Reads x1, x2 and x3 in the order writeToParcel writes them.
	 */
	protected LogoModel(Parcel in) {
		x1 = in.readString();
		x2 = in.readString();
		x3 = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(x1);
		dest.writeString(x2);
		dest.writeString(x3);
	}

	public static final Creator<LogoModel> CREATOR = new Creator<LogoModel>() {
		@Override
		public LogoModel createFromParcel(Parcel in) {
			return new LogoModel(in);
		}

		@Override
		public LogoModel[] newArray(int size) {
			return new LogoModel[size];
		}
	};
}
