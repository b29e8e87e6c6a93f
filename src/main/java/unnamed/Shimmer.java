/*
 * A small glint drawn above a blinking unit: the image shows through a band two pixels high that
 * sweeps down it, one row per advance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shimmer {
   public int width;
   public int height;
   private int row;

   public Shimmer(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public void draw(Graphics g, Image image, int x, int y) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.clipRect(x, y + this.row, this.width, 2);
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public void advance() {
      this.row = (this.row + 1) % this.height;
   }
}
