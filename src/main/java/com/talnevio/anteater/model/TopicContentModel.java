package com.talnevio.anteater.model;

/**
 * 话题的内容 type（1：文本 2：图片 3：ajax返回HTML结构）
 */
public class TopicContentModel{

    /**
     * Decides whether content or url is read; see the type values above.
     */
    public int type;
    /**
     * type=1则显示文本内容
     */
    public String content;

    /**
     * type=1则显示图片
     * type=2则显示链接地址
     */
    public String url;
}
