/*
 * Defines the game's world objects: cutscene runners, dialog zones, condition watchers, event
 * firers, proximity triggers, walkers and the player, each behaving according to a numeric kind. A
 * unit is built by load from a level record or by create at runtime, may be blanked by reset for
 * reuse, and is then ticked by update and painted by draw once per frame. Units chain through
 * their slot entries: a firing unit calls executeAction on another, which clears that unit's
 * dormant flag 8 so update starts running its kind's routine, and the firer stores targetIndex so
 * it does not fire twice. Much state is shared through Game statics: the object table, the
 * cutscene and dialog tables, key input, the camera and the flying state. Motion flows from
 * setAction, which loads per-action speeds, into move, which clips them against spawn bounds,
 * tiles, other units and map edges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A unit keeps all its per-frame scratch state in its own fields, so two units never share box
 * arrays unless copyPositionFrom links their hitOffset.
 */
public final class Unit extends Sprite {
   /**
    * This unit never collides with its owner in collidesWithUnit.
    */
   public Unit owner;
   /**
    * setFlag passes bits 16 and 64 on to this unit, and a change to bit 64 also drops the link.
    */
   public Unit linked;
   /**
    * Set on the player to the trigger unit whose reaction fired last.
    */
   public Unit lastTrigger;
   /**
    * Companion sprite spawned by init, drawn 45 pixels above this unit and hidden with flag 16
    * once its animation finishes.
    */
   public Unit effect;
   /**
    * While non-null, painted in a centred panel at the top of the screen; proximity triggers fill
    * it from Game.texts.
    */
   public String label;
   /**
    * Chooses the routine in update and executeAction and indexes Game.spriteData; load turns the
    * signed record byte into the range 0 to 255.
    */
   public int kind;
   /**
    * Bit use as seen here: 1 mirrors speed and drawing, 8 stops the kind routine, 16 and 64 hide
    * the unit, 32 lets a fired trigger re-arm, 128 freezes the animation; setFlag mirrors the
    * value into Game.objectFlags.
    */
   public int flags = 0;
   /**
    * Per-object parameters from the level record; most kinds read object indices from them through
    * getSlot, where a negative entry means none, and a few read raw modes or text indices.
    */
   public short[] slots;
   /**
    * Position captured at load; move's bounds box and the idle return in update measure from these
    * three values.
    */
   public int spawnX;
   public int spawnZ;
   public int spawnY;
   public int index;
   /**
    * Only bit 0 and whether the value is non-zero are read: in the alternate layer bit 0 makes
    * actions odd, and a zero value stops setAction from reloading motion.
    */
   public int modeFlags;
   public int facing = 1;
   /**
    * -1 means the trigger is armed; after firing it holds the reaction's index, or in updateWatcher
    * action 3 the action number, until flag 32 or a routine resets it.
    */
   public int targetIndex = -1;
   public int delay;
   /**
    * Set to 0, 0, 1, 1 by load and create for sprites with attribute bit 2, and zeroed by reset.
    */
   public short[] edgeLimits = new short[4];
   /**
    * Scratch boxes rewritten by getMoveBox and getHitBox on every call, so a returned array is
    * valid only until the next call on the same unit.
    */
   public short[] moveBox = new short[4];
   /**
    * Trigger area relative to x and groundY, in left, top, right, bottom order, copied per object
    * from Game.objectHitBoxes.
    */
   public short[] hitOffset = new short[4];
   /**
    * Movement limits relative to the spawn point, from Game.objectBounds; when all four are zero
    * move does not apply them.
    */
   public short[] boundsOffset = new short[4];
   public short[] hitBox = new short[4];
   /**
    * Per-frame velocity on x and on the ground plane, loaded from the motion table by
    * applyActionData and added by move.
    */
   public int speedX;
   public int speedY;
   /**
    * Velocity of the height coordinate y, increased each move by accelZ; it lets y leave groundY
    * and fall back to it.
    */
   public int velocityZ;
   /**
    * Push values read by move: offsetX is added onto speedX, while offsetY only shifts the
    * predicted position used for the checks.
    */
   public int offsetX;
   public int accelZ;
   public int offsetY;
   public int typeId;
   /**
    * Number of qualifying frames a kind 42 unit may spend out of the player's reach before update
    * returns it to its spawn point.
    */
   public int idleLimit = 500;
   /**
    * Current keyframe of this unit's cutscene track in stepPath; startCutscene rewinds it to 0.
    */
   public int pathIndex = 0;

   // Reads this object's record from the level data.
   public final void load(int objectIndex) {
      // The index ties this unit to its entries in objectOffsets, objectHitBoxes, objectBounds,
      // objectFlags and idleTimers, so it must be a valid object number.
      this.index = objectIndex;
      byte[] levelData = Game.levelData;
      int start = Game.objectOffsets[objectIndex];
      // The first two bytes of the record are skipped and the remaining fields are read in fixed
      // order, with pos advanced past each one.
      int pos = start + 2;
      this.kind = levelData[pos++];
      // Level bytes are signed, so kinds above 127 read back negative; adding 256 restores them,
      // for example -56 becomes 200.
      if (this.kind < 0) {
         this.kind += 256;
      }

      // Local image ids of the sprite map onto the shared Game.spriteImages, so units of one kind
      // share the same images.
      this.data = Game.spriteData[this.kind];
      this.images = new Image[this.data.imageIds.length];

      for (int i = 0; i < this.data.imageIds.length; ++i) {
         this.images[i] = Game.spriteImages[this.data.imageIds[i]];
      }

      byte animation = levelData[pos++];
      // The flag word takes four bytes and the byte after it is not read.
      this.flags = Game.readInt(levelData, pos, 4);
      pos += 4;
      ++pos;
      // The count byte is halved, so a stored 10 gives five slots, each read as two bytes further
      // on.
      int slotCount = levelData[pos++] >> 1;
      this.x = Game.readInt(levelData, pos, 2);
      this.spawnX = this.x;
      pos += 2;
      // groundY, y, spawnZ and spawnY all take the same stored value, so a loaded unit starts
      // standing on the ground at its spawn point.
      this.groundY = Game.readInt(levelData, pos, 2);
      this.spawnZ = this.groundY;
      pos += 2;
      this.y = this.groundY;
      this.spawnY = this.y;
      this.typeId = Game.readInt(levelData, pos, 2);
      pos += 2;
      // Sixteen bytes between the type id and the slot list are skipped.
      pos += 16;
      this.slots = new short[slotCount];

      for (int i = 0; i < slotCount; ++i) {
         this.slots[i] = (short)Game.readInt(levelData, pos, 2);
         pos += 2;
      }

      // Each object owns four consecutive shorts in the hit-box and bounds tables, so object 3
      // copies from offset 12.
      System.arraycopy(Game.objectHitBoxes, objectIndex << 2, this.hitOffset, 0, 4);
      System.arraycopy(Game.objectBounds, objectIndex << 2, this.boundsOffset, 0, 4);
      this.targetIndex = -1;
      // The stored animation starts from its first frame and loops.
      super.setAnimation(animation, true, true);
      if ((this.data.attributes & 2) != 0) {
         this.edgeLimits[0] = 0;
         this.edgeLimits[1] = 0;
         this.edgeLimits[2] = 1;
         this.edgeLimits[3] = 1;
      }

      // Width and height come from the first frame's rectangle: a rectangle with left -8 and right
      // 8 gives a width of 16.
      this.width = this.data.frameRects[0][2] - this.data.frameRects[0][0];
      this.height = this.data.frameRects[0][3] - this.data.frameRects[0][1];
   }

   /**
    * Builds a unit at runtime without a level record; position, width and height are left as they
    * were, and the caller places the unit afterwards.
    */
   public final Unit create(int objectIndex, int kind, int animation) {
      this.index = objectIndex;
      this.kind = kind;
      this.data = Game.spriteData[kind];
      this.images = new Image[this.data.imageIds.length];

      for (int i = 0; i < this.data.imageIds.length; ++i) {
         this.images[i] = Game.spriteImages[this.data.imageIds[i]];
      }

      // Four -1 entries make getSlot return null for every slot of a created unit.
      this.slots = new short[]{-1, -1, -1, -1};
      this.hitOffset = new short[]{-1, -1, -1, -1};
      this.boundsOffset = new short[]{-1, -1, -1, -1};
      this.targetIndex = -1;
      super.setAnimation(animation, true, true);
      if ((this.data.attributes & 2) != 0) {
         this.edgeLimits[0] = 0;
         this.edgeLimits[1] = 0;
         this.edgeLimits[2] = 1;
         this.edgeLimits[3] = 1;
      }

      // Returns this unit so a caller can chain a call such as copyPositionFrom.
      return this;
   }

   /**
    * Blanks the unit for reuse; data and images become null, so load or create must run again
    * before update, move or draw touch it.
    */
   public final void reset() {
      this.lastTrigger = null;
      this.linked = null;

      // The loop bound comes from hitOffset's length, four after load or create, and clears the
      // other four-entry arrays while hitOffset itself keeps its values.
      for (int i = 0; i < this.hitOffset.length; ++i) {
         this.boundsOffset[i] = 0;
         this.hitBox[i] = 0;
         this.edgeLimits[i] = 0;
         this.moveBox[i] = 0;
      }

      this.index = 0;
      this.offsetX = 0;
      this.accelZ = 0;
      this.offsetY = 0;
      this.pathIndex = 0;
      this.modeFlags = 0;
      this.flags = 0;
      this.owner = null;
      this.facing = 1;
      this.spawnX = 0;
      this.spawnZ = 0;
      this.spawnY = 0;
      this.slots = null;
      // targetIndex becomes 0 here, whereas load and create set it to -1.
      this.targetIndex = 0;
      this.animationDone = false;
      this.clearAnimation();
      this.data = null;
      this.images = null;
      this.looping = true;
      this.frozen = false;
      this.x = 0;
      this.groundY = 0;
      this.y = 0;
      this.speedX = 0;
      this.speedY = 0;
      this.velocityZ = 0;
   }

