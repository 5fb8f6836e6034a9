/*
 * Holds one music group's name, background and button picture ids, and an isHere display flag,
 * each with a getter and setter.
 */
package com.belrivia.bean;

public class MusicGroup {
	
	private String groupName;
	private int picBg;
	private int picBtn;
	private int isHere;//0正常显示 ，1当前显示在动画中
	
	/**
	 * Stores all four arguments as given; nothing checks that isHere is 0 or 1.
	 */
	public MusicGroup(String groupName, int picBg, int picBtn, int isHere) {
		this.groupName = groupName;
		this.picBg = picBg;
		this.picBtn = picBtn;
		this.isHere = isHere;
	}


	public String getGroupName() {
		return groupName;
	}


	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}


	public int getPicBg() {
		return picBg;
	}


	public void setPicBg(int picBg) {
		this.picBg = picBg;
	}


	public int getPicBtn() {
		return picBtn;
	}

	public void setPicBtn(int picBtn) {
		this.picBtn = picBtn;
	}

	public int getIsHere() {
		return isHere;
	}


	public void setIsHere(int isHere) {
		this.isHere = isHere;
	}

}
