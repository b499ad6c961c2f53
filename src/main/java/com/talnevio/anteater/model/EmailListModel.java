/*
 * Serializable mail site entry with a name, a numeric key, a logo and login strings.
 */
package com.talnevio.anteater.model;

import java.io.Serializable;

public class EmailListModel implements Serializable {
	/**邮箱名称**/
	public String name;

	public long key;

	public String logo;

	public String username;

	public String password;
}
