/*
 * Response wrapper for nearby shops, whose data list the client regroups locally as described on
 * the field.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

public class CardShopNearbyJsonModel extends BaseJsonModel {

    /**
     *******************************************************************
     * 需要本地拼接，13个一组，13个是根据用户的位置选择的最终一个是“全球”
     *******************************************************************
     */
    public ArrayList<CardShopNearbyModel> data;
}
