/*
 * Social contribution result with one CalcSocialDetailModel for each insurance category, plus a
 * sum and an "other" entry. Each category is a separate named field rather than a list entry, so a
 * new category needs its own field added here.
 */
package com.talnevio.anteater.model;

public class CalcSocialModel {
	public CalcSocialDetailModel sum;
	public CalcSocialDetailModel yanglao;
	public CalcSocialDetailModel yiliao;
	public CalcSocialDetailModel gerenyiliao;// 个人医疗保险
	public CalcSocialDetailModel difangbuchong;// 地方补充养老保险
	public CalcSocialDetailModel danweiyiliao;// 单位医疗保险
	public CalcSocialDetailModel buchongyiliaobaoxian;// 补充医疗保险
	public CalcSocialDetailModel dabing_yiliao;// 大病医疗保险
	public CalcSocialDetailModel shengyu;// 生育保险
	public CalcSocialDetailModel gongshang;// 工伤保险
	public CalcSocialDetailModel shiye;// 失业保险
	public CalcSocialDetailModel canjijin;// 残疾基金
	public CalcSocialDetailModel other;
}
