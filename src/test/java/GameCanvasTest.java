import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts GameState in MicroEmulator, in this JVM, and drives its canvas as
 * the host and the game thread do.
 */
public final class GameCanvasTest {

	private static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader",
				"--device", "touch/device.xml", "GameState" });
		for (int i = 0; i < 100 && GameCanvas.instance == null; i++) {
			Thread.sleep(50);
		}
		canvas = GameCanvas.instance;
		// stop the game thread: the tests take its steps themselves
		CMIDlet.instance.destroyApp(true);
		Thread.sleep(200);
	}

	/**
	 * Paints the canvas on a 240x372 image and returns its pixels.
	 */
	private static int[] paint() {
		Image image = Image.createImage(240, 372);
		Graphics g = image.getGraphics();
		canvas.paint(g);
		int[] rgb = new int[240 * 372];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 372);
		return rgb;
	}

	private static int pixel(int[] rgb, int x, int y) {
		return rgb[y * 240 + x] & 0xffffff;
	}

	@Test
	public void startOpensMenuAndFirstPaintDrawsPadAndKeyBar() {
		assertSame(GameState.class, CMIDlet.instance.getClass());
		assertEquals(240, canvas.getWidth());
		assertEquals(372, canvas.getHeight());
		assertSame(canvas, Display.getDisplay(CMIDlet.instance).getCurrent());
		assertEquals(0, ScreenStack.currentScreen);
		// the paint that the start's openMenu asks for
		CMIDlet.instance.openMenu();
		int[] rgb = paint();
		assertEquals(0xffffff, pixel(rgb, 120, 100));
		assertEquals(0x404040, pixel(rgb, 120, 254));
		assertEquals(0x2060c0, pixel(rgb, 120, 300));
	}
}
