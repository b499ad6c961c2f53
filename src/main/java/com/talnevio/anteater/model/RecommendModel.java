package com.talnevio.anteater.model;

/**
 * 我的找信用卡页面的根推荐
 */
public class RecommendModel {

    /**
     * 0文本 1 banner 2 图片 3 代码 4 商品 5 不显示任何东西
     */
    public int type;

    /**
     * Kept as a raw string; nothing here parses or checks it.
     */
    public String code;
    /**
     * 跳转链接
     */
    public String action;
    /**
     * 标题
     */
    public String name;
    /**
     * 图片链接
     */
    public String image;

}
