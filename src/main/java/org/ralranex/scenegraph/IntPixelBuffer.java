package org.ralranex.scenegraph;

import java.nio.Buffer;
import java.nio.IntBuffer;

import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.TextureImageInternalFormat;

/**
 * Wraps a IntBuffer to become a PixelBuffer
 *
 */
public class IntPixelBuffer extends PixelBuffer {
	/**
	 * The same buffer the superclass holds as its internal data buffer.
	 */
	IntBuffer intBuffer;
	private int []channelShift = new int[4];
	private int []channelToByteShift = new int[4];
	private int []channelScale = new int[4];
	private int []channelByteFiller = new int[4];
	private float []channelNormalize = new float[4];
	private int []channelMask = new int[4];

	private byte channelToByte(int channel, int value) {
		// The cast keeps only the low 8 bits, which the per-channel shift has filled with the
		// channel's top bits.
		return (byte)((value >>> channelToByteShift[channel]) | channelByteFiller[channel]);
	}
	/**
	 * The & 0xff stops a negative byte from sign-extending into other channels. Red byte 0xAB
	 * becomes 0x2AC with its two low bits zero; for alpha only the byte's top 2 bits survive the
	 * mask.
	 */
	private int byteToChannel(int channel, byte value) {
		// keep only the bits owned by the channel so neighbouring channels stay intact
		return ((value & 0xff) << channelToByteShift[channel]) & channelMask[channel];
	}

	/**
	 * These indices also fix the RGBA byte order used by getPixel and the bulk get and put.
	 */
	private static final int red = 0;
	private static final int green = 1;
	private static final int blue = 2;
	private static final int alpha = 3;

	/**
	 * getPixelChannelFloat, returns the float value of a single channel for pixel at offset.
	 * 
	 * @param offset The integer offset into the buffer.
	 * @param channel The channel color.
	 * @return The float channel for pixel at index=offset.
	 */
	public float getPixelChannelFloat(int offset, int channel) {
		intBuffer.rewind();
		int channelValue = (intBuffer.get(offset) & channelMask[channel]) >>> channelShift[channel];
		// Returns the raw channel value over the channel's maximum, so a red of 1023 or an alpha
		// of 3 gives 1.0.
		return channelValue * channelNormalize[channel];
	}

	/** 
	 * getPixelChannelByte, returns the byte value of a single channel for pixel at offset.
	 * 
	 * @param offset The integer offset into the buffer.
	 * @param channel The channel color.
	 * @return The byte channel for pixel at index=offset.
	 *
 	 */
	@Override
	public byte getPixelChannelByte(int offset, int channel) {
		intBuffer.rewind();
		return channelToByte(channel,intBuffer.get(offset) & channelMask[channel]);
	}

	/** 
	 * setPixelChannelByte, sets the byte value of a single channel for pixel at offset.
	 * 
	 * @param offset The integer offset into the buffer.
	 * @param channel The channel color.
	 * @param value The byte value for the channel.
 	 */
	public void setPixelChannelByte(int offset, int channel, byte value) {
		intBuffer.rewind();
		// Clears only this channel's bits so the other three channels keep their values.
		int pixel = intBuffer.get(offset) & (~channelMask[channel]);
		intBuffer.put(offset, pixel | byteToChannel(channel, value));
	}

	static private final int CHANNEL_SCALE = 1023;
	static private final float CHANNEL_NORMALIZE = 1.0f/CHANNEL_SCALE;
	/** 
	 * setPixelChannelFloat, sets the float value of a single channel for pixel at offset.
	 * 
	 * @param offset The integer offset into the buffer.
	 * @param channel The channel color.
	 * @param value The float value for the channel, clamped to [0, 1].
 	 */
	public void setPixelChannelFloat(int offset, int channel, float value) {
		intBuffer.rewind();
		int pixel = intBuffer.get(offset) & (~channelMask[channel]);
		if(value < 0.0f) value = 0.0f;
		if(value > 1.0f) value = 1.0f;
		// Clamping keeps the scaled value non-negative and within the channel's maximum (1023, or
		// 3 for alpha), e.g. 0.5 stores red 511 or alpha 1 at the channel's shift.
		pixel |= ((int)(value * (channelMask[channel] >>> channelShift[channel]))) << channelShift[channel];
		intBuffer.put(offset, pixel);
	}

