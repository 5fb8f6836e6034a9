/*
 * Maps one 16-bit PCM sample to an A-law byte, the form G711.decodeAlaw reads back.
 */
package com.belrivia.codec;

/**
 * ITU-T G.711 A-law
 */
class ALawCompressor extends Compressor {
	static final int cClip = 32635;

	protected int compress(short rawData) {
		int sample = rawData;
		int sign = sample >= 0 ? 0x80 : 0;
		if (sign == 0) {
			sample = -sample;
		}
		if (sample > cClip) {
			sample = cClip;
		}
		int compressedByte;
		if (sample >= 256) {
			// Example: 1000 has its top bit at 9, so exponent 2 and mantissa (1000 >> 5) & 15 =
			// 15, byte 0x2F; the sign 0x80 and 0x55 make it 0xFA.
			int exponent = 24 - Integer.numberOfLeadingZeros(sample);
			int mantissa = (sample >> (exponent + 3)) & 0x0F;
			compressedByte = (exponent << 4) | mantissa;
		} else {
			compressedByte = sample >> 4;
		}
		return (compressedByte ^ sign ^ 0x55) & 0xFF;
	}
}
