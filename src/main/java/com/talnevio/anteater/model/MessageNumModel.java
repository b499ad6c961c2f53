/*
 * Holds the unread message count as a long.
 */
package com.talnevio.anteater.model;

/**
 * 消息未读条数
 */
public class MessageNumModel {

    public long num;
}
