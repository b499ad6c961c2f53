/*
 * Activity detail record that the app fills from JSON and also passes between Android components
 * as a Parcelable. writeToParcel flattens the strings first, then the two nested LogoModel images,
 * then four typed lists. The Parcel constructor reads them back in that same sequence and hands
 * each nested object and list element to its own CREATOR.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 精选推荐详情数据
 */
public class CardActDetailModel implements Parcelable {

    public String id;

    public String title;

    public String content;

    public String original_url;

    public String start_date;

    public String end_date;

    public LogoModel img_banner;

    public LogoModel img_list;
    /**
     *首页活动列表卡
     *
     */
    public String home_pic;

    public String font_color;

    public ArrayList<CardActDetailBankModel> banks;

    public CardActDetailBanner banner;

    public String top_banner;

    public ArrayList<CardActDetailCategoryModel> category;

    public ArrayList<CardActDetailUsage_sceneModel> usage_scene;

    public ArrayList<CardActDetailDiscountModel> discount;

    protected CardActDetailModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        original_url = in.readString();
        start_date = in.readString();
        end_date = in.readString();
        // LogoModel's class loader lets the Parcel resolve the class name that writeParcelable
        // stored; an image written as null reads back as null.
        img_banner = in.readParcelable(LogoModel.class.getClassLoader());
        img_list = in.readParcelable(LogoModel.class.getClassLoader());
        home_pic = in.readString();
        // Each list is rebuilt through the element type's CREATOR, matching writeTypedList; a list
        // written as null comes back null rather than empty.
        banks = in.createTypedArrayList(CardActDetailBankModel.CREATOR);
        category = in.createTypedArrayList(CardActDetailCategoryModel.CREATOR);
        usage_scene = in.createTypedArrayList(CardActDetailUsage_sceneModel.CREATOR);
        discount = in.createTypedArrayList(CardActDetailDiscountModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(original_url);
        dest.writeString(start_date);
        dest.writeString(end_date);
        // flags are passed through so the nested images are written under the same context as this
        // object.
        dest.writeParcelable(img_banner, flags);
        dest.writeParcelable(img_list, flags);
        dest.writeString(home_pic);
        dest.writeTypedList(banks);
        dest.writeTypedList(category);
        dest.writeTypedList(usage_scene);
        dest.writeTypedList(discount);
    }

    public static final Creator<CardActDetailModel> CREATOR = new Creator<CardActDetailModel>() {
        @Override
        public CardActDetailModel createFromParcel(Parcel in) {
            return new CardActDetailModel(in);
        }

        @Override
        public CardActDetailModel[] newArray(int size) {
            return new CardActDetailModel[size];
        }
    };
}
