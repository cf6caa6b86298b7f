/*
 * Checks each of the six enemy classes in turn, every time in a fresh arena level. Each one must
 * reach the player's row and hurt the player, an enemy in knock-back must kill a crate it
 * overlaps, and a dead enemy must be removed only after its death frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Each enemy class's AI, knock-back and death.
public class EnemiesTest extends Host {

	private static Mob[] everyEnemy(GameCanvas level, int x, int y) {
		// Builds all six at one spot with equal health and attack; a test adds only the i-th to
		// the level.
		return new Mob[] { new Soldier(level, 60, 0, 8, x, y, (byte) 4), new Shooter(level, 60, 0, 8, x, y, (byte) 2),
				new Chaser(level, 60, 0, 8, x, y, (byte) 1), new HoveringEnemy(level, 60, 0, 8, x, y, (byte) 3),
				new GroundEnemy(level, x, y), new Monster(level, x, y) };
	}

	@Test
	public void eachEnemyClosesInOnThePlayersRowAndStrikes() throws Exception {
		for (int i = 0; i < 6; i++) {
			GameCanvas level = arena();
			Player2 player = level.player;
			// Starts 70 to the right of the player and 16 off its row, so reaching the row means
			// moving across the band.
			Mob enemy = add(level.enemies, everyEnemy(level, player.posX + 70, player.posY + 16)[i]);
			for (int t = 0; t < 300 && player.health == 100; t++) {
				run(level, 1);
			}
			String name = enemy.getClass().getName();
			assertEquals(name, player.posY, enemy.posY);
			assertTrue(name, player.health < 100);
		}
	}

	@Test
	public void eachEnemyKnockedBackHurtsWhatItRunsInto() throws Exception {
		for (int i = 0; i < 6; i++) {
			GameCanvas level = arena();
			Mob enemy = add(level.enemies, everyEnemy(level, 60, 16)[i]);
			// A kind-1 Brute on the same spot is what the knocked-back enemy runs into.
			Mob crate = add(level.hazards, new Brute(level, 60, 16, (byte) 1));
			enemy.setAction(enemy.stateKnockback);
			enemy.update();
			assertEquals(enemy.getClass().getName(), crate.stateDead, crate.state);
		}
	}

	@Test
	public void eachDeadEnemyIsRemovedAfterItsDeathAnimation() throws Exception {
		for (int i = 0; i < 6; i++) {
			GameCanvas level = arena();
			Mob enemy = add(level.enemies, everyEnemy(level, 60, 16)[i]);
			enemy.setAction(enemy.stateDead);
			// Three ticks in it is still listed; twelve more take it past the frame-4 removal
			// point in updateAll.
			run(level, 3);
			assertTrue(level.enemies.contains(enemy));
			run(level, 12);
			assertFalse(enemy.getClass().getName(), level.enemies.contains(enemy));
		}
	}
}
