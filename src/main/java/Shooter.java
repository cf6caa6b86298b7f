/*
 * A ranged enemy that moves onto the player's row, walks back onto the screen if it is past either
 * edge, and then fires a kind 2 Fireball toward the player. update calls trackPlayer, which acts
 * only in state 1 and picks an action. setAction turns actions 1 to 4 into the moving state 2 and
 * action 5 into the firing state 4. State 4 adds the shot to game.projectiles and enters cooldown
 * state 9, which returns to state 1 so the choice repeats.
 */
import javax.microedition.lcdui.Graphics;

class Shooter extends Mob {

	public Shooter(GameCanvas game_, int maxHealth, int maxEnergy, int attackPower, int posX_, int posY_, byte kind) {
		game = game_;
		this.maxHealth = maxHealth;
		health = maxHealth;
		energy = 0;
		this.maxEnergy = maxEnergy;
		posX = posX_;
		posY = posY_;
		this.attackPower = attackPower;
		size = 12;
		state = 1;
		this.kind = kind;
		nameIndex = (byte) (kind == 7 ? 10 : 2);
		hitWidth = 42;
		hitHeight = 8;
	}

	public void trackPlayer() {
		// No decision is made while the player is more than a screen width away horizontally.
		if (Math.abs(posX - game.player.posX) > game.midlet.width)
			return;
		if (state == 1) {
			// Vertical alignment is checked first. On the same row, a shooter past the right
			// screen edge walks left (3), one past the left edge walks right (4), and one on
			// screen fires (5).
			if (game.player.posY > posY) {
				setAction(2);
			} else if (game.player.posY < posY) {
				setAction(1);
			} else if (posX + hitWidth + game.cameraX > game.midlet.width) {
				setAction(3);
			} else if (posX + game.cameraX < 0) {
				setAction(4);
			} else
				setAction(5);
		}
	}

	public void paint(Graphics g) {
		int px = posX + game.cameraX;
		int py = posY + game.cameraY + 4;

		if (px < -100 || px > game.midlet.width + 100) {
			return;
		}

		if (facing == 0) {
			switch (state) {
				case 1:
				case 2:
				case 9:
					game.drawFrame(game.shooterFrames[0], px, py, game.shooterFrameSizes[0][0], game.shooterFrameSizes[0][1], (game.shooterFrameSizes[0][0]) * (frame % 2), 0, 36);
					break;
				case 4:
					// Frame counts 0 to 3 in state 4 and picks the wind-up image: image 0 first,
					// then image 1 for two frames, then image 2.
					switch (frame) {
						case 0:
							game.drawFrame(game.shooterFrames[0], px, py, game.shooterFrameSizes[0][0], game.shooterFrameSizes[0][1], 0, 0, 36);
							break;
						case 1:
						case 2:
							g.drawImage(game.shooterFrames[1], px, py, 36);
							break;
						case 3:
							g.drawImage(game.shooterFrames[2], px, py, 36);
							break;
					}
					break;
				case stateKnockback:
				case stateHit:
					game.drawFrame(game.shooterFrames[0], px, py, game.shooterFrameSizes[0][0], game.shooterFrameSizes[0][1], 0, 0, 36);
					game.drawSlash(px + 8, py - 10);
					paintHealthBar(g);
					break;
				case stateDead:
					g.drawImage(game.shooterFrames[3], px, py, 36);
					break;
			}
		} else {
			switch (state) {
				case 1:
				case 2:
				case 9:
					game.drawMirrored(game.shooterFrames[0], (game.shooterFrameSizes[0][0]) * (frame % 2), 0, game.shooterFrameSizes[0][0], game.shooterFrameSizes[0][1], px, py, 36);
					break;
				case 4:
					switch (frame) {
						case 0:
							game.drawMirrored(game.shooterFrames[0], 0, 0, game.shooterFrameSizes[0][0], game.shooterFrameSizes[0][1], px, py, 36);
							break;
						case 1:
						case 2:
							game.drawMirrored(game.shooterFrames[1], 0, 0, game.shooterFrameSizes[1][0], game.shooterFrameSizes[1][1], px, py, 36);
							break;
						case 3:
							game.drawMirrored(game.shooterFrames[2], 0, 0, game.shooterFrameSizes[2][0], game.shooterFrameSizes[2][1], px, py, 36);
							break;
					}
					break;
				case stateKnockback:
				case stateHit:
					game.drawMirrored(game.shooterFrames[0], 0, 0, game.shooterFrameSizes[0][0], game.shooterFrameSizes[0][1], px, py, 36);
					game.drawSlash(px + 8, py - 10);
					paintHealthBar(g);
					break;
				case stateDead:
					game.drawMirrored(game.shooterFrames[3], 0, 0, game.shooterFrameSizes[3][0], game.shooterFrameSizes[3][1], px, py, 36);
					break;
			}
		}
	}

