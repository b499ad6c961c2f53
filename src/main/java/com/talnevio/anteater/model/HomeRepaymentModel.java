/*
 * Event for a button tapped inside a list row, carrying the row position and the two action codes
 * documented below.
 */
package com.talnevio.anteater.model;

/**
 * RecyclerView里面的按钮被点击事件
 */
public class HomeRepaymentModel {

    public HomeRepaymentModel() {
    }

    public HomeRepaymentModel(int position) {
        this.position = position;
    }

    /**
     * 被操作哪个列表的位置
     */
    public int position;
    /**
     * 1：同比例还款
     */
    public int actType;
    /**
     * 1：点击“了解更多”立即跳转到任务详情界面
     * 2:点击已还款，然后点击确定
     * 3：账单分期
     * 4:打开cmb App
     */
    public int act;


}
