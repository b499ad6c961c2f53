/*
 * Message entry with subject, content, action, type, read flag and creation time; the constructor
 * sets only key, so every other field keeps its default.
 */
package com.talnevio.anteater.model;

/**
 * 消息列表
 */
public class MessageModel {

    public MessageModel(String key) {
        this.key = key;
    }

    public String id;

    public String subject;
    /**
     * 跳转
     */
    public String action;

    public String key;

    public int id_type;

    public int is_read;

    /**
     * 消息内容
     */
    public String content;

    public String time_create;
}
