package net.privovik.icecreamdashlite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: launches IceCreamDashLite as Android does and plays it through the render surface
 * view. Points are in the touch code's camera units, y up from the bottom (location.y = 480 - y).
 */
class Player {
	final ActivityController<IceCreamDashLite> controller;
	final IceCreamDashLite game;

	/**
	 * setup() takes the activity through create, start, resume and visible. The idle lets the
	 * engine run before tests look.
	 */
	Player() {
		controller = Robolectric.buildActivity(IceCreamDashLite.class).setup();
		game = controller.get();
		idle(100);
	}

	/** Lets the engine's loop run for the given milliseconds of the main looper's clock. */
	void idle(long millis) {
		// The main looper's clock moves only through calls like this one; posted work that falls
		// due within the span runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Down and up at one point, then 100 ms so posted work runs before the caller checks.
		idle(100);
	}

	void swipe(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// One move at the midpoint and one at the end, so the handler sees the drag's path.
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle(100);
	}

	/** A drag with its finger down all the way, moving in 10 unit steps. */
	void touchDrag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Moves go only left to right, so with x2 <= x1 no move runs and x2 == x1 never divides by
		// zero. 30 to 180 sends 14 moves, at 40 to 170.
		for (float x = x1 + 10; x < x2; x += 10)
			touch(MotionEvent.ACTION_MOVE, x, y1 + (y2 - y1) * (x - x1) / (x2 - x1));
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle(100);
	}

	private void touch(int action, float x, float y) {
		View view = game.findViewById(R.id.xmllayoutexample_rendersurfaceview);
		long now = SystemClock.uptimeMillis();
		// This scales camera units to view pixels and flips y. On a 480 by 800 view, (160, 240)
		// becomes (240, 400).
		MotionEvent event = MotionEvent.obtain(now, now, action,
				x * view.getWidth() / 320f, (480f - y) * view.getHeight() / 480f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@SuppressWarnings("unchecked")
	<T> T get(String name) {
		try {
			Field field = IceCreamDashLite.class.getDeclaredField(name);
			field.setAccessible(true);
			// Unchecked, so a wrong T fails with ClassCastException at the caller. Primitive
			// fields come back boxed.
			return (T) field.get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	void set(String name, Object value) {
		try {
			Field field = IceCreamDashLite.class.getDeclaredField(name);
			field.setAccessible(true);
			// An Integer is unwrapped for an int field. A value of another type throws
			// IllegalArgumentException, which is not caught here.
			field.set(game, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	int mode() {
		return this.<Integer>get("GameMode");
	}

	/** Closes the title ad and leaves the title for the main menu. */
	Player mainMenu() {
		// (75, 340) closes the title ad, then (160, 240) leaves the title.
		tap(75, 340);
		tap(160, 240);
		return this;
	}

	/** From the title: the main menu's game select, then a new game's first day. */
	Player newGame() {
		mainMenu();
		tap(160, 340);
		tap(160, 280);
		return this;
	}

	/** From the mission screen of day 1: pages through the prologue and starts play. */
	Player play() {
		// Three taps page through the prologue, and the fourth starts play, mode 3.
		tap(160, 240);
		tap(160, 240);
		tap(160, 240);
		tap(160, 240);
		return this;
	}

	Map_Info cell(int i, int j) {
		// i runs from 0 to 7 and j from 0 to 6.
		return this.<Map_Info[][]>get("block_map")[i][j];
	}

	Desk_Info desk(int i) {
		return this.<Desk_Info[]>get("desk")[i];
	}

	/** Sets a block's type, showing its sprite, as a refill would; no special flag. */
	void setType(int i, int j, int type) {
		Map_Info cell = cell(i, j);
		cell.on = true;
		cell.state = 0;
		cell.type = type;
		cell.starOn = cell.thunderOn = cell.bombOn = cell.tipOn = cell.changeOn = false;
		// Each cell has seven sprites, one for each type from 0 to 6.
		for (int k = 0; k < 7; k++)
			cell.spr[k].setVisible(k == type);
	}

	/** A board with no run anywhere: type (i + 2j) % 6. */
	void setPlainBoard() {
		// Neighbours differ by 1 along i and by 2 along j (mod 6), so no three in a line match.
		// Type 6 never appears.
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 7; j++)
				setType(i, j, (i + 2 * j) % 6);
	}

	/** A guest at desk i, waiting in state 2 for the given blocks of one type. */
	void setOrder(int i, int orderType, int blockType, int count) {
		Desk_Info desk = desk(i);
		desk.guestIn = true;
		desk.state = 2;
		desk.guestType = 0;
		desk.pigMul = 1;
		desk.orderType = orderType;
		desk.waitTimer = desk.waitTimerMax = 40;
		java.util.Arrays.fill(desk.rawneeded, 0);
		java.util.Arrays.fill(desk.rawcount, 0);
		desk.rawneeded[blockType] = count;
	}

	/** Empties every desk and keeps new guests away for a while. */
	void clearDesks() {
		for (int i = 0; i < 4; i++)
			desk(i).guestIn = false;
		set("gameTimer", 0);
	}

	boolean boardIdle() {
		// True only when all five flags are false.
		return !this.<Boolean>get("changeMoveOn") && !this.<Boolean>get("restoreMoveOn")
				&& !this.<Boolean>get("dropdownOn") && !this.<Boolean>get("BlockBreakingOn")
				&& !this.<Boolean>get("blockRegenOn");
	}
}
