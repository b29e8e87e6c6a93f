/*
 * An animated, paintable world object: the base of Unit. The animation is one of the actions of
 * its SpriteData, played one frame per advanceFrame; a frame is drawn from its image parts around
 * the anchor point x, y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
   public int x;
   /**
    * Height coordinate: equal to groundY while standing, smaller while in the air.
    */
   public int y;
   public int groundY;
   public int width;
   public int height;
   public SpriteData data;
   /**
    * Local image ids of data.frameParts index this array.
    */
   public Image[] images;
   /**
    * Turns true when the animation passes its last frame, also for a looping one; a restart
    * clears it.
    */
   public boolean animationDone;
   public boolean looping = true;
   /**
    * Holds the current frame: advanceFrame does nothing while set.
    */
   public boolean frozen;
   public boolean blinking;
   public int blinkCounter;
   // Of every 10 draws, 6 show the sprite and the marker, and 4 the shimmer.
   public int blinkPeriod = 10;
   public int blinkVisibleTicks = 6;
   private int action;
   // Position within the action's frame list, not the frame index itself.
   private int step;

   /**
    * A new action always starts from its first frame; the same action starts again only on
    * restart.
    */
   public void setAnimation(int action, boolean restart, boolean loop) {
      this.looping = loop;
      if (restart || action != this.action) {
         this.action = action;
         this.step = 0;
         this.animationDone = false;
      }
   }

   public int getAction() {
      return this.action;
   }

   /**
    * The current frame, an index into data.frameRects, data.collisionRects and data.frameParts.
    */
   public int getFrame() {
      return this.data.actionFrames[this.action][this.step];
   }

   public void advanceFrame() {
      if (this.frozen) {
         return;
      }

      if (++this.step >= this.data.actionFrames[this.action].length) {
         this.animationDone = true;
         // A looping animation starts over; one played once stays on its last frame.
         this.step = this.looping ? 0 : this.step - 1;
      }
   }

   public void clearAnimation() {
      this.action = 0;
      this.step = 0;
      this.animationDone = false;
   }

   /**
    * Draws the current frame with its anchor at a screen point; flipX and flipY mirror it around
    * the anchor. A blinking sprite shows only in the visible ticks of each blink period.
    */
   public void paint(Graphics g, int x, int y, boolean flipX, boolean flipY, boolean blinking) {
      if (blinking && this.blinkCounter % this.blinkPeriod >= this.blinkVisibleTicks) {
         return;
      }

      // The transforms of javax.microedition.lcdui.game.Sprite: 2 mirrors, 1 flips upside down,
      // 3 does both.
      int transform = (flipX ? 2 : 0) ^ (flipY ? 1 : 0);
      short[] parts = this.data.frameParts[this.getFrame()];

      // Each part is three shorts: local image id, then its top-left corner from the anchor.
      for (int i = 0; i + 2 < parts.length; i += 3) {
         Image image = this.images[parts[i]];
         int w = image.getWidth();
         int h = image.getHeight();
         int left = flipX ? -parts[i + 1] - w : parts[i + 1];
         int top = flipY ? -parts[i + 2] - h : parts[i + 2];
         g.drawRegion(image, 0, 0, w, h, transform, x + left, y + top, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Two boxes given as left, top, right, bottom intersect when they share an area; boxes that
    * only touch, or an empty box, never do.
    */
   public boolean boxesIntersect(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
      return Math.max(l1, l2) < Math.min(r1, r2) && Math.max(t1, t2) < Math.min(b1, b2);
   }

   /**
    * Edge 0 to 3 (left, top, right, bottom) of the current frame's collision rectangle around the
    * anchor; mirrored on x, left and right swap and change sign.
    */
   public int getBoxEdge(int edge, boolean mirrored) {
      short[] rect = this.data.collisionRects[this.getFrame()];
      if (mirrored && (edge & 1) == 0) {
         return -rect[2 - edge];
      }

      return rect[edge];
   }
}
