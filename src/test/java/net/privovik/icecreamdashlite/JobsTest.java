/*
 * Plays the game activity through whole jobs a player would do, each test building a fresh Player
 * that launches it under Robolectric and feeds taps and swipes in 320 by 480 camera units. Tests
 * read and set the activity's private fields by name through Player.get and Player.set, so
 * renaming such a field fails here at run time, not at compile time. A second Player in one test
 * sees the files the first wrote, which is how the continue and game-cleared paths are reached.
 * RulesTest reuses await.
 */
package net.privovik.icecreamdashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test a job of the game, each played through the activity as a player would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	static void assertMarket(Player player, String id) {
		// Removes the oldest queued activity start, so a second call right after sees only a later
		// one.
		Intent intent = shadowOf(player.game).getNextStartedActivity();
		assertNotNull("no market page opened", intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + id, intent.getDataString());
	}

	static boolean shown(Player player, String sprite) {
		// A released sprite field reads as null, and this then throws instead of returning false.
		return player.<Sprite>get(sprite).isVisible();
	}

	@Test
	public void startShowsTheTitleUnderTheAdWithDefaultSettings() {
		Player player = new Player();
		// Mode 0 is the title screen.
		assertEquals(0, player.mode());
		assertTrue(shown(player, "spr_title"));
		assertTrue(shown(player, "spr_fullad"));
		assertTrue(player.game.config.soundOn);
		assertEquals(0, player.game.config.hiscore);
		// No settings file exists until something saves one.
		assertFalse(player.game.getFileStreamPath("icedashLCfg.dat").exists());
		// The banner keeps the request handed to loadAd, so a non-null value shows that loadAd ran
		// at start.
		assertNotNull(((AdView) player.game.findViewById(R.id.ad)).getAdRequest());
	}

	@Test
	public void startLoadsEveryImageSoundAndFont() throws Exception {
		Player player = new Player();
		// Checks each declared field by type: each Music and Font is loaded, each single region
		// has a width and each region in an array has a height; fields of other types are not
		// checked.
		for (Field field : IceCreamDashLite.class.getDeclaredFields()) {
			// Declared for the upgrade pages and new ice cream pages, which nothing loads.
			if (field.getName().equals("mNewicePageRegion") || field.getName().equals("mXMarkRegion"))
				continue;
			field.setAccessible(true);
			Object value = field.get(player.game);
			if (field.getType() == Music.class || field.getType() == Font.class)
				assertNotNull(field.getName(), value);
			if (field.getType() == TextureRegion.class)
				assertTrue(field.getName(), ((TextureRegion) value).getWidth() > 0);
			if (field.getType() == TextureRegion[].class)
				for (TextureRegion region : (TextureRegion[]) value)
					assertTrue(field.getName(), region.getHeight() > 0);
		}
		// The title region spans the full 320 by 480 that Player's coordinates use.
		assertEquals(320, player.<TextureRegion>get("mTitleRegion").getWidth());
		assertEquals(480, player.<TextureRegion>get("mTitleRegion").getHeight());
		assertEquals(82, player.<TextureRegion>get("mTutorCircleRegion").getWidth());
	}

	@Test
	public void titleAdClosesOpensTheFullVersionAndIgnoresOtherTaps() {
		Player player = new Player();
		// (160, 100) hits neither ad button, so nothing changes.
		player.tap(160, 100);
		assertTrue(shown(player, "spr_fullad"));
		assertNull(shadowOf(player.game).getNextStartedActivity());
		// (187, 340) opens the full-version page and leaves the ad up; (75, 340) closes it.
		player.tap(187, 340);
		assertMarket(player, "example.studio.icecreamdash");
		assertNull("one tap opens one page", shadowOf(player.game).getNextStartedActivity());
		player.tap(75, 340);
		assertFalse(shown(player, "spr_fullad"));
		assertEquals(0, player.mode());
	}

	@Test
	public void titleTapOpensTheMainMenu() {
		Player player = new Player().mainMenu();
		assertEquals(1, player.mode());
		// Leaving the title sets its sprite field to null.
		assertNull(player.get("spr_title"));
		assertTrue(shown(player, "spr_mainmenu"));
		assertTrue(shown(player, "spr_on"));
	}

	@Test
	public void soundToggleFlipsTheIconAndSavesTheSetting() {
		Player player = new Player().mainMenu();
		File file = player.game.getFileStreamPath("icedashLCfg.dat");
		// (160, 138) is the sound toggle; each tap saves the config file at once.
		player.tap(160, 138);
		assertTrue(shown(player, "spr_off"));
		assertFalse(shown(player, "spr_on"));
		// A separate ConfigData reads the file, so this checks what reached disk, not the
		// activity's own config.
		ConfigData saved = new ConfigData(player.game);
		assertTrue(saved.load("icedashLCfg.dat"));
		assertFalse(saved.soundOn);
		// One byte for sound, four for each of two scores and one for the cleared flag.
		assertEquals(10, file.length());
		player.tap(160, 138);
		assertTrue(shown(player, "spr_on"));
		assertTrue(saved.load("icedashLCfg.dat"));
		assertTrue(saved.soundOn);
	}

	@Test
	public void helpPagesForwardBackCloseAndOpenAgain() {
		Player player = new Player().mainMenu();
		Sprite[] pages = player.get("spr_help");
		// (160, 200) opens help at page 0; (270, 40) pages forward, (50, 40) back and (160, 40)
		// closes.
		player.tap(160, 200);
		assertTrue(pages[0].isVisible());
		player.tap(270, 40);
		player.tap(270, 40);
		assertTrue(pages[2].isVisible());
		assertFalse(pages[0].isVisible());
		player.tap(50, 40);
		assertTrue(pages[1].isVisible());
		player.tap(160, 40);
		for (Sprite page : pages)
			assertFalse(page.isVisible());
		assertFalse(player.<Boolean>get("helpshowOn"));
		// Reopening starts at the first page, not where help was closed.
		player.tap(160, 200);
		assertTrue(pages[0].isVisible());
		assertEquals(1, player.mode());
	}

	@Test
	public void crossPromotionLinksOpenTheirMarketPages() {
		Player player = new Player().mainMenu();
		// The second pass repeats the links with the game select open; they still open pages, and
		// (160, 340) leaves it open.
		for (int menu = 0; menu < 2; menu++) {
			player.tap(50, 40);
			assertMarket(player, "example.studio.sushidashlite");
			player.tap(160, 40);
			assertMarket(player, "example.studio.buffetdashlite");
			player.tap(270, 40);
			assertMarket(player, "example.studio.dinnerrush2011lite");
			player.tap(160, 340);
			assertTrue(player.<Boolean>get("gameSelectOn"));
		}
	}

	@Test
	public void gameSelectClosesContinuesAndStartsNewGames() {
		Player player = new Player().mainMenu();
		// (160, 340) opens the game select; (160, 140) closes it, (160, 210) continues and (160,
		// 280) starts a new game.
		player.tap(160, 340);
		assertTrue(shown(player, "spr_mainmenu2"));
		player.tap(160, 140);
		assertFalse(shown(player, "spr_mainmenu2"));
		player.tap(160, 340);
		player.tap(160, 210);
		assertEquals("Continue with no save stays", 1, player.mode());
		assertTrue(shown(player, "spr_mainmenu2"));

		player.tap(160, 280);
		assertEquals(2, player.mode());
		assertEquals(1, player.game.record.day);
		assertEquals(5, player.game.record.life);
		Sprite[] prologue = player.get("spr_malpungprol");
		// Three prologue pages, each hidden by one centre tap.
		for (int page = 0; page < 3; page++) {
			assertTrue(prologue[page].isVisible());
			player.tap(160, 240);
			assertFalse(prologue[page].isVisible());
		}
		assertFalse(player.<Boolean>get("prologOn"));

		Player next = new Player();
		RecordData saved = new RecordData(next.game);
		saved.life = 4;
		saved.day = 3;
		saved.total_money = 250;
		saved.openedCount = 1;
		saved.earn_money = 90;
		assertTrue(saved.save("icedashLSav.dat"));
		next.mainMenu();
		next.tap(160, 340);
		next.tap(160, 210);
		assertEquals(2, next.mode());
		// The save holds day 3, the last finished day, so continuing shows day 4.
		assertEquals(4, next.game.record.day);
		assertEquals(4, next.game.record.life);
		assertEquals("4 Day", next.<Text[]>get("t_txt")[4].getText());
	}

	/** An entity's position, as the stand-in keeps it for a renderer. */
	static String position(Object entity) {
		try {
			Field x = org.anddev.andengine.entity.Entity.class.getDeclaredField("mX");
			Field y = org.anddev.andengine.entity.Entity.class.getDeclaredField("mY");
			x.setAccessible(true);
			y.setAccessible(true);
			return x.get(entity) + ", " + y.get(entity);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of being skipped.
			throw new AssertionError(e);
		}
	}

	@Test
	public void missionScreenShowsTheDayMoneyGoalAndUnlocks() {
		Player player = new Player().newGame();
		assertEquals("1 Day", player.<Text[]>get("t_txt")[4].getText());
		assertEquals("0$", player.<Text[]>get("m_txt")[4].getText());
		assertEquals("30$", player.<Text[]>get("g_txt")[4].getText());

		IceCreamDashLite game = player.game;
		// Removing and reloading the mission resources makes LoadMissionRes recompute goal and
		// unlocks from the record set between.
		game.RemoveMissionRes();
		game.record.day = 2;
		game.record.total_money = 320;
		game.record.earn_money = 100;
		game.LoadMissionRes();
		int goal = game.record.goal_money;
		// The goal is random, so only its range is checked: 320 plus 70 to 119 gives 390 to 439.
		assertTrue("goal " + goal, goal >= 320 + 70 && goal <= 320 + 119);
		assertEquals(goal + "$", player.<Text[]>get("g_txt")[4].getText());
		// 320 money opens two ice creams at once; ctst counts the two reveals still to show.
		assertEquals(2, game.record.openedCount);
		assertFalse(player.<Sprite[]>get("spr_goalmark")[1].isVisible());
		assertTrue(player.<Sprite[]>get("spr_goalmark")[2].isVisible());
		Sprite reveal = player.get("spr_malpungup");
		assertTrue(reveal.isVisible());
		assertEquals(2, (int) player.<Integer>get("ctst"));
		// Each centre tap hides the current reveal and builds a new one at the same position.
		player.tap(160, 240);
		assertFalse(reveal.isVisible());
		assertNotEquals(reveal, player.get("spr_malpungup"));
		assertEquals("the second reveal sits where the first did", position(reveal),
				position(player.get("spr_malpungup")));
		assertTrue(game.record.openedIcecream[1]);
		player.tap(160, 240);
		assertEquals(1, (int) player.<Integer>get("ctst"));
		player.tap(160, 240);
		// With the reveals done, one more tap starts play.
		assertEquals(3, player.mode());
	}

	@Test
	public void fullVersionAdCoversRichDaysAndClearedGamesEnd() {
		Player player = new Player().newGame();
		IceCreamDashLite game = player.game;
		game.RemoveMissionRes();
		// Day 9 with 4500 money puts the full-version ad over the mission screen.
		game.record.day = 9;
		game.record.total_money = 4500;
		game.LoadMissionRes();
		assertTrue(shown(player, "spr_fullad"));
		player.tap(187, 340);
		assertMarket(player, "example.studio.icecreamdash");
		assertEquals(2, player.mode());
		// Closing the ad here goes back to the main menu rather than on to play.
		player.tap(75, 340);
		assertEquals(1, player.mode());
		assertTrue(shown(player, "spr_mainmenu"));

		// A save at day 40 with 26 ice creams open: continuing and tapping returns to the menu and
		// records gamecleared.
		RecordData saved = new RecordData(game);
		saved.life = 5;
		saved.day = 40;
		saved.total_money = 3000;
		saved.openedCount = 26;
		assertTrue(saved.save("icedashLSav.dat"));
		player.tap(160, 340);
		player.tap(160, 210);
		player.tap(160, 240);
		assertEquals(1, player.mode());
		ConfigData config = new ConfigData(game);
		assertTrue(config.load("icedashLCfg.dat"));
		assertTrue(config.gamecleared);
	}

	/** Waits, up to the given seconds, until the condition holds. */
	static void await(Player player, int seconds, java.util.function.BooleanSupplier condition) {
		// Checks once per 100 ms of looper time, at most seconds times 10 times; the last assert
		// re-checks after the final tick.
		for (int tick = 0; tick < seconds * 10 && !condition.getAsBoolean(); tick++)
			player.idle(100);
		assertTrue("waited " + seconds + " s in vain", condition.getAsBoolean());
	}

	@Test
	public void playSwapsBreaksServesPaysAndEndsTheDay() {
		Player player = new Player().newGame().play();
		assertEquals(3, player.mode());
		IceCreamDashLite game = player.game;
		await(player, 10, player::boardIdle);
		player.clearDesks();
		player.setPlainBoard();

		// A swipe that makes no run is swapped back, each tip block showing its own level alone.
		player.cell(6, 6).tipOn = player.cell(7, 6).tipOn = true;
		player.cell(6, 6).tipLevel = 1;
		player.cell(7, 6).tipLevel = 3;
		player.cell(6, 6).spr_tip[1].setVisible(true);
		player.cell(7, 6).spr_tip[3].setVisible(true);
		player.swipe(260, 261, 300, 261);
		player.idle(1000);
		assertEquals(0, player.cell(6, 6).type);
		assertEquals(1, player.cell(7, 6).type);
		for (int k = 0; k < 5; k++) {
			assertEquals(k == 1, player.cell(6, 6).spr_tip[k].isVisible());
			assertEquals(k == 3, player.cell(7, 6).spr_tip[k].isVisible());
		}

		// A swipe that makes a run of three breaks it, and its blocks fill the waiting order.
		player.setOrder(0, 0, 5, 3);
		// Swiping (3, 0) left onto (2, 0) lines up three type 5 blocks at i = 0 to 2.
		player.setType(0, 0, 5);
		player.setType(1, 0, 5);
		player.setType(3, 0, 5);
		player.swipe(140, 21, 100, 21);
		player.idle(400);
		assertEquals(1, player.cell(0, 0).state);
		assertEquals(1, player.cell(2, 0).state);
		// The three broken blocks count toward desk 0's order for three type 5 blocks.
		assertEquals(3, player.desk(0).rawcount[5]);
		await(player, 10, () -> player.desk(0).state == 5 && player.boardIdle());
		assertEquals(0, player.desk(0).rawneeded[5]);
		assertTrue(player.desk(0).spr_dollar.isVisible());

		// The served guest tapped pays into the money text and the record.
		int money = game.record.total_money;
		// (43, 330) is desk 0; this guest pays 5.
		player.tap(43, 330);
		assertEquals(money + 5, game.record.total_money);
		assertEquals("" + game.record.total_money, player.<Text>get("earn_txt").getText());
		assertFalse(player.desk(0).spr_dollar.isVisible());

		// The clock runs out: the day ends, is saved, and a tap leads to the next mission.
		player.clearDesks();
		player.set("playTimer", 1);
		game.record.goal_money = 0;
		await(player, 5, () -> player.<Boolean>get("gameClear"));
		// A cleared day adds a life, 5 to 6.
		assertEquals(6, game.record.life);
		assertTrue(player.<Sprite[]>get("spr_resft")[0].isVisible());
		// Waiting 1.5 s lets the save be written before it is read.
		player.idle(1500);
		RecordData saved = new RecordData(game);
		assertTrue(saved.load("icedashLSav.dat"));
		assertEquals(1, saved.day);
		assertEquals(game.record.total_money, saved.total_money);
		player.tap(160, 240);
		assertEquals(2, player.mode());
		assertEquals("2 Day", player.<Text[]>get("t_txt")[4].getText());
	}

	@Test
	public void lifeSlideClearsTheMostNeededBlockTypeForALife() {
		Player player = new Player().newGame().play();
		await(player, 10, player::boardIdle);
		player.clearDesks();
		player.setPlainBoard();
		// Desk 0 wants 3 of type 2 and desk 1 wants 6 of type 4, so type 4 is the most needed.
		player.setOrder(0, 0, 2, 3);
		player.setOrder(1, 1, 4, 6);
		// A drag along y = 420 from x 30 to 180 costs one life, 5 to 4.
		player.touchDrag(30, 420, 180, 420);
		assertEquals(4, player.game.record.life);
		assertFalse(player.<Sprite[]>get("spr_heart")[4].isVisible());
		// Exactly the plain-board cells of type 4 break.
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 7; j++)
				assertEquals((i + 2 * j) % 6 == 4 ? 1 : 0, player.cell(i, j).state);
	}

	@Test
	public void pauseStopsTheClockAndMusicUntilResumed() {
		Player player = new Player().newGame().play();
		// (300, 430) toggles pause; three seconds paused leave playTimer unchanged.
		player.tap(300, 430);
		assertTrue(player.<Boolean>get("pauseOn"));
		assertTrue(shown(player, "spr_pause"));
		int clock = player.<Integer>get("playTimer");
		player.idle(3000);
		assertEquals(clock, (int) player.<Integer>get("playTimer"));
		player.tap(300, 430);
		assertFalse(player.<Boolean>get("pauseOn"));
		assertFalse(shown(player, "spr_pause"));
		player.idle(3000);
		assertTrue(player.<Integer>get("playTimer") < clock);

		Music music = player.get("mBGM");
		// Pausing the activity itself also shows the pause screen and stops the music.
		player.controller.pause();
		assertTrue(shown(player, "spr_pause"));
		assertFalse(music.isPlaying());
		player.controller.resume();
		assertFalse(shown(player, "spr_pause"));
		assertTrue(music.isPlaying());
	}

	@Test
	public void tutorialStepsEndAtTheMainMenu() {
		Player player = new Player().mainMenu();
		// (160, 270) starts the tutorial; its step count, tutorTurn, advances on taps at (160,
		// 200).
		player.tap(160, 270);
		assertEquals(2, player.mode());
		player.tap(160, 240);
		assertEquals(3, player.mode());
		await(player, 5, () -> player.<Integer>get("tutorTurn") == 1);
		for (int turn = 2; turn <= 5; turn++) {
			player.tap(160, 200);
			assertEquals(turn, (int) player.<Integer>get("tutorTurn"));
		}
		// Moving cell (3, 3) up onto (3, 4) leads to step 7 once desk 0 is served.
		player.swipe(140, 141, 140, 181);
		await(player, 5, () -> player.<Integer>get("tutorTurn") == 7 && player.desk(0).state == 5);
		player.tap(43, 330);
		assertEquals(8, (int) player.<Integer>get("tutorTurn"));
		player.tap(160, 200);
		assertEquals(1, player.mode());
	}
}