	// Helper functions (float)
	public float getPixelRedFloat(int offset) { return getPixelChannelFloat(offset, red); }
	public float getPixelGreenFloat(int offset) { return getPixelChannelFloat(offset, green); }
	public float getPixelBlueFloat(int offset) { return getPixelChannelFloat(offset, blue); }
	public float getPixelAlphaFloat(int offset) { return getPixelChannelFloat(offset, alpha); }
	// Helper functions (byte)
	public byte getPixelRedByte(int offset) { return getPixelChannelByte(offset, red); }
	public byte getPixelGreenByte(int offset) { return getPixelChannelByte(offset, green); }
	public byte getPixelBlueByte(int offset) { return getPixelChannelByte(offset, blue); }
	public byte getPixelAlphaByte(int offset) { return getPixelChannelByte(offset, alpha); }

	public void setPixelRed(int offset, float red) { setPixelChannelFloat(offset, this.red, red); }
	public void setPixelGreen(int offset, float green) { setPixelChannelFloat(offset, this.green, green); }
	public void setPixelBlue(int offset, float blue) { setPixelChannelFloat(offset, this.blue, blue); }
	public void setPixelAlpha(int offset, float alpha) { setPixelChannelFloat(offset, this.alpha, alpha); }
	/**
	 * For the byte based versions, conversion from byte to integer channel value depends on bits.
	 */
	public void setPixelRed(int offset, byte red) { setPixelChannelByte(offset, this.red, red); }
	public void setPixelGreen(int offset, byte green) { setPixelChannelByte(offset, this.green, green); }
	public void setPixelBlue(int offset, byte blue) { setPixelChannelByte(offset, this.blue, blue); }
	public void setPixelAlpha(int offset, byte alpha) { setPixelChannelByte(offset, this.alpha, alpha); }

	/**
	 * Fetches a pixel as four bytes in RGBA order.<br><br>
	 * Each channel is converted to a byte regardless of its bit depth in the buffer.
	 * 	  
	 * @param offset
	 * @param data
	 * @return data
	 */
	@Override
	public byte[] getPixel(int offset, byte[] data) {
		int value = intBuffer.get(offset);
		for(int i = 0; i < 4; i++)
			data[i] = channelToByte(i, value & channelMask[i]);
		return data;
	}
	/**
	 * Sets a 32-bit pixel as RGBA.<br><br>
	 * Only 4 * [byte] are expected in data.
	 * 
	 * @param offset
	 * @param data
	 */
	@Override
	public void setPixel(int offset, byte[] data) {
		int redbits = byteToChannel(red, data[0]);
		int greenbits = byteToChannel(green, data[1]);
		int bluebits = byteToChannel(blue, data[2]);
		int alphabits = byteToChannel(alpha, data[3]);
		// Whole-pixel writes replace all 32 bits and leave the position at offset + 1; an offset
		// at or past the limit throws.
		intBuffer.position(offset);
		intBuffer.put(redbits | greenbits | bluebits | alphabits);
	}
	/**
	 * Fetches a pixel packed into an int as ARGB, one byte per channel.
	 * 	  
	 * @param offset
	 * @return the packed ARGB value
	 */
	@Override
	public int getPixel(int offset) {
		int value = intBuffer.get(offset);
		// The & 0xff drops the sign extension of bytes 0x80 and up, which would otherwise set the
		// bits of the higher channels.
		int r = (channelToByte(red, value & channelMask[red]) & 0xff) << 16;
		int g = (channelToByte(green, value & channelMask[green]) & 0xff) << 8;
		int b =  channelToByte(blue, value & channelMask[blue]) & 0xff;
		int a = (channelToByte(alpha, value & channelMask[alpha]) & 0xff) << 24;
		return (a | r | g | b);
	}

