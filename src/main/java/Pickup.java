/*
 * Handles level items chosen by kind. Kinds 10 and 15 set the player's pickupKind on touch, 11
 * restores health, 12 restores energy, and 13 is a tall animated hazard that damages and pushes
 * the player and damages entries in the hazard list. update does the touch checks each tick and
 * paint draws each kind. setAction is empty.
 */
import javax.microedition.lcdui.Graphics;

// Pickups and hazards placed in the level.
class Pickup extends Mob {
	// ctor
	public Pickup(GameCanvas game, int posX, int posY, byte pickupKind) {
		this.game = game;
		this.posX = posX;
		this.posY = posY;
		kind = pickupKind;
		// Hit boxes are 24×16 except kind 13, which is 32×64. Only 13 and 15 get attackPower.
		switch (kind) {
		case 10:
			hitWidth = 24;
			hitHeight = 16;
			break;
		case 11:
		case 12:
			hitWidth = 24;
			hitHeight = 16;
			break;
		case 13:
			hitWidth = 32;
			hitHeight = 64;
			attackPower = 15;
			break;
		case 15:
			hitWidth = 24;
			hitHeight = 16;
			attackPower = 20;
			break;
		}
	}

	public void paint(Graphics graphics) {
		final int X = posX + game.cameraX;
		final int Y = posY + game.cameraY + 4;
		switch (kind) {
		case 10:
			// 0x14 is TOP|LEFT, where the other kinds use BOTTOM|LEFT (0x24).
			graphics.drawImage(game.pickupImages[0], X, Y, 0x14);
			break;

		case 15:
			game.drawFrame(game.pickupImages[2], X, Y, 32, 32, 0, 0, 0x24);
			break;

		case 11:
			// Kinds 11 and 12 share one strip of 15-px columns: 11 uses columns 0–1 and 12 uses
			// 2–3.
			game.drawFrame(game.pickupImages[4], X, Y, 15, 16, frame * 15, 0, 0x24);
			break;

		case 12:
			game.drawFrame(game.pickupImages[4], X, Y, 15, 16, (2 + frame) * 15, 0, 0x24);
			break;

		case 13:
			// Four tiles 16 px apart cover the 64-pixel box.
			for (int i = 0; i < 4; i++) {
				game.drawFrame(game.pickupImages[1], X, Y + i * 16, 32, 27, frame * 32, 0, 0x24);
			}
			break;
		}
	}

	public void update() {
		switch (kind) {
		case 10:
		case 15:
			if (game.player != null && game.player.state != game.player.stateDead
					&& game.overlaps(posX, posY, hitWidth, hitHeight, game.player.posX, game.player.posY,
							game.player.hitWidth, game.player.hitHeight)) {
				game.player.pickupKind = kind;
				// frame is set to 255, outside any animation range here.
				frame = 255;
			}
			break;

		case 11:
		case 12:
			if (game.tick % 3 == 0) {
				frame = (frame + 1) % 2;
			}
			if (game.player != null && game.player.state != game.player.stateDead
					&& game.overlaps(posX, posY, hitWidth, hitHeight, game.player.posX, game.player.posY,
							game.player.hitWidth, game.player.hitHeight)) {
				if (kind == 11) {
					// Capped at 100, so 90 + 20 gives 100.
					game.player.health = (game.player.health + 20 > 100) ? 100 : (game.player.health + 20);
				} else {
					game.player.energy = (game.player.energy + 20 > 100) ? 100 : (game.player.energy + 20);
				}
				frame = 255;
			}
			break;

		case 13:
			if (game.tick % 3 == 0) {
				frame = (frame + 1) % 3;
			}
			// Only a grounded player (altitude 0) with flashDone is affected, and the push below
			// also runs when the player is already hit.
			if (game.player != null && game.player.flashDone && game.player.altitude == 0
					&& game.overlaps(posX, posY, hitWidth, hitHeight, game.player.posX, game.player.posY,
							game.player.hitWidth, game.player.hitHeight)) {
				if (game.player.state != game.player.stateDead && game.player.state != game.player.stateHit) {
					game.player.state = game.player.stateHit;
					game.player.altitude = 0;
					game.player.frame = 0;
					game.player.health -= attackPower;
					if (game.player.health <= 0) {
						game.player.setAction(game.player.stateDead);
					}
				}
				// Near the left edge (screen x under 48) it pushes the player right 16 px. Past
				// width − 80, such as 160 on a 240 screen, it pushes left 16 px. Otherwise it
				// pushes 8 px away from the hazard.
				if (posX + game.cameraX < 48) {
					game.player.tryWalkRight(2);
				} else if (posX + game.cameraX > game.midlet.width - 80) {
					game.player.tryWalkLeft(2);
				} else if (game.player.posX >= posX) {
					game.player.tryWalkRight(1);
				} else {
					game.player.tryWalkLeft(1);
				}
			}
			// damage mobs that touch the hazard
			for (int i = 0; game.hazards != null && i < game.hazards.size(); i++) {
				// Each entry is cast to Brute, and a hit also resets its variant to 0.
				Brute mob = (Brute) game.hazards.elementAt(i);
				if (mob != null && mob.state != mob.stateHit && mob.state != mob.stateDead
						&& game.overlaps(posX, posY, hitWidth, hitHeight, mob.posX, mob.posY, mob.hitWidth, mob.hitHeight)) {
					mob.state = mob.stateHit;
					mob.frame = 0;
					mob.health -= attackPower;
					mob.variant = 0;
					if (mob.health <= 0) {
						mob.setAction(mob.stateDead);
					}
				}
			}
			break;
		}
	}

	public void setAction(int action) {
	}
}
