/*
 * One contribution line: sum, base, own and employer shares and their proportions, all as strings.
 */
package com.talnevio.anteater.model;

public class CalcSocialDetailModel {
	public String sum;
	public String base;
	public String in;
	public String co;
	public String coproportion;
	public String inproportion;
	public String name;
}
