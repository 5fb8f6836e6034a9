/*
 * A mutable name and int count, null and 0 until the setters run.
 */
package com.belrivia.bean;

/**
 * 搜索记录
 */
public class MusicRecords {

	private String name;
	private int number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
