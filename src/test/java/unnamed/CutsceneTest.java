/*
 * Fires the cutscene from unit 204 with fire and checks how it plays: the letterbox grows to 40
 * and shrinks back to 0, the camera follows runner 300, and the runner, the player and unit 400
 * end on the END spots. A later first keyframe holds an actor still, and key 1 skips straight to
 * frame 30 with the same end.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class CutsceneTest {
   // The runner, the player and the villager at the end of the cutscene.
   private static final int[] END = {15 * 16 + 8, 6 * 16 + 12, 14 * 16 + 8, 6 * 16 + 12, 15 * 16 + 8, 6 * 16 + 12};

   private static void fire() throws Exception {
      Play.start();
      Play.stand(Play.unit(204));
      Play.press(Play.FIRE);
      assertTrue(Game.cutscenePlaying);
   }

   private static void assertAtTheEnd() {
      Unit[] actors = {Play.unit(300), Game.player, Play.unit(400)};
      for (int i = 0; i < 3; ++i) {
         assertEquals(END[i * 2], actors[i].x);
         assertEquals(END[i * 2 + 1], actors[i].y);
      }
      assertTrue(Play.unit(400).hasFlag(1));
   }

   @Test
   public void aFiredRunnerPlaysWithBarsAndFiresItsFollowUp() throws Exception {
      fire();
      Unit runner = Play.unit(300);
      Unit followUp = Play.unit(301);
      int most = 0;
      // Stops as soon as cutscene 0 is no longer the one playing, so the checks below see the
      // state right after it ends.
      while (Game.cutscenePlaying && Game.currentCutscene == 0) {
         Play.frames(1);
         most = Math.max(most, Game.letterboxHeight);
         if (Game.cutsceneFrame > 0 && Game.currentCutscene == 0) {
            assertSame(runner, Game.cameraTarget);
            assertTrue(Game.cutsceneEffectShown);
         }
      }
      assertEquals(40, most);
      assertEquals(0, Game.letterboxHeight);
      assertAtTheEnd();
      // The follow-up in action 0 ends the effect and closes at once.
      assertTrue(followUp.hasFlag(8));
      assertFalse(Game.cutsceneEffectShown);
      assertFalse(Game.cutscenePlaying);
      Play.frames(1);
      assertSame(Game.player, Game.cameraTarget);
   }

   @Test(timeout = 20000)
   public void anActorThatEntersLaterWaitsForItsFirstKeyframe() throws Exception {
      fire();
      // The villager's track now starts at frame 6.
      Game.cutsceneKeyframes[0][2][1] = 6;
      Unit villager = Play.unit(400);
      int x = villager.x;
      int y = villager.y;
      while (Game.cutsceneFrame < 6) {
         Play.frames(1);
         assertEquals(x, villager.x);
         assertEquals(y, villager.y);
      }
      while (Game.cutscenePlaying && Game.currentCutscene == 0) {
         Play.frames(1);
      }
      assertAtTheEnd();
   }

   @Test
   public void skippingEndsAtTheSamePlaceInOneStep() throws Exception {
      fire();
      Play.frames(15);
      // Frame 15 must still be short of 24, so the skip really cuts the run short.
      assertTrue(Game.cutsceneFrame < 24);
      Play.press(Canvas.KEY_NUM1);
      assertAtTheEnd();
      // After the skip the frame counter reads 30, yet further frames are needed before playback
      // stops.
      assertEquals(30, Game.cutsceneFrame);
      Play.frames(20);
      assertFalse(Game.cutscenePlaying);
   }
}
