/*
 * A melee enemy that waits, moves onto the player's row and then lunges sideways with a strike.
 * update runs trackPlayer first, which only acts in state 9 and turns the player's position into
 * an action. setAction maps that action to a state and frame, and update advances the state on
 * each tick. State 1 counts up to state 9, and state 4 moves for up to three updates and then
 * falls back to state 1, so the cycle repeats while the player is within 240 pixels.
 */
import javax.microedition.lcdui.Graphics;

class Chaser extends Mob {

	/**
	 * Starts in state 1 with facing 1 and zero energy, so the first decision waits until state 1
	 * has counted up to state 9.
	 */
	public Chaser(GameCanvas game_, int maxHealth, int maxEnergy, int attackPower_, int posX_, int posY_, byte kind) {
		game = game_;
		hitHeight = 8;
		this.maxHealth = maxHealth;
		health = maxHealth;
		energy = 0;
		this.maxEnergy = maxEnergy;
		size = 12;
		hitWidth = 42;
		facing = 1;
		state = 1;
		attackPower = attackPower_;
		this.kind = kind;
		nameIndex = (byte) (kind == 2 ? 6 : 1);
		posX = posX_;
		posY = posY_;
	}

	public void trackPlayer() {
		// A chaser more than 240 pixels away horizontally makes no decision and keeps whatever
		// state it holds.
		if (Math.abs(posX - game.player.posX) > 240) {
			return;
		}
		if (state == 9) {
			// Vertical alignment is checked before horizontal: a player below (larger posY) gives
			// action 2 and one above gives 1. Only on the same row does a gap to the left or right
			// give 3 or 4, and overlapping boxes give 5.
			if (game.player.posY > posY) {
				setAction(2);
			} else if (game.player.posY < posY) {
				setAction(1);
			} else if (game.player.posX + game.player.hitWidth < posX) {
				setAction(3);
			} else if (game.player.posX > posX + hitWidth) {
				setAction(4);
			} else {
				setAction(5);
			}
		}
	}

	public void paint(Graphics g) {
		int px = posX + game.cameraX;
		int py = posY + game.cameraY + 4;
		if (px < -100 || px > game.midlet.width + 100) {
			return;
		}
		switch (state) {
			case 4:
				// State 4 lasts at most three updates, so frame is 0 to 2 here and the images used
				// are chaserFrames[2] to [4].
				int i = 2 + frame;
				if (facing == 0) {
					// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so posY marks the sprite's
					// feet.
					g.drawImage(game.chaserFrames[i], px, py, 36);
				} else {
					px += 42;
					game.drawMirrored(game.chaserFrames[i], 0, 0, game.chaserFrameSizes[i][0], game.chaserFrameSizes[i][1], px, py, 40);
				}
				break;
			case stateDead:
				// Drawing only on even frames, with frame advancing every third tick, makes the
				// dead sprite blink.
				if (frame % 2 == 0) {
					if (facing == 0) {
						g.drawImage(game.chaserFrames[5], px, py, 36);
					} else {
						game.drawMirrored(game.chaserFrames[5], 0, 0, game.chaserFrameSizes[5][0], game.chaserFrameSizes[5][1], px, py, 36);
					}
				}
				break;
			case stateHit:
			case stateKnockback:
			case 9:
				if (facing == 0) {
					g.drawImage(game.chaserFrames[0], px, py, 36);
				} else {
					game.drawMirrored(game.chaserFrames[0], 0, 0, game.chaserFrameSizes[0][0], game.chaserFrameSizes[0][1], px, py, 36);
				}
				// Hit and knockback use the idle image but add the slash and the health bar; state
				// 9 does not.
				if (state == stateHit || state == stateKnockback) {
					game.drawSlash(px + 1, py - 10);
					paintHealthBar(g);
				}
				break;
			case 1:
				if (facing == 0) {
					game.drawFrame(game.chaserFrames[1], px, py, game.chaserFrameSizes[1][0], game.chaserFrameSizes[1][1], (game.chaserFrameSizes[1][0] * (frame % 2)), 0, 36);
				} else {
					game.drawMirrored(game.chaserFrames[1], (game.chaserFrameSizes[1][0] * (frame % 2)), 0, game.chaserFrameSizes[1][0], game.chaserFrameSizes[1][1], px, py, 36);
				}
				break;
		}
	}

	public void update() {
		trackPlayer();

		switch (state) {
			case 4:
				frame++;
				switch (action) {
					case 1:
						// A vertical move ends as soon as the chaser reaches or passes the
						// player's row, returning to state 1 before the three-frame limit.
						descend(1);
						if (posY <= game.player.posY) {
							state = 1;
							frame = 0;
						}
						break;
					case 2:
						climb(1);
						if (posY >= game.player.posY) {
							state = 1;
							frame = 0;
						}
						break;
					case 3:
						tryWalkLeft(1);
						break;
					case 4:
						tryWalkRight(1);
						break;
				}
				// Frame starts at 0 and is incremented first, so this ends the move on the third
				// update, when frame goes 1, 2, 3.
				if (frame >= 3)
					setAction(0);
				break;
			case stateDead:
				if (game.tick % 3 == 0)
					frame++;
				break;
			case stateHit:
				frame++;
				if (frame >= 8)
					setAction(0);
				break;
			case stateKnockback:
				// Knockback pushes the chaser 8 pixels per update against its facing and damages
				// others on the way. The test sees frame 0 to 6, so on the seventh update
				// setAction(5) starts an attack.
				if (facing == 0)
					posX -= 8;
				else
					posX += 8;
				damageOthers();
				if (frame++ > 5)
					setAction(5);
				break;
			case 1:
				// State 1 is a pause: frame rises every third tick, so state 9 is reached after
				// about nine ticks and trackPlayer can act again.
				if (game.tick % 3 == 0)
					frame++;
				if (frame >= 3)
					state = 9;
				break;
		}
	}

	public void setAction(int action) {
		this.action = action;
		switch (action) {
			case 0:
				if (state != 1) {
					state = 1;
					frame = 0;
				}
				break;
			case 3:
			case 4:
			case 2:
			case 1:
				// Directed actions restart the attack state and call strike even in the middle of
				// a move; action 5 does so only when not already in state 4.
				frame = 0;
				state = 4;
				strike();
				break;
			case 5:
				if (state != 4) {
					state = 4;
					frame = 0;
					strike();
				}
				break;
			case 6:
				if (state != 6) {
					state = 6;
					frame = 0;
				}
				break;
			case 7:
				if (state != 8) {
					state = 8;
					frame = 0;
				}
				break;
			case 8:
				if (state != 3 && facing != 1) {
					state = 3;
					frame = 0;
					facing = 1;
				}
				break;
			case 9:
				if (state != 3 && facing != 0) {
					state = 3;
					frame = 0;
					facing = 0;
				}
				break;
			case stateKnockback:
				if (state != stateKnockback) {
					// A chaser struck while off screen is moved to a row of randomInt(6) times 8
					// before it enters knockback.
					if (posX + game.cameraX > game.midlet.width || posX + hitWidth + game.cameraX <= 0) {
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
					if (posX + game.cameraX > game.midlet.width || posX + hitWidth + game.cameraX <= 0) {
						posY = game.midlet.randomInt(6) * 8;
					}
					state = stateHit;
					frame = 0;

				}
				break;
		}
		// Facing turns toward the player after every action except knockback, whose push direction
		// depends on the facing it had when struck.
		if (state != stateKnockback) {
			if (game.player.posX < posX)
				facing = 1;
			else
				facing = 0;
		}
	}
}
