/*
 * Checks the loaded level: over ten objects, with the player as object 0, of kind 7, at x 56 and
 * staying there with no keys held. Painting shows the player's colour at its anchor and grass 16
 * pixels to the left.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {
   @Test
   public void startsWithTheLevelLoadedAndPaintsTheMapAndThePlayer() throws Exception {
      Game game = Play.start();
      assertTrue(Game.objectCount > 10);
      assertEquals(7, Game.player.kind);
      assertSame(Game.objects[0], Game.player);
      assertEquals(3 * 16 + 8, Game.player.x);
      Play.frames(5);
      assertEquals(3 * 16 + 8, Game.player.x);

      Image screen = Image.createImage(game.getWidth(), game.getHeight());
      game.paint(screen.getGraphics());
      int[] rgb = new int[2];
      // Both reads sit 4 above the anchor less the camera and fill separate slots of rgb.
      screen.getRGB(rgb, 0, 1, Game.player.x - Game.cameraX, Game.player.y - Game.cameraY - 4, 1, 1);
      // Grass in the tile left of the player.
      screen.getRGB(rgb, 1, 1, Game.player.x - Game.cameraX - 16, Game.player.y - Game.cameraY - 4, 1, 1);
      assertEquals(0x3060E0, rgb[0] & 0xFFFFFF);
      assertEquals(0x3C8C3C, rgb[1] & 0xFFFFFF);
   }
}
