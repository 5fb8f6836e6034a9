/*
 * A-law decoding of byte buffers into 16-bit PCM.
 */
package com.belrivia.codec;

public class G711 {

	public static final int TYPE_ALAW = 1;

	/**
	 * A-law解码
	 * @return 写入pcm的采样数
	 */
	public static int decodeAlaw(short[] pcm, byte[] alaw, int len) {
		// Both arrays need at least len entries. Example: 0xFA becomes 0xAF after the 0x55 flip,
		// giving exponent 2 and (15 << 4) + 8 = 248, then (248 + 256) << 1 = 1008, positive.
		for (int i = 0; i < len; i++) {
			int a = (alaw[i] ^ 0x55) & 0xFF;
			int exponent = (a & 0x70) >> 4;
			int sample = ((a & 0x0F) << 4) + 8;
			if (exponent > 0) {
				sample = (sample + 0x100) << (exponent - 1);
			}
			pcm[i] = (short) ((a & 0x80) != 0 ? sample : -sample);
		}
		return len;
	}
}
