package com.belrivia.codec;

public class G711Encoder {
	/**
	 * Compressors are shared statics, so every encoder of one type uses the same instance.
	 */
	private static Compressor alawcompressor = new ALawCompressor();
	private static Compressor ulawcompressor = new ULawCompressor();
	private Compressor compressor = null;

	/**
	 * Constructs a new G.711 encoder
	 *
	 * @param pcmtype The PCM type of the encoder.<br>
	 *            G711.TYPE_ALAW for A-law.<br>
	 *            Any other value for U-law.<br>
	 */
	public G711Encoder(int pcmtype) {
		compressor = pcmtype == G711.TYPE_ALAW ? alawcompressor : ulawcompressor;
	}

	/**
	 * Encode a chunk data. <br>
	 * Requirements:
	 * <br>1. inlen <= inb.length
	 * <br>2. inlen / 2 <= outb.length
	 * @param inb The byte array of samples you want to compress. A sample contains 2 bytes, LSB first.
	 * @param inlen The number of input bytes you want to compress.
	 * @param outb The byte array receiving the compressed samples.
	 * @return the number of compressed bytes written, or -1 if inlen is not positive.
	 */
	public int encdoe(byte[] inb, int inlen, byte[] outb) {
		if (inlen > 0) {
			int j = 0;
			// Two input bytes are consumed per pass, so inlen is expected to be even; an odd value
			// reads one byte beyond inlen.
			for (int i=0; i < inlen; ) {
				int sample = inb[i++] & 0xFF;
				// The high byte is sign-extended, so the bytes 0x00 then 0x80 form -32768.
				sample |= (inb[i++] << 8);
				outb[j++] = (byte) compressor.compress((short) sample);
			}
			return j;
		} else
			return -1;
	}

	/**
	 * Converts a short array into a byte array, MSB first.
	 * The result is built in a local array; dest is not written.
	 * @param src The short array you want to convert into byte array. 
	 * @param dest Unused. 
	 */
	public void toByteArray(short[] src, byte[] dest) {
		final int len = src.length;
		byte[] retVal = new byte[len << 1];

		for (int i = 0; i < len; i++) {
			retVal[i * 2] = (byte) (src[i] >> 8);
			retVal[i * 2 + 1] = (byte) (src[i] >> 0);
		}
	}

}
