package net.privovik.icecreamdashlite;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game the way Android does, with Robolectric as the host, and prints what it shows:
 * mvn -B -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		Player player = new Player();
		player.idle(1000);
		IceCreamDashLite game = player.game;
		Sprite title = player.get("spr_title");
		Sprite fullad = player.get("spr_fullad");
		// This prints rather than asserts, so it passes whatever state it finds. The null checks
		// keep a removed sprite from failing the print.
		System.out.println("IceCreamDashLite started: GameMode " + player.mode()
				+ (player.mode() == 0 ? " (title)" : "")
				+ ", title " + (title != null && title.isVisible() ? "shown" : "hidden")
				+ ", full-version ad " + (fullad != null && fullad.isVisible() ? "shown over it" : "hidden")
				+ ", sound " + (game.config.soundOn ? "on" : "off")
				+ ", best day " + game.config.hiscore);
	}
}
