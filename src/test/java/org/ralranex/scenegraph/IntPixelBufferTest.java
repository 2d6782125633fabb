/*
 * Checks that IntPixelBuffer packs RGBA data into RGB10_A2 ints, by reading the raw ints through
 * its intBuffer field and reading values back through its getters. Each test builds its own
 * buffer, so tests share no state. Byte input fills the top 8 of a 10-bit channel, and float input
 * scales to 1023, or to 3 for alpha. Alpha reads back as its 2 bits followed by six set bits, so
 * stored alpha 0 to 3 reads as 0x3F, 0x7F, 0xBF or 0xFF. Whole-pixel, array and buffer copies are
 * checked with offsets, counts and bounds.
 */
package org.ralranex.scenegraph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.jagatoo.opengl.enums.TextureImageInternalFormat;
import org.junit.Test;

/**
 * Expected values follow the RGB10_A2 layout: red bits 0-9, green 10-19, blue 20-29, alpha 30-31.
 */
public class IntPixelBufferTest {
	private static IntPixelBuffer rgb10a2(int numTexels) {
		return new IntPixelBuffer(TextureImageInternalFormat.RGB10_A2, numTexels, 4);
	}

	@Test
	public void createsZeroTexelsAndOtherFormatsReadZero() {
		IntPixelBuffer pixels = rgb10a2(3);
		assertEquals(3, pixels.limit());
		for(int i = 0; i < 3; i++) {
			assertEquals(0, pixels.intBuffer.get(i));
			// The raw int is 0, but alpha 0 still reads as 0x3F, and the 10-bit colour channels
			// read as zero bytes.
			assertEquals(0x3F000000, pixels.getPixel(i));
		}

		// With the RGBA format, setters leave the int at 0 and getters report 0 even when every
		// bit is set.
		IntPixelBuffer other = new IntPixelBuffer(TextureImageInternalFormat.RGBA, 1, 4);
		other.setPixelRed(0, (byte)0xFF);
		other.setPixel(0, 0xFFFFFFFF);
		assertEquals(0, other.intBuffer.get(0));
		other.intBuffer.put(0, -1);
		for(int channel = 0; channel < 4; channel++) {
			assertEquals(0, other.getPixelChannelByte(0, channel));
			assertEquals(0f, other.getPixelChannelFloat(0, channel), 0f);
		}
		assertEquals(0, other.getPixel(0));
	}

	@Test
	public void floatChannelsScaleToTheirMaxClampAndKeepTheOthers() {
		IntPixelBuffer pixels = rgb10a2(1);
		pixels.setPixelRed(0, 0.5f);
		pixels.setPixelGreen(0, 1f);
		pixels.setPixelBlue(0, 2f);
		// 0.5 * 1023 = 511.5 is stored as 511. Blue's 2f is clamped to 1023.
		assertEquals(511 | 1023 << 10 | 1023 << 20, pixels.intBuffer.get(0));
		assertEquals(511f / 1023f, pixels.getPixelRedFloat(0), 1e-6f);
		assertEquals(1f, pixels.getPixelGreenFloat(0), 1e-6f);
		assertEquals(1f, pixels.getPixelBlueFloat(0), 1e-6f);

		pixels.setPixelGreen(0, -3f);
		// A negative float clamps green to 0, and red and blue keep their bits.
		assertEquals(511 | 1023 << 20, pixels.intBuffer.get(0));
		assertEquals(0f, pixels.getPixelGreenFloat(0), 0f);

		// alpha's 2 bits scale by 3
		pixels.setPixelAlpha(0, 0.5f);
		assertEquals(511 | 1023 << 20 | 1 << 30, pixels.intBuffer.get(0));
		assertEquals(1f / 3f, pixels.getPixelAlphaFloat(0), 1e-6f);
		pixels.setPixelAlpha(0, 1f);
		assertEquals(1f, pixels.getPixelAlphaFloat(0), 1e-6f);
	}

	@Test
	public void byteChannelsTakeTheTopBitsAndAlphaFillsBelow() {
		IntPixelBuffer pixels = rgb10a2(1);
		pixels.setPixelRed(0, (byte)0xAB);
		pixels.setPixelGreen(0, (byte)0x80);
		pixels.setPixelBlue(0, (byte)0xFF);
		pixels.setPixelAlpha(0, (byte)0x40);
		// Worked case: red 0xAB shifted left by 2 gives 0x2AC. Green 0x80 lands at bit 12 and blue
		// 0xFF at bit 22, and the top two bits of alpha 0x40 give 1.
		assertEquals(0x2AC | 0x80 << 12 | 0xFF << 22 | 1 << 30, pixels.intBuffer.get(0));
		assertEquals((byte)0xAB, pixels.getPixelRedByte(0));
		assertEquals((byte)0x80, pixels.getPixelGreenByte(0));
		assertEquals((byte)0xFF, pixels.getPixelBlueByte(0));
		assertEquals((byte)0x7F, pixels.getPixelAlphaByte(0));

		pixels.setPixelAlpha(0, (byte)0xC0);
		assertEquals((byte)0xFF, pixels.getPixelAlphaByte(0));
		assertEquals(0x2AC | 0x80 << 12 | 0xFF << 22 | 3 << 30, pixels.intBuffer.get(0));
	}

