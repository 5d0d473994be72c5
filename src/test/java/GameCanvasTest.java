/*
 * Boots GameState inside MicroEmulator's headless runner in this JVM, stops its game thread, and
 * then drives the canvas directly: pointer presses, hide, show and size notices, and paints onto
 * an off-screen 240 by 372 image whose pixels are read back. Before every test, clean() resets
 * layers, events, stars, the key-bar layout and the Config flags, then paints once so the screen
 * starts from a known picture. Box is a solid sprite that counts its draws and logs its events.
 * Dirty regions are read by reflection from a short array: a count, then six shorts per region.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts GameState in MicroEmulator, in this JVM, and drives its canvas as
 * the host and the game thread do.
 */
public final class GameCanvasTest {

	/**
	 * Set once in start from GameCanvas.instance and shared by every test.
	 */
	private static GameCanvas canvas;

	/**
	 * The screen that the start showed.
	 */
	private static int startScreen;

	/**
	 * The screen that the tests paint on; it keeps what earlier paints drew.
	 */
	private static Image screen;

	/**
	 * A plain box that logs the events it is handed.
	 */
	static final class Box extends Sprite {
		/**
		 * Tests may change this after a paint to see whether a later paint redraws the box.
		 */
		int colour;
		int draws;
		final StringBuffer log = new StringBuffer();

		Box(int left, int top, int right, int bottom, int colour) {
			super(new Rect(left, top, right, bottom));
			this.colour = colour;
		}

		/**
		 * Each event is followed by a space, so three events read as "20 21 20 ".
		 */
		public void handleEvent(byte event) {
			log.append(event).append(' ');
		}

