package com.belrivia.codec;

/**
 * Implementations return the compressed code in the low 8 bits of the int.
 */
abstract class Compressor {
	/**
	 * Compress a single 16 bit sample to 8 bits.
	 * @param rawData The raw data to compress.
	 */
	protected abstract int compress(short rawData);

}
