/*
 * Holds the shared fields of characters: position, health, state, frame, facing and hit box. It
 * adds helpers for movement, guard strikes, the health bar and knockback damage. Subclasses supply
 * update, setAction and paint, the helpers reach the player and the hazard list through game, and
 * movement goes in 8-pixel steps checked by game.canMove.
 */
import javax.microedition.lcdui.Graphics;

abstract class Mob {
	public int posX;
	public int posY;
	public int health;
	public int maxHealth;
	public int attackPower;
	public int state;
	public int action;
	public int frame;
	public int hitWidth;
	public int hitHeight;
	public byte facing;
	public GameCanvas game;
	public int maxEnergy;
	public int size;
	public int altitude;
	public int energy;
	public byte kind;
	public byte nameIndex;
	public byte pickupKind;

	// State constants
	final byte stateIdle = 1;
	final byte stateAlert = 2;
	final byte stateAttack = 3;
	final byte stateGuard = 4;
	/**
	 * States are also passed as setAction codes, so 14, 44 and 75 stay clear of the subclasses'
	 * codes 0–10.
	 */
	final byte stateHit = 75;
	final byte stateRetreat = 6;
	final byte stateFlee = 7;
	final byte stateReturn = 8;
	final byte stateRecover = 9;
	final byte stateWindup = 10;
	final byte stateTurn = 11;
	final byte stateSpecial = 13;
	final byte stateKnockback = 14;
	final byte stateDead = 44;    // dead

	abstract void update();

	abstract void setAction(int action);

	abstract void paint(Graphics graphics);

	public void strike() {
		int X = 0, Y = 0, w = 0, h = 0;
		// Only state 4, stateGuard, gets a box, shaped like the ground enemy's guard box.
		if (state == 4) {
			if (posY > 0) {
				Y = posY - 8;
				h = 24;
			} else {
				Y = posY;
				h = 16;
			}
			if (facing == 0) {
				X = posX + hitWidth / 2;
				w = 32;
			} else if (posX > 0) {
				X = posX - 8;
				w = 32;
			} else {
				X = posX;
				w = 24;
			}
			if (game.player.state != game.player.stateHit && game.player.flashDone && game.player.state != game.player.stateDead
					&& game.player.state != game.player.stateRetreat && game.overlaps(X, Y, w, h, game.player.posX,
							game.player.posY, game.player.hitWidth, game.player.hitHeight)) {
				game.player.state = game.player.stateHit;
				game.player.altitude = 0;
				game.player.frame = 0;
				game.player.health -= attackPower;
				if (game.player.health <= 0) {
					game.player.setAction(game.player.stateDead);
				}
			}
		}
	}

	public void paintHealthBar(Graphics graphics) {
		int X = game.midlet.width - 52;
		int Y = 2;
		game.midlet.drawButton(graphics, X, Y, 51, 22);
		game.midlet.drawColorText(graphics, game.names[nameIndex], X + 3, 5, 20, 255, 255, 4);
		graphics.drawImage(game.hudImages[0], game.midlet.width - 56, 26, 20);
		// One 5-px segment per whole tenth of maxHealth: 250 of 400 gives 2500/400 = 6. Health of
		// zero or less draws none, and maxHealth must not be 0.
		for (int barWidth = health * 10 / maxHealth - 1; barWidth >= 0; barWidth--) {
			game.drawFrame(game.hudImages[1], game.midlet.width - 54 + barWidth * 5, 26, 5, 5, 0, 0, 20);
		}
	}

	public void climb(int n) {
		for (int i = 0; i < n; i++) {
			// Direction code 3. A blocked step is skipped, but later steps are still tried.
			if (game.canMove(posX, posY + 8, hitWidth, 3, altitude)) {
				posY += 8;
			}
		}
	}

	public boolean tryWalkLeft(int n) {
		boolean result = true;
		for (int i = 0; i < n; i++) {
			// Stops at the first blocked step and returns false, and steps already taken stay
			// applied.
			if (!game.canMove(posX - 8, posY, hitWidth, 0, altitude)) {
				result = false;
				break;
			}
			posX -= 8;
		}
		return result;
	}

	public boolean tryWalkRight(int n) {
		boolean result = true;
		for (int i = 0; i < n; i++) {
			if (!game.canMove(posX + 8, posY, hitWidth, 1, altitude)) {
				result = false;
				break;
			}
			posX += 8;
		}
		return result;
	}

	public void descend(int n) {
		for (int i = 0; i < n; i++) {
			// Direction code 2. As in climb, blocked steps are skipped.
			if (game.canMove(posX, posY - 8, hitWidth, 2, altitude)) {
				posY -= 8;
			}
		}
	}

	// Knockback shockwave — hurts other mobs when a Mob is in stateKnockback
	public void damageOthers() {
		int i = 0;
		// hazards may be null. Each entry that overlaps this box and is not hit or dead loses
		// attackPower and is put in stateHit directly, bypassing its setAction, so no off-screen
		// row change happens. setAction(stateDead) runs once health reaches 0.
		while (game.hazards != null && i < game.hazards.size()) {
			Mob mob = (Mob) game.hazards.elementAt(i);
			if (mob != null && mob.state != stateHit && mob.state != stateDead
					&& game.overlaps(posX, posY, hitWidth, hitHeight, mob.posX, mob.posY, mob.hitWidth, mob.hitHeight)) {
				mob.state = stateHit;
				mob.frame = 0;
				mob.health -= attackPower;
				if (mob.health <= 0) {
					mob.setAction(stateDead);
				}
			}
			i++;
		}
	}
}
