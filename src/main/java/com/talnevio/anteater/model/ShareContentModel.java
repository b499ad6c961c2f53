/*
 * Title, text and url for content to be shared.
 */
package com.talnevio.anteater.model;

/**
 * 分享内容
 */
public class ShareContentModel {

    public String title;

    public String content;

    public String url;
}
