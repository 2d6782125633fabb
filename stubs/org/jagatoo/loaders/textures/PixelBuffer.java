// Stand-in for the JaGaToo class of this name, which no package registry serves.
// It holds only what IntPixelBuffer calls.
package org.jagatoo.loaders.textures;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

import org.jagatoo.opengl.enums.TextureImageInternalFormat;

/**
 * Texel data kept in an nio Buffer, read and written as RGBA bytes.
 */
public abstract class PixelBuffer {
	private static final Class<?>[] ELEMENT_KINDS = { ByteBuffer.class, CharBuffer.class, ShortBuffer.class,
		IntBuffer.class, LongBuffer.class, FloatBuffer.class, DoubleBuffer.class };

	private final Buffer dataBuffer;

	protected PixelBuffer(TextureImageInternalFormat internalFormat, Buffer dataBuffer, int alignment, int channelsPerTexel) {
		this.dataBuffer = dataBuffer;
	}

	public Buffer getInternalDataBuffer() {
		return dataBuffer;
	}

	/**
	 * @return the internal buffer's limit, in texels
	 */
	public int limit() {
		return dataBuffer.limit();
	}

	public void position(int position) {
		dataBuffer.position(position);
	}

	/**
	 * @return whether buffer holds the same kind of elements as the internal buffer
	 */
	protected boolean checkBufferAgainstFormat(Buffer buffer) {
		for(Class<?> kind : ELEMENT_KINDS)
			if(kind.isInstance(dataBuffer))
				return kind.isInstance(buffer);
		return false;
	}

	public abstract byte getPixelChannelByte(int offset, int channel);
	public abstract byte[] getPixel(int offset, byte[] data);
	public abstract void setPixel(int offset, byte[] data);
	public abstract int getPixel(int offset);
	public abstract void setPixel(int offset, byte r, byte g, byte b, byte a);
	public abstract byte[] get(int offset, byte[] data, int numPixels);
	public abstract void put(int srcOffset, byte[] data, int trgOffset, int numPixels);
	public abstract void put(byte[] data, int offset, int numPixels);
	public abstract byte[] get(byte[] data);
	public abstract void put(byte[] data);
	public abstract void put(Buffer buffer);
}