		/**
		 * Clipping first means a partial redraw only recolours the clip, which the pixel checks
		 * rely on.
		 */
		public void draw(Graphics g, Rect clip) {
			draws++;
			g.setClip(clip.left, clip.top, clip.width(), clip.height());
			g.setColor(colour);
			g.fillRect(bounds.left, bounds.top, bounds.width(), bounds.height());
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// The system class loader lets the test and the MIDlet share the same static fields, such
		// as GameCanvas.instance and ScreenStack.currentScreen.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader",
				"--device", "touch/device.xml", "GameState" });
		// Polls at most 100 times at 50 ms, about five seconds, for the MIDlet to create its
		// canvas.
		for (int i = 0; i < 100 && GameCanvas.instance == null; i++) {
			Thread.sleep(50);
		}
		canvas = GameCanvas.instance;
		// Read before any test can change it; the first test expects 0, the menu screen that
		// openMenu shows.
		startScreen = ScreenStack.currentScreen;
		// Same size as the canvas, and mutable so getGraphics can draw on it.
		screen = Image.createImage(240, 372);
		// stop the game thread: the tests take its steps themselves
		CMIDlet.instance.destroyApp(true);
		// destroyApp only clears the running flag; the loop sees it after its current sleep of at
		// most one 50 ms frame, so this wait lets the thread end before the tests take events
		// themselves.
		Thread.sleep(200);
	}

	@Before
	public void clean() {
		GameCanvas.reset();
		// Drains events that the previous test left queued.
		events();
		// Ten, one count per layer, as in AnimationRegistry.layerCount.
		for (int i = 0; i < 10; i++) {
			GameCanvas.starCounts[i] = 0;
		}
		// A test may have swapped to layout 88; toggling once brings it back to 87.
		if (GameCanvas.softKeys.layout != 87) {
			GameCanvas.softKeys.toggleLayout();
		}
		((GameState) CMIDlet.instance).currentState = 0;
		Config.menuBlocked = Config.introFinished = false;
		Config.winStep = 0;
		GameCanvas.keyInputEnabled = true;
		// A full redraw now leaves the screen in a known state before the test draws anything.
		GameCanvas.pendingRedraw = true;
		paint();
		ScreenStack.clear();
	}

	private static void paint() {
		canvas.paint(screen.getGraphics());
	}

	private static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masks off alpha so results compare with plain 0xRRGGBB values.
		return rgb[0] & 0xffffff;
	}

	/**
	 * Takes all queued events out.
	 */
	private static String events() {
		StringBuffer s = new StringBuffer();
		// nextEvent returns -1 on an empty queue, which ends the loop; an empty queue gives "".
		for (int e; (e = EventQueue.nextEvent()) != -1;) {
			s.append(e).append(' ');
		}
		return s.toString().trim();
	}

	/**
	 * The dirty regions, each as left,top,right,bottom,layer,slot.
	 */
	private static String regions() throws Exception {
		Field field = GameCanvas.class.getDeclaredField("regions");
		field.setAccessible(true);
		short[] r = (short[]) field.get(null);
		StringBuffer s = new StringBuffer();
		// For a count of 2 this reads shorts 1 to 12 and ends each sixth with a space, as in
		// "0,0,10,10,0,70 ...".
		for (int i = 1; i <= r[0] * 6; i++) {
			s.append(r[i]).append(i % 6 == 0 ? " " : ",");
		}
		return s.toString().trim();
	}

	@Test
	public void startOpensMenuAndFirstPaintDrawsPadAndKeyBar() {
		assertSame(GameState.class, CMIDlet.instance.getClass());
		assertEquals(240, canvas.getWidth());
		assertEquals(372, canvas.getHeight());
		assertSame(canvas, Display.getDisplay(CMIDlet.instance).getCurrent());
		assertFalse(GameCanvas.paused);
		assertEquals(0, startScreen);
		// A new image Graphics draws in black, so the fill blackens the image and only pixels the
		// paint sets turn white, grey or blue.
		screen.getGraphics().fillRect(0, 0, 240, 372);
		// the paint that the start's openMenu asks for
		CMIDlet.instance.openMenu();
		paint();
		// White game area, the pad's 0x404040 strip at y 254, and layout 87's key bar at y 300.
		assertEquals(0xffffff, pixel(120, 100));
		assertEquals(0x404040, pixel(120, 254));
		assertEquals(0x2060c0, pixel(120, 300));
	}

	@Test
	public void touchOnKeyBarPostsKeyCodes() {
		// Each key-bar press posts its key code and then 44; a press in the game area at y 200
		// posts nothing.
		canvas.pointerPressed(10, 270);
		assertEquals("16 44", events());
		canvas.pointerPressed(100, 330);
		assertEquals("13 44", events());
		canvas.pointerPressed(120, 200);
		assertEquals("", events());

		// the last key swaps the layout and redraws the bar
		canvas.pointerPressed(230, 360);
		assertEquals("81 44", events());
		assertEquals(88, GameCanvas.softKeys.layout);
		paint();
		assertEquals(0xc06020, pixel(120, 300));

		canvas.pointerPressed(50, 270);
		// The extra 12 comes only while keyInputEnabled is set.
		assertEquals("2 44 12", events());
		GameCanvas.keyInputEnabled = false;
		canvas.pointerPressed(50, 270);
		assertEquals("2 44", events());

		// key 10 opens the menu where canOpenMenu allows it
		((GameState) CMIDlet.instance).currentState = 1;
		// State 1 keeps the menu closed, so no screen opens; in state 0 the same press shows
		// screen 0.
		canvas.pointerPressed(170, 330);
		assertEquals("10 44 79", events());
		assertEquals(-1, ScreenStack.currentScreen);
		((GameState) CMIDlet.instance).currentState = 0;
		canvas.pointerPressed(170, 330);
		assertEquals("10 44 79", events());
		assertEquals(0, ScreenStack.currentScreen);
	}

	@Test
	public void eventsReachTheirListenersAndPadKeysTheirMappedEvents() {
		Box a = new Box(0, 0, 10, 10, 0);
		Box b = new Box(0, 0, 10, 10, 0);
		EventQueue.addListener(20, a);
		EventQueue.addListener(21, a);
		EventQueue.addListener(22, b);
		EventQueue.addListener(23, b);
		EventQueue.post(20);
		EventQueue.post(21);
		EventQueue.post(20);
		// Each queued event goes to its listeners in order and the queue ends empty.
		canvas.dispatchEvents();
		assertEquals("20 21 20 ", a.log.toString());
		assertEquals(-1, EventQueue.nextEvent());

		// down (16) and fire (18) keys of the bar, mapped by the pad
		canvas.updatePad(-1, (byte) 22, -1, (byte) 23);
		canvas.pointerPressed(10, 270);
		canvas.pointerPressed(10, 330);
		canvas.dispatchEvents();
		assertEquals("22 23 ", b.log.toString());

		// Follow mode hides the pad strip, so its row paints white.
		GameCanvas.setFollowMode(true);
		GameCanvas.pendingRedraw = GameCanvas.needsRepaint = true;
		paint();
		assertEquals(0xffffff, pixel(120, 254));
		GameCanvas.setFollowMode(false);
		paint();
		assertEquals(0x404040, pixel(120, 254));
	}

	@Test
	public void resumeLeavesPauseOffClockAndOpensMenuOrScreen()
			throws Exception {
		// Registering an ANI puts layer 0 in use; layers without one are not drawn, as the layer
		// test shows.
		AnimationRegistry.register(7);
		Box a = new Box(0, 0, 10, 10, 0xff0000);
		Box f = new Box(20, 0, 30, 10, 0x00ff00);
		GameCanvas.addToLayer(0, a);
		GameCanvas.addFloating(f);
		paint();
		assertFalse(a.dirty || f.dirty);

		// Hide pauses; after 300 ms asleep, show must take that pause off the clock, so under 200
		// ms elapse.
		long before = Timer.time();
		ScreenStack.show(5, -1);
		canvas.hideNotify();
		assertTrue(GameCanvas.paused);
		Thread.sleep(300);
		canvas.showNotify();
		assertFalse(GameCanvas.paused);
		assertTrue(Timer.time() - before < 200);
		assertEquals(0, ScreenStack.currentScreen);
		paint();
		// Two draws: the earlier paint and the full redraw that resuming asks for.
		assertEquals(2, a.draws);
		assertEquals(2, f.draws);

		((GameState) CMIDlet.instance).currentState = 1;
		ScreenStack.show(5, -1);
		canvas.hideNotify();
		canvas.showNotify();
		// In state 1 resume keeps screen 5; with a pending next screen 6 it clears the screen to
		// -1.
		assertEquals(5, ScreenStack.currentScreen);
		ScreenStack.show(5, 6);
		canvas.hideNotify();
		canvas.showNotify();
		assertEquals(-1, ScreenStack.currentScreen);
	}

	@Test
	public void canOpenMenuRules() {
		GameState game = (GameState) CMIDlet.instance;
		// Padded with spaces so indexOf matches whole numbers: " 1 " does not match within " 11 ".
		String closed = " 1 2 3 4 5 6 7 11 15 17 20 21 22 25 26 34 37 40 43 52 53 ";
		for (int state = 0; state < 60; state++) {
			game.currentState = state;
			assertEquals("state " + state, closed.indexOf(" " + state + " ") < 0,
					canvas.canOpenMenu());
		}
		game.currentState = 0;
		// menuBlocked closes state 0, introFinished opens state 37 and winStep 1 closes state 8.
		Config.menuBlocked = true;
		assertFalse(canvas.canOpenMenu());
		Config.menuBlocked = false;
		game.currentState = 37;
		Config.introFinished = true;
		assertTrue(canvas.canOpenMenu());
		game.currentState = 8;
		Config.winStep = 1;
		assertFalse(canvas.canOpenMenu());
	}

	@Test
	public void turnsToLandscapeAndBack() {
		// Cleared so the test sees the turn to landscape load image 89.
		Resources.images[89] = null;
		canvas.sizeChanged(372, 240);
		assertNotNull(Resources.images[89]);
		assertTrue(GameCanvas.paused);
		assertTrue(Config.landscape);

		canvas.sizeChanged(240, 372);
		assertFalse(GameCanvas.paused);
		assertFalse(Config.landscape);
		assertEquals(0, ScreenStack.currentScreen);
		assertEquals("44", events());

		AnimationRegistry.register(7);
		Box a = new Box(0, 0, 10, 10, 0);
		GameCanvas.addToLayer(0, a);
		paint();
		// Any other size marks sprites dirty and posts 44.
		canvas.sizeChanged(240, 300);
		assertTrue(a.dirty);
		assertEquals("44", events());
	}

	@Test
	public void layersDrawInOrderWithFloatingAfterActiveLayer() {
		AnimationRegistry.register(7);
		AnimationRegistry.register(8);
		Box top = new Box(0, 0, 100, 100, 0xff0000);
		Box under = new Box(0, 0, 200, 100, 0x0000ff);
		Box next = new Box(150, 0, 240, 100, 0x00ff00);
		Box hidden = new Box(0, 150, 100, 200, 0x000000);
		Box floating = new Box(50, 50, 180, 120, 0xffff00);
		under.slot = 1;
		GameCanvas.addToLayer(0, top);
		GameCanvas.addToLayer(0, under);
		GameCanvas.addToLayer(1, next);
		GameCanvas.addToLayer(2, hidden);
		GameCanvas.addFloating(floating);
		paint();
		// top (slot 0) shows over under (slot 1); hidden, on a layer with no ANI, leaves white;
		// floating shows over layer 1.
		assertEquals(0xff0000, pixel(10, 10));
		assertEquals(0x0000ff, pixel(120, 10));
		assertEquals(0x00ff00, pixel(160, 10));
		assertEquals(0xffffff, pixel(10, 160));
		assertEquals(0xffff00, pixel(160, 60));

		// With layer 0 active, floating covers layer 0 but layer 1 draws over it at 160,60.
		GameCanvas.activeLayer = 0;
		canvas.markAllDirty();
		paint();
		assertEquals(0xffff00, pixel(60, 60));
		assertEquals(0x00ff00, pixel(160, 60));

		// With no layer of that number active, top's red stays at 60,60.
		GameCanvas.activeLayer = 9999;
		canvas.markAllDirty();
		paint();
		assertEquals(0xff0000, pixel(60, 60));
	}

	@Test
	public void addRemoveAndReplaceKeepLayersDense() throws Exception {
		for (int i = 0; i < 70; i++) {
			GameCanvas.addToLayer(3, new Box(0, 0, 1, 1, 0));
		}
		Box extra = new Box(0, 0, 1, 1, 0);
		GameCanvas.addToLayer(3, extra);
		// A layer holds at most 70 sprites; the extra one is dropped and keeps layerId 0.
		assertEquals(70, GameCanvas.layerSizes[3]);
		assertEquals(0, extra.layerId);

		Box a = new Box(0, 0, 10, 10, 0);
		Box b = new Box(0, 0, 10, 10, 0);
		Box c = new Box(0, 0, 10, 10, 0);
		b.slot = 1;
		c.slot = 2;
		GameCanvas.addToLayer(0, a);
		GameCanvas.addToLayer(0, b);
		GameCanvas.addToLayer(0, c);
		// Removing shifts later sprites down and gives them the index and slot of their new place.
		GameCanvas.removeActor(b);
		assertEquals(2, GameCanvas.layerSizes[0]);
		assertSame(c, GameCanvas.layers[0][1]);
		assertNull(GameCanvas.layers[0][2]);
		assertEquals(1, c.index);
		assertEquals(1, c.slot);

		Box f = new Box(0, 0, 10, 10, 0);
		Box g = new Box(0, 0, 10, 10, 0);
		g.slot = 1;
		GameCanvas.addFloating(f);
		GameCanvas.addFloating(g);
		GameCanvas.removeActor(f);
		assertEquals(1, GameCanvas.floatingCount);
		assertSame(g, GameCanvas.floating[0]);
		assertEquals(0, g.index);
		assertEquals(0, g.slot);

		Box d = new Box(50, 50, 60, 60, 0);
		d.slot = 9;
		// Without the flag d keeps its own slot 9; with it e takes d's index and slot.
		GameCanvas.replaceActor(c, d, false);
		assertSame(d, GameCanvas.layers[0][1]);
		assertEquals(9, d.slot);
		Box e = new Box(0, 0, 10, 10, 0);
		GameCanvas.replaceActor(d, e, true);
		assertSame(e, GameCanvas.layers[0][1]);
		assertEquals(1, e.index);
		assertEquals(9, e.slot);

		GameCanvas.clearRegions();
		GameCanvas.clearLayer(1, 0);
		assertEquals(1, GameCanvas.layerSizes[0]);
		// Layer 0 drops to one sprite and queues its area on layer 0 with slot 70; clearing
		// floating queues layer -1, slot 30.
		assertEquals("0,0,10,10,0,70", regions());
		GameCanvas.clearRegions();
		GameCanvas.clearFloating();
		assertEquals(0, GameCanvas.floatingCount);
		assertEquals("0,0,10,10,-1,30", regions());
		GameCanvas.needsRepaint = false;
		GameCanvas.reset();
		assertEquals(0, GameCanvas.layerSizes[0] + GameCanvas.layerSizes[3]);
		assertTrue(GameCanvas.needsRepaint);
	}

	@Test
	public void spriteMovesQueueOldAndNewArea() throws Exception {
		Box s = new Box(20, 0, 120, 60, 0);
		s.moveTo(200, 0);
		// A move queues the old area with slot 30 and the new area with the sprite's slot 0.
		assertEquals("20,0,120,60,0,30 200,0,300,60,0,0", regions());
		GameCanvas.clearRegions();
		s.centerOnScreen();
		// A 100 by 60 box centres in the 240 by 260 game area at (240-100)/2 = 70, (260-60)/2 =
		// 100.
		assertEquals("200,0,300,60,0,30 70,100,170,160,0,0", regions());
		GameCanvas.clearRegions();
		s.setBoundsCopy(new Rect(0, 0, 5, 5), true);
		assertEquals("70,100,170,160,0,30 0,0,100,60,0,0", regions());
		GameCanvas.clearRegions();
		s.setBoundsAndRedraw(new Rect(150, 150, 160, 170), false);
		assertEquals("0,0,100,60,0,30 150,150,160,170,0,0", regions());
		GameCanvas.clearRegions();
		// Hiding queues only the old area; showing queues nothing but marks the sprite dirty.
		s.setVisible(false);
		assertEquals("150,150,160,170,0,30", regions());
		GameCanvas.clearRegions();
		s.setVisible(true);
		assertEquals("", regions());
		assertTrue(s.dirty);

		s.dirty = false;
		// Left at 240 puts the box outside the game area, since right edges are exclusive, so
		// nothing is queued.
		s.bounds.setPosition(240, 0);
		s.queueDraw((byte) 0);
		s.clipToViewport = true;
		// Outside the viewport nothing is queued and the sprite stays clean; partly inside gives
		// 40,40,50,60.
		GameCanvas.viewport = new Rect(0, 0, 50, 50);
		s.bounds.setPosition(60, 60);
		s.queueDraw((byte) 0);
		assertEquals("", regions());
		assertFalse(s.dirty);
		s.bounds.setPosition(40, 40);
		s.queueDraw((byte) 0);
		assertEquals("40,40,50,60,0,0", regions());
	}

	@Test
	public void addRegionKeepsRegionsApart() throws Exception {
		GameCanvas.addRegion(new Rect(0, 0, 100, 100), (short) 1, (short) 2);
		// The same area twice keeps one region with the larger layer 3 and larger slot 2.
		GameCanvas.addRegion(new Rect(0, 0, 100, 100), (short) 3, (short) 1);
		GameCanvas.needsRepaint = false;
		// A region inside a larger one is absorbed and does not set needsRepaint.
		GameCanvas.addRegion(new Rect(10, 10, 20, 20), (short) 0, (short) 0);
		assertEquals("0,0,100,100,3,2", regions());
		assertFalse(GameCanvas.needsRepaint);
		// An overlap cuts the old region into the parts outside the new one; they take layer 4 and
		// keep slot 2.
		GameCanvas.addRegion(new Rect(50, 50, 150, 150), (short) 4, (short) 0);
		assertEquals("0,0,100,50,4,2 0,50,50,100,4,2 50,50,150,150,4,0",
				regions());
		GameCanvas.clearRegions();
		GameCanvas.addRegion(new Rect(10, 10, 20, 20), (short) 0, (short) 0);
		// A larger region replaces the smaller one it covers.
		GameCanvas.addRegion(new Rect(0, 0, 100, 100), (short) 1, (short) 1);
		assertEquals("0,0,100,100,1,1", regions());

		GameCanvas.clearRegions();
		// While locked, added regions are dropped.
		GameCanvas.regionsLocked = true;
		GameCanvas.addRegion(new Rect(0, 0, 1, 1), (short) 0, (short) 0);
		GameCanvas.regionsLocked = false;
		assertEquals("", regions());
		// Strips that only touch edges stay apart, and no more than 150 are kept.
		for (int i = 0; i < 151; i++) {
			GameCanvas.addRegion(new Rect(i, 0, i + 1, 1), (short) 0, (short) 0);
		}
		assertEquals(150, regions().split(" ").length);
	}

	@Test
	public void paintRedrawsCleanSpriteOnlyInsideItsRegions() {
		AnimationRegistry.register(7);
		Box s = new Box(0, 0, 100, 100, 0xff0000);
		GameCanvas.addToLayer(0, s);
		paint();
		s.colour = 0x0000ff;
		// A region with slot 0 leaves the clean sprite's old red.
		GameCanvas.addRegion(new Rect(0, 0, 10, 10), (short) 0, (short) 0);
		paint();
		assertEquals(0xff0000, pixel(5, 5));
		// Slot 5 redraws it in blue, and only inside the region, so 50,50 stays red.
		GameCanvas.addRegion(new Rect(0, 0, 10, 10), (short) 0, (short) 5);
		paint();
		assertEquals(0x0000ff, pixel(5, 5));
		assertEquals(0xff0000, pixel(50, 50));
	}

	@Test
	public void starsFollowTheirSprites() {
		AnimationRegistry.register(7);
		Box a = new Box(0, 0, 10, 10, 0);
		Box b = new Box(0, 0, 10, 10, 0);
		Box c = new Box(0, 0, 10, 10, 0);
		GameCanvas.addToLayer(0, a);
		GameCanvas.addToLayer(0, b);
		GameCanvas.addToLayer(0, c);
		GameCanvas.addStar(a);
		GameCanvas.addStar(c);
		// Stars are found by ANI id and star number; id 8 has none.
		assertSame(a, GameCanvas.actorForStar(7, 0));
		assertSame(c, GameCanvas.actorForStar(7, 1));
		assertNull(GameCanvas.actorForStar(8, 0));
		// Removing a sprite without a star leaves the count; removing b still finds c as star 1.
		GameCanvas.removeStar(b);
		assertEquals(2, GameCanvas.starCounts[0]);
		GameCanvas.removeActor(b);
		assertSame(c, GameCanvas.actorForStar(7, 1));
		GameCanvas.removeStar(c);
		assertEquals(1, GameCanvas.starCounts[0]);
		// Removing a starred sprite also removes its star.
		GameCanvas.removeActor(a);
		assertEquals(0, GameCanvas.starCounts[0]);

		GameCanvas.addStar(b);
		GameCanvas.addStar(c);
		// removeStars(0, -1) leaves both stars; removeStars(0, 1) leaves one.
		GameCanvas.removeStars(0, -1);
		GameCanvas.removeStars(0, 1);
		assertEquals(1, GameCanvas.starCounts[0]);
	}
}
