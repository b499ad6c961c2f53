/*
 * Response wrapper whose data lists BillBankElementsModel bank-and-element pairs.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

public class BillBankElementsJsonModel extends BaseJsonModel{

    /**
     * 账单电子化模型解析
     */
    public ArrayList<BillBankElementsModel> data;
}
