/*
 * Follows key 0, which swaps the player unit: on the shore it becomes a kind 6 flyer at the same x
 * while the walker gets flag 16, and on the island's sand it becomes a new kind 7 unit at the
 * flyer's spot. Key 0 elsewhere opens a popup that blocks movement until fire closes it.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class FlightTest {
   @Test
   public void thePlayerTakesOffCrossesTheLakeAndLandsOnTheIsland() throws Exception {
      Play.start();
      Unit walker = Game.player;
      // The sand on the near shore.
      walker.x = 20 * 16 + 8;
      walker.y = walker.groundY = 4 * 16 + 12;
      // A walker stops at the water of column 23.
      Play.hold(Canvas.KEY_NUM6, 12);
      // From x 328 the walk stops at 361, short of column 23, which starts at 368.
      assertEquals(361, walker.x);
      Play.press(Canvas.KEY_NUM0);
      assertTrue(Game.flying);
      Unit flyer = Game.player;
      assertEquals(6, flyer.kind);
      assertTrue(walker.hasFlag(16));
      assertEquals(walker.x, flyer.x);

      // Onto the sand of the island, in column 30 and row 7.
      Play.hold(Canvas.KEY_NUM6, 32);
      Play.hold(Canvas.KEY_NUM8, 12);
      assertEquals(489, flyer.x);
      assertEquals(124, flyer.y);
      Play.frames(1);
      Play.press(Canvas.KEY_NUM0);
      assertFalse(Game.flying);
      Unit mount = Game.player;
      assertEquals(7, mount.kind);
      assertNotSame(walker, mount);
      assertEquals(flyer.x, mount.x);
      assertEquals(flyer.y, mount.y);
      assertTrue(flyer.hasFlag(16));
      assertFalse(mount.hasFlag(8) || mount.hasFlag(16));
      Play.hold(Canvas.KEY_NUM6, 3);
      // Three frames of key 6 move the new unit 9 pixels, 3 a frame.
      assertEquals(flyer.x + 9, mount.x);
   }

   @Test
   public void landingAnywhereButTheSandShowsTheMessageAndKeepsFlying() throws Exception {
      Play.start();
      Play.press(Canvas.KEY_NUM0);
      Unit flyer = Game.player;
      Play.press(Canvas.KEY_NUM0);
      assertTrue(Game.flying);
      assertTrue(Game.popupOpen);
      Play.hold(Canvas.KEY_NUM6, 3);
      assertEquals(Game.objects[0].x, flyer.x);
      Play.press(Play.FIRE);
      assertFalse(Game.popupOpen);
      Play.hold(Canvas.KEY_NUM6, 3);
      // The same three frames after closing move the flyer 12, 4 a frame, and no kind 7 unit is
      // spawned.
      assertEquals(Game.objects[0].x + 12, flyer.x);
      assertNull(Game.findSpawned(7));
   }
}
