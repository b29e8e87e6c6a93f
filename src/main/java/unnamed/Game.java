/*
 * The game canvas and its frame loop. Game loads the level (map, objects, dialogs, cutscenes),
 * the sprites and the texts from resources, turns MIDP keys into the bits Unit reads, updates every
 * unit once a frame, moves the camera and paints the map, the units and the open dialog, choice or
 * message. Like Unit, it keeps the shared state in statics.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable, GameData {
   // Level
   public static byte[] levelData;
   public static int[] objectOffsets;
   public static int objectCount;
   public static short[] objectHitBoxes;
   public static short[] objectBounds;
   public static int[] objectFlags;
   public static int[] idleTimers;
   public static Unit[] objects;
   public static SpriteData[] spriteData = new SpriteData[256];
   public static Image[] spriteImages = new Image[64];
   public static String[] texts;
   public static boolean loading;

   // Units drawn and collided with: the visible level units and registered spawns.
   public static Unit[] activeUnits;
   public static int activeUnitCount;
   // Units built at runtime come from this pool, blanked by reset, so play allocates none.
   private static Unit[] spawned;
   private static boolean[] registered;
   private static int spawnCount;

   // World
   public static Unit player;
   public static int mapWidth;
   public static int mapHeight;
   public static int tileWidth;
   public static int tileHeight;
   public static boolean alternateLayer;
   private static int mapColumns;
   private static int mapRows;
   // Layers 0 and 1 hold tile image ids (0 draws nothing), layer 2 the collision values.
   private static byte[][] mapLayers = new byte[3][];
   private static Image[] tileImages = new Image[6];

   // Input: bits held now, pressed this frame, and pressed since the last frame began.
   private static int keysHeld;
   private static int keysPressed;
   private static int keysLatched;
   // Game's own bit for the key that skips a cutscene.
   private static final int KEY_SKIP = 4096;

   // Camera and screen
   public static int cameraX;
   public static int cameraY;
   public static Unit cameraTarget;
   public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static int fontHeight = font.getHeight();
   public static Image markerImage;
   public static Shimmer shimmer;
   // Fill colours of the panel styles.
   private static final int[] PANEL_COLOURS = {0x202040, 0x403020, 0x204020, 0x102060};

   // Dialog: the dialogs owned by type ids, each a list of text indices.
   public static boolean dialogActive;
   public static int dialogLine;
   public static int dialogIndex = -1;
   public static short[] dialogOwners;
   private static short[][] dialogLines;

   // Cutscenes
   public static int cutsceneCount;
   public static int[] cutsceneActorCounts;
   public static short[][] cutsceneActors;
   public static int[] cutsceneLengths;
   public static byte[][][] cutsceneKeyframes;
   public static int currentCutscene;
   public static boolean cutscenePlaying;
   public static boolean cutscenePaused;
   public static boolean cutsceneSkipping;
   public static int cutsceneFrame;
   public static boolean cutsceneLetterbox;
   public static int letterboxHeight;
   public static boolean cutsceneEffectShown;
   private static boolean[] cutsceneBars;

   // Choice prompt
   public static boolean choicePending;
   public int choiceIndex;
   private static String choiceTitle;
   private static String[] choiceOptions = new String[4];
   private static int choiceCount;

   // Flight
   public static boolean flying;
   public static boolean flightChanged;
   // The walker's kind and sprite, spawned as the mount when the flyer lands.
   public static int mountId = 7;
   public static int mountSpriteId = 7;
   private static String message;

   // States that stop units
   public static boolean paused;
   public static boolean frozen;
   public static boolean dialogOnly;
   public static boolean menuOpen;
   public static boolean overlayOpen;
   public static boolean popupOpen;
   public static boolean mapOpen;
   public static boolean transitioning;
   public static int gameMode;
   public static Unit followUnit;
   public boolean suspended;

   private static final Random random = new Random();
   private static Game instance;
   /**
    * The frame loop runs while this is its own thread; the MIDlet clears it to stop the loop.
    */
   public Thread thread;
   private int ticks;

   public Game() {
      instance = this;
      try {
         markerImage = Image.createImage("/marker.png");
         for (int i = 1; i < tileImages.length; ++i) {
            tileImages[i] = Image.createImage("/tile" + i + ".png");
         }
         loadLevel("/level.bin");
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
      shimmer = new Shimmer(markerImage.getWidth(), markerImage.getHeight());
   }

   public static Game getInstance() {
      return instance;
   }

   private static byte[] readResource(String name) throws IOException {
      InputStream in = Game.class.getResourceAsStream(name);
      if (in == null) {
         throw new IOException("missing " + name);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while ((n = in.read(buffer)) > 0) {
         out.write(buffer, 0, n);
      }
      in.close();
      return out.toByteArray();
   }

   /**
    * Reads the level: the map, the object records with their hit boxes and bounds, the dialogs
    * and the cutscenes, then builds every unit. Numbers are big-endian.
    */
   static void loadLevel(String name) throws IOException {
      loading = true;
      // A level starts with nothing open and the player on foot.
      dialogActive = choicePending = popupOpen = flying = flightChanged = false;
      cutscenePlaying = cutsceneSkipping = cutsceneLetterbox = cutsceneEffectShown = false;
      letterboxHeight = 0;
      dialogIndex = -1;
      message = null;
      keysHeld = keysLatched = keysPressed = 0;
      texts = split(new String(readResource("/texts.txt"), "UTF-8"));
      byte[] data = readResource(name);
      levelData = data;
      mapColumns = readInt(data, 0, 2);
      mapRows = readInt(data, 2, 2);
      tileWidth = data[4];
      tileHeight = data[5];
      mapWidth = mapColumns * tileWidth;
      mapHeight = mapRows * tileHeight;
      int pos = 6;
      for (int layer = 0; layer < 3; ++layer) {
         mapLayers[layer] = new byte[mapColumns * mapRows];
         System.arraycopy(data, pos, mapLayers[layer], 0, mapLayers[layer].length);
         pos += mapLayers[layer].length;
      }

      // Each record starts with its own length; Unit.load skips it. The sixteen bytes after the
      // type id hold the hit box and the bounds, four shorts each.
      objectCount = readInt(data, pos, 2);
      pos += 2;
      objectOffsets = new int[objectCount];
      objectHitBoxes = new short[objectCount * 4];
      objectBounds = new short[objectCount * 4];
      objectFlags = new int[objectCount];
      idleTimers = new int[objectCount];
      objects = new Unit[objectCount];
      for (int i = 0; i < objectCount; ++i) {
         objectOffsets[i] = pos;
         loadSprite(data[pos + 2] & 0xFF);
         for (int k = 0; k < 4; ++k) {
            objectHitBoxes[i * 4 + k] = readShort(data, pos + 16 + k * 2);
            objectBounds[i * 4 + k] = readShort(data, pos + 24 + k * 2);
         }
         pos += readInt(data, pos, 2);
      }

      int count = readInt(data, pos, 2);
      pos += 2;
      dialogOwners = new short[count];
      dialogLines = new short[count][];
      for (int i = 0; i < count; ++i) {
         dialogOwners[i] = readShort(data, pos);
         dialogLines[i] = new short[data[pos + 2]];
         pos += 3;
         for (int k = 0; k < dialogLines[i].length; ++k, pos += 2) {
            dialogLines[i][k] = readShort(data, pos);
         }
      }

      // A cutscene: actor count, length in frames and whether it has bars, then each actor's type
      // id and keyframes.
      cutsceneCount = data[pos++];
      cutsceneActorCounts = new int[cutsceneCount];
      cutsceneActors = new short[cutsceneCount][];
      cutsceneLengths = new int[cutsceneCount];
      cutsceneBars = new boolean[cutsceneCount];
      cutsceneKeyframes = new byte[cutsceneCount][][];
      for (int scene = 0; scene < cutsceneCount; ++scene) {
         int actors = data[pos];
         cutsceneActorCounts[scene] = actors;
         cutsceneLengths[scene] = readInt(data, pos + 1, 2);
         cutsceneBars[scene] = data[pos + 3] != 0;
         pos += 4;
         cutsceneActors[scene] = new short[actors];
         cutsceneKeyframes[scene] = new byte[actors][];
         for (int actor = 0; actor < actors; ++actor) {
            cutsceneActors[scene][actor] = readShort(data, pos);
            byte[] keyframes = new byte[data[pos + 2] * 10];
            System.arraycopy(data, pos + 3, keyframes, 0, keyframes.length);
            cutsceneKeyframes[scene][actor] = keyframes;
            pos += 3 + keyframes.length;
         }
      }

      // Every unit's effect, and the flyer that take-off spawns.
      loadSprite(5);
      loadSprite(6);
      // The pool outlives a level: a new level reuses its units through reset.
      if (spawned == null || spawned.length < objectCount + 8) {
         spawned = new Unit[objectCount + 8];
         registered = new boolean[spawned.length];
         for (int i = 0; i < spawned.length; ++i) {
            spawned[i] = new Unit();
         }
      }
      spawnCount = 0;
      activeUnits = new Unit[objectCount + spawned.length];
      player = null;
      for (int i = 0; i < objectCount; ++i) {
         objects[i] = new Unit();
         objects[i].load(i);
         objectFlags[i] = objects[i].flags;
      }
      for (int i = 0; i < objectCount; ++i) {
         objects[i].init();
      }
      refreshObjects();
      loading = false;
      setCameraTarget(player, true);
   }

   private static String[] split(String text) {
      int count = 1;
      for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
         ++count;
      }
      String[] lines = new String[count];
      int start = 0;
      for (int i = 0; i < count; ++i) {
         int end = text.indexOf('\n', start);
         lines[i] = end < 0 ? text.substring(start) : text.substring(start, end);
         start = end + 1;
      }
      return lines;
   }

   /**
    * Reads /sprite<id>.bin once, with the images it names: image ids, attributes, then each frame
    * (rectangle, collision rectangle, parts) and each action (frames, five motion bytes).
    */
   public static void loadSprite(int id) {
      if (spriteData[id] != null) {
         return;
      }
      try {
         byte[] bytes = readResource("/sprite" + id + ".bin");
         SpriteData sprite = new SpriteData();
         int pos = 0;
         sprite.imageIds = new short[bytes[pos++]];
         for (int i = 0; i < sprite.imageIds.length; ++i, pos += 2) {
            int image = sprite.imageIds[i] = readShort(bytes, pos);
            if (spriteImages[image] == null) {
               spriteImages[image] = Image.createImage("/image" + image + ".png");
            }
         }
         sprite.attributes = bytes[pos++];
         int frames = bytes[pos++];
         sprite.frameRects = new short[frames][4];
         sprite.collisionRects = new short[frames][4];
         sprite.frameParts = new short[frames][];
         for (int f = 0; f < frames; ++f) {
            for (int k = 0; k < 4; ++k, pos += 2) {
               sprite.frameRects[f][k] = readShort(bytes, pos);
               sprite.collisionRects[f][k] = readShort(bytes, pos + 8);
            }
            pos += 8;
            sprite.frameParts[f] = new short[bytes[pos++] * 3];
            for (int k = 0; k < sprite.frameParts[f].length; ++k, pos += 2) {
               sprite.frameParts[f][k] = readShort(bytes, pos);
            }
         }
         int actions = bytes[pos++];
         sprite.actionFrames = new byte[actions][];
         sprite.motionTable = new byte[actions * 5];
         for (int a = 0; a < actions; ++a) {
            sprite.actionFrames[a] = new byte[bytes[pos++]];
            System.arraycopy(bytes, pos, sprite.actionFrames[a], 0, sprite.actionFrames[a].length);
            pos += sprite.actionFrames[a].length;
            System.arraycopy(bytes, pos, sprite.motionTable, a * 5, 5);
            pos += 5;
         }
         spriteData[id] = sprite;
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
   }

   // Unsigned big-endian number of n bytes.
   public static int readInt(byte[] bytes, int pos, int n) {
      int value = 0;
      for (int i = 0; i < n; ++i) {
         value = value << 8 | bytes[pos + i] & 0xFF;
      }
      return value;
   }

   public static short readShort(byte[] bytes, int pos) {
      return (short)readInt(bytes, pos, 2);
   }

   public static byte readByte(byte[] bytes, int pos) {
      return bytes[pos];
   }

   public static Unit findObject(int typeId) {
      for (int i = 0; i < objectCount; ++i) {
         if (objects[i].typeId == typeId) {
            return objects[i];
         }
      }
      return null;
   }

   /**
    * Only a registered spawn runs init, gets updated every frame and is listed.
    */
   public static Unit spawnUnit(int kind, int animation, boolean register) {
      Unit unit = spawned[spawnCount];
      unit.reset();
      unit.create(-1, kind, animation);
      registered[spawnCount++] = register;
      if (register) {
         unit.init();
         refreshObjects();
      }
      return unit;
   }

   public static Unit findSpawned(int kind) {
      for (int i = 0; i < spawnCount; ++i) {
         if (registered[i] && spawned[i].kind == kind) {
            return spawned[i];
         }
      }
      return null;
   }

   public static void refreshObjects() {
      activeUnitCount = 0;
      for (int i = 0; i < objectCount; ++i) {
         if (!objects[i].hasFlag(64 | 16)) {
            activeUnits[activeUnitCount++] = objects[i];
         }
      }
      for (int i = 0; i < spawnCount; ++i) {
         if (registered[i] && !spawned[i].hasFlag(64 | 16)) {
            activeUnits[activeUnitCount++] = spawned[i];
         }
      }
   }

   /**
    * The value of a layer at a world point; outside the map every layer reads 0, solid. The level
    * has one set of layers, so alternate and flag select nothing more.
    */
   public static int getTileAt(int px, int py, int layer, boolean alternate, boolean flag) {
      if (px < 0 || py < 0 || px >= mapWidth || py >= mapHeight) {
         return 0;
      }
      return mapLayers[layer][py / tileHeight * mapColumns + px / tileWidth];
   }

   // x does not change the draw.
   public static int randomInt(int x, int min, int max) {
      return min + random.nextInt(max - min + 1);
   }

   public static String lookupValue(short value) {
      return value < 0 ? null : texts[value];
   }

   // ---- Input ----

   public static boolean isKeyHeld(int mask) {
      return (keysHeld & mask) != 0;
   }

   public static boolean isKeyPressed(int mask) {
      return (keysPressed & mask) != 0;
   }

   // Forgets this frame's presses so one press is handled once.
   public static void clearKeys() {
      keysPressed = 0;
   }

   private int keyBit(int keyCode) {
      switch (keyCode) {
         case KEY_NUM2:
            return 256;
         case KEY_NUM8:
            return 2048;
         case KEY_NUM4:
            return 512;
         case KEY_NUM6:
            return 1024;
         case KEY_NUM5:
            return 128;
         // Keys that need no shift on a PC keyboard: MicroEmulator reports the release of a
         // shifted key under another code, so a second press of # or * would never arrive.
         case KEY_NUM0:
            return 32768;
         case KEY_NUM1:
            return KEY_SKIP;
      }
      switch (this.getGameAction(keyCode)) {
         case UP:
            return 4;
         case DOWN:
            return 8;
         case LEFT:
            return 1;
         case RIGHT:
            return 2;
         case FIRE:
            return 16;
      }
      return 0;
   }

   // Key events come on the host's thread; the frame loop takes the presses under the same lock.
   protected synchronized void keyPressed(int keyCode) {
      int bit = this.keyBit(keyCode);
      keysHeld |= bit;
      keysLatched |= bit;
   }

   protected synchronized void keyReleased(int keyCode) {
      keysHeld &= ~this.keyBit(keyCode);
   }

   protected void showNotify() {
      paused = false;
   }

   protected void hideNotify() {
      paused = true;
   }

   // ---- Frame loop ----

   public void run() {
      while (this.thread == Thread.currentThread()) {
         long start = System.currentTimeMillis();
         if (!this.suspended && !paused) {
            this.frame();
         }
         this.repaint();
         this.serviceRepaints();
         long wait = 50 - (System.currentTimeMillis() - start);
         try {
            Thread.sleep(wait > 0 ? wait : 1);
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   /**
    * One frame: the open prompt takes its keys first, then every level unit and registered spawn
    * is updated, hidden ones too, then flight changes hands and the camera follows.
    */
   public void frame() {
      synchronized (this) {
         keysPressed = keysLatched;
         keysLatched = 0;
      }
      ++this.ticks;
      if (choicePending) {
         this.updateChoice();
      } else if (message != null && isKeyPressed(128 | 16)) {
         message = null;
         popupOpen = false;
         clearKeys();
      }
      if (cutscenePlaying && isKeyPressed(KEY_SKIP)) {
         cutsceneSkipping = true;
      }

      for (int i = 0; i < objectCount; ++i) {
         objects[i].update();
         // A cutscene started by this unit gets its bars before its runner's next step.
         if (cutscenePlaying) {
            cutsceneLetterbox = cutsceneBars[currentCutscene];
         }
      }
      for (int i = 0; i < spawnCount; ++i) {
         if (registered[i]) {
            spawned[i].update();
         }
      }
      if (flightChanged) {
         changeFlight();
      }
      if (!cutscenePlaying) {
         cameraTarget = player;
      }
      moveCamera(false);
   }

   private void updateChoice() {
      if (isKeyPressed(4 | 256)) {
         this.choiceIndex = (this.choiceIndex + choiceCount - 1) % choiceCount;
      } else if (isKeyPressed(8 | 2048)) {
         this.choiceIndex = (this.choiceIndex + 1) % choiceCount;
      } else if (isKeyPressed(128 | 16)) {
         choicePending = false;
         popupOpen = false;
      }
      clearKeys();
   }

   /**
    * Taking off puts the flyer in the walker's place; landing hands control to the mount that the
    * flyer placed. Either way the unit now under control shows its effect.
    */
   private static void changeFlight() {
      flightChanged = false;
      Unit next;
      if (flying) {
         next = findSpawned(6);
         if (next == null) {
            next = spawnUnit(6, player.getAction(), true);
         }
         next.copyPositionFrom(player);
         next.setAction(player.getAction(), true);
      } else {
         next = findSpawned(mountId);
         next.setFlag(8, false);
      }
      next.setFlag(16, false);
      player.setFlag(16, true);
      player = next;
      player.effect.setAction(0, true);
      player.effect.setFlag(16, false);
   }

   public static void setCameraTarget(Unit unit, boolean snap) {
      cameraTarget = unit;
      moveCamera(snap);
   }

   // The camera glides a quarter of the way to centring its target each frame, inside the map.
   private static void moveCamera(boolean snap) {
      if (cameraTarget == null) {
         return;
      }
      int width = instance.getWidth();
      int height = instance.getHeight();
      int goalX = Math.max(0, Math.min(cameraTarget.x - width / 2, mapWidth - width));
      int goalY = Math.max(0, Math.min(cameraTarget.y - height / 2, mapHeight - height));
      if (snap) {
         cameraX = goalX;
         cameraY = goalY;
      } else {
         cameraX += (goalX - cameraX + (goalX > cameraX ? 3 : -3)) / 4;
         cameraY += (goalY - cameraY + (goalY > cameraY ? 3 : -3)) / 4;
      }
   }

   // ---- Dialog, choice, message, cutscene effect ----

   // The box shows the dialog's own lines, whichever unit (typeId) opened it.
   public static void openDialog(int index, int typeId) {
      dialogIndex = index;
      dialogLine = 0;
      dialogActive = true;
   }

   /**
    * The action key shows the next line; after the last, or with no dialog to show, the dialog
    * closes.
    */
   public static void updateDialog() {
      if (dialogIndex < 0 || dialogIndex >= dialogLines.length) {
         dialogActive = false;
      } else if (isKeyPressed(128 | 16)) {
         clearKeys();
         if (++dialogLine >= dialogLines[dialogIndex].length) {
            dialogActive = false;
         }
      }
   }

   /**
    * Opens a prompt titled by text eventId with the options given, null ones left out; it stays
    * pending until the action key confirms choiceIndex.
    */
   public void triggerEvent(int eventId, String a, String b, String c, String d) {
      choiceTitle = texts[eventId];
      choiceCount = 0;
      String[] options = {a, b, c, d};
      for (int i = 0; i < 4; ++i) {
         if (options[i] != null) {
            choiceOptions[choiceCount++] = options[i];
         }
      }
      this.choiceIndex = 0;
      choicePending = true;
      popupOpen = true;
   }

   public static void showMessage(String text) {
      message = text;
      popupOpen = true;
   }

   // The level has one screen effect, falling streaks, so n chooses nothing more.
   public static void startCutsceneEffect(int n) {
      cutsceneEffectShown = true;
   }

   public static void stopCutsceneEffect() {
      cutsceneEffectShown = false;
   }

   // ---- Drawing ----

   // Blinking units ask for the same tint every draw, so the last one is kept.
   private static Image tintSource;
   private static int tintColour;
   private static Image tinted;

   public static Image tintImage(Image image, int rgb) {
      if (image == tintSource && rgb == tintColour) {
         return tinted;
      }
      int w = image.getWidth();
      int h = image.getHeight();
      int[] pixels = new int[w * h];
      image.getRGB(pixels, 0, w, 0, 0, w, h);
      for (int i = 0; i < pixels.length; ++i) {
         if ((pixels[i] & 0xFF000000) != 0) {
            pixels[i] = pixels[i] & 0xFF000000 | rgb & 0xFFFFFF;
         }
      }
      tintSource = image;
      tintColour = rgb;
      tinted = Image.createRGBImage(pixels, w, h, true);
      return tinted;
   }

   public static void drawPanel(Graphics g, int x, int y, int w, int h, int style) {
      g.setColor(PANEL_COLOURS[style]);
      g.fillRect(x, y, w, h);
      g.setColor(0xFFFFFF);
      g.drawRect(x, y, w - 1, h - 1);
   }

   public static void drawText(Graphics g, String text, int x, int y) {
      g.setFont(font);
      g.setColor(0xFFFFFF);
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
   }

   // Draws text word by word, breaking lines at width; returns the y below the last line.
   private static int drawWrapped(Graphics g, String text, int x, int y, int width) {
      int start = 0;
      while (start < text.length()) {
         int end = start;
         int next = start;
         while (next < text.length()) {
            int space = text.indexOf(' ', next);
            int wordEnd = space < 0 ? text.length() : space;
            if (end > start && font.stringWidth(text.substring(start, wordEnd)) > width) {
               break;
            }
            end = wordEnd;
            next = wordEnd + 1;
         }
         drawText(g, text.substring(start, end), x, y);
         y += fontHeight;
         start = next;
      }
      return y;
   }

   protected void paint(Graphics g) {
      int width = this.getWidth();
      int height = this.getHeight();
      g.setColor(0);
      g.fillRect(0, 0, width, height);
      if (loading || player == null) {
         return;
      }

      int lastColumn = Math.min(mapColumns - 1, (cameraX + width) / tileWidth);
      int lastRow = Math.min(mapRows - 1, (cameraY + height) / tileHeight);
      for (int layer = 0; layer < 2; ++layer) {
         for (int row = cameraY / tileHeight; row <= lastRow; ++row) {
            for (int column = cameraX / tileWidth; column <= lastColumn; ++column) {
               int tile = mapLayers[layer][row * mapColumns + column];
               if (tile > 0) {
                  g.drawImage(tileImages[tile], column * tileWidth - cameraX, row * tileHeight - cameraY, Graphics.TOP | Graphics.LEFT);
               }
            }
         }
      }
      for (int i = 0; i < activeUnitCount; ++i) {
         activeUnits[i].draw(g);
      }

      if (cutsceneEffectShown) {
         g.setColor(0xC0D8FF);
         for (int i = 0; i < 24; ++i) {
            int x = (i * 53 + this.ticks * 3) % width;
            int y = (i * 97 + this.ticks * 9) % height;
            g.drawLine(x, y, x - 2, y + 8);
         }
      }
      if (letterboxHeight > 0) {
         g.setColor(0);
         g.fillRect(0, 0, width, letterboxHeight);
         g.fillRect(0, height - letterboxHeight, width, letterboxHeight);
      }
      if (dialogActive && dialogIndex >= 0 && dialogLine < dialogLines[dialogIndex].length) {
         drawPanel(g, 4, height - fontHeight * 3 - 12, width - 8, fontHeight * 3 + 8, 0);
         drawWrapped(g, texts[dialogLines[dialogIndex][dialogLine]], 10, height - fontHeight * 3 - 8, width - 20);
      }
      if (choicePending) {
         drawPanel(g, 20, 60, width - 40, fontHeight * (choiceCount + 3) + 8, 1);
         int y = drawWrapped(g, choiceTitle, 28, 64, width - 56) + 4;
         for (int i = 0; i < choiceCount; ++i, y += fontHeight) {
            drawText(g, (i == this.choiceIndex ? "> " : "  ") + choiceOptions[i], 28, y);
         }
      }
      if (message != null) {
         drawPanel(g, 20, height / 2 - fontHeight * 2, width - 40, fontHeight * 3 + 8, 2);
         drawWrapped(g, message, 28, height / 2 - fontHeight * 2 + 4, width - 56);
      }
   }
}
