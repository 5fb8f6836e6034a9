/*
 * One short constant giving the codec value carried with audio frames.
 */
package com.belrivia.bean;

public class EnumConst {

	/** IOTC音频帧的编码：Speex */
	public static final short MEDIA_CODEC_AUDIO_SPEEX = 0x8D;
}
