/*
 * Response wrapper holding a list of messages.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageJsonModel extends BaseJsonModel {

    public ArrayList<MessageModel> data;

}
