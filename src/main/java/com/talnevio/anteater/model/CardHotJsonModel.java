/*
 * Response wrapper holding a list of hot guide articles.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * 热门攻略
 */
public class CardHotJsonModel extends BaseJsonModel {

    public ArrayList<CardHotModel> data;
}
