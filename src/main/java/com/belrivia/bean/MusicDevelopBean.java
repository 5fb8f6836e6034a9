/*
 * Holds three ints set once by the constructor; picid and nameid can be read back, and id cannot.
 */
package com.belrivia.bean;

/**
 * 音乐分类格子：图片和名称
 */
public class MusicDevelopBean {

	private int id;
	private int picid;
	private int nameid;

	public MusicDevelopBean(int id, int picid, int nameid) {
		this.id = id;
		this.picid = picid;
		this.nameid = nameid;
	}

	public int getPicid() {
		return picid;
	}

	public int getNameid() {
		return nameid;
	}
}
