/*
 * Holds an int action code supplied through its constructor.
 */
package com.talnevio.anteater.model;

public class WebUrlModel {

    // 动作类型
    public int action;

    public WebUrlModel(int act) {
        this.action = act;
    }
}
