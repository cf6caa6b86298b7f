/*
 * Checks Player2's moves by pressing keys on a GameCanvas and calling update, then reading the
 * health and state of the mobs placed around it. The soldier helper places an enemy relative to a
 * chosen spot, and hurt reports whether it took any damage. Most tests start from arena; the timer
 * test uses level(0) and advances it with run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Player2's attacks, its stage timer, lives and respawn, and throwing what it holds.
public class PlayerTest extends Host {

	private static Soldier soldier(GameCanvas level, int x, int y) {
		return (Soldier) add(level.enemies, new Soldier(level, 200, 0, 8, x, y, (byte) 4));
	}

	/**
	 * A mob still at full health counts as unhurt, so each assertFalse on this proves no damage
	 * was dealt at all.
	 */
	private static boolean hurt(Mob body) {
		return body.health < body.maxHealth;
	}

	@Test
	public void aJabHitsOnlyWhatStandsInReachAheadOnTheNextRows() throws Exception {
		GameCanvas level = arena();
		Player2 player = level.player;
		// These soldiers differ only in offset: 40 ahead and 8 down must be hit, while 80 ahead or
		// 16 down must not, which bounds both the reach and the row band.
		Soldier ahead = soldier(level, player.posX + 40, player.posY + 8);
		Soldier farther = soldier(level, player.posX + 80, player.posY);
		Soldier twoRowsOff = soldier(level, player.posX + 40, player.posY + 16);
		// Placed in hazards rather than enemies, yet one jab must still kill it.
		Mob crate = add(level.hazards, new Brute(level, player.posX + 30, player.posY - 8, (byte) 1));
		level.keyPressed(53);
		player.update();
		assertTrue(hurt(ahead));
		assertEquals(ahead.stateHit, ahead.state);
		assertEquals(crate.stateDead, crate.state);
		assertFalse(hurt(farther));
		assertFalse(hurt(twoRowsOff));
	}

	@Test
	public void theThrustPushesWhatItHitsAlongWithThePlayer() throws Exception {
		GameCanvas level = arena();
		Player2 player = level.player;
		Soldier soldier = soldier(level, player.posX + 40, player.posY);
		level.keyPressed(56);
		level.keyPressed(53);
		// State 8 is set by the key presses alone, before any update runs.
		assertEquals(8, player.state);
		for (int i = 0; i < 4; i++) {
			player.update();
		}
		assertTrue(hurt(soldier));
		assertTrue(soldier.posX > 48);
		assertTrue(player.posX > 8);
	}

	@Test
	public void theChopAndTheFlyingKicksKnockBackWhatTheyHit() throws Exception {
		// Each row is one key sequence; in the third, the soldier stands at 0, behind the player
		// at 64, so the player must end facing 1.
		int[][] keys = { { 50, 53 }, { 51 }, { 49 } };
		for (int k = 0; k < keys.length; k++) {
			GameCanvas level = arena();
			Player2 player = level.player;
			player.posX = 64;
			level.cameraX = -8;
			Soldier soldier = soldier(level, k == 2 ? 0 : 112, player.posY);
			for (int i = 0; i < keys[k].length; i++) {
				level.keyPressed(keys[k][i]);
			}
			// The loop stops on the first frame that deals damage, so knockback is checked on the
			// frame it lands.
			for (int i = 0; i < 6 && !hurt(soldier); i++) {
				player.update();
			}
			assertEquals("keys " + k, soldier.stateKnockback, soldier.state);
			assertTrue(hurt(soldier));
			assertEquals(k == 2 ? 1 : 0, player.facing);
		}
	}

	@Test
	public void theMusouNeedsAFullGaugeAndStrikesTheWholeBandOnScreen() throws Exception {
		GameCanvas level = arena();
		Player2 player = level.player;
		Soldier top = soldier(level, 80, 0);
		Soldier bottom = soldier(level, 0, 48);
		Soldier offScreen = soldier(level, 136, 24);
		// A gauge of 99 is refused, leaving the player in state 1.
		player.energy = 99;
		level.keyPressed(48);
		assertEquals(1, player.state);
		player.energy = 100;
		level.keyPressed(48);
		assertEquals(6, player.state);
		assertEquals(0, player.energy);
		player.update();
		assertTrue(hurt(top));
		assertTrue(hurt(bottom));
		assertFalse(hurt(offScreen));
		// Damage is attackPower times 15 / 10 in integer division; for example, 20 gives 30,
		// leaving 170.
		assertEquals(200 - player.attackPower * 15 / 10, top.health);
	}

	@Test
	public void runningOutOfTimeCostsALifeAndThePlayerComesBack() throws Exception {
		GameCanvas level = level(0);
		Player2 player = level.player;
		player.timeLeft = 0;
		player.health = 50;
		// With the timer at 0, the player dies within 14 runs, loses a life and gets the timer
		// back at 99.
		run(level, 14);
		assertEquals(player.stateDead, player.state);
		assertEquals(8, player.lives);
		assertEquals(99, player.timeLeft);
		run(level, 20);
		// The respawn restores full health even though it was lowered to 50.
		assertEquals(1, player.state);
		assertEquals(100, player.health);
		assertFalse(player.flashDone);
	}

	@Test
	public void theNextJabThrowsTheHeldItem() throws Exception {
		GameCanvas level = arena();
		Player2 player = level.player;
		player.pickupKind = 15;
		level.keyPressed(53);
		assertEquals(0, player.pickupKind);
		// This index is only valid if the throw is the first projectile in the list.
		Fireball thrown = (Fireball) level.projectiles.elementAt(0);
		assertEquals(15, thrown.kind);
		assertEquals(player.facing, thrown.facing);
	}
}
