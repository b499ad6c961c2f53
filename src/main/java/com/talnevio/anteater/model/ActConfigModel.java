/*
 * Plain entry with text, a link, an integer key and type, and a logo.
 */
package com.talnevio.anteater.model;

public class ActConfigModel {
	
	public String info;
	public String link;
	public int key;
	public int act_type;
	public String act_data;
	public String name;
	
	public LogoModel logo;
}
