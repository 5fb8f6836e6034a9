/*
 * Compresses one signed 16-bit PCM sample into one mu-law byte made of a sign bit, a three-bit
 * exponent from a lookup table and a four-bit mantissa, with all bits inverted.
 */
package com.belrivia.codec;

class ULawCompressor extends Compressor {
    static final int cBias = 0x84;
    /**
     * Clipping keeps the biased magnitude within short range: 32635 + 132 = 32767.
     */
    static final int cClip = 32635;
    int[] uLawCompressTable;
        
    ULawCompressor() {
        // Initialize the compression table record.
        int[] table = {
            0,0,1,1,2,2,2,2,3,3,3,3,3,3,3,3,
            4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,
            5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,
            5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,
            6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
            6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
            6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
            6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
            7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
            7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
            7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
            7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
            7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
            7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
            7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
            7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7
        };
        
        uLawCompressTable = table;
    }
    
    protected int compress(short rawData) {
        // Bit 15 of the sample, moved to bit 7, becomes the output sign.
        int sign = (rawData >> 8) & 0x80;
        if (sign != 0) {
            rawData *= -1;
        }
        
        if (rawData > cClip) {
            rawData = cClip;
        }
        
        rawData = (short)(rawData + cBias);
        
        // Bits 7 to 14 of the biased magnitude index the table; example: 1000 plus bias is 1132,
        // and 1132 >> 7 = 8.
        int exponent = uLawCompressTable[(rawData >> 7) & 0xFF];
        // The four bits below the exponent's leading bit form the mantissa.
        int mantissa = (rawData >> (exponent + 3)) & 0x0F;
        
        int compressedByte = ~ (sign | (exponent << 4) | mantissa);
        
        return compressedByte & 0xFF;
    }
}
