#!/usr/bin/env python3
"""Writes the game's data into src/main/resources: the level, the sprites, the texts and the
one-colour placeholder PNGs. Run from anywhere: python3 src/main/data/make_data.py
Numbers are big-endian, as Game.readInt reads them."""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'resources')


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def png(name, w, h, rgb):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    row = b'\0' + bytes([(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, 255]) * w
    write(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def shorts(*values):
    return struct.pack('>%dh' % len(values), *values)


# ---- Images: sprite images by global id, map tiles, the marker ----
IMAGES = {0: (12, 16, 0x3060E0),  # walker
          1: (20, 12, 0x40D0E0),  # flyer
          2: (6, 10, 0xF0E040),   # effect
          3: (12, 14, 0x8A5A2A),  # signpost
          4: (14, 8, 0x9090A0),   # stone plate
          5: (14, 12, 0xE08020),  # chest
          6: (14, 14, 0xD03030),  # wanderer
          7: (10, 10, 0xF080C0)}  # decor
for image, (w, h, rgb) in IMAGES.items():
    png('image%d.png' % image, w, h, rgb)
# Tiles 1 to 4: grass, rock, water, sand; 5, a small flower drawn over the ground.
for tile, rgb in {1: 0x3C8C3C, 2: 0x7A7A7A, 3: 0x2850B4, 4: 0xD8C070}.items():
    png('tile%d.png' % tile, 16, 16, rgb)
png('tile5.png', 4, 4, 0xE0E0E0)
png('marker.png', 8, 8, 0xF0F040)


# ---- Sprites, by unit kind ----
def sprite(kind, images, attributes, frames, actions):
    """frames: (rect, collision rect, parts as (local image, dx, dy)); actions: (frames, motion)."""
    out = bytes([len(images)]) + shorts(*images) + bytes([attributes, len(frames)])
    for rect, coll, parts in frames:
        out += shorts(*rect) + shorts(*coll) + bytes([len(parts)])
        for part in parts:
            out += shorts(*part)
    out += bytes([len(actions)])
    for seq, motion in actions:
        out += bytes([len(seq)]) + bytes(seq) + struct.pack('>5b', *motion)
    write('sprite%d.bin' % kind, out)


STAND = (3, 0, 0, 0, 0)


def walker(speed):
    """Actions 0-3 stand facing up, down, left, right; 4-7 walk at a third of the speed; 8-11
    walk."""
    slow = max(1, speed // 3)
    return ([([0], STAND)] * 4
            + [([0, 1], (3, 0, -slow, 0, 0)), ([0, 1], (3, 0, slow, 0, 0)),
               ([0, 1], (3, -slow, 0, 0, 0)), ([0, 1], (3, slow, 0, 0, 0))]
            + [([0, 0, 1, 1], (3, 0, -speed, 0, 0)), ([0, 0, 1, 1], (3, 0, speed, 0, 0)),
               ([0, 0, 1, 1], (3, -speed, 0, 0, 0)), ([0, 0, 1, 1], (3, speed, 0, 0, 0))])


def still(w, h, coll):
    return [((-w // 2, -h, w // 2, 0), coll, [(0, -w // 2, -h)])]


NONE = (0, 0, 0, 0)
# Logic kinds 0 to 3: no images and no size; actions 0 to 3 for the watcher's conditions.
for kind in range(4):
    sprite(kind, [], 0, [(NONE, NONE, [])], [([0], (0, 0, 0, 0, 0))] * 4)
# Walker: collides (bit 2).
sprite(7, [0], 2, [((-6, -16, 6, 0), (-6, -8, 6, 0), [(0, -6, -16)]),
                   ((-6, -17, 6, 0), (-6, -8, 6, 0), [(0, -6, -17)])], walker(3))
# Flyer: drawn above its shadow point, crosses tiles, stopped by the map edge only.
sprite(6, [1], 0, [((-10, -28, 10, 0), (-8, -6, 8, 0), [(0, -10, -28)]),
                   ((-10, -30, 10, 0), (-8, -6, 8, 0), [(0, -10, -30)])], walker(4))
# Effect: a bobbing mark, eight frames.
sprite(5, [2], 0, [((-3, -10, 3, 0), NONE, [(0, -3, -10)]), ((-3, -12, 3, 0), NONE, [(0, -3, -12)])],
       [([0, 0, 1, 1, 0, 0, 1, 1], (0, 0, 0, 0, 0))])
# Signpost (kind 4): solid.
sprite(4, [3], 0, still(12, 14, (-6, -4, 6, 0)), [([0], (0, 0, 0, 0, 0))])
# Stone plate (kind 26): walked over.
sprite(26, [4], 0, [((-7, -8, 7, 0), NONE, [(0, -7, -8)])], [([0], (0, 0, 0, 0, 0))])
# Chest (kind 9): 0 shut, 1 opening, 2 open, 3 emptied; 4 to 13 pickups.
sprite(9, [5], 0, [((-7, -12, 7, 0), (-7, -6, 7, 0), [(0, -7, -12)]),
                   ((-7, -14, 7, 0), (-7, -6, 7, 0), [(0, -7, -12), (0, -7, -14)]),
                   ((-7, -18, 7, 0), (-7, -6, 7, 0), [(0, -7, -12), (0, -7, -18)])],
       [([0], STAND), ([0, 1, 1, 2], STAND), ([2], STAND), ([2], STAND)] + [([0], STAND)] * 10)
# Wanderer (kind 42): collides and keeps to its spawn bounds (bit 4).
sprite(42, [6], 6, [((-7, -14, 7, 0), (-6, -6, 6, 0), [(0, -7, -14)]),
                    ((-7, -15, 7, 0), (-6, -6, 6, 0), [(0, -7, -15)])], walker(2))
# Decor and villager (kind 10): no routine; walked through.
sprite(10, [7], 0, still(10, 10, NONE), [([0], (0, 0, 0, 0, 0))])

# ---- Texts ----
TEXTS = ['Trưởng làng: Chào cháu, lâu lắm rồi mới gặp!',                 # 0
         'Trưởng làng: Bên kia hồ có một chiếc rương cổ.',               # 1
         'Trưởng làng: Đứng trên bãi cát, nhấn 0 để bay qua hồ.',        # 2
         'Bảng chỉ đường',                                                # 3
         'Phiến đá rung lên!',                                            # 4
         'Bạn muốn trồng hoa gì?',                                        # 5
         'Hoa đỏ',                                                        # 6
         'Hoa vàng']                                                      # 7
write('texts.txt', '\n'.join(TEXTS).encode('utf-8'))

# ---- Map: 40 x 30 tiles of 16 pixels ----
MAP = [
    '########################################',
    '#......................~~~~~~~~~~~~~~~~#',
    '#......................~~~~~~~~~~~~~~~~#',
    '#......................~~~~~~~~~~~~~~~~#',
    '#...................LL.~~~~~~~~~~~~~~~~#',
    '#...................LL.~~~~~~~~~~~~~~~~#',
    '#.......,..............~~~~~.......~~~~#',
    '#......................~~~~~.LL....~~~~#',
    '#......................~~~~~.LL....~~~~#',
    '#.............,........~~~~~.......~~~~#',
    '#############..........~~~~~.......~~~~#',
    '#......................~~~~~.......~~~~#',
    '#.....,................~~~~~~~~~~~~~~~~#',
    '#......................~~~~~~~~~~~~~~~~#',
    '#......................~~~~~~~~~~~~~~~~#',
    '#......................~~~~~~~~~~~~~~~~#',
    '#.........#####........~~~~~~~~~~~~~~~~#',
    '#.........#............~~~~~~~~~~~~~~~~#',
    '#.........#............................#',
    '#..........................,...........#',
    '#......................................#',
    '#...............,......................#',
    '#......................................#',
    '#......................................#',
    '#......................................#',
    '#.........................,............#',
    '#......................................#',
    '#......................................#',
    '#......................................#',
    '########################################']
COLS, ROWS = len(MAP[0]), len(MAP)
GROUND = {'.': 1, ',': 1, '#': 2, '~': 3, 'L': 4}
COLLIDE = {'.': 1, ',': 1, '#': 0, '~': 0, 'L': -1}
level = struct.pack('>HHbb', COLS, ROWS, 16, 16)
level += bytes(GROUND[c] for row in MAP for c in row)
level += bytes(5 if c == ',' else 0 for row in MAP for c in row)
level += struct.pack('>%db' % (COLS * ROWS), *(COLLIDE[c] for row in MAP for c in row))


def at(column, row):
    """A unit standing in a tile: x at its centre, ground line 12 pixels down."""
    return column * 16 + 8, row * 16 + 12


# ---- Objects: name, kind, action, flags, tile, type id, slots, hit box, bounds ----
# Flags: 8 dormant until fired, 16 hidden, 32 a trigger that re-arms.
OBJECTS = [
    ('player', 7, 1, 0, (3, 3), 100, [], (-8, -8, 8, 2), NONE),
    ('zone', 1, 0, 8, (8, 2), 200, ['watchAtOnce'], NONE, NONE),
    ('watchTouch', 2, 0, 32, (8, 3), 201, [-1, 'zone'], (-16, -16, 16, 16), NONE),
    ('watchAtOnce', 2, 2, 8, (9, 2), 202, [-1, 'gift'], NONE, NONE),
    ('gift', 10, 0, 24, (10, 2), 203, [], NONE, NONE),
    ('runner', 0, 1, 8, (15, 3), 300, [-1, 'runnerEnd'], NONE, NONE),
    ('runnerEnd', 0, 0, 8, (15, 4), 301, [-1, -1], NONE, NONE),
    ('villager', 10, 0, 0, (16, 3), 400, [], NONE, NONE),
    ('watchKey', 2, 1, 0, (14, 3), 204, [-1, 'runner'], (-16, -16, 16, 8), NONE),
    ('watchFlag', 2, 3, 0, (17, 5), 205, ['villager', 'lantern', -1, 0], NONE, NONE),
    ('lantern', 10, 0, 24, (17, 7), 206, [], NONE, NONE),
    ('signpost', 4, 0, 0, (4, 13), 207, ['choice', 1, 3], (-14, -10, 14, 14), NONE),
    ('choice', 3, 0, 8, (4, 12), 208, [5, -1, 6, 'redFlower', 7, 'yellowFlower', -1, -1, -1], NONE, NONE),
    ('redFlower', 10, 0, 24, (2, 15), 209, [], NONE, NONE),
    ('yellowFlower', 10, 0, 24, (6, 15), 210, [], NONE, NONE),
    ('plate', 26, 0, 0, (10, 13), 211, ['stone', 0, 4], (-8, -8, 8, 4), NONE),
    ('stone', 10, 0, 24, (13, 13), 212, [], NONE, NONE),
    ('chest', 9, 0, 0, (33, 9), 213, ['treasure'], (-14, -12, 14, 12), NONE),
    ('treasure', 10, 0, 24, (34, 11), 214, [], NONE, NONE),
    ('pickup', 9, 4, 0, (30, 11), 215, ['shell'], (-10, -10, 10, 10), NONE),
    ('shell', 10, 0, 24, (32, 11), 216, [], NONE, NONE),
    ('wanderer', 42, 0, 0, (30, 24), 500, ['hider', 0], (-12, -12, 12, 6), (-48, -32, 48, 32)),
    ('hider', 0, 0, 8, (30, 24), 302, [-1, -1], NONE, NONE),
]
INDEX = {o[0]: i for i, o in enumerate(OBJECTS)}
level += struct.pack('>H', len(OBJECTS))
for name, kind, action, flags, tile, type_id, slots, hit, bounds in OBJECTS:
    slots = [INDEX[s] if isinstance(s, str) else s for s in slots]
    body = struct.pack('>BbIbb', kind, action, flags, 0, len(slots) * 2) + shorts(*at(*tile), type_id)
    body += shorts(*hit) + shorts(*bounds) + shorts(*slots)
    level += struct.pack('>H', len(body) + 2) + body

# ---- Dialogs: owner type id, text indices ----
DIALOGS = [(200, [0, 1, 2])]
level += struct.pack('>H', len(DIALOGS))
for owner, lines in DIALOGS:
    level += struct.pack('>hb', owner, len(lines)) + shorts(*lines)


# ---- Cutscenes: bars, length, actors with keyframes (frame, action, x, y, flags) ----
def keyframe(frame, action, tile, flags=0, dy=0):
    x, y = at(*tile)
    return struct.pack('>hhbhhb', frame, action, 0, x, y + dy, flags)


CUTSCENES = [
    # The villager walks the player south and ends facing left (flag 1); the runner stays in
    # action 1, which shows the screen effect.
    (True, 30, [(300, [keyframe(0, 1, (15, 3)), keyframe(24, 1, (15, 6))]),
                (100, [keyframe(0, 9, (14, 3)), keyframe(24, 1, (14, 6))]),
                (400, [keyframe(0, 0, (16, 3)), keyframe(24, 0, (15, 6), 1)])]),
    # The closing step, in action 0, ends the first one's screen effect.
    (False, 1, [(301, [keyframe(0, 0, (15, 4))])]),
    # The wanderer's reaction hides it at its spawn point (flag 16).
    (False, 1, [(302, [keyframe(0, 0, (30, 24))]),
                (500, [keyframe(0, 0, (30, 24), 2)])]),
]
level += bytes([len(CUTSCENES)])
for bars, length, actors in CUTSCENES:
    level += struct.pack('>bHb', len(actors), length, 1 if bars else 0)
    for type_id, keys in actors:
        level += struct.pack('>hb', type_id, len(keys)) + b''.join(keys)
write('level.bin', level)
