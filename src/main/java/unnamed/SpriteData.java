/*
 * One sprite's data, shared by every unit of its kind: Game.loadSprite reads it from the
 * resource /sprite<id>.bin.
 */
package unnamed;

public final class SpriteData {
   /**
    * Local image ids map onto global ids in Game.spriteImages.
    */
   public short[] imageIds;
   /**
    * Bit 2: the unit collides with others; bit 4: move keeps it inside its spawn bounds.
    */
   public int attributes;
   /**
    * Per frame: left, top, right, bottom around the anchor; frame 0 gives a unit its size.
    */
   public short[][] frameRects;
   public short[][] collisionRects;
   /**
    * Per frame: triples of local image id and the part's top-left corner from the anchor.
    */
   public short[][] frameParts;
   /**
    * Per action: the frames it plays, one a tick.
    */
   public byte[][] actionFrames;
   /**
    * Five bytes per action: mask, speedX, speedY, velocityZ, accelZ.
    */
   public byte[] motionTable;
}
