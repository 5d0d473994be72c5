import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The game's images, by id.
 */
public final class Resources {

	/**
	 * Ids run 0 to 89; any other id throws ArrayIndexOutOfBoundsException.
	 */
	public static final Image[] images = new Image[90];

	/**
	 * @return the bytes of the image resource for id in the suite jar, null
	 *         when there is none
	 */
	public static final byte[] readImage(int id) {
		// Id 87 reads /87.png from the root of the jar.
		InputStream in = Resources.class.getResourceAsStream("/" + id + ".png");
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// read gives -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			// A read error gives null, as a missing resource does.
			return null;
		}
	}

	/**
	 * Decodes data into images[id], or puts fallback there when data is null.
	 */
	public static final void loadImage(int id, byte[] data, Image fallback) {
		// A null fallback empties the slot; data that does not decode throws
		// IllegalArgumentException.
		images[id] = data == null ? fallback : Image.createImage(data, 0,
				data.length);
	}
}
