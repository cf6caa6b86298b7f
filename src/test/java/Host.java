/*
 * Gives the tests a MicroEmulator host without a window, plus helpers to build and drive the game.
 * One emulator Common is created on first use and kept in a static field for all later tests, with
 * record stores held in memory, and the record store manager is initialised again before each
 * test. Helpers launch GameMidlets, build a level or an empty arena, run ticks each followed by a
 * paint, and wait for screen changes made on other threads; after each test every midlet launched
 * in it is told to stop running.
 */
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// MicroEmulator's headless host, as org.microemu.app.Headless builds it, for the tests.
public abstract class Host {
	/**
	 * Shared by every test in the JVM; built once by startHost.
	 */
	private static Common emulator;
	private final Vector midlets = new Vector();

	@Before
	public void startHost() {
		if (emulator == null) {
			emulator = new Common(new EmulatorContext() {
				DisplayComponent component = new NoUiDisplayComponent();
				InputMethod input = new J2SEInputMethod();
				DeviceDisplay display = new J2SEDeviceDisplay(this);
				FontManager fonts = new J2SEFontManager();
				public DisplayComponent getDisplayComponent() { return component; }
				public InputMethod getDeviceInputMethod() { return input; }
				public DeviceDisplay getDeviceDisplay() { return display; }
				public FontManager getDeviceFontManager() { return fonts; }
				// Resources come from the test classpath, so packs such as /res/png/game.bin
				// resolve there.
				public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
				public boolean platformRequest(String url) { return false; }
			});
			// --rms memory keeps record stores in memory rather than in files.
			emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory")),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		}
		// Runs before every test, not only the first.
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
	}

	@After
	public void stopMidlets() {
		for (int i = 0; i < midlets.size(); i++) {
			((GameMidlet) midlets.elementAt(i)).running = false;
		}
	}

	// A GameMidlet as the host creates it; its thread is stopped when `ticking` is false.
	GameMidlet launch(boolean ticking) throws Exception {
		// Each GameMidlet is constructed with a new MIDletContext set on the calling thread.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		GameMidlet midlet = new GameMidlet();
		midlets.addElement(midlet);
		if (!ticking) {
			// Clearing running and joining waits for the midlet's thread to end, leaving the test
			// to call tick itself.
			midlet.running = false;
			midlet.thread.join();
		}
		return midlet;
	}

	// A level of the given scene, behind the billing check, with the midlet's thread stopped.
	GameCanvas level(int scene) throws Exception {
		GameMidlet midlet = launch(false);
		// Never calls startApp, which in JobsTest ends this unpaid midlet; the lives and state are
		// set directly instead.
		midlet.lives = 9;
		midlet.gameScreen = new GameCanvas(midlet, scene);
		midlet.state = GameMidlet.STATE_GAME;
		return midlet.gameScreen;
	}

	// Scene 0's level with nothing in it but the player and one far-off idle enemy that holds the wave.
	GameCanvas arena() throws Exception {
		GameCanvas level = level(0);
		level.enemies.removeAllElements();
		level.hazards.removeAllElements();
		level.pickups.removeAllElements();
		// Standing at x 5000, it keeps the enemy list non-empty, so tick never starts another wave
		// or ends the level.
		level.enemies.addElement(new Soldier(level, 60, 0, 8, 5000, 0, (byte) 4));
		level.player.flashDone = true;
		return level;
	}

	static Mob add(Vector list, Mob body) {
		list.addElement(body);
		return body;
	}

	// Ticks the level as the midlet's thread does, painting each frame as the host does.
	static void run(GameCanvas level, int ticks) {
		// Stops early once a screen switch has set STATE_MENU, since the level is no longer shown.
		for (int i = 0; i < ticks && level.midlet.state != GameMidlet.STATE_MENU; i++) {
			level.tick();
			paint(level);
		}
	}

	static boolean ended(GameMidlet midlet) throws Exception {
		// Reads MIDlet's private destroyed field by reflection.
		Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		return destroyed.getBoolean(midlet);
	}

	// Display.setCurrent takes effect on the host's event thread.
	static Displayable current(GameMidlet midlet, Displayable expected) throws Exception {
		// Polls for up to four seconds.
		until("the screen to show", 4000, () -> midlet.display.getCurrent() == expected);
		return midlet.display.getCurrent();
	}

	static void until(String what, long millis, Condition condition) throws Exception {
		// Checks every 20 ms and throws AssertionError once millis have passed.
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static Image paint(GameCanvas level) {
		// 128x116 matches the clip that GameCanvas.paint sets.
		Image image = Image.createImage(128, 116);
		level.paint(image.getGraphics());
		return image;
	}
}
