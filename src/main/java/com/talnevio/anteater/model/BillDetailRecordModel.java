/*
 * Serializable bill record metadata: ids and creation, update and deletion times as strings, plus
 * integer type, deletion type and announcement status.
 */
package com.talnevio.anteater.model;

import java.io.Serializable;

public class BillDetailRecordModel implements Serializable {
	public String id;
	public String id_generator;
	public String id_user;
	/** 更新时间 */
	public String time_update;
	/** 创建时间 */
	public String time_create;
	public String info_create;
	/** 删除时间 */
	public String time_delete;
	public int id_type;
	public String last_notice;
	public String info_update;
	public String annouce_response;
	/** 删除类型 */
	public int type_delete;
	public int annouce_status;

}
