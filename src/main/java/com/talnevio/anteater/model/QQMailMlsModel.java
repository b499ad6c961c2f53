/*
 * Wraps one QQMailInfModel under the inf field.
 */
package com.talnevio.anteater.model;

public class QQMailMlsModel {

    /**
     * 高级搜索邮件列表
     */

    public QQMailInfModel inf;
}
