/*
 * Checks GameMidlet's services on a midlet whose thread is stopped, plus two GameCanvas rules.
 * Pack images must come back at the sizes stored in the pack files, the save board must survive a
 * write and read through the record store, and mapKeyCode must give the expected action for each
 * raw code. canMove must keep bodies inside the walking band, right of the screen's left edge and
 * before the level's end, and overlaps must need shared area.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

// The midlet's packs, save board and key map, and the level's geometry.
public class GameRulesTest extends Host {

	@Test
	public void loadFrameRebuildsEveryImageOfAPackAtItsStoredSize() throws Exception {
		GameMidlet midlet = launch(false);
		String[] packs = { "menu", "player", "game" };
		for (int p = 0; p < packs.length; p++) {
			// The test reads the pack as an int it skips, a char count and one char length per
			// image, then the images' bytes in order; each image's first two ints are its width
			// and height.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/res/png/" + packs[p] + ".bin"));
			in.readInt();
			int[] lengths = new int[in.readChar()];
			for (int i = 0; i < lengths.length; i++) {
				lengths[i] = in.readChar();
			}
			midlet.loadImageData(packs[p]);
			for (int i = 0; i < lengths.length; i++) {
				byte[] chunk = new byte[lengths[i]];
				in.readFully(chunk);
				DataInputStream ihdr = new DataInputStream(new ByteArrayInputStream(chunk));
				Image image = midlet.loadFrame(i);
				assertEquals(packs[p] + " " + i, ihdr.readInt(), image.getWidth());
				assertEquals(packs[p] + " " + i, ihdr.readInt(), image.getHeight());
			}
		}
	}

	@Test
	public void theBoardRoundTripsThroughTheStoreThatALaunchCreates() throws Exception {
		GameMidlet midlet = launch(false);
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("carl"));
		midlet.board[1] = new byte[] { 4, 7, 1 };
		midlet.saveBoard();
		// The board is replaced by zeros so only loadBoard can bring the saved row back.
		midlet.board = new byte[3][3];
		midlet.loadBoard();
		assertArrayEquals(new byte[] { 4, 7, 1 }, midlet.board[1]);
		assertArrayEquals(new byte[3], midlet.board[0]);
	}

	@Test
	public void mapKeyCodeTurnsTheHandsetsCodesIntoActions() throws Exception {
		GameMidlet midlet = launch(false);
		// Pairs by position: 50 and -1 give UP (1), 52 and -2 LEFT (2), 54 and -5 RIGHT (5), 56
		// and -6 DOWN (6), 53, -20 and 20 FIRE (8), -21 and 21 give 10, -22 and 22 give 11; digit
		// codes 48, 49 and 51 come back unchanged.
		int[] raw = { 50, -1, 52, -2, 54, -5, 56, -6, 53, -20, 20, -21, 21, -22, 22, 48, 49, 51 };
		int[] action = { 1, 1, 2, 2, 5, 5, 6, 6, 8, 8, 8, 10, 10, 11, 11, 48, 49, 51 };
		for (int i = 0; i < raw.length; i++) {
			assertEquals("key " + raw[i], action[i], midlet.mapKeyCode(raw[i]));
		}
	}

	@Test
	public void bodiesStayInTheBandRightOfTheScreensLeftEdgeAndBeforeTheLevelsEnd() throws Exception {
		GameCanvas level = arena();
		Mob soldier = add(level.enemies, new Soldier(level, 60, 0, 8, 40, 0, (byte) 4));
		soldier.descend(1);
		assertEquals(0, soldier.posY);
		soldier.posY = 48;
		soldier.climb(1);
		assertEquals(48, soldier.posY);
		soldier.posY = 64;
		soldier.descend(1);
		assertEquals(56, soldier.posY);

		// cameraX -64 puts world x 64 on the screen's left edge: the soldier can't step to 63, and
		// the player walking 20 left from 80 ends at 64.
		level.cameraX = -64;
		soldier.posX = 64;
		assertFalse(soldier.tryWalkLeft(1));
		level.player.posX = 80;
		assertFalse(level.player.tryWalkLeft(20));
		assertEquals(64, level.player.posX);
		soldier.posX = 0;
		assertTrue(soldier.tryWalkRight(1));

		// Scene 0 has three waves, so levelEnd is 640; the soldier walks until refused and then
		// can't take one more step.
		soldier.tryWalkRight(200);
		assertTrue(soldier.posX > 392 && soldier.posX < 1000);
		assertFalse(soldier.tryWalkRight(1));
	}

	@Test
	public void overlapsCountsOnlyBoxesThatShareArea() throws Exception {
		GameCanvas level = arena();
		assertTrue(level.overlaps(0, 0, 10, 8, 9, 7, 10, 8));
		assertFalse(level.overlaps(0, 0, 10, 8, 10, 0, 10, 8));
		assertFalse(level.overlaps(0, 0, 10, 8, 0, 8, 10, 8));
	}
}