   /**
    * True if any bit of the mask is set, so hasFlag(64 | 16) answers for either bit.
    */
   public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
   }

   public final void setFlag(int flag, boolean enabled) {
        if (enabled) {
            this.flags |= flag;
        } else {
            this.flags &= ~flag;
        }
        // The copy in Game.objectFlags is written only for indices inside the level's object table
        // and not in game mode 28, so units with a negative index never touch it.
        if (this.index >= 0 && this.index < Game.objectCount && Game.gameMode != 28) {
            Game.objectFlags[this.index] = this.flags;
        }
        // A change to bit 16 or 64 switches the same bit on in the linked unit, whether it was set
        // or cleared here, and then makes the game rebuild its object lists through
        // refreshObjects.
        if ((flag & 16) != 0 || (flag & 64) != 0) {
            if (this.linked != null) {
                this.linked.setFlag(flag, true);
                if ((flag & 64) != 0) {
                    // Bit 64 also breaks the link, so later changes no longer spread.
                    this.linked = null;
                }
            }
            Game.refreshObjects();
        }
    }

   /**
    * Kind 3 start: slot 0 is passed as the event id and slots 2, 4, 6 and 8 go through
    * Game.lookupValue as its four arguments, so the record needs at least nine slots.
    */
   private void startEvent() {
      Game game = Game.getInstance();
      short eventId = this.slots[0];
      Game.lookupValue(this.slots[1]);
      game.triggerEvent(eventId, Game.lookupValue(this.slots[2]), Game.lookupValue(this.slots[4]), Game.lookupValue(this.slots[6]), Game.lookupValue(this.slots[8]));
   }

   /**
    * Kind 3 tick: waits until no choice is pending, turns dormant with flag 8, then fires the
    * reaction paired with the chosen index; an index outside 0 to 3 only turns it dormant.
    */
   private void updateEvent() {
      if (!Game.choicePending) {
         Unit next;
         this.setFlag(8, true);
         // Each choice index triggers a different slot.
         switch(Game.getInstance().choiceIndex) {
         // Index 0 uses slot 3 and each following index moves two slots on, up to slot 9 for index
         // 3, leaving the even slots to startEvent.
         case 0:
            if ((next = this.getSlot(3)) != null) {
               next.executeAction();
            }
            break;
         case 1:
            if ((next = this.getSlot(5)) != null) {
               next.executeAction();
            }
            break;
         case 2:
            if ((next = this.getSlot(7)) != null) {
               next.executeAction();
            }
            break;
         case 3:
            if ((next = this.getSlot(9)) != null) {
               next.executeAction();
            }
         }
      }

   }

   /**
    * Kind 2 start: runs one check of updateWatcher at once, skipped while the player has flag 4;
    * update repeats it every frame outside cutscenes.
    */
   private void startWatcher() {
      if (Game.player.hasFlag(4)) {
         return;
      }

      this.updateWatcher();
   }

   /**
    * Watches a condition chosen by this unit's current action and fires the reaction in slot 1
    * when it holds; slot 0 names the watched unit, and actions 0 and 1 fall back to the player
    * when it is empty.
    */
   private void updateWatcher() {
      Unit target;
      switch (this.getAction()) {
         case 0: {
            if ((target = this.getSlot(0)) == null) {
               target = Game.player;
            }

            // Action 0 fires on touch: the hit boxes must overlap and the reaction must still be
            // dormant with flag 8; slot 1 must name an object here.
            if (this.targetIndex == -1) {
               Unit reaction;
               if (this.overlaps(this.getHitBox(), target.getHitBox())
                  && (reaction = this.getSlot(1)).hasFlag(8)
                  && this.targetIndex == -1) {
                  // A reaction that is off the ground is put back on this trigger's ground line
                  // and stopped on x before it starts.
                  if (reaction.y != reaction.groundY) {
                     reaction.y = this.groundY;
                     reaction.speedX = 0;
                  }

                  reaction.executeAction();
                  // Storing the reaction's index disarms the trigger; only flag 32 together with
                  // leaving the player's hit box sets it back to -1.
                  this.targetIndex = reaction.index;
                  return;
               }
            } else if (this.hasFlag(32) && !this.overlaps(this.getHitBox(), target.getHitBox())) {
               this.targetIndex = -1;
               return;
            }
            break;
         }
         case 1: {
            if ((target = this.getSlot(0)) == null) {
               target = Game.player;
            }

            // Action 1 needs the target overlapping, no flight in progress and a press of either
            // action key.
            if (!Game.flying && this.overlaps(this.getHitBox(), target.getHitBox()) && Game.isKeyPressed(128 | 16)) {
               Unit reaction;
               if ((reaction = this.getSlot(1)).hasFlag(8) && this.targetIndex == -1) {
                  reaction.executeAction();
                  if (reaction.y != reaction.groundY) {
                     reaction.y = this.groundY;
                     reaction.speedX = 0;
                  }

                  this.targetIndex = reaction.index;
                  // Clearing keys stops the same press from also firing another object this frame.
                  Game.clearKeys();
                  return;
               }

               // When the reaction is busy or this trigger already fired, flag 32 re-arms it for
               // the next press instead.
               if (this.hasFlag(32)) {
                  this.targetIndex = -1;
                  return;
               }
            }
            break;
         }
         case 2: {
            // Action 2 fires without a condition; because targetIndex returns to -1 right after,
            // setting flag 8 first is what keeps update from firing it again every frame.
            if (this.targetIndex != this.getAction()) {
               this.setFlag(8, true);
               this.getSlot(1).executeAction();
               this.targetIndex = -1;
               return;
            }
            break;
         }
         case 3: {
            if ((target = this.getSlot(0)) != null) {
               if (this.targetIndex == this.getAction()) {
                  if (this.hasFlag(32)) {
                     this.targetIndex = -1;
                  }
               } else {
                  Unit reaction;
                  // Action 3 waits on one flag bit of the slot 0 unit chosen by slots[3]: a value
                  // of 5 tests mask 32; the fired marker is the action number itself, cleared
                  // again by flag 32.
                  if ((target.flags & 1 << this.slots[3]) != 0 && (reaction = this.getSlot(1)) != null) {
                     if (reaction.y != reaction.groundY) {
                        reaction.y = this.groundY;
                        reaction.speedX = 0;
                     }

                     reaction.executeAction();
                     this.targetIndex = this.getAction();
                     return;
                  }
               }
            }
         }
      }

   }

   /**
    * Kind 0 start: clears this unit's flag 8 so update plays the cutscene every frame through
    * updateCutscene, and sets the letterbox and frame counter back to the start.
    */
   private void startCutscene() {
      this.setFlag(8, false);
      Game.letterboxHeight = 0;
      Game.cutscenePlaying = true;
      Game.cutscenePaused = false;
      Game.cutsceneSkipping = false;
      Game.cutsceneFrame = 0;

      // Every cutscene's actor list is scanned: the cutscene that names this unit's type id
      // becomes current, and each actor of every cutscene has its motion zeroed and its track
      // rewound to keyframe 0.
      for (int scene = 0; scene < Game.cutsceneCount; ++scene) {
         for (int actorIndex = 0; actorIndex < Game.cutsceneActorCounts[scene]; ++actorIndex) {
            if (Game.cutsceneActors[scene][actorIndex] == this.typeId && Game.currentCutscene != scene) {
               Game.currentCutscene = scene;
            }

            Unit actor = Game.findObject(Game.cutsceneActors[scene][actorIndex]);
            this.accelZ = 0;
            this.velocityZ = 0;
            this.speedY = 0;
            this.speedX = 0;
            // Actor ids that resolve to kind -1 or 7 stand for the player, in both this scan and
            // stepPath.
            if (actor.kind == -1 || actor.kind == 7) {
               actor = Game.player;
            }

            actor.pathIndex = 0;
            actor.accelZ = 0;
            actor.velocityZ = 0;
            actor.speedY = 0;
            actor.speedX = 0;
         }
      }

      // The camera jumps to slot 0 if it names an object; on the next tick update moves it back to
      // this unit.
      Unit focus = this.getSlot(0);
      if (focus != null) {
         Game.setCameraTarget(focus, true);
      }

   }

   /**
    * Kind 0 tick: plays the current cutscene one frame per call, slides the letterbox bars in
    * before and out after, then fires the unit in slot 1.
    */
   private void updateCutscene() {
      if (Game.cutscenePaused) {
         return;
      }

      // Skipping runs every remaining frame in one call, so each actor ends on its last keyframe,
      // then snaps the camera to this unit.
      if (Game.cutsceneSkipping) {
         while (Game.cutsceneFrame < Game.cutsceneLengths[Game.currentCutscene]) {
            this.stepPath(Game.cutsceneFrame);
            ++Game.cutsceneFrame;
         }

         Game.setCameraTarget(this, true);
      } else if (Game.cutsceneFrame < Game.cutsceneLengths[Game.currentCutscene]) {
         if (Game.cutsceneLetterbox) {
            // The bars grow 4 pixels per call up to 40, so the first frame plays on the eleventh
            // call; starting from 0 in startCutscene keeps the height a multiple of 4.
            if (Game.letterboxHeight < 40) {
               Game.letterboxHeight += 4;
            } else {
               this.stepPath(Game.cutsceneFrame);
               ++Game.cutsceneFrame;
            }
         } else {
            this.stepPath(Game.cutsceneFrame);
            ++Game.cutsceneFrame;
         }
      }

      if (Game.cutsceneFrame >= Game.cutsceneLengths[Game.currentCutscene]) {
         // After the last frame the bars shrink 4 per call, and the cutscene closes only on the
         // call where they reach exactly 0.
         if (Game.letterboxHeight > 0) {
            Game.letterboxHeight -= 4;
         }

         if (Game.letterboxHeight == 0) {
            // Ending sets flag 8 so update stops calling this, clears the cutscene state and runs
            // the follow-up unit in slot 1.
            this.setFlag(8, true);
            Game.cutscenePlaying = false;
            Game.cutsceneSkipping = false;
            Game.cutsceneLetterbox = false;
            this.speedY = 0;
            this.speedX = 0;
            Unit next = this.getSlot(1);
            if (next != null) {
               next.executeAction();
               this.setFlag(8, true);
            }
         }
      }

   }

   // Moves every actor of the running cutscene to the given frame; keyframes are 10 bytes each.
   private void stepPath(int frame) {
      // Action 1 of the cutscene unit starts the cutscene effect once per showing and action 0
      // stops it, checked on every stepped frame.
      if (this.getAction() == 1) {
         if (!Game.cutsceneEffectShown) {
            Game.startCutsceneEffect(1);
         }
      } else if (this.getAction() == 0) {
         Game.stopCutsceneEffect();
      }

      for (int actorIndex = 0; actorIndex < Game.cutsceneActorCounts[Game.currentCutscene]; ++actorIndex) {
         Unit actor = Game.findObject(Game.cutsceneActors[Game.currentCutscene][actorIndex]);
         if (actor.kind == -1 || actor.kind == 7) {
            actor = Game.player;
         }

         if (actor != null) {
            // Actors of kind 0 get one extra animation frame per cutscene step.
            if (actor.kind == 0) {
               actor.advanceFrame();
            }

            // Within a keyframe, byte 0 holds the frame number, 2 the animation, 5 the x, 7 the y
            // and 9 the flag bits, the first four read as shorts; byte 4 is not read.
            byte[] keyframes = Game.cutsceneKeyframes[Game.currentCutscene][actorIndex];
            int keyframeCount = keyframes.length / 10;

            while (true) {
               int offset = actor.pathIndex * 10;
               // On a keyframe's exact frame the actor is placed directly, which also removes
               // drift left by integer stepping; flag bit 0 sets flag 1 and bit 1 sets flag 16.
               if (frame == Game.readShort(keyframes, offset)) {
                  byte keyFlags = Game.readByte(keyframes, offset + 9);
                  actor.setFlag(1, (keyFlags & 1) != 0);
                  actor.setFlag(16, (keyFlags & 2) != 0);
                  actor.setAnimation(Game.readShort(keyframes, offset + 2), true, true);
                  actor.x = Game.readShort(keyframes, offset + 5);
                  actor.y = Game.readShort(keyframes, offset + 7);
                  actor.groundY = actor.y;
               } else if (frame <= Game.readShort(keyframes, keyframes.length - 10)
                  && (frame <= Game.readShort(keyframes, offset) || frame >= Game.readShort(keyframes, offset + 10))) {
                  // An actor whose first keyframe comes later waits where it is until then.
                  if (frame < Game.readShort(keyframes, offset)) {
                     break;
                  }

                  if (frame >= Game.readShort(keyframes, offset + 10)) {
                     actor.pathIndex++;
                  }
                  continue;
               }

               // Interpolate towards the next keyframe.
               if (actor.pathIndex < keyframeCount - 1) {
                  short nextX = Game.readShort(keyframes, offset + 5 + 10);
                  short nextY = Game.readShort(keyframes, offset + 7 + 10);
                  // Each frame adds a truncated share of the gap: from x 100 at frame 0 to x 125
                  // at frame 10, stepX is 25 / 10 = 2, so the actor reaches 120 and the keyframe
                  // at frame 10 puts it at 125.
                  int frames = Game.readShort(keyframes, offset + 10) - Game.readShort(keyframes, offset);
                  short keyX = Game.readShort(keyframes, offset + 5);
                  short keyY = Game.readShort(keyframes, offset + 7);
                  int stepX = (nextX - keyX) / frames;
                  int stepY = (nextY - keyY) / frames;
                  actor.x += stepX;
                  actor.y += stepY;
                  // groundY is set to the keyframe's y rather than the interpolated one.
                  actor.groundY = keyY;
                  // Only the cutscene unit itself keeps the step as its speed.
                  if (actor == this) {
                     this.speedX = stepX;
                     this.speedY = stepY;
                  }
               }
               // On the last keyframe no step is added, so actors stay at their final place for
               // the rest of the cutscene.
               break;
            }
         }
      }

   }

   /**
    * Kind 1 start: ignored while a dialog is open; otherwise it wakes this unit so update drives
    * updateZone, and opens the dialog whose owner matches this unit's type id.
    */
   private void activateZone() {
      if (Game.dialogActive) {
         return;
      }

      this.setFlag(8, false);
      Game.dialogActive = true;
      Game.dialogLine = 0;

      // When no owner matches, dialogIndex keeps its previous value and the dialog opens only if
      // that value is not negative.
      for (int i = 0; i < Game.dialogOwners.length; ++i) {
         if (Game.dialogOwners[i] == this.typeId) {
            Game.dialogIndex = i;
            break;
         }
      }

      if (Game.dialogIndex >= 0) {
         Game.openDialog(Game.dialogIndex, this.typeId);
      }

   }

   /**
    * Kind 1 tick: advances the open dialog, and once it has closed fires slot 0, re-arms and goes
    * dormant again.
    */
   private void updateZone() {
      Game.updateDialog();
      if (!Game.dialogActive) {
         Unit next = this.getSlot(0);
         if (next == null) {
            // With slot 0 empty the player stands in; the player is never fired, but the zone
            // still re-arms and goes dormant.
            next = Game.player;
         }

         // Only a missing player leaves the zone awake, so the check repeats next frame.
         if (next == null) {
            return;
         } else {
            if (next != Game.player) {
               next.executeAction();
            }

            this.targetIndex = -1;
            this.setFlag(8, true);
         }
      }
   }

   public final void assignTarget(int id) {
      this.setFlag(8, true);

      for (int i = 0; i < Game.dialogOwners.length; ++i) {
         if (Game.dialogOwners[i] == id) {
            Game.dialogIndex = i;
            break;
         }
      }

      Unit target = Game.findObject(id);
      target.executeAction();
      Game.dialogActive = true;
      Game.dialogLine = 0;
      this.targetIndex = target.index;
      if (Game.dialogIndex >= 0) {
         Game.openDialog(Game.dialogIndex, this.typeId);
      }

   }

   /**
    * Builds the trigger box in world space from hitOffset around x and groundY: offsets -8, -4, 8,
    * 0 at x 100 and groundY 50 give 92, 46, 108, 50; being based on groundY, the box does not rise
    * with a jump.
    */
   private short[] getHitBox() {
      this.hitBox[0] = (short)(this.hitOffset[0] + this.x);
      this.hitBox[1] = (short)(this.hitOffset[1] + this.groundY);
      this.hitBox[2] = (short)(this.hitOffset[2] + this.x);
      this.hitBox[3] = (short)(this.hitOffset[3] + this.groundY);
      return this.hitBox;
   }

   /**
    * Same scheme as getHitBox with edges from getBoxEdge for the current mirroring in flag 1;
    * collidesWithUnit and isSpaceFree use this box.
    */
   private short[] getMoveBox() {
      this.moveBox[0] = (short)(this.getBoxEdge(0, this.hasFlag(1)) + this.x);
      this.moveBox[1] = (short)(this.getBoxEdge(1, this.hasFlag(1)) + this.groundY);
      this.moveBox[2] = (short)(this.getBoxEdge(2, this.hasFlag(1)) + this.x);
      this.moveBox[3] = (short)(this.getBoxEdge(3, this.hasFlag(1)) + this.groundY);
      return this.moveBox;
   }

   /**
    * Both boxes are read in left, top, right, bottom order and passed to boxesIntersect.
    */
   private boolean overlaps(short[] box1, short[] box2) {
      return this.boxesIntersect(
         box1[0], box1[1], box1[2], box1[3], box2[0], box2[1], box2[2], box2[3]
      );
   }

   /**
    * Inclusive distance test on x and on groundY, so a unit exactly 60 away passes a limit of 60;
    * the height y plays no part.
    */
   private boolean isNear(Sprite other, int rangeX, int rangeY) {
      int distanceX = Math.abs(other.x - this.x);
      int distanceY = Math.abs(other.groundY - this.groundY);
      return distanceY <= rangeY && distanceX <= rangeX;
   }

   /**
    * Reads the layer-2 tile at a world position through Game.getTileAt, passing whether the
    * alternate layer is active; isBlocked treats 0 as solid and the kind 6 landing check needs -1.
    */
   private static int collisionTileAt(int px, int py) {
      return Game.alternateLayer ? Game.getTileAt(px, py, 2, true, false) : Game.getTileAt(px, py, 2, false, false);
   }

   /**
    * Copies position and spawn point; hitOffset is shared by reference, so later writes to either
    * unit's array change both.
    */
   public final void copyPositionFrom(Unit source) {
      this.x = source.x;
      this.groundY = source.groundY;
      this.y = source.y;
      this.spawnX = source.spawnX;
      this.spawnZ = source.spawnZ;
      this.spawnY = source.spawnY;
      this.hitOffset = source.hitOffset;
   }

   /**
    * Switches the animation, then reloads motion from the motion table when restart is true or
    * when the action read back differs from the one requested. In the alternate layer, bit 0 of
    * modeFlags makes the action odd (8 becomes 9) and motion reloads only if modeFlags is
    * non-zero.
    */
   public final void setAction(int action, boolean restart) {
      if (Game.alternateLayer) {
         if ((this.modeFlags & 1) != 0) {
            action |= 1;
         }

         super.setAnimation(action, restart, true);
         if ((restart || this.getAction() != action) && this.modeFlags != 0) {
            this.applyActionData();
         }
      } else {
         super.setAnimation(action, restart, true);
         if (restart || this.getAction() != action) {
            this.applyActionData();
         }
      }
   }

   /**
    * Same as setAction, except the caller decides whether the new animation loops.
    */
   public final void setActionFull(int action, boolean restart, boolean loop) {
      if (Game.alternateLayer) {
         if ((this.modeFlags & 1) != 0) {
            action |= 1;
         }

         super.setAnimation(action, restart, loop);
         if ((restart || this.getAction() != action) && this.modeFlags != 0) {
            this.applyActionData();
         }
      } else {
         super.setAnimation(action, restart, loop);
         if (restart || this.getAction() != action) {
            this.applyActionData();
         }
      }
   }

   // Each action has 5 bytes: a mask followed by speed X, speed Y, velocity Z and acceleration Z.
   private void applyActionData() {
      // Each mask bit chooses one field to overwrite and cleared bits leave the current value
      // alone; action 3 reads bytes 15 to 19.
      byte[] motion = this.data.motionTable;
      int offset = this.getAction() * 5;
      byte mask = motion[offset];
      if ((mask & 1) != 0) {
         this.speedX = motion[offset + 1];
         // Mirrored units with flag 1 move the other way: a stored speed of 2 becomes -2.
         if (this.hasFlag(1)) {
            this.speedX = -this.speedX;
         }
      }

      if ((mask & 2) != 0) {
         this.speedY = motion[offset + 2];
      }

      if ((mask & 4) != 0) {
         this.velocityZ = motion[offset + 3];
      }

      if ((mask & 8) != 0) {
         this.accelZ = motion[offset + 4];
      }

      if (!Game.alternateLayer && (this.modeFlags & 0) != 0) {
         if ((mask & 2) != 0) {
            this.speedY = -this.speedY;
         }

         if ((mask & 8) != 0) {
            this.accelZ = -this.accelZ;
         }
      }

   }

   /**
    * Turns a slot number into a unit from Game.objects; a missing slot list, a slot past the end
    * or a negative entry such as create's -1 all give null, and the slot number itself must not be
    * negative.
    */
   private Unit getSlot(int index) {
      if (this.slots != null && index < this.slots.length) {
         short objectId = this.slots[index];
         if (objectId >= 0) {
            return Game.objects[objectId];
         }

         return null;
      } else {
         return null;
      }
   }

   // Applies speed within the bounds, sidestepping obstacles while walking.
   public final void move() {
      // Works on local copies so bounds and collisions can cancel parts of this frame's motion;
      // the stored speeds stay as they are.
      int moveX = this.speedX;
      int startVelocityZ = this.velocityZ;
      int moveY = this.speedY;
      int pushX = this.offsetX;
      int pushY = this.offsetY;
      int accel = this.accelZ;
      // Predicted ground position; every limit and collision check below runs against it before
      // anything moves.
      int nextX = this.x + moveX + pushX;
      int nextY = this.groundY + moveY + pushY;
      // With attribute bit 4 and bounds that are not all zero, the unit stays in a box around its
      // spawn point: bounds -32, -16, 32, 16 at spawn 200, 100 allow x 168 to 232 and ground y 84
      // to 116. Crossing an edge cancels that axis for this frame only.
      if ((this.data.attributes & 4) != 0
         && (this.boundsOffset[0] != this.boundsOffset[1]
            || this.boundsOffset[2] != this.boundsOffset[3]
            || this.boundsOffset[1] != this.boundsOffset[2]
            || this.boundsOffset[0] != 0)) {
         if (nextX < this.boundsOffset[0] + this.spawnX) {
            pushX = 0;
            moveX = 0;
         } else if (nextX > this.boundsOffset[2] + this.spawnX) {
            pushX = 0;
            moveX = 0;
         }

         // The vertical limit is measured from spawnY and also cancels accelZ for this frame.
         if (nextY < this.boundsOffset[1] + this.spawnY) {
            accel = 0;
            moveY = 0;
         } else if (nextY > this.boundsOffset[3] + this.spawnY) {
            accel = 0;
            moveY = 0;
         }
      }

      boolean stuck = false;
      // Probes and sidestep checks use a quarter tile, for example 4 for a tile width of 16.
      int stepX = Game.tileWidth / 4;
      int stepY = Game.tileHeight / 4;
      // Kind 6 skips steering around obstacles and is held back only at the map edges, further
      // down.
      if (this.kind != 6) {
         // Hitting a solid tile, another unit or the map edge starts a sidestep chosen by the
         // walking action.
         if (this.isBlocked(nextX, nextY)
            || this.collidesWithUnit(nextX, nextY)
            || this.isOutOfBounds(nextX, nextY)) {
            // When a follow unit exists, a unit sharing its type id is not steered and keeps its
            // requested move.
            if (Game.followUnit != null) {
               if (Game.followUnit.typeId != this.typeId) {
                  if (this.getAction() == 8) {
                     // Walking in action 8 probes towards negative y on both sides; when both
                     // sides find an opening, the one found in fewer probe steps wins and ties go
                     // to positive x, then the unit shifts 4 along x if the quarter tile beside it
                     // is clear.
                     if (this.findFreePath(9, -stepX, -stepY, 0) != -1 && this.findFreePath(9, stepX, -stepY, 0) != -1) {
                        if (this.findFreePath(9, -stepX, -stepY, 0) < this.findFreePath(9, stepX, -stepY, 0)) {
                           if (!this.isBlocked(this.x - stepX, this.y)
                              && !this.collidesWithUnit(this.x - stepX, this.y)
                              && !this.isOutOfBounds(this.x - stepX, this.y)) {
                              moveX = -4;
                              moveY = 0;
                           }
                        } else if (!this.isBlocked(this.x + stepX, this.y)
                           && !this.collidesWithUnit(this.x + stepX, this.y)
                           && !this.isOutOfBounds(this.x + stepX, this.y)) {
                           moveX = 4;
                           moveY = 0;
                        }
                     } else if (this.findFreePath(9, -stepX, -stepY, 0) != -1) {
                        if (!this.isBlocked(this.x - stepX, this.y)
                           && !this.collidesWithUnit(this.x - stepX, this.y)
                           && !this.isOutOfBounds(this.x - stepX, this.y)) {
                           moveX = -4;
                           moveY = 0;
                        }
                     } else if (this.findFreePath(9, stepX, -stepY, 0) != -1) {
                        if (!this.isBlocked(this.x + stepX, this.y)
                           && !this.collidesWithUnit(this.x + stepX, this.y)
                           && !this.isOutOfBounds(this.x + stepX, this.y)) {
                           moveX = 4;
                           moveY = 0;
                        }
                     } else {
                        // With no opening on either side the unit is marked stuck, and its move is
                        // cancelled below.
                        stuck = true;
                     }
                  } else if (this.getAction() == 9) {
                     // Action 9 mirrors this towards positive y.
                     if (this.findFreePath(9, -stepX, stepY, 1) != -1 && this.findFreePath(9, stepX, stepY, 1) != -1) {
                        if (this.findFreePath(9, -stepX, stepY, 1) < this.findFreePath(9, stepX, stepY, 1)) {
                           if (!this.isBlocked(this.x - stepX, this.y)
                              && !this.collidesWithUnit(this.x - stepX, this.y)
                              && !this.isOutOfBounds(this.x - stepX, this.y)) {
                              moveX = -4;
                              moveY = 0;
                           }
                        } else if (!this.isBlocked(this.x + stepX, this.y)
                           && !this.collidesWithUnit(this.x + stepX, this.y)
                           && !this.isOutOfBounds(this.x + stepX, this.y)) {
                           moveX = 4;
                           moveY = 0;
                        }
                     } else if (this.findFreePath(9, -stepX, stepY, 1) != -1) {
                        if (!this.isBlocked(this.x - stepX, this.y)
                           && !this.collidesWithUnit(this.x - stepX, this.y)
                           && !this.isOutOfBounds(this.x - stepX, this.y)) {
                           moveX = -4;
                           moveY = 0;
                        }
                     } else if (this.findFreePath(9, stepX, stepY, 1) != -1) {
                        if (!this.isBlocked(this.x + stepX, this.y)
                           && !this.collidesWithUnit(this.x + stepX, this.y)
                           && !this.isOutOfBounds(this.x + stepX, this.y)) {
                           moveX = 4;
                           moveY = 0;
                        }
                     } else {
                        stuck = true;
                     }
                  } else if (this.getAction() == 10) {
                     // Actions 10 and 11 probe along y on the negative and positive x side and
                     // shift 4 along y instead.
                     if (this.findFreePath(9, -stepX, -stepY, 2) != -1 && this.findFreePath(9, -stepX, stepY, 2) != -1) {
                        if (this.findFreePath(9, -stepX, -stepY, 2) < this.findFreePath(9, -stepX, stepY, 2)) {
                           if (!this.isBlocked(this.x, this.y - stepY)
                              && !this.collidesWithUnit(this.x, this.y - stepY)
                              && !this.isOutOfBounds(this.x, this.y - stepY)) {
                              moveX = 0;
                              moveY = -4;
                           }
                        } else if (!this.isBlocked(this.x, this.y + stepY)
                           && !this.collidesWithUnit(this.x, this.y + stepY)
                           && !this.isOutOfBounds(this.x, this.y + stepY)) {
                           moveX = 0;
                           moveY = 4;
                        }
                     } else if (this.findFreePath(9, -stepX, -stepY, 2) != -1) {
                        if (!this.isBlocked(this.x, this.y - stepY)
                           && !this.collidesWithUnit(this.x, this.y - stepY)
                           && !this.isOutOfBounds(this.x, this.y - stepY)) {
                           moveX = 0;
                           moveY = -4;
                        }
                     } else if (this.findFreePath(9, -stepX, stepY, 2) != -1) {
                        if (!this.isBlocked(this.x, this.y + stepY)
                           && !this.collidesWithUnit(this.x, this.y + stepY)
                           && !this.isOutOfBounds(this.x, this.y + stepY)) {
                           moveX = 0;
                           moveY = 4;
                        }
                     } else {
                        stuck = true;
                     }
                  } else if (this.getAction() == 11) {
                     if (this.findFreePath(9, stepX, -stepY, 3) != -1 && this.findFreePath(9, stepX, stepY, 3) != -1) {
                        if (this.findFreePath(9, stepX, -stepY, 3) < this.findFreePath(9, stepX, stepY, 3)) {
                           if (!this.isBlocked(this.x, this.y - stepY)
                              && !this.collidesWithUnit(this.x, this.y - stepY)
                              && !this.isOutOfBounds(this.x, this.y - stepY)) {
                              moveX = 0;
                              moveY = -4;
                           }
                        } else if (!this.isBlocked(this.x, this.y + stepY)
                           && !this.collidesWithUnit(this.x, this.y + stepY)
                           && !this.isOutOfBounds(this.x, this.y + stepY)) {
                           moveX = 0;
                           moveY = 4;
                        }
                     } else if (this.findFreePath(9, stepX, -stepY, 3) != -1) {
                        if (!this.isBlocked(this.x, this.y - stepY)
                           && !this.collidesWithUnit(this.x, this.y - stepY)
                           && !this.isOutOfBounds(this.x, this.y - stepY)) {
                           moveX = 0;
                           moveY = -4;
                        }
                     } else if (this.findFreePath(9, stepX, stepY, 3) != -1) {
                        if (!this.isBlocked(this.x, this.y + stepY)
                           && !this.collidesWithUnit(this.x, this.y + stepY)
                           && !this.isOutOfBounds(this.x, this.y + stepY)) {
                           moveX = 0;
                           moveY = 4;
                        }
                     } else {
                        stuck = true;
                     }
                  }
               }
            } else if (this.getAction() == 8) {
               if (this.findFreePath(9, -stepX, -stepY, 0) != -1 && this.findFreePath(9, stepX, -stepY, 0) != -1) {
                  if (this.findFreePath(9, -stepX, -stepY, 0) < this.findFreePath(9, stepX, -stepY, 0)) {
                     if (!this.isBlocked(this.x - stepX, this.y)
                        && !this.collidesWithUnit(this.x - stepX, this.y)
                        && !this.isOutOfBounds(this.x - stepX, this.y)) {
                        moveX = -4;
                        moveY = 0;
                     }
                  } else if (!this.isBlocked(this.x + stepX, this.y)
                     && !this.collidesWithUnit(this.x + stepX, this.y)
                     && !this.isOutOfBounds(this.x + stepX, this.y)) {
                     moveX = 4;
                     moveY = 0;
                  }
               } else if (this.findFreePath(9, -stepX, -stepY, 0) != -1) {
                  if (!this.isBlocked(this.x - stepX, this.y)
                     && !this.collidesWithUnit(this.x - stepX, this.y)
                     && !this.isOutOfBounds(this.x - stepX, this.y)) {
                     moveX = -4;
                     moveY = 0;
                  }
               } else if (this.findFreePath(9, stepX, -stepY, 0) != -1) {
                  if (!this.isBlocked(this.x + stepX, this.y)
                     && !this.collidesWithUnit(this.x + stepX, this.y)
                     && !this.isOutOfBounds(this.x + stepX, this.y)) {
                     moveX = 4;
                     moveY = 0;
                  }
               } else {
                  stuck = true;
               }
            } else if (this.getAction() == 9) {
               if (this.findFreePath(9, -stepX, stepY, 1) != -1 && this.findFreePath(9, stepX, stepY, 1) != -1) {
                  if (this.findFreePath(9, -stepX, stepY, 1) < this.findFreePath(9, stepX, stepY, 1)) {
                     if (!this.isBlocked(this.x - stepX, this.y)
                        && !this.collidesWithUnit(this.x - stepX, this.y)
                        && !this.isOutOfBounds(this.x - stepX, this.y)) {
                        moveX = -4;
                        moveY = 0;
                     }
                  } else if (!this.isBlocked(this.x + stepX, this.y)
                     && !this.collidesWithUnit(this.x + stepX, this.y)
                     && !this.isOutOfBounds(this.x + stepX, this.y)) {
                     moveX = 4;
                     moveY = 0;
                  }
               } else if (this.findFreePath(9, -stepX, stepY, 1) != -1) {
                  if (!this.isBlocked(this.x - stepX, this.y)
                     && !this.collidesWithUnit(this.x - stepX, this.y)
                     && !this.isOutOfBounds(this.x - stepX, this.y)) {
                     moveX = -4;
                     moveY = 0;
                  }
               } else if (this.findFreePath(9, stepX, stepY, 1) != -1) {
                  if (!this.isBlocked(this.x + stepX, this.y)
                     && !this.collidesWithUnit(this.x + stepX, this.y)
                     && !this.isOutOfBounds(this.x + stepX, this.y)) {
                     moveX = 4;
                     moveY = 0;
                  }
               } else {
                  stuck = true;
               }
            } else if (this.getAction() == 10) {
               if (this.findFreePath(9, -stepX, -stepY, 2) != -1 && this.findFreePath(9, -stepX, stepY, 2) != -1) {
                  if (this.findFreePath(9, -stepX, -stepY, 2) < this.findFreePath(9, -stepX, stepY, 2)) {
                     if (!this.isBlocked(this.x, this.y - stepY)
                        && !this.collidesWithUnit(this.x, this.y - stepY)
                        && !this.isOutOfBounds(this.x, this.y - stepY)) {
                        moveX = 0;
                        moveY = -4;
                     }
                  } else if (!this.isBlocked(this.x, this.y + stepY)
                     && !this.collidesWithUnit(this.x, this.y + stepY)
                     && !this.isOutOfBounds(this.x, this.y + stepY)) {
                     moveX = 0;
                     moveY = 4;
                  }
               } else if (this.findFreePath(9, -stepX, -stepY, 2) != -1) {
                  if (!this.isBlocked(this.x, this.y - stepY)
                     && !this.collidesWithUnit(this.x, this.y - stepY)
                     && !this.isOutOfBounds(this.x, this.y - stepY)) {
                     moveX = 0;
                     moveY = -4;
                  }
               } else if (this.findFreePath(9, -stepX, stepY, 2) != -1) {
                  if (!this.isBlocked(this.x, this.y + stepY)
                     && !this.collidesWithUnit(this.x, this.y + stepY)
                     && !this.isOutOfBounds(this.x, this.y + stepY)) {
                     moveX = 0;
                     moveY = 4;
                  }
               } else {
                  stuck = true;
               }
            } else if (this.getAction() == 11) {
               if (this.findFreePath(9, stepX, -stepY, 3) != -1 && this.findFreePath(9, stepX, stepY, 3) != -1) {
                  if (this.findFreePath(9, stepX, -stepY, 3) < this.findFreePath(9, stepX, stepY, 3)) {
                     if (!this.isBlocked(this.x, this.y - stepY)
                        && !this.collidesWithUnit(this.x, this.y - stepY)
                        && !this.isOutOfBounds(this.x, this.y - stepY)) {
                        moveX = 0;
                        moveY = -4;
                     }
                  } else if (!this.isBlocked(this.x, this.y + stepY)
                     && !this.collidesWithUnit(this.x, this.y + stepY)
                     && !this.isOutOfBounds(this.x, this.y + stepY)) {
                     moveX = 0;
                     moveY = 4;
                  }
               } else if (this.findFreePath(9, stepX, -stepY, 3) != -1) {
                  if (!this.isBlocked(this.x, this.y - stepY)
                     && !this.collidesWithUnit(this.x, this.y - stepY)
                     && !this.isOutOfBounds(this.x, this.y - stepY)) {
                     moveX = 0;
                     moveY = -4;
                  }
               } else if (this.findFreePath(9, stepX, stepY, 3) != -1) {
                  if (!this.isBlocked(this.x, this.y + stepY)
                     && !this.collidesWithUnit(this.x, this.y + stepY)
                     && !this.isOutOfBounds(this.x, this.y + stepY)) {
                     moveX = 0;
                     moveY = 4;
                  }
               } else {
                  stuck = true;
               }
            }
         }
      }

      // A stuck unit loses its x move and push and its ground move for this frame; a unit sharing
      // the follow unit's type id is not stopped.
      if (stuck) {
         if (Game.followUnit != null) {
            if (Game.followUnit.typeId != this.typeId) {
               if (moveX != 0 || pushX != 0) {
                  pushX = 0;
                  moveX = 0;
               }

               if (moveY != 0 || pushY != 0) {
                  moveY = 0;
               }
            }
         } else {
            if (moveX != 0 || pushX != 0) {
               pushX = 0;
               moveX = 0;
            }

            if (moveY != 0 || pushY != 0) {
               moveY = 0;
            }
         }
      } else if (this.kind == 6 && this.isOutOfBounds(nextX, nextY)) {
         if (Game.followUnit != null) {
            if (Game.followUnit.typeId != this.typeId) {
               if (moveX != 0 || pushX != 0) {
                  pushX = 0;
                  moveX = 0;
               }

               if (moveY != 0 || pushY != 0) {
                  moveY = 0;
               }
            }
         } else {
            if (moveX != 0 || pushX != 0) {
               pushX = 0;
               moveX = 0;
            }

            if (moveY != 0 || pushY != 0) {
               moveY = 0;
            }
         }
      }

      // The x push is added to speedX, so it carries into later frames, while x moves by moveX
      // alone.
      this.speedX += pushX;
      this.x += moveX;
      // y carries the height: velocityZ, grown by accelZ every frame, moves y away from groundY
      // and back again.
      this.velocityZ += accel;
      this.y += this.velocityZ + moveY;
      this.groundY += moveY;
      // Land once back on the ground.
      if (this.y >= this.groundY && startVelocityZ > 0) {
         // Landing needs the unit to have been moving with positive velocityZ at the start of the
         // frame; y is clamped to groundY while velocityZ keeps its value.
         this.y = this.groundY;
      }
   }

   // Probes alternating straight and diagonal steps; returns the first free diagonal step, or -1.
   private int findFreePath(
      int steps, int stepX, int stepY, int mode
   ) {
      // Modes 0 and 1 search along x and modes 2 and 3 along y; the probe distance is step / 2 + 1
      // strides, so with 9 steps, steps 0 to 8 reach 1 to 5 strides out, and a blocked straight
      // cell ends the search.
      switch(mode) {
         case 0:
         case 1:
            for (int step = 0; step < steps; ++step) {
               if (step % 2 == 0) {
                  if (this.isBlocked(
                        this.x + (step / 2 + 1) * stepX, this.y
                     )
                     || this.collidesWithUnit(
                        this.x + (step / 2 + 1) * stepX, this.y
                     )
                     || this.isOutOfBounds(
                        this.x + (step / 2 + 1) * stepX, this.y
                     )) {
                     return -1;
                  }
               } else if (!this.isBlocked(
                     this.x + (step / 2 + 1) * stepX,
                     this.y + (step / 2 + 1) * stepY
                  )
                  && !this.collidesWithUnit(
                     this.x + (step / 2 + 1) * stepX,
                     this.y + (step / 2 + 1) * stepY
                  )
                  && !this.isOutOfBounds(
                     this.x + (step / 2 + 1) * stepX,
                     this.y + (step / 2 + 1) * stepY
                  )) {
                  return step;
               }
            }
            break;
         // Here the straight cells lie along y at the unit's own x, while the diagonal cells still
         // add stepX.
         case 2:
         case 3:
            for (int step = 0; step < steps; ++step) {
               if (step % 2 == 0) {
                  if (this.isBlocked(this.x, this.y + (step / 2 + 1) * stepY)
                     || this.collidesWithUnit(
                        this.x, this.y + (step / 2 + 1) * stepY
                     )
                     || this.isOutOfBounds(
                        this.x, this.y + (step / 2 + 1) * stepY
                     )) {
                     return -1;
                  }
               } else if (!this.isBlocked(
                     this.x + (step / 2 + 1) * stepX,
                     this.y + (step / 2 + 1) * stepY
                  )
                  && !this.collidesWithUnit(
                     this.x + (step / 2 + 1) * stepX,
                     this.y + (step / 2 + 1) * stepY
                  )
                  && !this.isOutOfBounds(
                     this.x + (step / 2 + 1) * stepX,
                     this.y + (step / 2 + 1) * stepY
                  )) {
                  return step;
               }
            }
            break;
      }

      // Any other mode, or a search that runs out of steps, gives -1.
      return -1;
   }

   // A tile value of 0 at any edge of the collision box blocks movement.
   private boolean isBlocked(int px, int py) {
      // Uses four probes from the current frame's collision rectangle: left and right edges on row
      // py, top and bottom edges in column px, so corners are never tested.
      int leftTile = collisionTileAt(
         px + this.data.collisionRects[this.getFrame()][0], py
      );
      int rightTile = collisionTileAt(
         px + this.data.collisionRects[this.getFrame()][2], py
      );
      int topTile = collisionTileAt(
         px,
         py + this.data.collisionRects[this.getFrame()][1]
      );
      int bottomTile = collisionTileAt(
         px,
         py + this.data.collisionRects[this.getFrame()][3]
      );
      return leftTile == 0 || rightTile == 0 || topTile == 0 || bottomTile == 0;
   }

   private boolean collidesWithUnit(int px, int py) {
      boolean collides = false;
      int savedX = this.x;
      int savedGroundY = this.groundY;
      // Only units with attribute bit 2 collide; all others report no collision.
      if ((this.data.attributes & 2) != 0) {
         // The unit is moved to the candidate position so getMoveBox measures there, and x and
         // groundY are restored after the loop.
         this.x = px;
         this.groundY = py;

         for (int i = 0; i < Game.activeUnitCount; ++i) {
            Unit other = Game.activeUnits[i];
            // Skipped are the unit itself, units with a negative index, this unit's owner and
            // pairs where both have attribute bit 4; while this unit has flag 8, 16 or 4 it
            // collides with nothing.
            if (other != this
               && other.index > -1
               && this.owner != other
               && !this.hasFlag(8)
               && ((this.data.attributes & 4) == 0 || (other.data.attributes & 4) == 0)
               && this.overlaps(this.getMoveBox(), other.getMoveBox())
               && !this.hasFlag(16)
               && !this.hasFlag(4)) {
               collides = true;
            }
         }

         this.x = savedX;
         this.groundY = savedGroundY;
      }

      return collides;
   }

   private boolean isOutOfBounds(int px, int py) {
      // Any edge at or beyond 0 or the map size counts as outside: with mapWidth 320 a right edge
      // of 320 is rejected and 319 passes.
      int left = px + this.data.collisionRects[this.getFrame()][0];
      int right = px + this.data.collisionRects[this.getFrame()][2];
      int top = py + this.data.collisionRects[this.getFrame()][1];
      int bottom = py + this.data.collisionRects[this.getFrame()][3];
      return left <= 0
         || left >= Game.mapWidth
         || top <= 0
         || top >= Game.mapHeight
         || right <= 0
         || right >= Game.mapWidth
         || bottom <= 0
         || bottom >= Game.mapHeight;
   }

   /**
    * Moves the given unit onto the player's position with y on the ground, then reports false if
    * its move box overlaps any active unit not of kind 6 and not hidden by flag 16 or 4; the move
    * is kept, and units without attribute bit 2 always count as free.
    */
   private boolean isSpaceFree(Unit unit) {
      unit.x = Game.player.x;
      unit.y = Game.player.y;
      unit.groundY = Game.player.y;
      boolean free = true;
      if ((unit.data.attributes & 2) != 0) {
         for (int i = 0; i < Game.activeUnitCount; ++i) {
            Unit other = Game.activeUnits[i];
            if (other.kind != 6
               && this.overlaps(unit.getMoveBox(), other.getMoveBox())
               && !other.hasFlag(16)
               && !other.hasFlag(4)) {
               free = false;
            }
         }
      }

      return free;
   }

   /**
    * Gives every unit a hidden effect sprite; the first kind 7 unit to run this becomes
    * Game.player.
    */
   public final void init() {
      this.effect = Game.spawnUnit(5, 0, false);
      this.effect.setFlag(16, true);
      if (this.kind == 7 && Game.player == null) {
         Game.player = this;
      }
   }

   /**
    * Wakes the unit by clearing bits 16, 64, 8 and 4, which also passes through setFlag's handling
    * of the linked unit and object lists, then runs the kind's start routine; kinds above 3 are
    * only woken.
    */
   private void executeAction() {
      this.setFlag(16 | 64 | 8 | 4, false);
      switch(this.kind) {
         case 0:
            this.startCutscene();
            break;
         case 1:
            this.activateZone();
            break;
         case 2:
            this.startWatcher();
            break;
         case 3:
            this.startEvent();
      }

   }

   public final void update() {
      // Nothing runs while paused, suspended or frozen, and in dialog-only mode only kind 1 units
      // run.
      if (!Game.paused && !Game.getInstance().suspended) {
         if (Game.frozen) {
            return;
         }
         if (Game.dialogOnly && this.kind != 1) {
            return;
         }

         // Return to the spawn point after staying out of reach too long.
         if (!this.overlaps(this.getHitBox(), Game.player.getHitBox())
            && this.hasFlag(16)
            && this.kind == 42
            && !this.hasFlag(8)
            && !Game.dialogActive
            && !Game.menuOpen
            && !Game.overlayOpen
            && !Game.popupOpen
            && !Game.cutscenePlaying
            && !this.blinking
            && !Game.transitioning
            && !Game.loading
            && Game.idleTimers[this.index]++ > this.idleLimit) {
            // groundY goes back to spawnY and y to spawnZ, which load gives the same value.
            this.x = this.spawnX;
            this.groundY = this.spawnY;
            this.y = this.spawnZ;
            Game.idleTimers[this.index] = 0;
            // Clearing flag 16 makes the unit visible and active again.
            this.setFlag(16, false);
         }

         // Hidden units neither animate nor act; flag 128 or blinking only freezes the animation,
         // and flag 8 keeps the animation but stops the routine.
         if (!this.hasFlag(64 | 16)) {
            if (!this.hasFlag(128) && !this.blinking) {
               this.advanceFrame();
            }

            if (!this.hasFlag(8)) {
               switch(this.kind) {
                  case 0:
                     // Kind 0 keeps the camera on itself for as long as its cutscene runs.
                     if (Game.cameraTarget == null) {
                        Game.setCameraTarget(this, true);
                     } else if (!Game.cameraTarget.equals(this)) {
                        Game.setCameraTarget(this, true);
                     }

                     this.updateCutscene();
                     break;
                  case 1:
                     this.updateZone();
                     break;
                  case 2:
                     if (!Game.cutscenePlaying) {
                        this.updateWatcher();
                     }
                     break;
                  case 3:
                     this.updateEvent();
                     break;
                  case 6:
                     // Kind 6 hides its finished effect, steers from the keys when no screen or
                     // cutscene is in front, and on key 32768 while flying tries to land.
                     if (this.effect.animationDone) {
                        this.effect.setFlag(16, true);
                     }

                     if (!Game.paused
                        && !Game.mapOpen
                        && !Game.transitioning
                        && !Game.loading
                        && !Game.dialogActive
                        && !Game.menuOpen
                        && !Game.overlayOpen
                        && !Game.popupOpen
                        && !Game.cutscenePlaying
                        && !this.blinking) {
                        this.chooseDirection();
                        if (Game.isKeyPressed(32768)) {
                           if (Game.flying) {
                              // Landing needs a tile value of -1 under the unit; anywhere else the
                              // message is shown instead.
                              if (collisionTileAt(this.x, this.y)
                                 == -1) {
                                 // The mount is spawned only once, placed on the player, left
                                 // dormant and hidden, and its sprite is loaded unless
                                 // mountSpriteId is 7.
                                 if (Game.findSpawned(Game.mountId) == null) {
                                    Unit mount = Game.spawnUnit(
                                          Game.mountId,
                                          this.getAction(),
                                          true
                                       );
                                    mount.copyPositionFrom(Game.player);
                                    mount.setFlag(
                                       8, true
                                    );
                                    mount.setFlag(
                                       16, true
                                    );
                                    if (Game.mountSpriteId
                                       != 7) {
                                       Game.loadSprite(Game.mountSpriteId);
                                    }
                                 }

                                 // Flying ends only when the spot is free of other units.
                                 if (this.isSpaceFree(
                                    Game.findSpawned(Game.mountId)
                                 )) {
                                    Game.flying = false;
                                    Game.flightChanged = true;
                                 } else {
                                    Game.showMessage(
                                       "Địa Điểm Không Cách Nào Hạ Xuống."
                                    );
                                 }
                              } else {
                                 Game.showMessage(
                                    "Địa Điểm Không Cách Nào Hạ Xuống."
                                 );
                              }
                           }

                           // The key press is cleared whatever happened, so it is not handled
                           // twice.
                           Game.clearKeys();
                        }
                     }
                     break;
                  case 7:
                     // Kind 7 also hides the player's finished effect, and key 32768 switches
                     // flying on and records the switch in flightChanged.
                     if (Game.player.effect.animationDone) {
                        Game.player.effect.setFlag(16, true);
                     }

                     if (this.effect.animationDone) {
                        this.effect.setFlag(16, true);
                     }

                     if (!Game.paused
                        && !Game.mapOpen
                        && !Game.transitioning
                        && !Game.loading
                        && !Game.dialogActive
                        && !Game.menuOpen
                        && !Game.overlayOpen
                        && !Game.popupOpen
                        && !Game.cutscenePlaying
                        && !this.blinking) {
                        this.chooseDirection();
                        if (Game.isKeyPressed(32768)) {
                           if (!Game.flying) {
                              Game.flying = true;
                              Game.flightChanged = true;
                           }

                           Game.clearKeys();
                        }
                     }
                     break;
                  case 4:
                  case 26:
                  case 32:
                  case 66:
                  case 67:
                  case 71:
                  case 77:
                  case 78:
                  case 79:
                  case 100:
                  case 101:
                  case 102:
                  case 103:
                  case 104:
                  case 105:
                  case 106:
                  case 107:
                     // These kinds read slot 0 as the reaction, slots[1] as the trigger mode and
                     // slots[2] as a text index, and act only while the player's hit box overlaps
                     // theirs.
                     if (!Game.transitioning
                        && !Game.menuOpen
                        && !Game.overlayOpen
                        && !Game.popupOpen
                        && !Game.cutscenePlaying
                        && !this.blinking) {
                        if (this.overlaps(this.getHitBox(), Game.player.getHitBox())) {
                           Unit reaction = this.getSlot(0);
                           short trigger = this.slots[1];
                           short textIndex = this.slots[2];
                           switch(trigger) {
                              case 0:
                                 // Mode 0 fires once on touch, shows the text and records this
                                 // unit as the player's last trigger.
                                 if (this.targetIndex == -1) {
                                    if (this.overlaps(this.getHitBox(), Game.player.getHitBox())) {
                                       this.label = Game.texts[textIndex];
                                       reaction.executeAction();
                                       Game.player.lastTrigger = this;
                                       this.targetIndex = reaction.index;
                                       Game.clearKeys();
                                    }
                                 }
                                 break;
                              case 1:
                                 // Mode 1 shows the text and the effect as a prompt while
                                 // overlapping and fires only on a press of the action keys, then
                                 // hides both.
                                 this.label = Game.texts[textIndex];
                                 if (this.effect.hasFlag(16)) {
                                    this.effect.setAction(0, true);
                                    this.effect.setFlag(16, false);
                                 }

                                 if (Game.isKeyPressed(128 | 16)) {
                                    reaction.executeAction();
                                    this.label = null;
                                    Game.player.lastTrigger = this;
                                    this.targetIndex = reaction.index;
                                    Game.clearKeys();
                                    this.effect.setFlag(16, true);
                                 }
                           }
                        } else {
                           // Leaving the area clears the text; during a dialog the effect is
                           // allowed to finish its animation first, and flag 32 re-arms the
                           // trigger.
                           this.label = null;
                           if (!Game.dialogActive) {
                              this.effect.setFlag(16, true);
                           } else if (this.effect.animationDone) {
                              this.effect.setFlag(16, true);
                           }

                           if (this.hasFlag(32)) {
                              this.targetIndex = -1;
                           }
                        }
                     }
                     break;
                  case 9:
                     this.updateChest();
                     break;
                  case 42:
                     if (!Game.transitioning
                        && !Game.loading
                        && !Game.dialogActive
                        && !Game.popupOpen
                        && !Game.overlayOpen
                        && !Game.cutscenePlaying) {
                        this.patrol();
                     }
               }

            }
         }
      }
   }

   /**
    * Kind 9 interaction keyed to its action: a press while overlapping in action 0 starts action
    * 1, which turns into action 2 when its animation ends; a press in action 2 fires slot 0 and
    * moves on to action 3, and in actions 4 to 13 a press fires slot 0 and hides this unit.
    */
   private void updateChest() {
      Unit reaction;
      Unit player = Game.player;
      if (this.getAction() == 1 && this.animationDone) {
         this.setAction(2, true);
      }

      if (this.overlaps(this.getHitBox(), player.getHitBox())
         && Game.isKeyPressed(128 | 16)
         && this.getAction() == 0) {
         this.setAction(1, true);
      } else if (this.overlaps(this.getHitBox(), player.getHitBox())
         && this.getAction() == 2
         && Game.isKeyPressed(128 | 16)) {
         // The reaction must be dormant and this trigger armed; a reaction off the ground is put
         // back as in updateWatcher.
         if ((reaction = this.getSlot(0)).hasFlag(8)
            && this.targetIndex == -1) {
            reaction.executeAction();
            if (reaction.y != reaction.groundY) {
               reaction.y = this.groundY;
               reaction.speedX = 0;
            }

            this.targetIndex = reaction.index;
            Game.clearKeys();
         } else if (this.hasFlag(32)) {
            this.targetIndex = -1;
         }

         // Action 3 follows any press in action 2, whether or not the reaction fired.
         this.setAction(3, true);
      } else if (this.overlaps(this.getHitBox(), player.getHitBox())
         && (
            this.getAction() == 4
               || this.getAction() == 5
               || this.getAction() == 6
               || this.getAction() == 7
               || this.getAction() == 8
               || this.getAction() == 9
               || this.getAction() == 10
               || this.getAction() == 11
               || this.getAction() == 12
               || this.getAction() == 13
         )
         && Game.isKeyPressed(128 | 16)) {
         if ((reaction = this.getSlot(0)).hasFlag(8)
            && this.targetIndex == -1) {
            reaction.executeAction();
            if (reaction.y != reaction.groundY) {
               reaction.y = this.groundY;
               reaction.speedX = 0;
            }

            this.targetIndex = reaction.index;
            this.setFlag(16, true);
            Game.clearKeys();
         } else if (this.hasFlag(32)) {
            this.targetIndex = -1;
         }
      }

   }

   // Actions 8-11 walk up, down, left and right; 0-3 stand facing that way.
   private void chooseDirection() {
      // Each direction accepts either of two key codes: 4 or 256 for action 8, 8 or 2048 for 9, 1
      // or 512 for 10, 2 or 1024 for 11; when several are held, the earlier one in that order
      // wins.
      switch(this.getAction()) {
         case 0:
         case 1:
         case 2:
         case 3:
            if (Game.isKeyHeld(4 | 256)) {
               this.setAction(8, true);
            } else if (Game.isKeyHeld(8 | 2048)) {
               this.setAction(9, true);
            } else if (Game.isKeyHeld(1 | 512)) {
               this.setAction(10, true);
            } else if (Game.isKeyHeld(2 | 1024)) {
               this.setAction(11, true);
            }
            break;
         // A walker keeps its action while its own direction is held, switches to another held
         // direction, and otherwise stands in the action eight lower, so 8 becomes 0.
         case 8:
            if (Game.isKeyHeld(4 | 256)) {
               break;
            }

            if (Game.isKeyHeld(8 | 2048)) {
               this.setAction(9, true);
            } else if (Game.isKeyHeld(1 | 512)) {
               this.setAction(10, true);
            } else if (Game.isKeyHeld(2 | 1024)) {
               this.setAction(11, true);
            } else {
               this.setAction(0, true);
            }
            break;
         case 9:
            if (Game.isKeyHeld(4 | 256)) {
               this.setAction(8, true);
            } else {
               if (Game.isKeyHeld(8 | 2048)) {
                  break;
               }

               if (Game.isKeyHeld(1 | 512)) {
                  this.setAction(10, true);
               } else if (Game.isKeyHeld(2 | 1024)) {
                  this.setAction(11, true);
               } else {
                  this.setAction(1, true);
               }
            }
            break;
         case 10:
            if (Game.isKeyHeld(4 | 256)) {
               this.setAction(8, true);
            } else {
               if (Game.isKeyHeld(1 | 512)) {
                  break;
               }

               if (Game.isKeyHeld(8 | 2048)) {
                  this.setAction(9, true);
               } else if (Game.isKeyHeld(2 | 1024)) {
                  this.setAction(11, true);
               } else {
                  this.setAction(2, true);
               }
            }
            break;
         case 11:
            if (Game.isKeyHeld(4 | 256)) {
               this.setAction(8, true);
            } else {
               if (Game.isKeyHeld(2 | 1024)) {
                  break;
               }

               if (Game.isKeyHeld(8 | 2048)) {
                  this.setAction(9, true);
               } else if (Game.isKeyHeld(1 | 512)) {
                  this.setAction(10, true);
               } else {
                  this.setAction(3, true);
               }
            }
      }

      // move runs on every call, so standing actions still apply whatever motion they loaded.
      this.move();
   }

   /**
    * Kind 42 movement: standing units in actions 0 to 3 face and engage the player within 60 on
    * both axes or else may start wandering, while actions 4 to 7 and walkers 8 to 11 now and then
    * turn or drop by four actions.
    */
   private void patrol() {
      switch(this.getAction()) {
         case 0:
         case 1:
         case 2:
         case 3:
            if (this.isNear(Game.player, 60, 60)) {
               this.faceToward();
               if (!Game.flying) {
                  this.engage();
               }
            } else {
               this.wanderRandom();
            }
            break;
         case 4:
         case 5:
         case 6:
         case 7:
            if (this.isNear(Game.player, 60, 60)) {
               this.faceToward();
               if (!Game.flying) {
                  this.engage();
               }
            } else if (Game.randomInt(0, 0, 100) < 20) {
               if (Game.randomInt(0, 0, 100) > 50) {
                  this.turnRandom();
               } else {
                  this.setAction(this.getAction() - 4, true);
               }
            }
            break;
         case 8:
         case 9:
         case 10:
         case 11:
            // Walkers check for engagement every frame, near or far, unless the player is flying.
            if (!Game.flying) {
               this.engage();
            }

            if (!this.isNear(Game.player, 60, 60)
               && Game.randomInt(0, 0, 100) < 20) {
               if (Game.randomInt(0, 0, 100) > 50) {
                  this.turnRandom();
               } else {
                  this.setAction(this.getAction() - 4, true);
               }
            }
      }

      // move applies the loaded motion after the action has been chosen.
      this.move();
   }

   /**
    * slots[1] is the mode: 0 fires slot 0 on touch whenever it is dormant, 1 needs a press of the
    * action keys and an armed trigger and re-arms with flag 32 when firing is refused; slot 0 must
    * name an object.
    */
   private void engage() {
      Unit reaction = this.getSlot(0);
      switch(this.slots[1]) {
         case 0:
            if (this.overlaps(this.getHitBox(), Game.player.getHitBox())
               && reaction.hasFlag(8)) {
               reaction.executeAction();
               Game.player.lastTrigger = this;
               this.targetIndex = reaction.index;
               Game.clearKeys();
            }
            break;
         case 1:
            if (Game.isKeyPressed(128 | 16)) {
               if (reaction.hasFlag(8)
                  && this.targetIndex == -1) {
                  reaction.executeAction();
                  Game.player.lastTrigger = this;
                  this.targetIndex = reaction.index;
                  Game.clearKeys();
               } else if (this.hasFlag(32)) {
                  this.targetIndex = -1;
               }
            }
      }

   }

   /**
    * Same chances as in patrol, but the non-turning case raises the action by four, so standing
    * action 2 becomes 6.
    */
   private void wanderRandom() {
      if (Game.randomInt(0, 0, 100) < 20) {
         if (Game.randomInt(0, 0, 100) > 50) {
            this.turnRandom();
         } else {
            this.setAction(this.getAction() + 4, true);
         }
      }

   }

   private void turnRandom() {
      // Integer division by 100 turns a draw from 0 to 399 into a standing action 0 to 3; a draw
      // of 250 gives 2.
      this.setAction(Game.randomInt(0, 0, 399) / 100, true);
   }

   private void faceToward() {
      // Picks the walking action towards the player along the larger gap, ties going to x: gaps of
      // 30 on x and 10 on y with the player to the left give action 10, and equal positions leave
      // the action as it was.
      int distanceX = Math.abs(this.x - Game.player.x);
      int distanceY = Math.abs(this.y - Game.player.y);
      if (distanceX >= distanceY) {
         if (distanceX > 0) {
            if (this.x > Game.player.x) {
               this.setAction(10, true);
            } else {
               this.setAction(11, true);
            }
         }
      } else if (distanceY > 0) {
         if (this.y > Game.player.y) {
            this.setAction(8, true);
         } else {
            this.setAction(9, true);
         }
      }

   }

   public final void draw(Graphics graphics) {
      if (!this.hasFlag(64 | 16)) {
         // Screen position is world position less the camera; units hidden by 16 or 64 draw
         // nothing.
         int screenX = this.x - Game.cameraX;
         int screenY = this.y - Game.cameraY;
         switch(this.kind) {
            case 7:
               // Blinking splits each cycle of blinkPeriod draws: while the counter modulo the
               // period is below blinkVisibleTicks a tinted marker is drawn centred above the
               // sprite, otherwise the shimmer is drawn and advanced; with a period of 10 and 6
               // visible ticks, draws 0 to 5 show the marker and 6 to 9 the shimmer.
               if (this.blinking) {
                  this.blinkCounter++;
                  if (this.blinkCounter % this.blinkPeriod < this.blinkVisibleTicks) {
                     this.paint(
                        graphics,
                        screenX,
                        screenY,
                        this.hasFlag(1),
                        this.hasFlag(2),
                        this.blinking
                     );
                     graphics.drawRegion(
                        Game.tintImage(
                           Game.markerImage,
                           16777215
                        ),
                        0,
                        0,
                        Game.markerImage.getWidth(),
                        Game.markerImage.getHeight(),
                        0,
                        screenX - Game.markerImage.getWidth() / 2,
                        screenY - Game.markerImage.getHeight(),
                        0
                     );
                  } else {
                     this.paint(
                        graphics,
                        screenX,
                        screenY,
                        this.hasFlag(1),
                        this.hasFlag(2),
                        this.blinking
                     );
                     Game.shimmer.draw(
                        graphics,
                        Game.tintImage(
                           Game.markerImage,
                           16777215
                        ),
                        screenX
                           - Game.shimmer.width / 2,
                        screenY
                           - Game.shimmer.height
                     );
                     Game.shimmer.advance();
                  }
               } else {
                  this.paint(
                     graphics,
                     screenX,
                     screenY,
                     this.hasFlag(1),
                     this.hasFlag(2),
                     this.blinking
                  );
               }
               break;
            default:
               // Other kinds use the same blinking scheme as kind 7.
               if (this.blinking) {
                  this.blinkCounter++;
                  if (this.blinkCounter % this.blinkPeriod < this.blinkVisibleTicks) {
                     this.paint(
                        graphics,
                        screenX,
                        screenY,
                        this.hasFlag(1),
                        this.hasFlag(2),
                        this.blinking
                     );
                     graphics.drawRegion(
                        Game.tintImage(
                           Game.markerImage,
                           16777215
                        ),
                        0,
                        0,
                        Game.markerImage.getWidth(),
                        Game.markerImage.getHeight(),
                        0,
                        screenX - Game.markerImage.getWidth() / 2,
                        screenY - Game.markerImage.getHeight(),
                        0
                     );
                  } else {
                     this.paint(
                        graphics,
                        screenX,
                        screenY,
                        this.hasFlag(1),
                        this.hasFlag(2),
                        this.blinking
                     );
                     Game.shimmer.draw(
                        graphics,
                        Game.tintImage(
                           Game.markerImage,
                           16777215
                        ),
                        screenX
                           - Game.shimmer.width / 2,
                        screenY
                           - Game.shimmer.height
                     );
                     Game.shimmer.advance();
                  }
               } else {
                  this.paint(
                     graphics,
                     screenX,
                     screenY,
                     this.hasFlag(1),
                     this.hasFlag(2),
                     this.blinking
                  );
               }
         }

         // The effect is ticked from draw rather than update and painted 45 pixels above the unit
         // without mirroring.
         if (this.effect != null && !this.effect.hasFlag(16)) {
            this.effect.update();
            this.effect
               .paint(
                  graphics,
                  screenX,
                  screenY - 45,
                  false,
                  false,
                  false
               );
         }

         // The label panel is centred on a width of 240 with 10 pixels of padding on each side: a
         // 100-pixel label gives a panel at x 60 that is 120 wide, with the text at x 70 and y 5.
         if (this.label != null) {
            Game.drawPanel(
               graphics,
               (240 - Game.font.stringWidth(this.label)) / 2 - 10,
               0,
               Game.font.stringWidth(this.label) + 20,
               Game.fontHeight + 10,
               3
            );
            Game.drawText(
               graphics,
               this.label,
               (240 - Game.font.stringWidth(this.label)) / 2,
               5
            );
         }
      }
   }
}
