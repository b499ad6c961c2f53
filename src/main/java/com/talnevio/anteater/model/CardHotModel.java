package com.talnevio.anteater.model;

/**
 * 热门攻略
 */
public class CardHotModel {

    /**
     *文章ID
     */
    public String id;
    /**
     * 文章标题
     */
    public String title;
    /**
     * 醒目标题
     */
    public String content;
    /**
     * 网址
     */
    public String original_url;
    /**
     * 文章banner图
     */
    public String img_banner;
    /**
     * 文章列表图
     */
    public String img_list;

}
