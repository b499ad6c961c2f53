/*
 * Like result: the id and whether the like was added or removed.
 */
package com.talnevio.anteater.model;

/**
 * 点赞的返回
 */
public class TopicLikeModel {

   public int id;

   /**
    * 方式（del删除、add添加）
    */
   public String action;
}
