/*
 * Runs one level of the game. The constructor loads the game pack's frames, places the player and
 * spawns the chapter's first wave from LEVELS, and tick then advances everything one step. Player,
 * enemies, hazards, pickups and projectiles are updated in that order inside a lock on this
 * canvas, and paint takes the same lock while drawing them, so the updates and removals in tick
 * can't interleave with a draw. When a wave's enemies are all removed the next wave is spawned;
 * after the last one levelState becomes 1, and once it reads 2 tick stores the next chapter and
 * the lives in the midlet and opens menu mode 5. Key presses become player actions, and the
 * drawing helpers work on the Graphics of the paint in progress.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// The level screen: a chapter's waves of enemies, its objects and items, the player and the HUD.
public class GameCanvas extends Canvas {
	/**
	 * Owning midlet: source of frames, music, key mapping and the screen switches.
	 */
	public GameMidlet midlet;

	public Player2 player;

	/**
	 * Only an empty enemy list ends a wave in tick, so an enemy that never dies holds the wave
	 * open.
	 */
	public Vector enemies = new Vector();
	/**
	 * Brutes from LEVELS kinds below 10; when removed, a dead one with a non-zero variant leaves a
	 * Pickup of that kind.
	 */
	public Vector hazards = new Vector();
	/**
	 * Fireballs, dropped by updateAll once 40 pixels past either screen edge.
	 */
	public Vector projectiles = new Vector();
	/**
	 * Pickups from LEVELS and those left by broken Brutes.
	 */
	public Vector pickups = new Vector();

	/**
	 * Counts tick() calls from 0.
	 */
	public int tick;

	// world-to-screen offset of every body; the walking band lies under the HUD
	public int cameraX = 0;
	/**
	 * Screen position is world position plus these offsets: with cameraX -64 a body at world x 64
	 * draws at screen x 0, which is also where canMove stops leftward steps.
	 */
	public int cameraY = 60;

	// scenery scroll: far layer and near layer
	public int scrollX;
	public int scrollY;

	// depth of the walking band: bodies stand at y = 0, 8, ... attackY - 8
	public int attackY = 56;

	// 0 fighting, 1 last wave beaten, 2 the player stands: cleared
	public int levelState;

	/**
	 * Drawn over everything while set; tick respawns a dead player only while it is null.
	 */
	public FadeOverlay fade;
	/**
	 * Only the value 4 is acted on here: tick then steps fade and opens the main menu when stepUp
	 * returns true, so fade must be set before pendingScene becomes 4.
	 */
	public int pendingScene;

	public String[] hudLabels = { "曹操" };
	public String[] names = { "", "袁军骑兵", "袁军弓手", "袁军枪兵", "袁军步兵", "颜良", "文丑", "淳于琼", "张郃", "高览", "审配", "猎鹰" };

	/**
	 * Filled in the constructor from consecutive frame indices of the game pack, 0 to 52 in all.
	 */
	public Image[] hudImages;
	public Image[] sprites;
	public Image[] bruteSprites;
	public Image[] groundImages;
	public Image[] hoverImages;
	public Image[] chaserFrames;
	public Image[] shooterFrames;
	public Image[] projectileSheets;
	public Image[] pickupImages;
	public Image[] sceneryImages;

	// width, height (and for [1] the x offsets when facing right and when mirrored)
	public short[][] spriteSizes = { { 50, 40 }, { 40, 42, -4, -4 }, { 44, 40 }, { 52, 40 }, { 60, 38 }, { 48, 40 }, { 44, 30 } };
	public short[][] hoverSizes = { { 40, 44 }, { 40, 44 }, { 77, 40 }, { 77, 40 }, { 40, 44 }, { 40, 44 }, { 44, 30 } };
	public short[][] chaserFrameSizes = { { 42, 40 }, { 42, 40 }, { 50, 40 }, { 60, 40 }, { 50, 40 }, { 44, 30 } };
	public short[][] shooterFrameSizes = { { 40, 44 }, { 44, 44 }, { 48, 44 }, { 44, 30 } };

	// per scene, per wave, per spawn: what, x ahead of the screen's left edge, y, then for enemies kind, health, attack.
	// what: 1-4 Brute, 10-13 and 15 Pickup, 20 Soldier, 21 Shooter, 22 Chaser, 23 HoveringEnemy, 24 GroundEnemy, 25 Monster
	static final short[][][][] LEVELS = {
		{ { { 1, 80, 16 }, { 20, 150, 8, 4, 60, 8 }, { 20, 180, 32, 4, 60, 8 } },
		  { { 21, 160, 16, 2, 50, 10 }, { 20, 180, 40, 4, 60, 8 }, { 11, 100, 40 } },
		  { { 24, 170, 24 } } },
		{ { { 22, 150, 8, 1, 60, 10 }, { 4, 96, 24 }, { 20, 180, 24, 4, 60, 8 } },
		  { { 3, 200, 16 }, { 22, 160, 32, 1, 60, 10 }, { 10, 90, 8 } },
		  { { 22, 170, 24, 2, 200, 15 } } },
		{ { { 23, 150, 16, 3, 70, 10 }, { 2, 100, 40 }, { 20, 180, 0, 4, 60, 8 } },
		  { { 1, 90, 24 }, { 23, 170, 32, 3, 70, 10 }, { 21, 190, 8, 2, 50, 10 } } },
		{ { { 25, 150, 16 }, { 25, 180, 32 }, { 12, 96, 16 } },
		  { { 13, 110, 0 }, { 20, 170, 24, 4, 70, 10 }, { 21, 190, 40, 2, 60, 10 } },
		  { { 23, 170, 16, 8, 220, 15 } } },
		{ { { 15, 90, 32 }, { 22, 160, 16, 1, 70, 10 }, { 25, 180, 40 } },
		  { { 4, 100, 8 }, { 20, 170, 24, 4, 70, 10 }, { 23, 190, 40, 3, 80, 10 } } },
		{ { { 1, 90, 8 }, { 21, 160, 32, 2, 60, 12 }, { 22, 180, 16, 1, 70, 12 } },
		  { { 3, 210, 24 }, { 20, 170, 8, 4, 80, 12 }, { 25, 190, 40 } },
		  { { 21, 170, 24, 7, 240, 15 } } },
		{ { { 13, 120, 40 }, { 23, 160, 8, 3, 80, 12 }, { 20, 180, 24, 4, 80, 12 } },
		  { { 1, 90, 32 }, { 22, 170, 16, 1, 80, 12 }, { 21, 190, 0, 2, 60, 12 } } },
		{ { { 2, 100, 16 }, { 20, 160, 24, 4, 90, 12 }, { 25, 180, 8 } },
		  { { 11, 90, 40 }, { 23, 170, 32, 3, 90, 12 }, { 22, 190, 16, 1, 90, 12 } },
		  { { 20, 170, 24, 9, 260, 18 } } },
		{ { { 4, 100, 24 }, { 21, 160, 8, 2, 70, 14 }, { 20, 180, 40, 4, 90, 14 } },
		  { { 12, 90, 8 }, { 23, 170, 24, 8, 260, 18 }, { 20, 190, 32, 9, 260, 18 } } },
		{ { { 1, 90, 16 }, { 22, 160, 32, 1, 100, 14 }, { 23, 180, 8, 3, 100, 14 } },
		  { { 3, 210, 40 }, { 21, 170, 16, 7, 260, 18 }, { 22, 190, 32, 2, 260, 18 } } },
		{ { { 15, 90, 24 }, { 20, 160, 8, 4, 100, 15 }, { 21, 180, 40, 2, 80, 15 } },
		  { { 10, 90, 16 }, { 25, 170, 24 }, { 23, 190, 8, 3, 100, 15 }, { 22, 200, 40, 1, 100, 15 } },
		  { { 24, 170, 24 } } } };

	/**
	 * Chapter index into LEVELS; set only in the constructor.
	 */
	private int scene;
	/**
	 * Index of the current wave within LEVELS[scene].
	 */
	private int wave;
	/**
	 * Right edge of the level in world x, two screens beyond one screen per wave: 640 for scene
	 * 0's three waves.
	 */
	private int levelEnd;
	/**
	 * Last direction pressed and not yet released; it picks FIRE's action and is cleared on its
	 * release or on resume.
	 */
	private int heldKey;
	/**
	 * Graphics of the paint call in progress, used by the drawing helpers; null until the first
	 * paint.
	 */
	private Graphics graphics;

	/**
	 * All frames are taken between loadImageData and releaseResources, and the player must exist
	 * before startWave, which writes its maxX.
	 */
	public GameCanvas(GameMidlet midlet, int scene) {
		setFullScreenMode(true);
		this.midlet = midlet;
		this.scene = scene;
		midlet.loadImageData("game");
		hudImages = loadImages(0, 3);
		sprites = loadImages(3, 7);
		bruteSprites = loadImages(10, 4);
		groundImages = loadImages(14, 11);
		hoverImages = loadImages(25, 7);
		chaserFrames = loadImages(32, 6);
		shooterFrames = loadImages(38, 4);
		projectileSheets = loadImages(42, 4);
		pickupImages = loadImages(46, 5);
		sceneryImages = loadImages(51, 2);
		midlet.releaseResources();
		player = new Player2(this, 8, 24);
		levelEnd = (LEVELS[scene].length + 2) * 128;
		startWave(0);
		midlet.playMusic("game", -1);
	}

	/**
	 * Takes count frames starting at index first from the pack opened by loadImageData.
	 */
	private Image[] loadImages(int first, int count) {
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++) {
			images[i] = midlet.loadFrame(first + i);
		}
		return images;
	}

	// Brings in a wave ahead of the screen and moves the player's limit on to its stretch of ground.
	private void startWave(int index) {
		wave = index;
		// Wave 0 lets the player go up to x 136, and each later wave one screen further: 264, then
		// 392.
		player.maxX = (short) (136 + index * 128);
		player.timeLeft = 99;
		short[][] spawns = LEVELS[scene][index];
		for (int i = 0; i < spawns.length; i++) {
			short[] s = spawns[i];
			// Spawn x counts from the screen's left edge: with cameraX -64, an x of 150 places the
			// body at world x 214.
			int x = s[1] - cameraX;
			switch (s[0]) {
			case 20:
				// Enemy rows pass health (s[4]), 0, attack (s[5]), then x, y and the kind byte.
				enemies.addElement(new Soldier(this, s[4], 0, s[5], x, s[2], (byte) s[3]));
				break;
			case 21:
				enemies.addElement(new Shooter(this, s[4], 0, s[5], x, s[2], (byte) s[3]));
				break;
			case 22:
				enemies.addElement(new Chaser(this, s[4], 0, s[5], x, s[2], (byte) s[3]));
				break;
			case 23:
				enemies.addElement(new HoveringEnemy(this, s[4], 0, s[5], x, s[2], (byte) s[3]));
				break;
			case 24:
				enemies.addElement(new GroundEnemy(this, x, s[2]));
				break;
			case 25:
				enemies.addElement(new Monster(this, x, s[2]));
				break;
			default:
				// Kinds below 10 become Brutes; every other unlisted kind becomes a Pickup
				// carrying that kind.
				if (s[0] < 10) {
					hazards.addElement(new Brute(this, x, s[2], (byte) s[0]));
				} else {
					pickups.addElement(new Pickup(this, x, s[2], (byte) s[0]));
				}
			}
		}
	}

	public void tick() {
		tick++;
		synchronized (this) {
			// Pickups are updated after hazards, so a Pickup left by a Brute removed this tick
			// gets its first update in the same tick.
			player.update();
			updateAll(enemies);
			updateAll(hazards);
			updateAll(pickups);
			updateAll(projectiles);
			// A dead player is put back where it fell once its death reaches frame 4, unless a
			// fade is running.
			if (player.state == player.stateDead && player.frame >= 4 && fade == null) {
				player.initPlayer(player.posX, player.posY);
			}
			// Hazards and pickups don't hold a wave: scene 0 goes through waves 0, 1 and 2 as each
			// enemy list empties, then sets levelState 1.
			if (levelState == 0 && enemies.isEmpty()) {
				if (wave + 1 < LEVELS[scene].length) {
					startWave(wave + 1);
				} else {
					levelState = 1;
				}
			}
		}
		// The midlet's chapter moves on and the player's lives are kept for it before the save
		// menu replaces this screen; returning skips the repaint.
		if (levelState == 2) {
			midlet.sceneIndex++;
			midlet.lives = player.lives;
			showMenu(5);
			return;
		}
		if (pendingScene == 4 && fade.stepUp()) {
			showMenu(1);
			return;
		}
		repaint();
	}

	// Updates each body and drops the finished ones.
	private void updateAll(Vector bodies) {
		// Walks backwards so removeElementAt(i) can't shift an unvisited body into a slot already
		// passed.
		for (int i = bodies.size() - 1; i >= 0; i--) {
			Mob body = (Mob) bodies.elementAt(i);
			body.update();
			boolean done;
			if (body instanceof Brute) {
				// A Brute stays through frame 8 of its death; on removal a non-zero variant is
				// left as a Pickup of that kind at its position.
				done = body.state == body.stateDead && body.frame > 8;
				if (done && ((Brute) body).variant != 0) {
					pickups.addElement(new Pickup(this, body.posX, body.posY, ((Brute) body).variant));
				}
			} else if (body instanceof Pickup) {
				done = body.frame == 255;
			} else if (body instanceof Fireball) {
				// A Fireball goes when its screen x drops below -40 or passes 168 (40 beyond
				// either edge of the 128 width), or for kind 15 after frame 3.
				done = body.posX + cameraX < -40 || body.posX + cameraX > 168 || (body.kind == 15 && body.frame > 3);
			} else {
				// Every other body goes once dead and at frame 4 or later.
				done = body.state == body.stateDead && body.frame >= 4;
			}
			if (done) {
				bodies.removeElementAt(i);
			}
		}
	}

	protected void paint(Graphics g) {
		graphics = g;
		// Clips to the 128x116 play screen; anchor 20 is TOP|LEFT.
		g.setClip(0, 0, 128, 116);
		// Java's % keeps the left operand's sign: scrollX 200 gives far -72, and copies at -72 and
		// 56 span the 128 width.
		int far = -(scrollX % 128);
		int near = scrollY % 128;
		g.drawImage(sceneryImages[0], far, 0, 20);
		g.drawImage(sceneryImages[0], far + 128, 0, 20);
		g.drawImage(sceneryImages[1], near, 40, 20);
		g.drawImage(sceneryImages[1], near + 128, 40, 20);
		synchronized (this) {
			// Drawn in list order, so projectiles and then the player end up on top.
			paintAll(g, hazards);
			paintAll(g, pickups);
			paintAll(g, enemies);
			paintAll(g, projectiles);
			player.paint(g);
		}
		// Held kinds 10 and 15 show an icon, the top-left 24x16 of pickupImages[0] or [2], at (53,
		// 15).
		if (player.pickupKind == 10 || player.pickupKind == 15) {
			drawFrame(pickupImages[player.pickupKind == 10 ? 0 : 2], 53, 15, 24, 16, 0, 0, 20);
		}
		if (fade != null) {
			fade.paint(g);
		}
	}

	private void paintAll(Graphics g, Vector bodies) {
		for (int i = 0; i < bodies.size(); i++) {
			((Mob) bodies.elementAt(i)).paint(g);
		}
	}

	/**
	 * Keys go through mapKeyCode, so the cases compare Canvas game actions (UP 1, LEFT 2, RIGHT 5,
	 * DOWN 6, FIRE 8) and digit codes.
	 */
	protected void keyPressed(int keyCode) {
		int key = midlet.mapKeyCode(keyCode);
		// Mapped keys 10 and 11 open in-game menus 8 and 9 whatever the player's state.
		if (key == 10 || key == 11) {
			showMenu(key == 10 ? 8 : 9);
			return;
		}
		// All other keys act only in player states 1 and 2.
		if (player.state != 1 && player.state != 2) {
			return;
		}
		switch (key) {
		case UP:
		case LEFT:
		case RIGHT:
		case DOWN:
			heldKey = key;
			// Direction actions: UP 1, DOWN 2, LEFT 3, RIGHT 4.
			player.setAction(key == UP ? 1 : key == DOWN ? 2 : key == LEFT ? 3 : 4);
			break;
		case FIRE:
			// FIRE's action follows the held direction: 11 with UP, 7 with DOWN, otherwise 5.
			player.setAction(heldKey == UP ? 11 : heldKey == DOWN ? 7 : 5);
			break;
		case KEY_NUM1:
			player.setAction(8);
			break;
		case KEY_NUM3:
			player.setAction(9);
			break;
		case KEY_NUM0:
			// Action 6 needs a full gauge and empties it.
			if (player.energy >= player.maxEnergy) {
				player.energy = 0;
				player.setAction(6);
			}
			break;
		}
	}

	protected void keyReleased(int keyCode) {
		// Only releasing the held direction counts; in state 2 the player is set back to action 0.
		if (midlet.mapKeyCode(keyCode) == heldKey) {
			heldKey = 0;
			if (player.state == 2) {
				player.setAction(0);
			}
		}
	}

	// Back from the in-game help and sound screens.
	public void resume() {
		// A release made while a menu was current went to that menu, not to keyReleased here, so
		// the held direction is dropped by hand.
		heldKey = 0;
		if (player.state == 2) {
			player.setAction(0);
		}
		midlet.playMusic("game", -1);
	}

	/**
	 * State 0 is set before the MenuCanvas is built and shown, and STATE_MENU after, which is also
	 * what makes Host.run stop ticking.
	 */
	private void showMenu(int mode) {
		midlet.setState(0);
		midlet.menuScreen = new MenuCanvas(midlet, mode);
		midlet.display.setCurrent(midlet.menuScreen);
		midlet.setState(GameMidlet.STATE_MENU);
	}

	// Whether a body of width w may step to (x, y) going left (0), right (1), up (2) or down (3).
	public boolean canMove(int x, int y, int w, int dir, int altitude) {
		// Left is bounded by the screen's left edge (x + cameraX), right by levelEnd in world x,
		// up by y 0 and down by y 48 (attackY - 8).
		switch (dir) {
		case 0:
			return x + cameraX >= 0;
		case 1:
			return x + w <= levelEnd;
		case 2:
			return y >= 0;
		default:
			return y <= attackY - 8;
		}
	}

	public boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Strict comparisons: boxes that only touch, such as x 0-10 and 10-20, don't overlap.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public void drawFrame(Image img, int x, int y, int w, int h, int srcX, int srcY, int anchor) {
		// Copies the w x h region at (srcX, srcY) to (x, y); valid only while paint runs.
		// drawMirrored takes the source position before the target, unlike this one.
		graphics.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, anchor);
	}

	public void drawMirrored(Image img, int srcX, int srcY, int w, int h, int x, int y, int anchor) {
		graphics.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_MIRROR, x, y, anchor);
	}

	// The hit mark beside a struck body.
	public void drawSlash(int x, int y) {
		// Two crossing 8x8 diagonals form an X starting at (x, y).
		midlet.drawColorLine(graphics, x, y, x + 8, y + 8, 255, 255, 4);
		midlet.drawColorLine(graphics, x + 8, y, x, y + 8, 255, 255, 4);
	}

	public void refreshHud() {
		// Repaints only the top 34 rows and waits for that paint to finish before returning.
		repaint(0, 0, 128, 34);
		serviceRepaints();
	}

	public void projectileFired() {
		// Vibrates the handset for 100 ms.
		midlet.display.vibrate(100);
	}
}