	/**
	 * Sets a pixel from an int packed as ARGB, one byte per channel.
	 * 
	 * @param offset
	 * @param data
	 */
	public void setPixel(int offset, int data) {
		int r = (data & 0x00ff0000) >> 16;
		int g = (data & 0x0000ff00) >> 8;
		int b =  data & 0x000000ff;
		// The arithmetic shift sign-extends when alpha is 0x80 or more, but the byte cast below
		// keeps only the low 8 bits, so the alpha byte comes through intact.
		int a = (data & 0xff000000) >> 24;
		
		r = byteToChannel(red, (byte)r);
		g = byteToChannel(green, (byte)g);
		b = byteToChannel(blue, (byte)b);
		a = byteToChannel(alpha, (byte)a);
		intBuffer.position(offset);
		intBuffer.put(r | g | b | a);
	}

	/**
	 * Sets a pixel from one byte per channel.
	 * @param offset
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	@Override
	public void setPixel(int offset, byte r, byte g, byte b, byte a) {
		int intr = byteToChannel(red, r);
		int intg = byteToChannel(green, g);
		int intb = byteToChannel(blue, b);
		int inta = byteToChannel(alpha, a);
		intBuffer.position(offset);
		intBuffer.put(intr | intg | intb | inta);
	}

	/**
	 * Extracts rgba data to the array provided. It is expected that data be at least 4 * numPixels bytes in size.<br><br>
	 * The data is written to the array in a byte-aligned form regardless of datatype size.<br><br>
	 * 
	 * @param offset index into buffer.
	 * @param data
	 * @param numPixels
	 * @return data
	 */
	@Override
	public byte[] get(int offset, byte[] data, int numPixels){
		
		int value;
		int trgData = 0;
		// Absolute reads leave the buffer position untouched; data needs at least 4 * numPixels
		// bytes, filled RGBA per pixel.
		for(int ib = 0; ib < numPixels; ib++) {
			value = intBuffer.get(offset + ib);
			for(int channel=0; channel < 4;  channel++)
				data[trgData++] = channelToByte(channel, value & channelMask[channel]);
		}
		return data;
	}

	
	@Override
	public void put(int srcOffset, byte[] data, int trgOffset, int numPixels) {
		// srcOffset counts pixels, not bytes, so srcOffset 2 starts reading at data[8]; each pixel
		// takes four bytes in RGBA order.
		for(int i = 0, p = srcOffset*4; i < numPixels; i++, p += 4) {
			int redbits = byteToChannel(red, data[p+0]);
			int greenbits = byteToChannel(green, data[p+1]);
			int bluebits = byteToChannel(blue, data[p+2]);
			int alphabits = byteToChannel(alpha, data[p+3]);
			intBuffer.position(trgOffset + i);
			intBuffer.put(redbits | greenbits | bluebits | alphabits);
		}
	}

	/**
	 * Writes rgba data from the array provided into the buffer. It is expected that data be at least 4 * numPixels bytes in size.<br><br>
	 * It reads the array from its beginning.<br><br>
	 * The data is read from the array in a byte-aligned form regardless of datatype size.<br><br>
	 * @param data
 	 * @param offset index into buffer.
	 * @param numPixels
	 */
	@Override
	public void put(byte[] data, int offset, int numPixels) {
		int i, p;
		for(i = 0, p = 0; i < numPixels; i++, p += 4) {
			int redbits = byteToChannel(red, data[p+0]);
			int greenbits = byteToChannel(green, data[p+1]);
			int bluebits = byteToChannel(blue, data[p+2]);
			int alphabits = byteToChannel(alpha, data[p+3]);
			intBuffer.position(offset + i);
			intBuffer.put(redbits | greenbits | bluebits | alphabits);
		}
	}

	/**
	 * Extracts rgba data to the array provided. It is expected that data be at least limit() * 4.<br><br>
	 * It starts at the beginning of the buffer from offset 0.<br><br>
	 * The data is written to the array in a byte-aligned form regardless of datatype size.<br><br>
	 * @param data
	 * @return data
	 */
	@Override
	public byte[] get(byte[] data) {
		return get(0, data, limit());
	}

