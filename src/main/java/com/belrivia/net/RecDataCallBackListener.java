/*
 * Callback through which ConnectionManager hands the UI both device data and one-byte status
 * codes, on its handler's thread.
 */
package com.belrivia.net;

public interface RecDataCallBackListener {

	/**
	 * 返回的是从设备接收到的数据
	 */
	void onReceiveData(byte[] data);
}
