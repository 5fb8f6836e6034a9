/*
 * Immutable after construction: an int type, a float time and a file path, each readable through
 * its getter.
 */
package com.belrivia.bean;

/**
 * 录音记录
 */
public class Recorder {

	private int type;
	private float time;
	private String filePathString;

	public Recorder(int type, float time, String filePathString) {
		this.type = type;
		this.time = time;
		this.filePathString = filePathString;
	}

	public int getType() {
		return type;
	}

	public float getTime() {
		return time;
	}

	public String getFilePathString() {
		return filePathString;
	}
}
