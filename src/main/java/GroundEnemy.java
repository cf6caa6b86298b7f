/*
 * Drives a ground-walking enemy. Each tick, update first lets decideAction choose an action if the
 * enemy is idle, then steps the current state's animation and movement. setAction turns action
 * codes into the shared state constants, resets frame only on a real state change, and turns
 * toward the player except during knockback. strike builds a hit box from state, facing and frame
 * and damages the player on overlap, while paint picks a sprite per state and uses frameTable to
 * size and offset mirrored images.
 */
import javax.microedition.lcdui.Graphics;

// Ground enemy.
class GroundEnemy extends Mob {
	/**
	 * Each row is an image of groundImages: width, height, x offset when facing 0, and x offset
	 * when mirrored. Row 1 is a strip of 44-pixel walk columns. Rows 2–5 are guard frames 0–3 and
	 * rows 7–10 are retreat frames 0–3, and the widths 83, 118 and 96 match the retreat strike's
	 * reach.
	 */
	public int[][] frameTable = { 
		{ 30, 46, 0, -33 }, 
		{ 44, 43, 0, 0 }, 
		{ 34, 48, 0, 0 },
		{ 57, 46, 0, -23 }, 
		{ 46, 48, 0, -17 }, 
		{ 46, 42, 0, -28 }, 
		{ 61, 31, 0, -28 },
		{ 32, 46, 0, 0 }, 
		{ 83, 38, 0, -50 }, 
		{ 118, 38, 0, -96 }, 
		{ 96, 38, 0, -69 } };

	// spawn
	public GroundEnemy(GameCanvas game, int posX, int posY) {
		this.game = game;
		this.posX = posX;
		this.posY = posY;
		health = 400;
		maxHealth = 400;
		attackPower = 30;
		nameIndex = 5;
		kind = 3;
		state = stateIdle;
		hitWidth = 42;
		hitHeight = 8;
	}

	// state machine
	public void decideAction() {
		// dx is positive when the enemy is right of the player, and nothing is decided beyond 240
		// pixels apart.
		int dx = posX - game.player.posX;
		int distance = Math.abs(dx);
		if (distance > 240)
			return;
		if (state == stateIdle) {
			// Only an idle enemy picks an action. Being off a screen edge comes first: past the
			// right edge it walks left (3), past the left edge it walks right (4).
			if (posX + game.cameraX + hitWidth > game.midlet.width) {
				setAction(3);
				return;
			}
			if (posX + game.cameraX < 0) {
				setAction(4);
				return;
			}
			// Rows are matched before columns. A larger player posY gives 2, which climbs by
			// adding 8 to posY, and a smaller one gives 1, which descends.
			if (game.player.posY > posY) {
				setAction(2);
				return;
			}
			if (game.player.posY < posY) {
				setAction(1);
				return;
			}
			// On the same row it walks toward a player more than 118 away and guards (5) under 50.
			// At 50–118, for example 90, it starts the retreat lunge (10), which reaches up to
			// 118.
			if (distance > 118) {
				if (dx > 0)
					setAction(3);
				else
					setAction(4);
				return;
			}
			if (distance < 50) {
				setAction(5);
				return;
			}
			setAction(10);
		}
	}

