/*
 * Wraps a single picture id, set in the constructor and changeable through its setter.
 */
package com.belrivia.bean;

public class DanceBean {
	
	private int picid;

	
	public DanceBean(int picid){
		this.picid = picid;
	}

	public int getPicid() {
		return picid;
	}

	public void setPicid(int picid) {
		this.picid = picid;
	}


}
