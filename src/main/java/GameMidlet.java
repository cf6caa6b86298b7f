/*
 * Runs a MIDP game. The constructor measures the default font, restores a 3x3 byte board from the
 * record store, shows the menu canvas and starts a loop thread. That loop ticks whichever canvas
 * the state field selects, sleeping 70 ms between passes. When a story screen's text scrolls past
 * its clip, the loop builds the next game scene or returns to the menu. Images come from a packed
 * resource file whose index is read into shared static arrays and cut into single PNGs on demand,
 * while MIDI playback is set up on its own short-lived thread.
 */
import com.sincetimes.billing.midp.TrialOnLaunches;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class GameMidlet extends MIDlet implements PlayerListener, Runnable
{   
	/**
	 * Keeps the run loop alive; destroyApp clears it, and the loop ends after its current pass.
	 */
	public boolean running;
	
	public final int width = 128;
	
	public final int height = 116;
	
	/**
	 * Nine bytes persisted row by row as one record by saveBoard and read back in the same order
	 * by loadBoard.
	 */
	public byte[][] board;

	final byte dirNone = 0;

	final byte dirUp = 1;

	final byte dirDown = 2;

	final byte dirLeft = 3;

	final byte dirRight = 4;
	
	/**
	 * loopCount and midPath are copied from playMusic's arguments so the playback thread can read
	 * them; each later call overwrites them.
	 */
	int loopCount;

	String midPath;
	
	public boolean musicEnabled = false;

	/**
	 * Static, so the launch-trial check runs only on the first startApp in this VM and not again
	 * when the MIDlet resumes.
	 */
	private static boolean isMasTrialStarted = false; 
	
	private static int chunkCount;

	/**
	 * One row per chunk: [0] is the chunk's offset in resourceData, [1] its length.
	 */
	private static int[][] chunkTable = null;

	public static byte[] resourceData = null;

	public boolean paused = false;

	public PlayerListener playerListener;

	Thread thread;

	public boolean dirty;

	public GameMidlet midlet;

	public GameCanvas gameScreen = null;
	public StoryCanvas storyScreen = null;
	public MenuCanvas menuScreen = null;
	
    public int sceneIndex;

	public Random random = new Random();

	public Player player;
	/**
	 * True while a playback thread is setting up a player; playMusic ignores new requests until it
	 * clears.
	 */
	public boolean musicBusy = false;
	
	public byte difficulty;

    public int lives;
	
	public static final int STATE_GAME = 1;
	public static final int STATE_MENU = 2;

	public final static int STATE_STORY = 3;
	public static final int STATE_MAIN = 4;

	/**
	 * Chooses what run ticks; 0 matches no case, so the loop idles while screens are being
	 * swapped.
	 */
	public int state;

	// Raw key codes
	final int key0 = 48;
	final int key1 = 49;
	final int key2 = 50;
	final int key3 = 51;
	final int key4 = 52;
	final int key5 = 53;
	final int key6 = 54;
	final int key7 = 55;
	final int key8 = 56;
	final int key9 = 57;

	final int keyUp           = -1;
	final int keyDown         = -6;
	final int keyRight        = -5;
	final int keyLeft         = -2;
	/**
	 * Both the negative and positive form of the fire and soft keys are listed, so either code
	 * reported by a device maps to the same action.
	 */
	final int keyFire         = -20;
	final int keyFireAlt      = 20;
	final int keyLeftSoftAlt  = 21;
	final int keyLeftSoft     = -21;
	final int keyRightSoftAlt = 22;
	final int keyRightSoft    = -22;

	public Display display;

	public int charWidth;

	public int charHeight;
    
	protected void startApp() throws MIDletStateChangeException {
		if(!isMasTrialStarted){
			if(!TrialOnLaunches.checkOnLaunchesBilling(this)) {
				notifyDestroyed();
				return;
			}
		    isMasTrialStarted=true;
		}        
		startGame();
	}
	
	/**
	 * Clears musicBusy first so a later playMusic is accepted even if closing the player throws;
	 * errors while stopping are ignored.
	 */
	public void stopMusic() {
		musicBusy = false;
		try {
			if (player != null) {
				player.stop();
				player.removePlayerListener(playerListener);
				player.close();
				player = null;
			}
		} catch (Exception e) {
		}
	}

    protected void startGame() throws MIDletStateChangeException{
    	
    }

    public void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setState(int s) {
		state = s;
	}

	/**
	 * Writes the board as the store's only record: added when the store is empty, otherwise
	 * overwriting record 1.
	 */
	public void saveBoard() {
		RecordStore recordStore = null;
		byte[] result = null;
		try {
			recordStore = RecordStore.openRecordStore("carl", true);
			ByteArrayOutputStream bo = null;
			DataOutputStream dout = null;
			try {
				bo = new ByteArrayOutputStream();
				dout = new DataOutputStream(bo);
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 3; j++) {
						dout.writeByte(board[i][j]);
					}
				}
				result = bo.toByteArray();
				bo.close();
				dout.close();
				bo = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (recordStore.getNumRecords() <= 0) {
				recordStore.addRecord(result, 0, result.length);
			} else {
				recordStore.setRecord(1, result, 0, result.length);
			}
			recordStore.closeRecordStore();
			recordStore = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Body of the thread started in the constructor; all canvas ticks and scene changes happen
	 * here, one pass at a time.
	 */
	public void run() {
		while (running) {
			switch(state){
			case STATE_GAME:
				gameScreen.tick();
				break;
			case STATE_MENU:
				menuScreen.tick();
				break;
			case STATE_STORY:
				storyScreen.update();
				// Story text has scrolled out of view
				if(storyScreen.textY+storyScreen.textHeight<storyScreen.clipY-20){
					// Once sceneIndex passes 10 the game resets it and returns to the menu;
					// otherwise it builds the canvas for the current scene.
					if (sceneIndex > 10) {
						sceneIndex = 0;
						setState(0);
						menuScreen = new MenuCanvas(midlet, 1);
						display.setCurrent(menuScreen);
						setState(GameMidlet.STATE_MENU);
					} else {
						// Drops the old game canvas and runs the collector before allocating the
						// next one, so both are not held at once.
						gameScreen = null;
						System.gc();
						setState(0);
						gameScreen = new GameCanvas(midlet, sceneIndex);
						// Waits 3 s before the new game canvas replaces what is on screen.
						sleep(3000);
						display.setCurrent(gameScreen);
						setState(STATE_GAME);
					}
				}
				break;
			case STATE_MAIN:
				gameScreen.tick();
				break;
			default:
				break;
			}
			sleep(70);
		}
	}

	/**
	 * Frees the previous image set, reads the index header, then fills resourceData with the bytes
	 * that follow. If the file is shorter than the header's total size, readFully throws and the
	 * error is only printed, leaving resourceData partly filled.
	 */
	public final void loadImageData(String filename) {
		releaseResources();

		DataInputStream din = null;
		try {
			din = new DataInputStream(getClass()
					.getResourceAsStream("/res/png/" + filename + ".bin"));
			readResourceIndex(din);
			din.readFully(resourceData);
			din.close();
			din = null;
		} catch (Exception e) {
			System.out.println("res name /res/png/" + filename + ".bin");
			e.printStackTrace();
			try {
				if (din != null) {
					din.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Blanks the display, then runs the same teardown as destroyApp.
	 */
	protected void quit(boolean alert) {
		try {
			display.setCurrent(null);
			destroyApp(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playerUpdate(javax.microedition.media.Player player, String event,
			Object eventData) {
		// Starts the player again when it reports DEVICE_AVAILABLE; start failures are ignored.
		if (event == PlayerListener.DEVICE_AVAILABLE) {
			try {
				player.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns at once; loading and starting the MIDI player happen on a new thread so the caller
	 * is not blocked. With music disabled only the path and loop count are recorded.
	 */
	public void playMusic(final String filename, final int loop) {
		if (musicBusy) {
			return;
		}
		midPath = "/res/mid/" + filename + ".mid";
		loopCount = loop;
		if (musicEnabled) {
			musicBusy = true;
			Thread mThread = new Thread() {
				public void run() {
					InputStream is = null;
					try {
						// A player that is already playing is kept, so a new request does not
						// interrupt the current track; any other existing player is released
						// first.
						if (player != null) {
							if (player.getState() == Player.STARTED) {
								musicBusy = false;
								return;
							}
							if (player.getState() == Player.PREFETCHED) {
								player.deallocate();
							}
							player.removePlayerListener(playerListener);
							player.close();
							player = null;
						}
						
						is = getClass().getResourceAsStream(midPath);
						player = Manager.createPlayer(is,
								"audio/midi");
						// Each step runs only from its expected state, and start is called only
						// once the player reaches PREFETCHED.
						if (player.getState() == Player.UNREALIZED) {
							player.realize();
						}
						if (player.getState() == Player.REALIZED) {
							player.prefetch();
						}
						player.addPlayerListener(playerListener);
						// Per MMAPI, -1 loops forever and 0 is rejected with an exception, which
						// lands in the catch below and clears musicBusy.
						player.setLoopCount(loopCount);
						if (player.getState() == Player.PREFETCHED){
							player.start();
						}
						musicBusy = false;
						is.close();
						is = null;
					} catch (Exception e) {
						musicBusy = false;
						try {
							if (is != null) {
								is.close();
							}
						} catch (Exception e2) {
						}
					}
				}
			};
			mThread.start();
		}
	}

	protected void pauseApp() {
	}
	
	/**
	 * The tick thread starts before any canvas exists, but state stays 0 until
	 * setState(STATE_MENU) at the end, so no tick reaches a null screen.
	 */
	public GameMidlet() {
		midlet = this;
		playerListener = this;
		running = true;
		this.display = Display.getDisplay(this);

		thread = new Thread(midlet);
		board = new byte[3][3];
		thread.start();
		
		sceneIndex = 0;
		loadBoard();
		Font defaultFont = Font.getDefaultFont();
		// Measures one wide character; width and height fall back to 18 pixels when the font
		// reports zero.
		charWidth = defaultFont.stringWidth("\u4f60");
		if (charWidth == 0) {
			charWidth = 18;
		}
		charHeight = defaultFont.getHeight();
		if (charHeight == 0) {
			charHeight = 18;
		}

		menuScreen = new MenuCanvas(midlet, 12);
		display.setCurrent(menuScreen);
		setState(STATE_MENU);
	}

	/**
	 * Reads the nine board bytes from record 1. If the store does not exist yet (opening with
	 * false throws) or the record is short, the catch saves the board as it stands, creating the
	 * store.
	 */
	public void loadBoard() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("carl", false);
			ByteArrayInputStream in = new ByteArrayInputStream(rs
					.getRecord(1));
			DataInputStream din = new DataInputStream(in);

			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					board[i][j] = din.readByte();
				}
			}
			in.close();
			in = null;
			din.close();
			din = null;
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e2) {
			}
			saveBoard();
		}
	}

	// Reads the total data size and the length of each chunk
	public final void readResourceIndex(DataInputStream din) {
	    try {
	        // Header layout: a 4-byte total size, a 2-byte unsigned chunk count, then a 2-byte
	        // length per chunk; offsets are not stored but summed.
	        resourceData = new byte[din.readInt()];

	        chunkCount = din.readChar();
	        chunkTable = new int[chunkCount][2];

	        int pos = 0;
	        for(int i = 0; i < chunkCount; ++ i) {
	            // With lengths 100 and 40, chunk 0 starts at 0 and chunk 1 at 100.
	            chunkTable[i][0] = pos;
	            chunkTable[i][1] = din.readChar();

	            pos += chunkTable[i][1];
	        }
	       
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	}

	/**
	 * Gives a value from 0 to nScope inclusive: the signed remainder lies in -nScope..nScope and
	 * abs folds it. E.g. nScope 3 and nextInt -7: -7 % 4 = -3, abs gives 3.
	 */
	public int randomInt(int nScope) {
		int nInt = random.nextInt();
		return Math.abs(nInt % (nScope + 1));
	}

	// Maps raw key codes to game actions
	public int mapKeyCode(int key) {
		switch (key) {
		case keyRightSoft:
		case keyRightSoftAlt:
			key = 11;
			break;
		case keyLeftSoft:
		case keyLeftSoftAlt:
			key = 10;
			break;
		case keyFire:
		case keyFireAlt:
		case key5:
			key = Canvas.FIRE;
			break;
		case keyDown:
		case key8:
			key = Canvas.DOWN;
			break;
		case keyRight:
		case key6:
			key = Canvas.RIGHT;
			break;
		case keyLeft:
		case key4:
			key = Canvas.LEFT;
			break;
		case keyUp:
		case key2:
			key = Canvas.UP;
			break;
		default:
			break;
		}
		return key;
	}

	// Rebuilds a PNG from a stored chunk by adding the signature/IHDR header and the IEND trailer
	public final Image loadFrame(int index) {
		Image resImg = null;
		byte[] imgdata = new byte[16 + (chunkTable[index][1]) + 12];
		byte[] pngHeader = new byte[] { (byte) 0x89, 0x50, 0x4E, 0x47,
				0x0d, 0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00, 0x0d, 0x49, 0x48,
				0x44, 0x52, };

		byte[] pngTrailer = new byte[] { 0, 0, 0, 0, 0x49, 0x45, 0x4e, 0x44,
				(byte) 0xae, 0x42, 0x60, (byte) 0x82 };
		System.arraycopy(pngHeader, 0, imgdata, 0, pngHeader.length);
		System.arraycopy(resourceData, chunkTable[index][0], imgdata, 16,
				chunkTable[index][1]);
		System.arraycopy(pngTrailer, 0, imgdata, 16 + chunkTable[index][1],
				pngTrailer.length);
		pngHeader = null;
		pngTrailer = null;

		try {
			if (0 <= index && index < chunkCount) {
				resImg = Image.createImage(imgdata, 0, imgdata.length);
			}
			imgdata = null;
		} catch (Exception e) {
			System.out.println(index);
			e.printStackTrace();
		}
		return resImg;
	}

	/**
	 * After this, loadFrame needs a new loadImageData call before it can cut images again.
	 */
	public final void releaseResources() {
		resourceData = null;

		chunkTable = null;

		System.gc();
	}

	public void drawBorderRect(Graphics g, int x, int y, int w, int h, int r,
			int gr, int b) {
		g.setColor(r, gr, b);
		g.drawRect(x, y, w, h);
	}

	public void fillColorRect(Graphics g, int x, int y, int w, int h, int r,
			int gr, int b) {
		g.setColor(r, gr, b);
		g.fillRect(x, y, w, h);
	}

	public void drawColorText(Graphics g, String text, int x, int y,
			int anchor, int r, int gr, int b) {
		g.setColor(r, gr, b);
		g.drawString(text, x, y, anchor);
	}

	public void drawPixel(Graphics g, int x, int y, int r, int gr, int b) {
		g.setColor(r, gr, b);
		g.fillRect(x, y, 1, 1);
	}

	public void drawColorLine(Graphics g, int x0, int y0, int x1, int y1,
			int r, int gr, int b) {
		g.setColor(r, gr, b);
		g.drawLine(x0, y0, x1, y1);
	}

	/**
	 * Paints a framed button: a black fill, a yellow outer and brown inner border, a grey face,
	 * then brown, dark red and orange pixels and lines along the edges. endX-1 and endY-1 are the
	 * last pixel column and row, and the corner offsets count back from them.
	 */
	public void drawButton(Graphics g, int x, int y, int w, int h) {
		int endX = x + w;
		int endY = y + h;

		// This black fill shows only along the right and bottom edges, where the w-2 and h-2
		// borders leave it uncovered.
		fillColorRect(g, x + 1, y + 1, w - 1, h - 1, 0, 0, 0);

		drawBorderRect(g, x, y, w - 2, h - 2, 254, 254, 2);
		drawBorderRect(g, x + 1, y + 1, w - 4, h - 4, 154, 65, 14);
		fillColorRect(g, x + 3, y + 3, w - 6, h - 6, 115, 115, 115);

		drawPixel(g, x, y + 5, 154, 65, 14);
		drawPixel(g, x, endY - 1 - 6, 154, 65, 14);
		drawPixel(g, x + 7, endY - 1 - 1, 154, 65, 14);
		drawPixel(g, endX - 1 - 6, endY - 1 - 1, 154, 65, 14);
		drawPixel(g, endX - 1 - 1, endY - 1 - 6, 154, 65, 14);
		drawPixel(g, endX - 1 - 1, y + 5, 154, 65, 14);
		drawPixel(g, endX - 1 - 7, y, 154, 65, 14);
		drawPixel(g, x + 7, y, 154, 65, 14);

		drawPixel(g, x + 1, y + 5, 106, 0, 8);
		drawPixel(g, x + 1, endY - 1 - 6, 106, 0, 8);
		drawPixel(g, x + 7, endY - 1 - 2, 106, 0, 8);
		drawPixel(g, endX - 1 - 6, endY - 1 - 2, 106, 0, 8);
		drawPixel(g, endX - 1 - 2, endY - 1 - 6, 106, 0, 8);
		drawPixel(g, endX - 1 - 2, y + 5, 106, 0, 8);
		drawPixel(g, endX - 1 - 7, y + 1, 106, 0, 8);
		drawPixel(g, x + 7, y + 1, 106, 0, 8);
		drawColorLine(g, x + 7, endY - 1, endX - 1 - 6, endY - 1, 106, 0, 8);
		drawColorLine(g, endX - 1, y + 5, endX - 1, endY - 1 - 6, 106, 0, 8);

		drawColorLine(g, x, y + 6, x, endY - 1 - 7, 251, 166, 34);
		drawColorLine(g, x + 8, endY - 1 - 1, endX - 1 - 7, endY - 1 - 1,
				251, 166, 34);
		drawColorLine(g, endX - 1 - 1, y + 6, endX - 1 - 1, endY - 1 - 7,
				251, 166, 34);
		drawColorLine(g, x + 8, y, endX - 1 - 8, y, 251, 166, 34);
	}

	/**
	 * Clearing running lets the loop thread exit after its current pass and sleep; music is
	 * stopped before notifyDestroyed.
	 */
	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		thread = null;
		stopMusic();
		gameScreen = null;
		running = false;

		try {
			notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
