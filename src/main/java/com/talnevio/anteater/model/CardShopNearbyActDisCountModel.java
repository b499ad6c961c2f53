/*
 * Plain discount entry with a numeric id and Chinese and English names.
 */
package com.talnevio.anteater.model;

public class CardShopNearbyActDisCountModel {
    /**
     * 编号
     */
    public int id;
    /**
     * 名称
     */
    public String name;
    /**
     * 英文名称
     */
    public String name_en;
}
