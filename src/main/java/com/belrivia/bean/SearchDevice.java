/*
 * Mutable name, uid and password; HeadPortraitActivity uses the uid to find the database row when
 * it renames a device.
 */
package com.belrivia.bean;

/**
 * 设备：名称、uid、密码（新建时名称和uid为null）
 */
public class SearchDevice {

	private String name;
	private String uid;
	private String pass;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
