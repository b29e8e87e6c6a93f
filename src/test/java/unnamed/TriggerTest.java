/*
 * Exercises the level's trigger units. The post shows its label near the player and fires unit 208
 * only on fire. The plate fires once per visit, the chest steps actions 0 to 3 and fires on its
 * last press, and the pickup hides itself. Wanderer 500 turns to a near player and fires itself,
 * roams within 48 by 32 of its spawn, and returns to spawn after idleLimit frames once hidden and
 * moved.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class TriggerTest {
   @Test
   public void thePromptTriggerShowsItsLabelAndFiresOnlyOnTheKey() throws Exception {
      Play.start();
      Unit post = Play.unit(207);
      Unit choice = Play.unit(208);
      Play.stand(post);
      // The chained assignment moves y 8 down and sets groundY to that same new value.
      Game.player.groundY = Game.player.y += 8;
      Play.frames(5);
      assertEquals("Bảng chỉ đường", post.label);
      assertFalse(post.effect.hasFlag(16));
      assertTrue(choice.hasFlag(8));
      Play.press(Play.FIRE);
      assertFalse(choice.hasFlag(8));
      assertNull(post.label);
      assertSame(post, Game.player.lastTrigger);
   }

   @Test
   public void theTouchTriggerFiresOnce() throws Exception {
      Play.start();
      Unit plate = Play.unit(211);
      Unit stone = Play.unit(212);
      Play.stand(plate);
      Play.frames(1);
      assertFalse(stone.hasFlag(16));
      assertEquals(Game.texts[4], plate.label);
      // Setting flags 8 and 16 on the stone lets the later touch show whether the plate fires
      // again.
      stone.setFlag(16 | 8, true);
      // Stepping 40 left clears the plate's label; coming back leaves the stone's flag 16 set, so
      // the plate does not fire twice.
      Game.player.x -= 40;
      Play.frames(1);
      assertNull(plate.label);
      Play.stand(plate);
      Play.frames(1);
      assertTrue(stone.hasFlag(16));
   }

   @Test
   public void theChestStepsThroughItsActionsAndFiresOnce() throws Exception {
      Play.start();
      Unit chest = Play.unit(213);
      Unit treasure = Play.unit(214);
      Game.player.x = chest.x;
      Game.player.y = Game.player.groundY = chest.groundY + 14;
      Play.frames(1);
      assertEquals(0, chest.getAction());
      Play.press(Play.FIRE);
      assertEquals(1, chest.getAction());
      // Four frames play out action 1, and the chest then waits in action 2 for the next press.
      Play.frames(4);
      assertEquals(2, chest.getAction());
      Play.press(Play.FIRE);
      assertEquals(3, chest.getAction());
      assertFalse(treasure.hasFlag(16));
      treasure.setFlag(16 | 8, true);
      Play.press(Play.FIRE);
      assertTrue(treasure.hasFlag(16));
   }

   @Test
   public void thePickupFiresAndHidesItself() throws Exception {
      Play.start();
      Unit pickup = Play.unit(215);
      Play.stand(pickup);
      Play.press(Play.FIRE);
      assertTrue(pickup.hasFlag(16));
      assertFalse(Play.unit(216).hasFlag(16));
   }

   @Test
   public void theWandererFacesThePlayerFiresAndIsHidden() throws Exception {
      Play.start();
      Unit wanderer = Play.unit(500);
      Game.player.x = wanderer.x - 30;
      Game.player.y = Game.player.groundY = wanderer.groundY;
      Play.frames(1);
      // A player 30 to the left puts the wanderer in action 10 within one frame.
      assertEquals(10, wanderer.getAction());
      Play.frames(10);
      assertSame(wanderer, Game.player.lastTrigger);
      assertTrue(wanderer.hasFlag(16));
      assertFalse(Game.cutscenePlaying);
   }

   @Test
   public void theWandererWandersInsideItsSpawnBounds() throws Exception {
      Play.start();
      Unit wanderer = Play.unit(500);
      boolean moved = false;
      for (int i = 0; i < 600; ++i) {
         Play.frames(1);
         moved |= wanderer.x != wanderer.spawnX || wanderer.groundY != wanderer.spawnY;
         assertTrue(Math.abs(wanderer.x - wanderer.spawnX) <= 48);
         assertTrue(Math.abs(wanderer.groundY - wanderer.spawnY) <= 32);
      }
      assertTrue(moved);
   }

   @Test
   public void aHiddenWandererOutOfReachReturnsToItsSpawnAfterIdleLimitFrames() throws Exception {
      Play.start();
      Unit wanderer = Play.unit(500);
      int spawnX = wanderer.x;
      wanderer.x += 20;
      wanderer.setFlag(16, true);
      // At idleLimit frames it is still hidden; two more restore it at the spawn x.
      Play.frames(wanderer.idleLimit);
      assertTrue(wanderer.hasFlag(16));
      Play.frames(2);
      assertFalse(wanderer.hasFlag(16));
      assertEquals(spawnX, wanderer.x);
   }
}
