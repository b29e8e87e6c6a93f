/*
 * Opens the post's two-option prompt with fire, moves to the second option with key 8 and confirms
 * with fire. Flag 16 stays set on units 209 and 210 while the prompt is open, and confirming
 * clears it only on 210.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ChoiceTest {
   @Test
   public void theSecondOptionFiresSlotFiveAndNothingFiresWhileThePromptIsOpen() throws Exception {
      Game game = Play.start();
      Unit red = Play.unit(209);
      Unit yellow = Play.unit(210);
      Unit post = Play.unit(207);
      Game.player.x = post.x;
      Game.player.y = Game.player.groundY = post.groundY + 32;
      Play.hold(Canvas.KEY_NUM2, 8);
      assertEquals(Game.texts[3], post.label);
      Play.press(Play.FIRE);
      assertTrue(Game.choicePending);

      Play.frames(10);
      Play.press(Canvas.KEY_NUM8);
      assertEquals(1, game.choiceIndex);
      // Ten more frames with the prompt still open must leave flag 16 set on both units.
      Play.frames(10);
      assertTrue(red.hasFlag(16));
      assertTrue(yellow.hasFlag(16));

      Play.press(Play.FIRE);
      assertFalse(Game.choicePending);
      assertFalse(yellow.hasFlag(16));
      assertTrue(red.hasFlag(16));
      // The confirming press does not reopen the prompt.
      Play.frames(2);
      assertFalse(Game.choicePending);
   }
}
