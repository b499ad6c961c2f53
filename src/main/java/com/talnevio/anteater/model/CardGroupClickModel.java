/*
 * Holds one int, act, telling a listener which card group was clicked.
 */
package com.talnevio.anteater.model;

/**
 * 选择那个group被点击
 */
public class CardGroupClickModel {

    public CardGroupClickModel(int act) {
        this.act = act;
    }

    public int act;
}
