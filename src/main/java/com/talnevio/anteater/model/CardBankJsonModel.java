/*
 * Response wrapper listing the banks shown on the recommendation and credit card pages.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * 推荐和信用卡页面  银行
 */
public class CardBankJsonModel extends BaseJsonModel {

    public ArrayList<CardBankModel> data;

}
