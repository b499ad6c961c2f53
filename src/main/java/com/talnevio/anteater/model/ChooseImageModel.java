/*
 * Carries an int type telling a listener where to pick an image from.
 */
package com.talnevio.anteater.model;

public class ChooseImageModel {

    public ChooseImageModel(int type) {
        this.type = type;
    }

    //1：相册   2：拍照
    public int type;
}
