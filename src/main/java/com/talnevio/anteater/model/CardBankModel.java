/*
 * Parcelable bank entry with a name, a description, card and poster image addresses and a web
 * link, so a selected bank can be passed between screens.
 */
package com.talnevio.anteater.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推荐和信用卡页面  银行
 */
public class CardBankModel implements Parcelable{

    /**
     * 银行名称
     */
    public String name;
    /**
     * 银行描述
     */
    public String info;
    /**
     * 银行卡素材 300*376 (宽*高)
     */
    public String pic_card;
    /**
     * 银行海报 995*449 (宽*高)
     */
    public String pic_bg;
    /**
     * 网页链接
     */
    public String link;

    /**
     * The five strings are read in the order writeToParcel writes them: name, info, pic_card,
     * pic_bg, link.
     */
    protected CardBankModel(Parcel in) {
        name = in.readString();
        info = in.readString();
        pic_card = in.readString();
        pic_bg = in.readString();
        link = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(info);
        dest.writeString(pic_card);
        dest.writeString(pic_bg);
        dest.writeString(link);
    }

    /**
     * Android requires this static CREATOR field to rebuild bank entries, singly or as arrays,
     * from a Parcel.
     */
    public static final Creator<CardBankModel> CREATOR = new Creator<CardBankModel>() {
        @Override
        public CardBankModel createFromParcel(Parcel in) {
            return new CardBankModel(in);
        }

        @Override
        public CardBankModel[] newArray(int size) {
            return new CardBankModel[size];
        }
    };
}
