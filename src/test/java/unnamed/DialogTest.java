/*
 * Checks how dialogs open and page: walking right into a zone opens one and holds the player
 * still, each fire moves one line on, and the third fire closes it. Other watchers open a dialog
 * on touch and re-arm only once the player leaves, start a cutscene only on a fire press, react
 * when a watched flag is set, or fire through assignTarget.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class DialogTest {
   @Test
   public void walkingIntoTheZoneShowsTheDialogAndTheKeysPageThroughIt() throws Exception {
      Play.start();
      Unit gift = Play.unit(203);
      Play.hold(Canvas.KEY_NUM6, 30);
      assertTrue(Game.dialogActive);
      assertEquals(0, Game.dialogLine);
      int x = Game.player.x;
      // Five more frames of key 6 must leave x unchanged while the dialog is open.
      Play.hold(Canvas.KEY_NUM6, 5);
      assertEquals(x, Game.player.x);

      Play.press(Play.FIRE);
      Play.press(Play.FIRE);
      assertEquals(2, Game.dialogLine);
      assertTrue(gift.hasFlag(16));
      Play.press(Play.FIRE);
      assertFalse(Game.dialogActive);
      // The zone's slot 0 wakes the at-once watcher, which shows the gift.
      Play.frames(1);
      assertFalse(gift.hasFlag(16));
      assertTrue(Play.unit(200).hasFlag(8));
   }

   @Test
   public void theTouchWatcherReArmsOnlyAfterThePlayerLeaves() throws Exception {
      Play.start();
      Unit watcher = Play.unit(201);
      Play.stand(watcher);
      Play.frames(1);
      assertTrue(Game.dialogActive);
      Play.press(Play.FIRE);
      Play.press(Play.FIRE);
      Play.press(Play.FIRE);
      Play.frames(3);
      assertFalse(Game.dialogActive);

      // The player steps 60 left and back, so the touch watcher sees it leave before the second
      // touch.
      Game.player.x -= 60;
      Play.frames(1);
      Play.stand(watcher);
      Play.frames(1);
      assertTrue(Game.dialogActive);
   }

   @Test
   public void theKeyWatcherFiresOnAPressOnly() throws Exception {
      Play.start();
      Play.stand(Play.unit(204));
      // Standing still for ten frames must not start the cutscene; only the press does.
      Play.frames(10);
      assertFalse(Game.cutscenePlaying);
      Play.press(Play.FIRE);
      assertTrue(Game.cutscenePlaying);
      assertFalse(Play.unit(300).hasFlag(8));
   }

   @Test
   public void theFlagWatcherFiresWhenTheWatchedBitIsSet() throws Exception {
      Play.start();
      Unit lantern = Play.unit(206);
      Play.frames(3);
      assertTrue(lantern.hasFlag(16));
      // Slot 0 is the villager and slots[3] is 0, so its flag 1 is watched.
      Play.unit(400).setFlag(1, true);
      Play.frames(1);
      assertFalse(lantern.hasFlag(16));
   }

   @Test
   public void assignTargetFiresTheUnitAndOpensItsDialog() throws Exception {
      Play.start();
      Play.unit(202).assignTarget(200);
      assertFalse(Play.unit(200).hasFlag(8));
      assertTrue(Game.dialogActive);
      assertEquals(0, Game.dialogIndex);
   }
}