	public void update() {
		trackPlayer();

			switch (state) {
				case 2:
					// A move advances one step and one frame on every second tick, so it lasts
					// eight ticks unless the row matches first.
					if (game.tick % 2 == 0) {
						frame++;

						switch (action) {
							case 1:
								descend(1);
								// A vertical move stops early only when posY exactly equals the
								// player's row; otherwise it runs until frame 4.
								if (posY == game.player.posY) {
									state = 1;
									frame = 0;
								}
								break;
							case 2:
								climb(1);
								if (posY == game.player.posY) {
									state = 1;
									frame = 0;
								}
								break;
							case 4:
								tryWalkRight(1);
								break;
							case 3:
								tryWalkLeft(1);
								break;
						}
					}
					// setAction(0) returns the shooter to state 1. State 1 has no case here, so
					// the next update's trackPlayer picks a new action at once.
					if (frame >= 4)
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
					if (facing == 0)
						posX -= 8;
					else
						posX += 8;
					damageOthers();
					// Knockback moves the shooter 8 pixels per update against its facing and
					// damages others; after seven updates setAction(5) starts a shot.
					if (frame++ > 5)
						setAction(5);
					break;
				case 4:
					if (game.tick % 2 == 0)
						frame++;
					// After four frame steps, about eight ticks, one shot spawns 24 pixels ahead
					// in the facing direction and the shooter enters cooldown state 9.
					if (frame >= 4) {
						// Fire a projectile in front of the shooter
						if (facing == 0)
							game.projectiles.addElement(new Fireball(game, posX + 24, posY, (byte) 2, facing));
						else
							game.projectiles.addElement(new Fireball(game, posX - 24, posY, (byte) 2, facing));
						game.projectileFired();
						state = 9;
						frame = 0;
					}
					break;
				case 9:
					// The test sees frame 0 to 7, so after eight updates the shooter returns to
					// idle state 1.
					if (frame++ > 6) {
						frame = 0;
						state = 1;
					}
					break;
			}
	}

	public void setAction(int action) {
		this.action = action;
		switch (action) {
			case 1:
			case 2:
			case 3:
			case 4:
				// Actions 1 to 4 restart the move even if one is already running; update reads the
				// direction back from action.
				state = 2;
				frame = 0;
				break;
			case 5:
				// A repeated fire request during state 4 leaves frame alone, so the wind-up is not
				// restarted.
				if (state != 4) {
					state = 4;
					frame = 0;
				}
				break;
			case 0:
				if (state != 1) {
					state = 1;
					frame = 0;
				}
				break;
			case stateKnockback:
				if (state != stateKnockback) {
					// A shooter struck while off screen is moved to a row of randomInt(6) times 8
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
					// For a hit the new row comes from randomInt(8) times 8.
					if (posX + game.cameraX > game.midlet.width || posX + hitWidth + game.cameraX <= 0) {
						posY = game.midlet.randomInt(8) * 8;
					}
					state = stateHit;
					frame = 0;
				}
				break;
		}
		// Facing follows the player after any action except knockback, which keeps the facing that
		// sets its push direction.
		if (state != stateKnockback) {
			if (game.player.posX < posX)
				facing = 1;
			else
				facing = 0;
		}
	}
}
