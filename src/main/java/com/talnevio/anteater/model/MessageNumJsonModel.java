/*
 * Response wrapper whose data holds the unread message count.
 */
package com.talnevio.anteater.model;

/**
 * 消息未读条数
 */
public class MessageNumJsonModel extends BaseJsonModel {

    public MessageNumModel data;

}
