/*
 * Runs a hovering enemy on the same update, decideAction and setAction cycle as the ground enemy,
 * but with no lunge. It lines up on the player's row, drifts sideways until the two boxes overlap
 * horizontally, then guards with the base strike. paint draws from game.hoverImages sized by
 * game.hoverSizes, and a dead enemy blinks.
 */
import javax.microedition.lcdui.Graphics;

// Hovering enemy.
class HoveringEnemy extends Mob {
	
	// spawn
	public HoveringEnemy(GameCanvas game, int maxHealth, int maxEnergy, int attackPower, int posX, int posY, byte kind) {
		this.game = game;
		this.maxHealth = maxHealth;
		health = maxHealth;
		this.maxEnergy = maxEnergy;
		this.attackPower = attackPower;
		hitHeight = 8;
		this.posX = posX;
		this.posY = posY;
		size = 12;
		state = stateIdle;
		this.kind = kind;
		if (kind == 8) {
			nameIndex = 9;
		} else {
			nameIndex = 3;
		}
		hitWidth = 42;
	}

	// state machine
	public void decideAction() {
		// Nothing is decided more than one screen width away, or when not idle.
		int distance = Math.abs(posX - game.player.posX);
		if (distance > game.midlet.width) return;
		if (state == stateIdle) {
			if (game.player.posY > posY) {
				setAction(2);
				return;
			}
			if (game.player.posY < posY) {
				setAction(1);
				return;
			}
			// Both boxes count: it walks left while the player's right edge is left of posX, right
			// while the player starts past this box's right edge, and guards when they overlap.
			if (game.player.posX + game.player.hitWidth < posX) {
				setAction(3);
				return;
			}
			if (game.player.posX > posX + hitWidth) {
				setAction(4);
			} else 
				setAction(5);
			return;
		}
	}

	public void paint(Graphics graphics) {
		int X = game.cameraX + posX;
		final int Y = game.cameraY + posY + 4;
		switch (state) {
		case stateIdle:
		case stateKnockback:
		case stateHit:
			if (facing == 0) {
				game.drawFrame(game.hoverImages[0], X, Y, game.hoverSizes[0][0], game.hoverSizes[0][1], 0, 0, 0x24);
			} else {
				game.drawMirrored(game.hoverImages[0], 0, 0, game.hoverSizes[0][0], game.hoverSizes[0][1], X, Y, 0x24);
			}
			if (state == stateHit || state == stateKnockback) {
				game.drawSlash(X + 15, Y - 10);
				paintHealthBar(graphics);
			}
			break;
		case stateAlert:
			// Alert flips between two columns of the idle strip.
			int walkColumn = frame % 2;
			if (facing == 0) {
				game.drawFrame(game.hoverImages[0], X, Y, game.hoverSizes[0][0], game.hoverSizes[0][1], (game.hoverSizes[0][0] * walkColumn), 0, 0x24);
			} else {
				game.drawMirrored(game.hoverImages[0], (game.hoverSizes[0][0] *  walkColumn) , 0, game.hoverSizes[0][0], game.hoverSizes[0][1], X, Y, 0x24);
			}
			break;
		case stateGuard:
			if (facing == 0) {
				// Guard frames 0–4 use images 1–5. Mirrored frames 1 and 2 are drawn 37 px further
				// left.
				graphics.drawImage(game.hoverImages[frame + 1], X, Y, 0x24);
			} else { 
				switch (frame) {
				case 1:
				case 2:
					X -= 37;
					break;
				}
				game.drawMirrored(game.hoverImages[frame + 1], 0, 0, game.hoverSizes[frame + 1][0], game.hoverSizes[frame + 1][1], X, Y, 0x24);
			}
			break;
		case stateDead:
			// Dead enemies are drawn only on even ticks, so they blink.
			if (game.tick % 2  == 0) {
				if (facing == 0) {
					graphics.drawImage(game.hoverImages[6], X, Y, 0x24);
				} else 
					game.drawMirrored(game.hoverImages[6], 0, 0, game.hoverSizes[6][0], game.hoverSizes[6][1], X , Y, 0x24);
			}
			break;
		}
	}

	public void update() {
		decideAction();
		switch (state) {
		case stateAlert:
			// Stepping matches the ground enemy's chase, with no strike while moving.
			if (game.tick % 2 == 0) {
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
		case stateGuard:
			if (game.tick % 2 == 0) {
				frame++;
			}
			// Guard runs 5 steps and ends in idle, not recovery.
			if (frame >= 5) {
				setAction(0);
			}
			break;
		case stateRecover:
			frame++;
			// Recovery lasts 7 ticks.
			if (frame > 6) {
				frame = 0;
				state = stateIdle;
			}
			break;
		case stateKnockback:
			if (facing == 0)
				posX -= 8;
			else
				posX += 8;
			damageOthers();
			// The old frame is tested, so knockback lasts 7 ticks before guard.
			if (frame++ > 5)
				setAction(5);
			break;
		case stateDead:
			if (game.tick % 3 == 0) {
				frame++;
			}
			break;
		case stateHit:
			frame++;
			// Hit stun lasts 8 ticks, then idle.
			if (frame >= 8)
				setAction(0);
			break;
		}
	}

	public void setAction(int action) {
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
			// Unlike the ground enemy, actions 1–4 always restart the walk at frame 0, so each
			// edge check in update restarts it.
			frame = 0;
			state = stateAlert;
			break;
		case 5:
			if (state != stateGuard) {
				state = stateGuard;
				frame = 0;
				// The base strike only hits in state 4, the guard state.
				strike();
			}
			break;
		case 6:
			if (state != stateRetreat) {
				state = stateRetreat;
				frame = 0;
			}
			break;
		case 7:
			if (state != stateReturn) {
				state = stateReturn;
				frame = 0;
			}
			break;
		case 8:
			// Attack is entered with a forced facing only if not already attacking or already
			// facing that way.
			if ((state != stateAttack) && (!(facing == 1))) {
				state = stateAttack;
				frame = 0;
				facing = 1;
			}
			break;
		case 9:
			if ((state != stateAttack) && (!(facing == 0))) {
				state = stateAttack;
				frame = 0;
				facing = 0;
			}
			break;
		case stateKnockback:
			if (state != stateKnockback) {
				if ((posX + game.cameraX > game.midlet.width)
						|| (posX + hitWidth + game.cameraX <= 0)) {
					posY = game.midlet.randomInt(6) * 8;
				}
				state = stateKnockback;
				frame = 0;
			}
			break;
		case stateDead:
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
		if (state != stateKnockback) {
			if (game.player.posX < posX)
				facing = 1;
			else
				facing = 0;
		}
	}
}
