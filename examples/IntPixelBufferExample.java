// Writes a few RGB10_A2 pixels the ways a user would and prints each one back.
import org.jagatoo.opengl.enums.TextureImageInternalFormat;
import org.ralranex.scenegraph.IntPixelBuffer;

public class IntPixelBufferExample {
	public static void main(String[] args) {
		IntPixelBuffer pixels = new IntPixelBuffer(TextureImageInternalFormat.RGB10_A2, 4, 4);

		// pixel 0 from a packed ARGB int, pixel 1 from a float red, pixels 2 and 3 from RGBA bytes
		pixels.setPixel(0, 0xFF8040C0);
		pixels.setPixelRed(1, 0.5f);
		pixels.put(new byte[] { (byte)0xFF, 0, 0, (byte)0xFF, 0x10, 0x20, 0x30, 0x7F }, 2, 2);

		byte[] rgba = new byte[4];
		for(int i = 0; i < pixels.limit(); i++) {
			pixels.getPixel(i, rgba);
			System.out.printf("pixel %d: ARGB %08X  RGBA %02X %02X %02X %02X%n", i, pixels.getPixel(i),
					rgba[0], rgba[1], rgba[2], rgba[3]);
		}
	}
}
