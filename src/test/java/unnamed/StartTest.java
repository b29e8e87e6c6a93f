package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
   @Test
   public void startsWithTheLevelLoadedAndThePlayerPlaced() throws Exception {
      Game game = Play.start();
      assertEquals(240, game.getWidth());
      assertTrue(Game.objectCount > 10);
      assertEquals(7, Game.player.kind);
      assertSame(Game.objects[0], Game.player);
      assertEquals(3 * 16 + 8, Game.player.x);
      Play.frames(5);
      assertEquals(3 * 16 + 8, Game.player.x);
   }
}
