package com.talnevio.anteater.model;

/**
 * 邮件解析完成
 */
public class MailFinishModel {

	/**邮箱名称**/
	public String username;
	/**最后解析成功时间**/
	public long time;
	/**是否全量抓取**/
	public boolean mark_check_accu;
}
