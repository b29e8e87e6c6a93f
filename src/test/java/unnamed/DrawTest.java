/*
 * Checks animation stepping and drawing on a 240 by 320 image. A once-played action stops on its
 * last frame while a looping one wraps to frame 0. The player is drawn offset by the camera, and a
 * blinking unit adds a white marker. Hiding a unit with flag 16 also hides its linked unit and
 * drops both from the active list.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class DrawTest {
   /**
    * Masks off alpha so the pixel compares with plain RGB values.
    */
   private static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   @Test
   public void anAnimationPlayedOnceEndsOnItsLastFrameAndALoopWraps() throws Exception {
      Play.start();
      // The chest's action 1 plays frames 0, 1, 1, 2.
      Unit chest = Play.unit(213);
      chest.setActionFull(1, true, false);
      for (int i = 0; i < 3; ++i) {
         chest.advanceFrame();
      }
      // After three steps the four-frame list is not yet done; two more set animationDone and
      // leave its last frame, 2, showing.
      assertFalse(chest.animationDone);
      chest.advanceFrame();
      chest.advanceFrame();
      assertTrue(chest.animationDone);
      assertEquals(2, chest.getFrame());

      // Restarts the same action looping: four steps wrap back to frame 0 and set animationDone.
      chest.setAction(1, true);
      assertFalse(chest.animationDone);
      for (int i = 0; i < 4; ++i) {
         chest.advanceFrame();
      }
      assertTrue(chest.animationDone);
      assertEquals(0, chest.getFrame());
   }

   @Test
   public void aUnitIsDrawnAtItsPlaceLessTheCameraAndABlinkingOneShowsTheMarker() throws Exception {
      Play.start();
      Unit player = Game.player;
      Game.cameraX = 20;
      Game.cameraY = 10;
      Image screen = Image.createImage(240, 320);
      Graphics g = screen.getGraphics();
      player.draw(g);
      int x = player.x - 20;
      int y = player.y - 10;
      // A new mutable MIDP image starts white, so 0xFFFFFF at (-7, -4) shows the sprite does not
      // reach that column.
      assertEquals(0x3060E0, pixel(screen, x + 5, y - 4));
      assertEquals(0x3060E0, pixel(screen, x - 6, y - 16));
      assertEquals(0xFFFFFF, pixel(screen, x - 7, y - 4));

      player.blinking = true;
      player.draw(g);
      assertEquals(0xFFFFFF, pixel(screen, x, y - 4));

      // Draws 6 to 9 of each 10 hide the sprite and show the shimmer, a band of the marker.
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      player.blinkCounter = 5;
      player.draw(g);
      assertEquals(0, pixel(screen, x + 5, y - 12));
      int white = 0;
      for (int row = y - 8; row < y; ++row) {
         white += pixel(screen, x, row) == 0xFFFFFF ? 1 : 0;
      }
      assertTrue(white > 0 && white <= 2);
   }

   @Test
   public void theLabelPanelAndTheEffectShowAboveTheTrigger() throws Exception {
      Play.start();
      Unit post = Play.unit(207);
      Play.stand(post);
      Game.player.groundY = Game.player.y += 8;
      Play.frames(1);
      Image screen = Image.createImage(240, 320);
      post.draw(screen.getGraphics());
      int width = Game.font.stringWidth(post.label) + 20;
      // The panel is the label width plus 20, centred on the 240-pixel screen: a 100-pixel label
      // gives 120 wide with its left edge at 60.
      assertEquals(0xFFFFFF, pixel(screen, (240 - width) / 2, 0));
      assertEquals(0xF0E040, pixel(screen, post.x - Game.cameraX, post.y - Game.cameraY - 45 - 5));
   }

   @Test
   public void hidingAUnitHidesItsLinkedUnitAndDropsBothFromTheLists() throws Exception {
      Play.start();
      Unit villager = Play.unit(400);
      Unit post = Play.unit(207);
      villager.linked = post;
      villager.setFlag(16, true);
      assertTrue(post.hasFlag(16));
      assertEquals(villager.flags, Game.objectFlags[villager.index]);
      for (int i = 0; i < Game.activeUnitCount; ++i) {
         assertNotSame(villager, Game.activeUnits[i]);
         assertNotSame(post, Game.activeUnits[i]);
      }
      int count = Game.activeUnitCount;
      // Clearing flag 16 under mode 28 adds one unit back to the list, leaves post hidden and
      // leaves objectFlags unequal to the villager's flags.
      Game.gameMode = 28;
      villager.setFlag(16, false);
      Game.gameMode = 0;
      assertEquals(count + 1, Game.activeUnitCount);
      assertTrue(post.hasFlag(16));
      assertTrue(Game.objectFlags[villager.index] != villager.flags);
   }
}
