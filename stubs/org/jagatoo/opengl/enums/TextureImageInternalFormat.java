// Stand-in for the JaGaToo class of this name, which no package registry serves.
// It holds only what IntPixelBuffer uses.
package org.jagatoo.opengl.enums;

/**
 * Internal formats of a texture image.
 */
public enum TextureImageInternalFormat {
	RGB10_A2,
	RGBA;
}
