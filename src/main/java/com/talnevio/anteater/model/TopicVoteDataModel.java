/*
 * Vote choice event holding the list position, option id, chosen text and whether it came from the
 * topic fragment; the constructor sets all four fields.
 */
package com.talnevio.anteater.model;

/**
 * 投票选项
 */
public class TopicVoteDataModel {

    public TopicVoteDataModel(int position, int id, String data, boolean isTopicFragment) {
        this.position = position;
        this.id = id;
        this.data = data;
        this.isTopicFragment = isTopicFragment;
    }

    /**
     * 位置
     */
    public int position;

    /**
     * 投票选项的ID
     */
    public int id;

    /**
     * 选择的内容
     */
    public String data;

    /**
     * 从TopicFragment话题投票
     */
    public boolean isTopicFragment;
}
