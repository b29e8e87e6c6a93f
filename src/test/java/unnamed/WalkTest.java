package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class WalkTest {
   @Test
   public void thePlayerWalksWithTheKeysAndStopsAtAWall() throws Exception {
      Game game = Play.start();
      Unit player = Game.player;
      int startY = player.groundY;
      Play.hold(game.getKeyCode(Canvas.DOWN), 5);
      assertEquals(startY + 15, player.groundY);
      assertEquals(9, player.getAction());
      Play.frames(1);
      assertEquals(1, player.getAction());

      // The rock wall of row 10 stops the walk on its edge.
      Play.hold(Canvas.KEY_NUM8, 60);
      assertTrue(player.groundY < 10 * 16 && player.groundY > 10 * 16 - 4);
      assertEquals(3 * 16 + 8, player.x);
      assertEquals(0, Game.getTileAt(player.x, player.groundY + 4, 2, false, false));
   }

   @Test
   public void thePlayerGoesAroundAColliderWithoutEnteringIt() throws Exception {
      Game game = Play.start();
      Unit post = Play.unit(207);
      Unit player = Game.player;
      player.x = post.x;
      player.y = player.groundY = post.groundY + 32;
      game.keyPressed(Canvas.KEY_NUM2);
      for (int i = 0; i < 20; ++i) {
         Play.frames(1);
         // The post's collision box is 12 wide and reaches 4 above its ground line, the
         // player's 8.
         assertFalse(Math.abs(player.x - post.x) < 12 && player.groundY < post.groundY + 8
               && player.groundY > post.groundY - 4);
      }
      assertTrue(player.groundY < post.groundY - 4);
   }

   @Test
   public void thePlayerSidestepsTheCornerOfAWall() throws Exception {
      Play.start();
      // Just under the east end of the wall in row 16, walking up.
      Game.player.x = 14 * 16 + 12;
      Game.player.y = Game.player.groundY = 17 * 16 + 12;
      Play.hold(Canvas.KEY_NUM2, 20);
      assertTrue(Game.player.x > 15 * 16 + 4);
      assertTrue(Game.player.groundY < 16 * 16);
   }
}
