/*
 * Checks single game rules by setting the activity's state directly and calling its methods,
 * instead of playing through menus. Most tests start from board(), a day in play with no guests
 * and no runs, set a few cells or desks, then call checkBlockBreak, processRawsCount or
 * LoadMissionRes and read cell states, desk fields and the record. The first test works on the two
 * save files through ConfigData and RecordData with only the application context. Cells are named
 * "i,j" strings so sets of breaking cells compare in any order.
 */
package net.privovik.icecreamdashlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the game's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static byte[] read(Context context, String file) throws Exception {
		return java.nio.file.Files.readAllBytes(context.getFileStreamPath(file).toPath());
	}

	/**
	 * Mode 0 is private, which replaces earlier content, so the file holds exactly these bytes.
	 */
	static void write(Context context, String file, byte[] bytes) throws Exception {
		try (FileOutputStream out = context.openFileOutput(file, 0)) {
			out.write(bytes);
		}
	}

	@Test
	public void savedFilesAreBigEndianAndAShortFileDoesNotLoad() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConfigData config = new ConfigData(context);
		config.soundOn = true;
		config.hiscore = 258;
		config.arcadescore = -2;
		config.gamecleared = true;
		assertTrue(config.save("icedashLCfg.dat"));
		// Sound 1; hiscore 258 = 0x00000102 as 0, 0, 1, 2; arcadescore -2 = 0xFFFFFFFE as -1, -1,
		// -1, -2; cleared 1. High byte comes first.
		assertArrayEquals(new byte[] { 1, 0, 0, 1, 2, -1, -1, -1, -2, 1 }, read(context, "icedashLCfg.dat"));
		ConfigData loaded = new ConfigData(context);
		assertTrue(loaded.load("icedashLCfg.dat"));
		assertEquals(258, loaded.hiscore);
		assertEquals(-2, loaded.arcadescore);
		assertTrue(loaded.gamecleared);

		RecordData record = new RecordData(context);
		record.life = 5;
		record.day = 0x01020304;
		record.total_money = 4500;
		record.openedCount = 7;
		record.earn_money = 300;
		assertTrue(record.save("icedashLSav.dat"));
		byte[] bytes = read(context, "icedashLSav.dat");
		// Day 0x01020304 lands at bytes 4 to 7 as 1, 2, 3, 4, after a four-byte field.
		assertEquals(60, bytes.length);
		assertEquals(1, bytes[4]);
		assertEquals(4, bytes[7]);
		RecordData back = new RecordData(context);
		assertTrue(back.load("icedashLSav.dat"));
		assertEquals(0x01020304, back.day);
		assertEquals(4500, back.total_money);
		assertEquals(300, back.earn_money);

		// Only a byte of 1 reads as true; a file cut short does not load.
		write(context, "icedashLCfg.dat", new byte[] { 2, 0, 0, 0, 9, 0, 0, 0, 0, 0 });
		// A sound byte of 2 still loads, but reads as false.
		assertTrue(loaded.load("icedashLCfg.dat"));
		assertFalse(loaded.soundOn);
		// Three bytes fall short of ten and 20 of 60, so these loads return false, as does a
		// missing file.
		write(context, "icedashLCfg.dat", new byte[] { 1, 0, 0 });
		assertFalse(loaded.load("icedashLCfg.dat"));
		write(context, "icedashLSav.dat", new byte[20]);
		assertFalse(back.load("icedashLSav.dat"));
		assertFalse(back.load("missing.dat"));
	}

	/** A game in play on a board with no runs, no guests and the given blocks set. */
	static Player board(int[]... typedCells) {
		// Play reached through the menus gives real sprites and desks; on the plain board row
		// neighbours differ by 1 and column neighbours by 2 mod 6, so only cells set afterwards
		// can form a run.
		Player player = new Player().newGame().play();
		player.clearDesks();
		player.setPlainBoard();
		for (int[] cell : typedCells)
			player.setType(cell[0], cell[1], cell[2]);
		return player;
	}

	static Set<String> breaking(Player player) {
		// Collects every cell in state 1, breaking.
		Set<String> cells = new HashSet<String>();
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 7; j++)
				if (player.cell(i, j).state == 1)
					cells.add(i + "," + j);
		return cells;
	}

	static Set<String> cells(String... names) {
		return new HashSet<String>(java.util.Arrays.asList(names));
	}

	@Test
	public void runsOfThreeBreakInRowsAndColumnsButStoneNeverStartsOne() {
		// Type 5 in row 0 and type 0 in column 5 break; three type 6 blocks in row 6 do not, and
		// two type 2 blocks in column 7 are too few.
		Player player = board(new int[] { 0, 0, 5 }, new int[] { 1, 0, 5 }, new int[] { 2, 0, 5 },
				new int[] { 5, 2, 0 }, new int[] { 5, 3, 0 }, new int[] { 5, 4, 0 },
				new int[] { 0, 6, 6 }, new int[] { 1, 6, 6 }, new int[] { 2, 6, 6 },
				new int[] { 7, 5, 2 }, new int[] { 7, 6, 2 });
		int money = player.game.record.total_money;
		player.game.checkBlockBreak();
		assertEquals(cells("0,0", "1,0", "2,0", "5,2", "5,3", "5,4"), breaking(player));
		assertTrue(player.<Boolean>get("BlockBreakingOn"));
		assertEquals("first break of a chain pays 1", money + 1, player.game.record.total_money);

		// Each chained break doubles the pay, up to 8.
		player.set("comboCount", 2);
		player.game.checkBlockBreak();
		assertEquals(money + 5, player.game.record.total_money);
		player.set("comboCount", 7);
		player.game.checkBlockBreak();
		assertEquals(money + 13, player.game.record.total_money);
	}

	@Test
	public void bombThunderStarTipAndChangeBlocks() {
		int[][] run = { { 0, 0, 5 }, { 1, 0, 5 }, { 2, 0, 5 } };
		Player player = board(run);
		player.cell(1, 0).bombOn = true;
		player.game.checkBlockBreak();
		// The bomb at (1, 0) breaks the 3 by 3 around it, cut at the board edge.
		assertEquals(cells("0,0", "1,0", "2,0", "0,1", "1,1", "2,1"), breaking(player));

		player = board(run);
		player.cell(2, 0).thunderOn = true;
		player.game.checkBlockBreak();
		Set<String> cross = new HashSet<String>();
		// Thunder at (2, 0) breaks row 0 and column 2: 8 plus 7 cells, one shared, 14 in all.
		for (int k = 0; k < 8; k++)
			cross.add(k + ",0");
		for (int k = 0; k < 7; k++)
			cross.add("2," + k);
		assertEquals(cross, breaking(player));

		player = board(run);
		// The star breaks every type 5 block, plain ones included.
		player.cell(0, 0).starOn = true;
		player.game.checkBlockBreak();
		Set<String> fives = new HashSet<String>();
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 7; j++)
				if (player.cell(i, j).type == 5)
					fives.add(i + "," + j);
		assertEquals(fives, breaking(player));

		// A tip block in a run pays its level's bonus on top of the break.
		player = board(run);
		player.cell(1, 0).tipOn = true;
		player.cell(1, 0).tipLevel = 3;
		int money = player.game.record.total_money;
		player.game.checkBlockBreak();
		// Tip level 3 adds 20 to the break's 1.
		assertEquals(money + 20 + 1, player.game.record.total_money);

		// A change block steps through the fruit types until a touch stops it.
		player = board();
		// Plain type at (0, 3) is (0 + 6) % 6 = 0, so after 600 ms it has stepped to 1 with its
		// sprite.
		player.cell(0, 3).changeOn = true;
		player.idle(600);
		assertEquals(1, player.cell(0, 3).type);
		assertTrue(player.cell(0, 3).spr[1].isVisible());
		assertFalse(player.cell(0, 3).spr[0].isVisible());
		// After the tap at (160, 330) the type holds for a second.
		player.tap(160, 330);
		int type = player.cell(0, 3).type;
		player.idle(1000);
		assertFalse(player.cell(0, 3).changeOn);
		assertEquals(type, player.cell(0, 3).type);
	}

	@Test
	public void blocksGoToTheWaitingDeskWithLeastPatienceLeft() {
		Player player = board();
		IceCreamDashLite game = player.game;
		// Three desks each want one type 3 block; desk 1, moved to state 3, no longer waits
		// despite its lowest patience, 5.
		player.setOrder(0, 1, 3, 1);
		player.setOrder(1, 1, 3, 1);
		player.setOrder(2, 1, 3, 1);
		player.desk(0).waitTimer = 30;
		player.desk(1).state = 3;
		player.desk(1).waitTimer = 5;
		player.desk(2).waitTimer = 10;
		// Picks the waiting desk with the lowest waitTimer: desk 2 at 10, then desk 0 at 30; with
		// no taker left, or a type nobody wants, -1.
		assertEquals(2, game.processRawsCount(3));
		assertEquals(0, game.processRawsCount(3));
		assertEquals(-1, game.processRawsCount(3));
		assertEquals(-1, game.processRawsCount(6));
		// Met desks move to state 3 showing order type 1's ice cream; desk 1 keeps rawneeded[3] at
		// 1.
		game.processRawsNeeded();
		assertEquals(3, player.desk(0).state);
		assertEquals(3, player.desk(2).state);
		assertTrue(player.desk(2).spr_icecream[1].isVisible());
		assertEquals(1, player.desk(1).rawneeded[3]);
	}

	@Test
	public void aGhostLeavesOnItsWeaknessAndABeggarEatsUnwantedBlocks() {
		Player player = board(new int[] { 0, 0, 5 }, new int[] { 1, 0, 5 }, new int[] { 2, 0, 5 });
		// Desks 0 and 1 hold guest 7 with empty orders; desk 2 holds guest 6 wanting two type 6
		// blocks.
		player.setOrder(0, -1, 0, 0);
		player.desk(0).guestType = 7;
		player.desk(0).ghostWeak = 2;
		player.setOrder(1, -1, 0, 0);
		player.desk(1).guestType = 7;
		player.desk(1).ghostWeak = 1;
		player.setOrder(2, -1, 6, 2);
		player.desk(2).guestType = 6;
		player.cell(1, 0).bombOn = true;
		player.game.checkBlockBreak();
		assertEquals("the bomb drives out the ghost weak to bombs", 0, player.desk(0).state);
		// Weakness 1 does not match the bomb, so that ghost keeps waiting.
		assertEquals(2, player.desk(1).state);
		assertEquals("the beggar ate its two blocks", 0, player.desk(2).rawneeded[6]);
		assertEquals(7, player.desk(2).state);
	}

	/** Puts a guest who has been served at desk i, ready to pay. */
	static void served(Player player, int i, int guestType, int orderType, int pigMul) {
		// Zero blocks needed and state 5 make a guest ready to pay with no breaking.
		player.setOrder(i, orderType, 0, 0);
		player.desk(i).guestType = guestType;
		player.desk(i).pigMul = pigMul;
		player.desk(i).state = 5;
	}

	@Test
	public void payDependsOnTheOrderAndTheGuest() {
		Player player = board();
		IceCreamDashLite game = player.game;
		int money = game.record.total_money;
		served(player, 0, 0, 2, 1);
		served(player, 1, 4, 7, 2);
		served(player, 2, 1, 17, 1);
		// Desk i is at x = 43 + 78i. Guest 0 with order 2 pays 5, guest 4 with order 7 and
		// multiplier 2 pays 37, guest 1 with order 17 pays 100.
		player.tap(43, 330);
		assertEquals(money += 5, game.record.total_money);
		player.tap(121, 330);
		assertEquals("a pig pays 2.5 times", money += 37, game.record.total_money);
		player.tap(199, 330);
		assertEquals(money += 100, game.record.total_money);

		// The son gives a life back; the alien puts tips on the board.
		game.record.life = 4;
		// Guest 5 raises life 4 to 5; guest 8 then sets tipOn on 1 to 3 cells.
		served(player, 3, 5, 0, 1);
		player.tap(277, 330);
		assertEquals(5, game.record.life);
		assertTrue(player.<Sprite[]>get("spr_heart")[4].isVisible());
		served(player, 0, 8, 0, 1);
		player.tap(43, 330);
		int tips = 0;
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 7; j++)
				if (player.cell(i, j).tipOn)
					tips++;
		assertTrue("tips " + tips, tips >= 1 && tips <= 3);
	}

	@Test
	public void guestsOrderAndCostALifeWhenTheirPatienceRunsOut() {
		Player player = new Player().newGame().play();
		JobsTest.await(player, 5, () -> player.desk(0).state == 2);
		Desk_Info desk = player.desk(0);
		int needed = 0;
		// Each block icon shows exactly when the order needs that type; guest 7 may need none.
		for (int k = 0; k < 7; k++) {
			needed += desk.rawneeded[k];
			assertEquals(desk.rawneeded[k] > 0, desk.spr_raw[k].isVisible());
		}
		assertTrue(needed > 0 || desk.guestType == 7);
		// Guest sprites come four per guest type; the first of the four shows.
		assertTrue(desk.spr_guest[desk.guestType * 4].isVisible());
		// Zero patience sends the guest away within two seconds and costs a life, 5 to 4.
		desk.waitTimer = 0;
		JobsTest.await(player, 2, () -> desk.state != 2);
		assertEquals(4, player.game.record.life);
		assertFalse(player.<Sprite[]>get("spr_heart")[4].isVisible());
	}

	/** Plays a day to its end with the given life and goal, and returns the player. */
	static Player endDay(int life, int goal) {
		Player player = board();
		player.game.record.life = life;
		player.game.record.goal_money = goal;
		// One tick left ends the day at once; the 1.5 s wait lets the end screen and saving
		// follow.
		player.set("playTimer", 1);
		JobsTest.await(player, 5, () -> player.<Boolean>get("gameClear") || player.<Boolean>get("gameOver"));
		player.idle(1500);
		return player;
	}

	@Test
	public void dayEndsInSuccessFailureOrGameOver() {
		// 0 lives and an unmet goal end the game; best day 1 is saved.
		Player player = endDay(0, 1000);
		assertTrue(player.<Boolean>get("gameOver"));
		assertTrue(player.<Sprite>get("spr_gameover").isVisible());
		ConfigData config = new ConfigData(player.game);
		assertTrue(config.load("icedashLCfg.dat"));
		assertEquals("best day saved", 1, config.hiscore);
		player.tap(160, 240);
		assertEquals(1, player.mode());

		// With 3 lives an unmet goal still ends the day, costs a life, shows picture 1 and moves
		// on to day 2.
		player = endDay(3, 1000);
		assertTrue(player.<Boolean>get("gameClear"));
		assertEquals(2, player.game.record.life);
		assertTrue(player.<Sprite[]>get("spr_resft")[1].isVisible());
		player.tap(160, 240);
		assertEquals(2, player.mode());
		assertEquals(2, player.game.record.day);

		// A met goal at 10 lives adds none and shows picture 0.
		player = endDay(10, 0);
		assertEquals("lives stop at ten", 10, player.game.record.life);
		assertTrue(player.<Sprite[]>get("spr_resft")[0].isVisible());
	}

	@Test
	public void iceCreamsUnlockAtTheirMoneyThresholds() {
		Player player = new Player().newGame();
		IceCreamDashLite game = player.game;
		// Money then ice creams open: 99 gives 0, 100 gives 1, 4499 gives 6, 99999 gives 25,
		// 100000 gives 26.
		int[][] cases = { { 99, 0 }, { 100, 1 }, { 4499, 6 }, { 99999, 25 }, { 100000, 26 } };
		for (int[] c : cases) {
			game.RemoveMissionRes();
			game.record.openedCount = 0;
			game.record.total_money = c[0];
			game.LoadMissionRes();
			assertEquals("money " + c[0], c[1], game.record.openedCount);
		}
		game.RemoveMissionRes();
		// 5 already counted against 1 earned keeps 5.
		game.record.openedCount = 5;
		game.record.total_money = 100;
		game.LoadMissionRes();
		assertEquals("unlocks are never taken back", 5, game.record.openedCount);
	}
}
