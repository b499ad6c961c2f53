/*
 * Page of bill detail records plus a total count.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

public class HomeBillDetailDataModel extends BaseJsonModel {

    public ArrayList<BillDetailModel> list;

    /**
     * 统计
     */
    public long count;
}
