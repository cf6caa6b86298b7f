/*
 * Checks the Brute hazards, the Pickups and the Fireballs in an arena level, where the player
 * starts at x 8 and the only other body is the far-off idle soldier. Each test places a body
 * beside the player or a target and runs ticks through the level's own tick and paint. It then
 * reads health, states, positions and the lists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The Brutes (objects), the Pickups and the Fireballs.
public class ObjectsTest extends Host {

	@Test
	public void aBrokenCrateLeavesItsVariantWhereItStoodForThePlayerToTake() throws Exception {
		GameCanvas level = arena();
		// The crate stands 48 to the right on the player's row; FIRE breaks it, and twelve ticks
		// take it past its frame-8 removal, leaving a kind-10 Pickup at (56, 24).
		Brute crate = (Brute) add(level.hazards, new Brute(level, 56, 24, (byte) 1));
		crate.variant = 10;
		level.keyPressed(53);
		run(level, 12);
		assertTrue(level.hazards.isEmpty());
		Pickup item = (Pickup) level.pickups.elementAt(0);
		assertEquals(10, item.kind);
		assertEquals(56, item.posX);
		assertEquals(24, item.posY);
		// Two ticks of walking right take the item: pickupKind becomes 10 and the Pickup is gone.
		level.keyPressed(54);
		run(level, 2);
		assertEquals(10, level.player.pickupKind);
		assertTrue(level.pickups.isEmpty());
	}

	@Test
	public void aChargingCartRunsIntoThePlayer() throws Exception {
		GameCanvas level = arena();
		// A kind-3 Brute starts 92 ahead on the player's row; the loop stops at the first hit,
		// which costs 15, and the cart dies with variant 0, so it leaves nothing.
		Brute cart = (Brute) add(level.hazards, new Brute(level, 100, 24, (byte) 3));
		for (int i = 0; i < 40 && level.player.health == 100; i++) {
			run(level, 1);
		}
		assertEquals(100 - 15, level.player.health);
		assertEquals(cart.stateDead, cart.state);
		assertEquals(0, cart.variant);
	}

	@Test
	public void anExplosiveHurtsTheBodiesAroundIt() throws Exception {
		GameCanvas level = arena();
		// The kind-4 Brute is set dead at once; in one tick it takes 20 from the soldier (60 to
		// 40) and from the player, and kills the crate.
		Mob bomb = add(level.hazards, new Brute(level, 40, 24, (byte) 4));
		Mob soldier = add(level.enemies, new Soldier(level, 60, 0, 8, 72, 32, (byte) 4));
		Mob crate = add(level.hazards, new Brute(level, 60, 16, (byte) 1));
		bomb.setAction(bomb.stateDead);
		run(level, 1);
		assertEquals(40, soldier.health);
		assertEquals(crate.stateDead, crate.state);
		assertEquals(80, level.player.health);
	}

	@Test
	public void potionsFillHealthAndTheGaugeUpToAHundred() throws Exception {
		GameCanvas level = arena();
		Player2 player = level.player;
		player.health = 90;
		player.energy = 50;
		// Kinds 11 and 12 on the player's spot: health 90 is capped at 100, the gauge goes from 50
		// to 70, and both Pickups are used up.
		add(level.pickups, new Pickup(level, player.posX, player.posY, (byte) 11));
		add(level.pickups, new Pickup(level, player.posX, player.posY, (byte) 12));
		run(level, 1);
		assertEquals(100, player.health);
		assertEquals(70, player.energy);
		assertTrue(level.pickups.isEmpty());
	}

	@Test
	public void aFireWallHurtsAndPushesThePlayer() throws Exception {
		GameCanvas level = arena();
		Player2 player = level.player;
		// A kind-13 Pickup 16 to the right at y 0 costs 15 health and moves the player's x from 8
		// to 24.
		add(level.pickups, new Pickup(level, player.posX + 16, 0, (byte) 13));
		run(level, 1);
		assertEquals(85, player.health);
		assertEquals(24, player.posX);
	}

	@Test
	public void anArrowHitsOnlyAPlayerOnTheGroundAtItsDepth() throws Exception {
		// Each row holds the depth offset from the player, the player's altitude and the expected
		// health; only the on-row, grounded case is hit for 15.
		int[][] cases = { { 0, 0, 85 }, { 8, 0, 100 }, { 0, 20, 100 } };
		for (int c = 0; c < cases.length; c++) {
			GameCanvas level = arena();
			Player2 player = level.player;
			player.altitude = cases[c][1];
			// Kind 2 with direction 1, starting 60 to the right of the player.
			add(level.projectiles, new Fireball(level, player.posX + 60, player.posY + cases[c][0], (byte) 2, (byte) 1));
			run(level, 12);
			assertEquals("case " + c, cases[c][2], player.health);
		}
	}

	@Test
	public void thrownItemsHurtEnemiesAndObjects() throws Exception {
		byte[] kinds = { 10, 15 };
		for (int k = 0; k < kinds.length; k++) {
			GameCanvas level = arena();
			Mob soldier = add(level.enemies, new Soldier(level, 60, 0, 8, 64, 24, (byte) 4));
			Mob crate = add(level.hazards, new Brute(level, 80, 24, (byte) 1));
			// Kinds 10 and 15 are also the held kinds whose icon paint shows; starting at x 8 with
			// direction 0, within 12 ticks each must hurt the soldier at 64 and break the crate at
			// 80.
			add(level.projectiles, new Fireball(level, 8, 24, kinds[k], (byte) 0));
			run(level, 12);
			assertTrue("kind " + kinds[k], soldier.health < 60);
			assertEquals("kind " + kinds[k], crate.stateDead, crate.state);
		}
	}
}
