package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * 首页的攻略详情接口
 */
public class CardShopNearbyModel {

    /**
     * Sets only radio; empty and isOpen start false and act starts null until filled in.
     */
    public CardShopNearbyModel(int radio) {
        this.radio = radio;
    }

    public boolean empty;

    public int radio;//0代表全球、4代表5公里   5代表10公里  6代表20公里、 7代表30公里  8代表40公里 9代表50公里  10代表100公里

    /**
     * 店铺名称
     */
    public String shop_name;
    /**
     * 距离
     */
    public String dis;
    /**
     * 店铺logo的地址
     */
    public String logo_url;
    /**
     * 店铺类型：open、close
     */
    public boolean isOpen;

    public ArrayList<CardShopNearbyActModel> act;
}