	/**
	 * Writes rgba data from the array provided into the buffer. It is expected that data be at least limit() * 4.<br><br>
	 * It starts at the beginning of the buffer from offset 0.<br><br>
	 * The data is read from the array in a byte-aligned form regardless of datatype size.<br><br>
	 * @param data
	 */
	@Override
	public void put(byte[] data) {
		put(data, 0, limit());
		// After writing pixels 0..limit()-1 the position is that limit, so flip keeps the limit and
		// sets the position back to 0.
		intBuffer.flip();
	}

	public void get(Buffer buffer) {
		if(checkBufferAgainstFormat(buffer))
		{
			// The copy takes the ints of intBuffer from 0 to its limit and advances both
			// positions; flip then makes the copied range readable from 0.
			buffer.rewind();
			intBuffer.rewind();
			((IntBuffer)buffer).put(intBuffer);
			buffer.flip();
		}
	}

	@Override
	public void put(Buffer buffer) {
		if(checkBufferAgainstFormat(buffer)) {
			// Rewinding makes the copy start at index 0 here, and flip sets the limit to the
			// number of ints copied.
			intBuffer.rewind();
			intBuffer.put((IntBuffer)buffer);
			intBuffer.flip();
		}
	}

	public void put(int dstOffset, int srcOffset, PixelBuffer src) {
		if(checkBufferAgainstFormat(src.getInternalDataBuffer())) {
			src.position(srcOffset);
			// Copies every int of the source's internal buffer between its position and its limit,
			// starting at dstOffset here.
			intBuffer.position(dstOffset);
			intBuffer.put((IntBuffer)src.getInternalDataBuffer());
		}
	}

	/**
	 * @param internalFormat
	 * @param numTexels
	 * @param channelsPerTexel
	 */
	public IntPixelBuffer(TextureImageInternalFormat internalFormat, int numTexels, int channelsPerTexel) {
		// One int holds a whole texel, so the buffer has numTexels ints, all starting at 0.
		super(internalFormat, IntBuffer.allocate(numTexels), 1/*no alignment require*/, channelsPerTexel);
		intBuffer = (IntBuffer)getInternalDataBuffer();
		// Only RGB10_A2 fills the tables; for any other format every shift, scale and mask stays
		// 0, so each channel reads as 0 and byte writes store no bits.
		switch (internalFormat) {
		case RGB10_A2:
			 channelShift[red] = 0;
			 channelShift[green] = 10;
			 channelShift[blue] = 20;
			 channelShift[alpha] = 30;

			 channelToByteShift[red] = 2;
			 channelToByteShift[green] = 12;
			 channelToByteShift[blue] = 22;
			 // Alpha shifts by 24 rather than 30 so its bits 30-31 land in bits 6-7 of the byte;
			 // red, green and blue move their top 8 of 10 bits into the low byte, so red 1023
			 // reads as 0xFF.
			 channelToByteShift[alpha] = 24;
			 
			 /**
			  * The RGB channels only use 10 bits and
			  * use the (value >> channelToByteShift)
			  * to convert to a byte.
			  * To go back from byte to channel bits
			  * we use the inverse shift, thus
			  * channelToByteShift and channelScale are closely related.
			  */
			 channelScale[red] = 1024;
			 channelScale[green] = 1024;
			 channelScale[blue] = 1024;
			 channelScale[alpha] = 4; // this is just 2 bits

			 channelByteFiller[red] = 0;
			 channelByteFiller[green] = 0;
			 channelByteFiller[blue] = 0;
			 // Alpha decodes to a byte as its 2 bits in bits 6-7 plus this fill in bits 0-5, so
			 // alpha 3 gives 0xFF and alpha 1 gives 0x7F.
			 channelByteFiller[alpha] = 0x3f; // byte format add an extra 6 bits to the int for the alpha channel
			break;
		default:
			break;
		}
		for(int i = 0; i < 4; i++) {
			channelNormalize[i] = channelScale[i] > 1 ? 1.0f/(channelScale[i] - 1) : 0.0f;
			// we shall always, rely on applicable bits of channel being
			// understood in given format whenever float/normalisation is 
			// required
			if(channelScale[i] > 1)
				channelMask[i] = (channelScale[i] - 1) << channelShift[i];
			else
				channelMask[i] = channelScale[i] << channelShift[i];
		}
	}
	
}
