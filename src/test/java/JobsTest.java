/*
 * Drives the game screen by screen the way a player would, pressing raw key codes on MenuCanvas,
 * StoryCanvas and GameCanvas and checking modes, midlet state and the current Displayable. Most
 * tests stop the midlet's thread and tick by hand, while the story and exit tests keep it running
 * and wait with until or current. The menu modes used are 1 main menu, 2 and 3 scrolling text, 4
 * music, 5 saving, 6 loading, 7 difficulty, 8 and 9 opened from the level, and 12 to 14 at launch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// One test for each thing a player can do, through the screens as the host drives them.
public class JobsTest extends Host {

	@Test
	public void launchShowsTheIntroPicturesThenTheMenuAndTheUnpaidCheckEndsIt() throws Exception {
		GameMidlet midlet = launch(false);
		MenuCanvas menu = midlet.menuScreen;
		assertSame(menu, current(midlet, menu));
		String modes = "" + menu.mode;
		// Ticks the menu alone and logs each mode change: modes 12, 13 and 14 pass, and it lands
		// on 1 within 100 ticks.
		for (int i = 0; i < 100; i++) {
			int before = menu.mode;
			menu.tick();
			if (menu.mode != before) {
				modes += " " + menu.mode;
			}
		}
		assertEquals("12 13 14 1", modes);
		// Calling startApp on this launch ends the midlet.
		midlet.startApp();
		assertTrue(ended(midlet));
	}

	@Test
	public void mainMenuWrapsAroundItsSixItemsAndOpensTheChosenOne() throws Exception {
		GameMidlet midlet = launch(false);
		MenuCanvas menu = new MenuCanvas(midlet, 1);
		// Raw 50 maps to UP and 56 to DOWN: from item 0 UP wraps to 5 and DOWN wraps back to 0.
		menu.keyPressed(50);
		assertEquals(5, menu.selection);
		menu.keyPressed(56);
		assertEquals(0, menu.selection);
		// -6 (DOWN) moves to item 1; after 54 (RIGHT), 53 (FIRE) leaves mode 4 open.
		menu.keyPressed(-6);
		menu.keyPressed(54);
		menu.keyPressed(53);
		assertEquals(4, menu.mode);
	}

	@Test
	public void newGameSetsTheDifficultyAndStartsChapterOnesStory() throws Exception {
		GameMidlet midlet = launch(false);
		MenuCanvas menu = new MenuCanvas(midlet, 7);
		// -21 maps to 10, which leaves the difficulty screen for the main menu; FIRE on its first
		// item comes back to it.
		menu.keyPressed(-21);
		assertEquals(1, menu.mode);
		menu.keyPressed(53);
		assertEquals(7, menu.mode);
		// One step up and FIRE choose difficulty 2, set the chapter to 0 and show the first story.
		menu.keyPressed(50);
		menu.keyPressed(53);
		assertEquals(2, midlet.difficulty);
		assertEquals(0, midlet.sceneIndex);
		assertEquals(GameMidlet.STATE_STORY, midlet.state);
		assertSame(midlet.storyScreen, current(midlet, midlet.storyScreen));
		// At difficulty 2 a new level's player attacks for 10.
		assertEquals(10, new GameCanvas(midlet, 0).player.attackPower);
	}

	@Test
	public void storySkipsItsTextOnceFadedInThenStartsTheLevelAndTheVictoryEndsAtTheMenu() throws Exception {
		// The midlet's thread runs here, since the fade-in and the switch to the level need ticks
		// the test doesn't give by hand.
		final GameMidlet midlet = launch(true);
		final StoryCanvas story = showStory(midlet, 0);
		int textY = story.textY;
		// FIRE during the fade-in leaves the text in place, give or take the few pixels it scrolls
		// meanwhile.
		story.keyPressed(53);
		assertTrue(story.textY > textY - 5);
		until("the fade-in", 3000, () -> !story.autoAdvance);
		// Once autoAdvance clears, FIRE starts the chapter's level.
		story.keyPressed(53);
		until("the level", 8000, () -> midlet.display.getCurrent() instanceof GameCanvas);
		assertEquals(GameMidlet.STATE_GAME, midlet.state);
		assertSame(midlet.gameScreen, midlet.display.getCurrent());

		// FIRE on chapter 11's story returns to the main menu with the chapter index back at 0.
		final StoryCanvas victory = showStory(midlet, 11);
		until("the fade-in", 3000, () -> !victory.autoAdvance);
		victory.keyPressed(53);
		until("the main menu", 3000, () -> midlet.display.getCurrent() instanceof MenuCanvas);
		assertEquals(1, midlet.menuScreen.mode);
		assertEquals(0, midlet.sceneIndex);
	}

	/**
	 * Follows GameCanvas.showMenu's order: state 0, new screen, setCurrent, then the new state.
	 */
	private static StoryCanvas showStory(GameMidlet midlet, int chapter) {
		midlet.setState(0);
		midlet.sceneIndex = chapter;
		midlet.storyScreen = new StoryCanvas(midlet, chapter);
		midlet.display.setCurrent(midlet.storyScreen);
		midlet.setState(GameMidlet.STATE_STORY);
		return midlet.storyScreen;
	}

	@Test
	public void playingALevelWalksScrollsHitsAndIsHitBack() throws Exception {
		GameCanvas level = level(0);
		Player2 player = level.player;
		// 54 is RIGHT: eight ticks of walking take the player from x 8 past 48 and move cameraX
		// below 0.
		level.keyPressed(54);
		run(level, 8);
		level.keyReleased(54);
		assertTrue(player.posX > 48);
		assertTrue(level.cameraX < 0);
		assertEquals(1, player.state);

		Mob soldier = (Mob) level.enemies.elementAt(0);
		// Puts the first enemy 30 ahead on the player's row, so one FIRE reaches it.
		soldier.posX = player.posX + 30;
		soldier.posY = player.posY;
		level.keyPressed(53);
		run(level, 1);
		assertTrue(soldier.health < soldier.maxHealth);

		// The HUD pixel at (49, 21) is 0xC82828 at full health and changes once health drops.
		assertEquals(0xC82828, hudColour(level, 49, 21));
		for (int i = 0; i < 300 && player.health == 100; i++) {
			run(level, 1);
		}
		assertTrue(player.health < 100);
		assertNotEquals(0xC82828, hudColour(level, 49, 21));
	}

	private static int hudColour(GameCanvas level, int x, int y) {
		int[] pixel = new int[1];
		paint(level).getRGB(pixel, 0, 1, x, y, 1, 1);
		// Masks off the alpha byte that getRGB returns.
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void clearingTheLastWaveOpensTheSaveMenuWhichSavesAndGoesOnToTheNextStory() throws Exception {
		GameCanvas level = level(0);
		GameMidlet midlet = level.midlet;
		for (int i = 0; i < 200 && midlet.state != GameMidlet.STATE_MENU; i++) {
			// Kills every enemy each tick, so each wave empties at once and the next spawns, until
			// the last is beaten and the save menu opens.
			for (int e = 0; e < level.enemies.size(); e++) {
				((Mob) level.enemies.elementAt(e)).setAction(level.player.stateDead);
			}
			run(level, 1);
		}
		assertEquals(5, midlet.menuScreen.mode);
		assertSame(midlet.menuScreen, current(midlet, midlet.menuScreen));
		// Reaching the save menu moved sceneIndex on to 1 and copied the player's 9 lives into the
		// midlet.
		assertEquals(1, midlet.sceneIndex);
		assertEquals(9, midlet.lives);

		// DOWN then FIRE saves: bytes 3 and 4 of record 1 then hold chapter 1 and 9 lives, and the
		// next story opens.
		midlet.menuScreen.keyPressed(56);
		midlet.menuScreen.keyPressed(53);
		byte[] record = RecordStore.openRecordStore("carl", false).getRecord(1);
		assertEquals(1, record[3]);
		assertEquals(9, record[4]);
		assertEquals(GameMidlet.STATE_STORY, midlet.state);
		assertSame(midlet.storyScreen, current(midlet, midlet.storyScreen));
	}

	@Test
	public void losingTheLastLifeFadesOutToTheMainMenu() throws Exception {
		GameCanvas level = level(0);
		GameMidlet midlet = level.midlet;
		// With no lives left, dying starts a fade instead of a respawn: three ticks set STATE_MAIN
		// and fade, and twenty more reach the main menu and drop gameScreen.
		level.player.lives = 0;
		level.player.setAction(level.player.stateDead);
		run(level, 3);
		assertEquals(GameMidlet.STATE_MAIN, midlet.state);
		assertTrue(level.fade != null);
		run(level, 20);
		assertEquals(1, midlet.menuScreen.mode);
		assertSame(midlet.menuScreen, current(midlet, midlet.menuScreen));
		assertNull(midlet.gameScreen);
	}

	@Test
	public void continueListsTheSlotsSavedByAnEarlierLaunchAndResumesOne() throws Exception {
		// A first launch writes slot 2 as chapter 3, 5 lives and difficulty 2; the second launch
		// has to read it back from the store.
		GameMidlet first = launch(false);
		first.board[2] = new byte[] { 3, 5, 2 };
		first.saveBoard();

		GameMidlet midlet = launch(false);
		MenuCanvas load = new MenuCanvas(midlet, 6);
		// labels[1] is the first slot, empty; labels[3] shows the third slot's chapter and
		// difficulty.
		assertEquals("空", load.labels[1]);
		assertEquals("第3章 困难", load.labels[3]);
		// FIRE on the empty first slot changes nothing.
		load.keyPressed(53);
		assertEquals(6, load.mode);
		assertNull(midlet.storyScreen);
		// UP wraps from the first slot to the third, and FIRE loads chapter 3 into a story.
		load.keyPressed(50);
		load.keyPressed(53);
		assertEquals(3, midlet.sceneIndex);
		assertEquals(GameMidlet.STATE_STORY, midlet.state);
		// A level built afterwards takes the saved 5 lives and difficulty 2's attack of 10.
		Player2 player = new GameCanvas(midlet, midlet.sceneIndex).player;
		assertEquals(5, player.lives);
		assertEquals(10, player.attackPower);
	}

	@Test
	public void soundSettingTogglesTheMusicAndReturnsToTheMenu() throws Exception {
		GameMidlet midlet = launch(false);
		MenuCanvas menu = new MenuCanvas(midlet, 4);
		// 54 (RIGHT) then FIRE turns the music on and goes back to the main menu.
		menu.keyPressed(54);
		menu.keyPressed(53);
		assertTrue(midlet.musicEnabled);
		assertEquals(1, menu.mode);
	}

	@Test
	public void instructionsAndAboutScrollTheirTextAndReturnToTheMenu() throws Exception {
		GameMidlet midlet = launch(false);
		for (int mode = 2; mode <= 3; mode++) {
			MenuCanvas menu = new MenuCanvas(midlet, mode);
			int top = menu.yPositions[0];
			for (int i = 0; i < 10; i++) {
				menu.tick();
			}
			assertEquals(top - 10, menu.yPositions[0]);
			menu.keyPressed(53);
			assertEquals(1, menu.mode);
		}
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		GameMidlet midlet = launch(true);
		MenuCanvas menu = new MenuCanvas(midlet, 1);
		// -1 (UP) wraps from the first item to the last, and 20 (FIRE) stops the midlet's loop and
		// ends it.
		menu.keyPressed(-1);
		menu.keyPressed(20);
		assertFalse(midlet.running);
		assertTrue(ended(midlet));
	}

	@Test
	public void inGameHelpAndSoundOpenFromTheLevelAndGoBackToIt() throws Exception {
		GameCanvas level = level(0);
		GameMidlet midlet = level.midlet;
		// The player is walking right when the menus open.
		level.keyPressed(54);
		run(level, 3);
		int posX = level.player.posX;
		// -21 maps to 10 (mode 8) and 22 to 11 (mode 9).
		int[] keys = { -21, 22 };
		for (int i = 0; i < 2; i++) {
			level.keyPressed(keys[i]);
			assertEquals(8 + i, midlet.menuScreen.mode);
			assertEquals(GameMidlet.STATE_MENU, midlet.state);
			assertSame(midlet.menuScreen, current(midlet, midlet.menuScreen));
			// FIRE returns to the same level in STATE_MAIN; resume has dropped the held key, so
			// the player stands in state 1 where it was.
			midlet.menuScreen.keyPressed(53);
			assertSame(level, midlet.gameScreen);
			assertSame(level, current(midlet, level));
			assertEquals(GameMidlet.STATE_MAIN, midlet.state);
			assertEquals(1, level.player.state);
			assertEquals(posX, level.player.posX);
		}
	}
}
