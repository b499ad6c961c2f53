/*
 * Holds one process-wide map of arbitrary objects, reached through getInstance, which creates the
 * single instance on its first call. Writes go through ensureMap, so a map exists before any put.
 * getString returns null for a missing or null value and otherwise the value's String.valueOf
 * text. removeValue returns the value it removed.
 */
package com.talnevio.anteater.util;

import java.util.HashMap;
import java.util.Map;

public class DataCache {

	private Map<String, Object> dataMap = null;

	private static DataCache instance = null;

	private DataCache() {
		dataMap = new HashMap<String, Object>();
	}

	public static DataCache getInstance() {
		if (instance == null) {
			instance = new DataCache();
		}

		return instance;
	}

	private Map<String, Object> ensureMap() {
		if (null == dataMap) {
			dataMap = new HashMap<String, Object>();
		}

		return  dataMap;
	}

	/**
	 * 获取数据缓存中的值
	 */
	public Object getValue(String mapKey) {
		return  dataMap.get(mapKey);
	}

	/**
	 * 向数据缓存中放入值.
	 */
	public void putValue(String mapKey, Object value) {
		ensureMap().put(mapKey, value);
	}

	/**
	 * 获取数据缓存中String类型值
	 */
	public String getString(String mapKey) {
		String result = null;
		if (dataMap != null && dataMap.get(mapKey) != null) {
			result = String.valueOf(dataMap.get(mapKey));
		}
		return result;
	}

	/**
	 * 清除数据缓存中的数据
	 * 
	 */
	public void clear() {
		if (dataMap != null) {
			dataMap.clear();
		}
	}

	/**
	 * 从缓存中移除指定的key的数据
	 * 
	 */
	public Object removeValue(String mapKey) {
		return  ((dataMap == null) ? null : dataMap.remove(mapKey));
	}

}
