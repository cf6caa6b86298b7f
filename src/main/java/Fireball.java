/*
 * A projectile that moves 8 pixels per update in its facing direction and applies damage by kind.
 * Kind 2 hurts the player, kind 10 hurts enemies and hazards, and kind 15 drops from a height over
 * four frames and then hits an area. The constructor picks sheet, frame size, power and starting
 * altitude from the kind. update moves the projectile and tests its box with game.overlaps, and
 * paint raises the sprite by its altitude.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Fireball extends Mob {
	Image sheet;
	public short[] frameSize;

	public Fireball(GameCanvas game_, int x, int y, byte kind, byte facing_) {
		game = game_;
		posX = x;
		posY = y;
		this.kind = kind;
		facing = facing_;
		// Kinds not listed below keep this power of 15 and get no sheet or frame size.
		attackPower = 15;

		switch (kind) {
			case 2:
				sheet = game.projectileSheets[3];
				frameSize = new short[]{23, 4};
				attackPower = 15;
				break;
			case 10:
				sheet = game.projectileSheets[0];
				frameSize = new short[]{19, 8};
				attackPower = 15;
				break;
			case 15:
				sheet = game.projectileSheets[2];
				frameSize = new short[]{32, 32};
				attackPower = 20;
				altitude = 28;
				break;
		}
	}

	public void paint(Graphics g) {
		if (facing == 0) {
			if (kind == 15) {
				if (frame < 4)
					game.drawFrame(sheet, posX + game.cameraX, game.cameraY + posY - altitude, 32, 32, frame * 32, 0, 36);
			} else {
				g.drawImage(sheet, posX + game.cameraX, game.cameraY + posY - 20 - altitude, 36);
			}
		} else if (kind == 15) {
			if (frame < 4)
				game.drawMirrored(sheet, frame * frameSize[0], 0, frameSize[0], frameSize[1], posX + game.cameraX, (game.cameraY + posY - altitude), 36);
		} else {
			game.drawMirrored(sheet, 0, 0, frameSize[0], frameSize[1], posX + game.cameraX, game.cameraY + posY - 20 - altitude, 36);
		}
	}

	public void update() {
		int fX = 0;
		int fY = 0;
		int fW = 0;
		int fH = 0;
		int aH = 8;

		// The move comes first, so the collision tests use the new position.
		if (facing == 0)
			posX += 8;
		else
			posX -= 8;

		switch (kind) {
			case 2:
			case 10:
				fY = posY;
				// Kind 2 and 10 boxes are 8 high. Facing left at posX 100, the shot moves to 92
				// and tests x 84 to 116; at or left of x 0 the box starts at posX and is 24 wide.
				if (facing == 0) {
					fX = posX + (hitWidth / 2);
					fW = 32;
				} else {
					if (posX > 0) {
						fX = posX - 8;
						fW = 32;
					} else {
						fX = posX;
						fW = 24;
					}
				}
				switch (kind) {
					case 2:
						// The player is skipped while already hit, not done flashing, dead or in
						// state 6.
						if (game.player.state == stateHit || !game.player.flashDone || game.player.state == stateDead || game.player.state == 6)
							break;
						// The player is only hit when standing on the same depth as the shot
						if (game.overlaps(fX, fY, fW, aH, game.player.posX, game.player.posY, game.player.hitWidth, game.player.hitHeight))
							if (game.player.altitude - altitude == 0) {
								game.player.state = stateHit;
								game.player.frame = 0;
								game.player.health -= attackPower;
								// After a hit the shot jumps to x 1000 or -20 along its travel
								// direction instead of stopping where it is.
								if (facing == 0)
									posX = 1000;
								else
									posX = -20;
								if (game.player.health <= 0) {
									game.player.setAction(stateDead);
								}
							}
						break;
					case 10:
						// Player shots do not stop on a hit: every enemy and hazard overlapping
						// the box on this update takes damage, except those already hit or dead.
						for (int i = 0; game.enemies != null && i < game.enemies.size(); i++) {
							Mob e = (Mob) game.enemies.elementAt(i);
							if (e == null) {
								continue;
							}
							if (e.state == stateHit || e.state == stateDead)
								continue;
							if (game.overlaps(fX, fY, fW, aH, e.posX, e.posY, e.hitWidth, e.hitHeight)) {
								e.setAction(stateHit);
								e.health -= attackPower;
								if (e.health <= 0) {
									e.setAction(stateDead);
								}
							}
						}
						for (int i = 0; game.hazards != null && i < game.hazards.size(); i++) {
							Mob e = (Mob) game.hazards.elementAt(i);
							if (e == null) {
								continue;
							}
							if (e.state == stateHit || e.state == stateDead)
								continue;
							if (game.overlaps(fX, fY, fW, aH, e.posX, e.posY, e.hitWidth, e.hitHeight)) {
								// Hazards get their state and frame set directly rather than
								// through setAction; only death goes through setAction.
								e.state = stateHit;
								e.frame = 0;
								e.health -= attackPower;
								if (e.health <= 0) {
									e.setAction(stateDead);
								}
							}
						}
						break;
				}
				return;
			case 15:
				// Kind 15 uses a larger box: with posX and posY above 0 it is 64 wide and 24 high,
				// starting 8 pixels up and to the left.
				if (posY > 0) {
					fY = posY - 8;
					fH = 24;
				} else {
					fY = posY;
					fH = 16;
				}
				if (posX > 0) {
					fX = posX - 8;
					fW = 64;
				} else {
					fX = posX;
					fW = 56;
				}
				// Frame rises on every second tick. For frames 1 to 3 altitude drops by 4, from 28
				// to 16; from frame 4 on it deals damage on every second tick instead and is no
				// longer drawn.
				if (game.tick % 2 == 0) {
					frame++;
					if (frame > 3) {
						for (int i = 0; game.enemies != null && i < game.enemies.size(); i++) {
							Mob e = (Mob) game.enemies.elementAt(i);

							if (e == null)
								continue;
							if (e.state == stateHit || e.state == stateDead)
								continue;

							if (game.overlaps(fX, fY, fW, fH, e.posX, e.posY, e.hitWidth, e.hitHeight)) {
								e.setAction(stateHit);
								e.frame = 0;
								e.health -= attackPower;
								if (e.health <= 0) {
									e.setAction(stateDead);
								}
							}
						}

						for (int i = 0; game.hazards != null && i < game.hazards.size(); i++) {
							Mob e = (Mob) game.hazards.elementAt(i);
							if (e == null)
								continue;
							if (e.state == stateHit || e.state == stateDead)
								continue;

							if (game.overlaps(fX, fY, fW, fH, e.posX, e.posY, e.hitWidth, e.hitHeight)) {
								e.state = stateHit;
								e.frame = 0;
								e.health -= attackPower;
								if (e.health <= 0) {
									e.setAction(stateDead);
								}
							}
						}
						return;
					}
					altitude -= 4;
				}
		}
	}

	/**
	 * Empty, so actions sent to a projectile through Mob have no effect.
	 */
	public void setAction(int i) {
	}
}