	@Test
	public void wholePixelAsRgbaBytes() {
		IntPixelBuffer pixels = rgb10a2(2);
		pixels.setPixel(0, new byte[] { (byte)0xFF, 0x12, (byte)0x80, (byte)0x80 });
		// 0x3FC | 0x12 << 12 | 0x80 << 22 | 2 << 30 equals 0xA00123FC. Alpha 0x80 keeps only its
		// top bits, so it reads back as 0xBF.
		assertEquals(0xA00123FC, pixels.intBuffer.get(0));
		assertArrayEquals(new byte[] { (byte)0xFF, 0x12, (byte)0x80, (byte)0xBF }, pixels.getPixel(0, new byte[4]));

		pixels.intBuffer.put(1, -1);
		// The all-ones int is overwritten completely, not merged with the new bits.
		pixels.setPixel(1, (byte)1, (byte)2, (byte)3, (byte)0xFF);
		assertEquals(0xC0C02004, pixels.intBuffer.get(1));
		assertArrayEquals(new byte[] { 1, 2, 3, (byte)0xFF }, pixels.getPixel(1, new byte[4]));

		// Offset 2 is past a two-texel buffer, and writes and reads fail with different
		// exceptions.
		assertThrows(BufferOverflowException.class, () -> pixels.setPixel(2, new byte[4]));
		assertThrows(IndexOutOfBoundsException.class, () -> pixels.getPixel(2, new byte[4]));
	}

	@Test
	public void wholePixelAsPackedArgbKeepsHighBytesInTheirChannel() {
		IntPixelBuffer pixels = rgb10a2(1);
		pixels.setPixel(0, 0x80FF40C0);
		// ARGB 0x80FF40C0 has alpha 0x80. Its top bit lands in alpha, not spread over the colour
		// bits.
		assertEquals(0xB00403FC, pixels.intBuffer.get(0));
		assertEquals(0xBFFF40C0, pixels.getPixel(0));
	}

	@Test
	public void manyPixelsAsBytes() {
		byte[] data = { 0x11, 0x22, 0x33, (byte)0xFF, (byte)0x80, (byte)0x90, (byte)0xA0, 0x7F };
		IntPixelBuffer pixels = rgb10a2(3);
		pixels.put(data, 1, 2);
		assertEquals(0, pixels.intBuffer.get(0));
		// 0x11 << 2 = 0x44, 0x22 << 12, 0x33 << 22 and alpha 3 << 30 give 0xCCC22044. Texel 0
		// stays untouched.
		assertEquals(0xCCC22044, pixels.intBuffer.get(1));
		assertArrayEquals(data, pixels.get(1, new byte[8], 2));

		// Copies the second pixel of data (bytes 4 to 7) into texel 0.
		pixels.put(1, data, 0, 1);
		byte[] all = pixels.get(new byte[12]);
		assertArrayEquals(new byte[] { (byte)0x80, (byte)0x90, (byte)0xA0, 0x7F,
				0x11, 0x22, 0x33, (byte)0xFF, (byte)0x80, (byte)0x90, (byte)0xA0, 0x7F }, all);

		IntPixelBuffer copy = rgb10a2(3);
		// After a full-array put, position and limit cover all three texels.
		copy.put(all);
		assertEquals(0, copy.intBuffer.position());
		assertEquals(3, copy.intBuffer.limit());
		assertArrayEquals(all, copy.get(new byte[12]));
	}

	@Test
	public void copiesToAndFromAnIntBufferAndRefusesOtherBuffers() {
		IntPixelBuffer pixels = rgb10a2(2);
		// Ints copy raw, so 0x3FF reads as red 0xFF with alpha 0x3F.
		pixels.put(IntBuffer.wrap(new int[] { 0x3FF, 0xC0000000 }));
		assertEquals(0x3FFF0000, pixels.getPixel(0));
		assertEquals(0xFF000000, pixels.getPixel(1));

		IntBuffer out = IntBuffer.allocate(2);
		pixels.get(out);
		// a second copy takes the whole buffer again
		pixels.get(out);
		assertArrayEquals(new int[] { 0x3FF, 0xC0000000 }, out.array());
		assertEquals(2, out.limit());

		// A ByteBuffer is not copied in either direction, so both the pixels and the bytes stay
		// unchanged.
		ByteBuffer bytes = ByteBuffer.allocate(8);
		bytes.put(0, (byte)1);
		pixels.put(bytes);
		pixels.get(bytes);
		assertEquals(0x3FF, pixels.intBuffer.get(0));
		assertEquals(0xC0000000, pixels.intBuffer.get(1));
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0 }, bytes.array());

		// Putting a one-element IntBuffer shrinks the limit to 1.
		pixels.put(IntBuffer.wrap(new int[] { 7 }));
		assertEquals(1, pixels.limit());
	}

	@Test
	public void copiesFromAnotherPixelBuffer() {
		IntPixelBuffer src = rgb10a2(3);
		src.put(IntBuffer.wrap(new int[] { 1, 2, 3 }));
		IntPixelBuffer dst = rgb10a2(4);
		dst.put(1, 1, src);
		// Only src texels 1 and 2 reach dst, at the same indices.
		assertArrayEquals(new int[] { 0, 2, 3, 0 }, dst.intBuffer.array());
	}
}
