/*
 * Serializable loan wallet list entry: display text and images, interest wording, user count,
 * target url and tags, plus its list position and item type. Being Serializable, it can be put
 * whole into an Intent or Bundle.
 */
package com.talnevio.anteater.model;

import java.io.Serializable;

/**
 * Action —— 借贷钱包（列表页）
 */
public class LoanWalletDetailModel implements Serializable{

    public String id;

    public String title;

    public String pic;

    public String logo;

    /**
     * 利息文案
     */
    public String interest;

    /**
     * 利息周期
     */
    public String interest_period;

    /**
     * 领钱人数
     */
    public String usercount;

    public String info;

    /**
     * 点击调转的地址
     */
    public String url;

    /**
     * 标签如：0元费用，快速审核等
     */
    public String tips;

    /**
     * 列表的位置
     */
    public int position;

    public int item_type;//1：利哥

    /**
     * 权重
     */
    public String weight;
}
