/*
 * Response wrapper holding the loan wallet list entries.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * Action —— 借贷钱包（列表页）
 */
public class LoanWalletDetailJsonModel extends BaseJsonModel {

    public ArrayList<LoanWalletDetailModel> data;

}
