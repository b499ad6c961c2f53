/*
 * User profile with session token, contact details, push alias, invite code and linked account
 * names for several social services.
 */
package com.talnevio.anteater.model;

public class UserModel {

	public String token;

	public String nickname;

	public String avatar;

	public String mobile;

	public String email;

	/**支付宝的昵称**/
	public String alipay;

	/**极光测试地址**/
	public String jpush_alias;

    public String qq;

    public String weixin;

    public String weibo;

    public String linkedin;

    public String invite_code;


}
