/*
 * Mailbox record linking account credentials and status to an EmailListModel site, plus the last
 * fetch time.
 */
package com.talnevio.anteater.model;

/**
 * 获取邮箱
 */
public class EmailBoxModel {

	public String id;

	public int position;

	public int id_status;

	public String password;

	public EmailListModel site;
	/**账号**/
	public String username;
	/**id_site**/
	public long id_site;
	/**最后抓取邮件的时间**/
	public String last_time;
}