	public void strike() {
		// States not in the switch leave a zero-size box at 0,0.
		int sx = 0, sy = 0, sw = 0, sh = 0;
		switch (state) {
		case stateAttack:
		case stateGuard:
		case stateReturn:
		case stateWindup:
		case stateTurn:
			// Turn and attack use an 8-pixel-high box on the enemy's row. The other listed states
			// use a box starting 8 above and 24 high, or 16 high from posY 0.
			if (state == stateTurn || state == stateAttack) {
				sy = posY;
				sh = 8;
				if (facing == 0) {
					sx = posX + hitWidth / 2;
					sw = 32;
				} else if (posX > 0) {
					sx = posX - 8;
					sw = 32;
				} else {
					sx = posX;
					sw = 24;
				}
				break;
			}
			if (posY > 0) {
				sy = posY - 8;
				sh = 24;
			} else {
				sy = posY;
				sh = 16;
			}
			if (facing == 0) {
				sx = posX + hitWidth / 2;
				sw = 32;
			} else if (posX > 0) {
				sx = posX - 8;
				sw = 32;
			} else {
				sx = posX;
				sw = 24;
			}
			break;
		case stateRetreat:
			sy = posY;
			sh = 8;
			if (facing == 0) {
				// Frame 0 deals no damage. Frames 1–3 reach 83, 118 and 96 toward the facing side,
				// cut at the screen edge: with midlet.width 240 and screen x 200, frame 2 gives sw
				// = 40.
				switch (frame) {
				case 0:
					return;
				case 1:
					sx = posX;
					if (game.midlet.width - (sx + game.cameraX) > 83)
						sw = 83;
					else
						sw = game.midlet.width - (sx + game.cameraX);
					break;
				case 2:
					sx = posX;
					if (game.midlet.width - (sx + game.cameraX) > 118)
						sw = 118;
					else
						sw = game.midlet.width - (sx + game.cameraX);
					break;
				case 3:
					sx = posX;
					if (game.midlet.width - (sx + game.cameraX) > 96)
						sw = 96;
					else
						sw = game.midlet.width - (sx + game.cameraX);
					break;
				}
			} else {
				switch (frame) {
				case 0:
					return;
				case 1:
					// Facing left, the box ends at posX. If the screen x is below the reach, it
					// starts at screen x 0 (sx = -cameraX); screen x 50 on frame 1 gives sw = 50.
					if (posX + game.cameraX >= 83)
						sx = posX - 83;
					else
						sx = 0 - game.cameraX;
					if (posX + game.cameraX >= 83)
						sw = 83;
					else
						sw = posX + game.cameraX;
					break;
				case 2:
					if (posX + game.cameraX >= 118)
						sx = posX - 118;
					else
						sx = 0 - game.cameraX;
					if (posX + game.cameraX >= 118)
						sw = 118;
					else
						sw = posX + game.cameraX;
					break;
				case 3:
					if (posX + game.cameraX >= 96)
						sx = posX - 96;
					else
						sx = 0 - game.cameraX;
					if (posX + game.cameraX >= 96)
						sw = 96;
					else
						sw = posX + game.cameraX;
					break;
				}
			}
			break;
		}
		// The player is damaged only when not already hit, dead or retreating and flashDone is
		// set, so one hit cannot repeat while the player stays in the hit state.
		if (game.player.state != game.player.stateHit && game.player.flashDone && game.player.state != game.player.stateDead
				&& game.player.state != game.player.stateRetreat && game.overlaps(sx, sy, sw, sh, game.player.posX, game.player.posY,
						game.player.hitWidth, game.player.hitHeight)) {
			game.player.state = game.player.stateHit;
			game.player.altitude = 0;
			game.player.frame = 0;
			game.player.health -= attackPower;
			if (game.player.health <= 0) {
				game.player.setAction(game.player.stateDead);
			}
		}
	}

	public void paint(Graphics graphics) {
		final int X = game.cameraX + posX;
		// Anchor 0x24 is BOTTOM|LEFT, so sprites stand on posY + 4 in screen space. States not in
		// the switch, such as dead, draw nothing.
		final int Y = game.cameraY + posY + 4;
		switch (state) {
		case stateIdle:
		case stateRecover:
		case stateKnockback:
		case stateHit:
			if (facing == 0) {
				graphics.drawImage(game.groundImages[0], X, Y, 0x24);
			} else {
				game.drawMirrored(game.groundImages[0], 0, 0, frameTable[0][0], frameTable[0][1], X, Y, 0x24);
			}
			if (state == stateHit || state == stateKnockback) {
				game.drawSlash(X + 1, Y - 10);
				paintHealthBar(graphics);
			}
			break;
		case stateAlert:
			int walkColumn = frame % 3;
			if (facing == 0) {
				game.drawFrame(game.groundImages[1], X, Y, frameTable[1][0], frameTable[1][1], walkColumn * frameTable[1][0], 0, 0x24);
			} else {
				game.drawMirrored(game.groundImages[1], walkColumn * frameTable[1][0], 0, frameTable[1][0], frameTable[1][1], X, Y, 0x24);
			}
			break;
		case stateGuard:
			// Guard frames 0–3 use images 2–5. A mirrored copy shifts by the row's last column.
			int guardImage = frame + 2;
			if (facing == 0) {
				graphics.drawImage(game.groundImages[guardImage], X + frameTable[guardImage][2], Y, 0x24);
			} else {
				game.drawMirrored(game.groundImages[guardImage], 0, 0, frameTable[guardImage][0], frameTable[guardImage][1], X + frameTable[guardImage][3], Y, 0x24);
			}
			break;
		case stateRetreat:
			int retreatImage = frame + 7;
			if (facing == 0) {
				graphics.drawImage(game.groundImages[retreatImage], X + frameTable[retreatImage][2], Y, 0x24);
			} else {
				game.drawMirrored(game.groundImages[retreatImage], 0, 0, frameTable[retreatImage][0], frameTable[retreatImage][1], X + frameTable[retreatImage][3], Y, 0x24);
			}
			break;
		}
	}

