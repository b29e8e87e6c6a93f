/*
 * The start: creates the game canvas, shows it full screen and runs its frame loop.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
   private Game game;

   protected void startApp() {
      if (this.game == null) {
         this.game = new Game();
         this.game.setFullScreenMode(true);
         Display.getDisplay(this).setCurrent(this.game);
         this.game.thread = new Thread(this.game);
         this.game.thread.start();
      }
      this.game.suspended = false;
   }

   protected void pauseApp() {
      Game.getInstance().suspended = true;
   }

   protected void destroyApp(boolean unconditional) {
      this.game.thread = null;
   }
}
