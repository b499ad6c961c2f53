/*
 * Nearby-shop activity holding a title, its discount entries and the activity id.
 */
package com.talnevio.anteater.model;

import java.util.List;

/**
 * 首页洗数据
 */
public class CardShopNearbyActModel {
    /**
     * 活动标题，信用卡陷阱
     */
    public String title;

    public List<CardActDetailDiscountModel> discount;
    /**
     * 活动ID
     */
    public String act_id;

}