	public void update() {
		// decideAction runs first, so an idle enemy can change state and act in the same tick.
		decideAction();
		switch (state) {
		case stateAlert: // walking chase
			// Steps happen on even ticks only. A vertical move goes back to idle as soon as the
			// rows match.
			if (game.tick % 2 == 0) {
				strike();
				frame++;
				switch (action) {
				case 1:
					descend(1);
					if (posY == game.player.posY) {
						state = stateIdle;
						frame = 0;
					}
					break;
				case 2:
					climb(1);
					if (posY == game.player.posY) {
						state = stateIdle;
						frame = 0;
					}
					break;
				case 3:
					if (!tryWalkLeft(1))
						break;
					break;
				case 4:
					if (!tryWalkRight(1))
						break;
					break;
				}
			}
			// After 4 steps (about 8 ticks) it rechecks the screen edges, or goes idle so
			// decideAction can choose again.
			if (frame >= 4) {
				if (posX + game.cameraX < 0) {
					setAction(4);
					return;
				}
				if (posX + game.cameraX + hitWidth > game.midlet.width) {
					setAction(3);
					return;
				}
				setAction(0);
			}
			break;
		case stateGuard: // guard anim
			if (game.tick % 2 == 0) {
				frame++;
			}
			if (frame >= 4) {
				setAction(6);
			}
			break;
		case stateRetreat: // retreat
			if (game.tick % 2 == 0) {
				frame++;
				// strike runs after frame++, so it sees frames 1–3. Passing 3 ends the lunge in
				// recovery.
				if (frame > 3) {
					setAction(6);
				} else {
					strike();
				}
			}
			break;
		case stateRecover:
			// Recovery counts every tick and returns to idle after 4.
			frame++;
			if (frame > 3) {
				frame = 0;
				state = stateIdle;
			}
			break;
		case stateKnockback: // knockback
			// It slides 8 px per tick away from the facing side, which stays fixed during
			// knockback. frame++ > 5 tests the old value, so the slide lasts 7 ticks (56 px)
			// before guard.
			if (facing == 0)
				posX -= 8;
			else
				posX += 8;
			damageOthers();
			if (frame++ > 5)
				setAction(5);
			break;
		case stateDead: // dead
			if (game.tick % 3 == 0) {
				frame++;
			}
			break;
		case stateHit: // hit
			frame++;
			// Hit stun lasts 7 ticks, then recovery.
			if (frame >= 7)
				setAction(6);
			break;
		}
	}

	public void setAction(int action) {
		// Codes 0–10 choose behaviour, and the state constants 14, 44 and 75 are also accepted, to
		// force knockback, death or hit.
		this.action = action;
		switch (action) {
		case 0:
			if (state != stateIdle) {
				state = stateIdle;
				frame = 0;
			}
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			if (state != stateAlert) {
				state = stateAlert;
				frame = 0;
			}
			break;
		case 5:
			if (state != stateGuard) {
				state = stateGuard;
				frame = 0;
				// Entering guard strikes at once with the guard box.
				strike();
			}
			break;
		case 6:
			if (state != stateRecover) {
				state = stateRecover;
				frame = 0;
			}
			break;
		case 7:
			if (state != stateTurn) {
				state = stateTurn;
				frame = 0;
			}
			break;
		case 10:
			if (state != stateRetreat) {
				state = stateRetreat;
				frame = 0;
			}
			break;
		case stateKnockback:
			if (state != stateKnockback) {
				// A fully off-screen enemy is moved to a row 8 times randomInt(6).
				if ((posX + game.cameraX > game.midlet.width)
						|| (posX + hitWidth + game.cameraX <= 0)) {
					posY = game.midlet.randomInt(6) * 8;
				}
				state = stateKnockback;
				frame = 0;
			}
			break;
		case stateDead: // dead
			if (state != stateDead) {
				state = stateDead;
				frame = 0;
			}
			break;
		case stateHit:
			if (state != stateHit) {
				if ((posX + game.cameraX > game.midlet.width)
						|| (posX + hitWidth + game.cameraX <= 0)) {
					posY = game.midlet.randomInt(6) * 8;
				}
				state = stateHit;
				frame = 0;
			}
			break;
		}
		if (state != stateKnockback) { // not during knockback
			// facing 1 means the player is to the left.
			if (game.player.posX < posX)
				facing = 1;
			else
				facing = 0;
		}
	}
}
