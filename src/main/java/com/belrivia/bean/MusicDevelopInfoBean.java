/*
 * A mutable holder for one song's fields, filled through setters. Int fields start at 0 and String
 * fields at null until set, and no setter checks or converts its value.
 */
package com.belrivia.bean;

/**
 * 歌曲
 */
public class MusicDevelopInfoBean {

	private int id;
	private int number;
	private int pic;
	/**
	 * classes, type and group are free text kept as given.
	 */
	private String classes;
	private String type;
	private String group;
	private String name;
	private String singer;
	/**
	 * iscollect, isplay and isrecently hold text rather than booleans, so any flag meaning lies
	 * with the code that sets and reads them.
	 */
	private String iscollect;
	private String isplay;
	private String isrecently;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public String getClasses() {
		return classes;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getIscollect() {
		return iscollect;
	}

	public void setIscollect(String iscollect) {
		this.iscollect = iscollect;
	}

	public String getIsplay() {
		return isplay;
	}

	public void setIsplay(String isplay) {
		this.isplay = isplay;
	}

	public String getIsrecently() {
		return isrecently;
	}

	public void setIsrecently(String isrecently) {
		this.isrecently = isrecently;
	}
}
