/*
 * Checks that a 440 Hz sine sampled at 8 kHz, encoded to A-law and decoded back, lands close to
 * every original sample.
 */
package com.belrivia.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class G711Test {

	@Test
	public void toneSurvivesALawRoundTrip() {
		short[] tone = new short[160];
		byte[] pcm = new byte[tone.length * 2];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (short) (20000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			// Samples are packed low byte first, two bytes each: 160 samples give 320 bytes, and
			// encoding yields one A-law byte per sample.
			pcm[2 * i] = (byte) tone[i];
			pcm[2 * i + 1] = (byte) (tone[i] >> 8);
		}
		byte[] alaw = new byte[tone.length];
		assertEquals(tone.length, new G711Encoder(G711.TYPE_ALAW).encdoe(pcm, pcm.length, alaw));

		short[] decoded = new short[tone.length];
		assertEquals(tone.length, G711.decodeAlaw(decoded, alaw, alaw.length));
		for (int i = 0; i < tone.length; i++) {
			// A-law keeps 4 bits of mantissa: the error stays within 1/32 of the sample, or 16 near zero
			int error = Math.abs(decoded[i] - tone[i]);
			// With a peak of 20000 the bound reaches 625; near zero crossings the floor of 16
			// applies instead.
			assertTrue(i + ": " + tone[i] + " -> " + decoded[i], error <= Math.max(16, Math.abs(tone[i]) / 32));
		}
	}
}
