/*
 * Holds one Wi-Fi entry: a name and three ints, ispass, signal and issave. With no constructor,
 * name starts null and the ints zero until set.
 */
package com.belrivia.bean;

public class wifiBean {
	
	private String name;
	private int ispass;
	private int signal;
	private int issave;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getIspass() {
		return ispass;
	}
	public void setIspass(int ispass) {
		this.ispass = ispass;
	}
	public int getSignal() {
		return signal;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	public int getIssave() {
		return issave;
	}
	public void setIssave(int issave) {
		this.issave = issave;
	}
	
}
