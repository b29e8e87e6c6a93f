package unnamed;

import javax.microedition.lcdui.Canvas;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless device, then takes over its frame loop so a
 * test steps frames itself; each test begins on a freshly loaded shipped level.
 */
final class Play {
   static Game game;

   static Game start() throws Exception {
      if (game == null) {
         Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
               "--resizableDevice", "240", "320", "unnamed.GameMidlet"});
         while (Game.getInstance() == null || Game.getInstance().thread == null) {
            Thread.sleep(10);
         }
         game = Game.getInstance();
         Thread loop = game.thread;
         game.thread = null;
         loop.join();
      }
      Game.loadLevel("/level.bin");
      return game;
   }

   static void frames(int n) {
      for (int i = 0; i < n; ++i) {
         game.frame();
      }
   }

   // Holds a key for n frames, then lets it go.
   static void hold(int keyCode, int n) {
      game.keyPressed(keyCode);
      frames(n);
      game.keyReleased(keyCode);
   }

   // One press and release, seen by the next frame.
   static void press(int keyCode) {
      hold(keyCode, 1);
   }

   static final int FIRE = Canvas.KEY_NUM5;

   static Unit unit(int typeId) {
      return Game.findObject(typeId);
   }

   // Puts the player on a unit's spot.
   static void stand(Unit where) {
      Game.player.x = where.x;
      Game.player.y = Game.player.groundY = where.groundY;
   }
}
