#!/usr/bin/env python3
"""Writes the placeholder art, the .bin sprite files and the menu music under
src/main/resources/Image. The art is blank flat colour at the sizes the code's cells and clips
need; the .bin files follow the layout MainCanvas.loadSprite reads."""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "Image")


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def png(path, w, h, rgb):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    row = b"\0" + bytes(rgb) * w
    write(path, b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
          + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b""))


def sprite(path, parts, frames, sequences):
    """parts: (slot, x, y, w, h); frames: lists of (part, transform, dx, dy);
    sequences: lists of (frame, ticks). Type 1: one box per frame, clamped to signed bytes."""
    out = struct.pack(">bbH", 1, 0, len(parts))
    for slot, x, y, w, h in parts:
        out += struct.pack(">HHHBB", slot, x, y, w, h)
    out += struct.pack(">H", len(frames))
    for commands in frames:
        xs = [dx for _, _, dx, _ in commands] + [dx + parts[p][3] for p, _, dx, _ in commands]
        ys = [dy for _, _, _, dy in commands] + [dy + parts[p][4] for p, _, _, dy in commands]
        box = [max(-128, min(127, v)) for v in (min(xs), min(ys), max(xs), max(ys))]
        out += struct.pack(">bbbbB", *box, len(commands))
        for part, transform, dx, dy in commands:
            out += struct.pack(">hbbb", part, transform, dx, dy)
    out += struct.pack(">H", len(sequences))
    for seq in sequences:
        out += struct.pack(">B", len(seq))
        for frame, ticks in seq:
            out += struct.pack(">hb", frame, ticks)
    write(path, out)


FLAGS = [(200, 30, 30), (30, 60, 200), (240, 200, 20), (20, 150, 60), (250, 250, 250), (120, 40, 160),
         (250, 120, 20), (0, 160, 200), (160, 20, 60), (90, 90, 90), (200, 160, 120), (40, 40, 40)]

IMAGES = [
    ("UP.png", 240, 80, (135, 206, 235)), ("loading.png", 230, 20, (240, 240, 240)),
    ("startText.png", 49, 51, (255, 220, 0)), ("time.png", 108, 13, (255, 255, 255)),
    ("unit.png", 30, 15, (255, 255, 255)),
    ("gavelock/bg0.png", 240, 130, (60, 170, 60)), ("gavelock/bg1.png", 240, 130, (200, 90, 60)),
    ("gavelock/bg2.png", 240, 40, (100, 180, 240)), ("gavelock/bg3.png", 240, 70, (120, 120, 140)),
    ("gavelock/bg4.png", 240, 240, (70, 160, 70)), ("gavelock/gameNumText.png", 49, 51, (255, 255, 255)),
    ("gavelock/ui.png", 240, 60, (40, 40, 90)), ("gavelock/fly0.png", 60, 60, (230, 230, 230)),
    ("gavelock/fly1.png", 10, 10, (255, 255, 255)),
    ("main/bar.png", 240, 24, (40, 40, 90)), ("main/gameType0.png", 91, 40, (255, 255, 255)),
    ("main/gameType1.png", 91, 40, (200, 200, 200)), ("main/groundFg.png", 240, 136, (90, 150, 90)),
    ("main/groundPoint.png", 10, 10, (255, 0, 0)), ("main/groundText.png", 71, 90, (255, 255, 255)),
    ("main/groundTitle.png", 80, 18, (255, 255, 255)), ("main/help.png", 240, 320, (30, 50, 110)),
    ("main/isSound0.png", 21, 40, (255, 200, 0)), ("main/isSound1.png", 21, 40, (200, 160, 0)),
    ("main/itemFg.png", 73, 88, (255, 255, 255)), ("main/itemTitle.png", 80, 18, (255, 255, 255)),
    ("main/mainBar.png", 120, 28, (200, 60, 40)), ("main/mainBg.png", 240, 320, (20, 90, 160)),
    ("main/mainFg.png", 200, 80, (250, 210, 60)), ("main/mainPoint.png", 30, 11, (255, 255, 255)),
    ("main/mainText0.png", 91, 120, (255, 255, 255)), ("main/mainText1.png", 91, 120, (210, 210, 210)),
    ("main/mainText2.png", 91, 60, (255, 240, 120)), ("main/point.png", 78, 26, (255, 220, 0)),
    ("main/select.png", 60, 20, (255, 255, 255)), ("main/soil.png", 80, 18, (255, 255, 255)),
    ("main/soilFg.png", 240, 150, (90, 120, 170)), ("main/soilTitle.png", 240, 24, (40, 40, 90)),
    ("main/sound.png", 120, 100, (250, 210, 60)),
    ("run/UiBg.png", 240, 60, (40, 40, 90)),
    ("score/scoreText.png", 416, 11, (255, 255, 255)), ("score/scoreTitle.png", 31, 45, (255, 220, 0)),
    ("swim/redBuoy.png", 80, 6, (220, 40, 40)), ("swim/yellowBuoy.png", 80, 6, (240, 220, 40)),
    ("swim/runBg3.png", 40, 180, (200, 200, 200)),
    ("system/pause.png", 120, 40, (60, 60, 60)), ("system/point.png", 11, 11, (255, 220, 0)),
    ("system/systemText.png", 120, 70, (40, 40, 90)),
    ("head.png", 12, 12, (240, 190, 150)), ("gavelockHead.png", 12, 12, (240, 190, 150)),
    ("hammerHard.png", 12, 12, (240, 190, 150)), ("swimHead.png", 10, 10, (240, 190, 150)),
    ("point.png", 40, 20, (255, 60, 60)), ("gave.png", 100, 40, (250, 250, 250)),
    ("hammer.png", 8, 8, (60, 60, 60)), ("grassland.png", 240, 180, (70, 160, 70)),
]
IMAGES += [("flag/Q0%d.png" % (i + 1), 30, 15, FLAGS[i]) for i in range(12)]
IMAGES += [("main/ground%d.png" % i, 80, 80, (60 + 30 * i, 150, 90)) for i in range(6)]
IMAGES += [("run/runBg%d.png" % i, 110, 180, (190 - 20 * i, 90, 60)) for i in range(3)]
IMAGES += [("swim/runBg%d.png" % i, 80, 180, (40, 120 + 20 * i, 200)) for i in range(3)]
for i in range(4):
    IMAGES += [("%s%d.png" % (name, i), w, h, FLAGS[i]) for name, w, h in
               (("body", 16, 24), ("gavelock", 16, 24), ("hammerBody", 16, 24), ("swimBody", 24, 10))]

# A figure: part 1 the body, part 0 the head; frame 1 bobs, frames 2 and 3 are frames 0 and 1
# mirrored.
FIGURE_PARTS = [(0, 0, 0, 12, 12), (1, 0, 0, 16, 24)]
FIGURE_FRAMES = [[(1, 0, -8, -24), (0, 0, -6, -35)], [(1, 0, -8, -22), (0, 0, -6, -33)],
                 [(1, 1, -8, -24), (0, 1, -6, -35)], [(1, 1, -8, -22), (0, 1, -6, -33)]]
SWIMMER_PARTS = [(0, 0, 0, 10, 10), (1, 0, 0, 24, 10)]
SWIMMER_FRAMES = [[(1, 0, -12, -10), (0, 0, 12, -12)], [(1, 0, -12, -8), (0, 0, 12, -10)],
                  [(1, 1, -12, -10), (0, 1, -22, -12)], [(1, 1, -12, -8), (0, 1, -22, -10)]]
STAND, STEP, RUN, SLOW = [(0, 1)], [(0, 2), (1, 2)], [(0, 2), (1, 2)], [(0, 3), (1, 3)]


def main():
    for path, w, h, rgb in IMAGES:
        png(path, w, h, rgb)
    # Runners: 0 ready, 1 set, 2 start, 3 run, 4 walk in, 5 walk out, 6 first, 7 last, 8-9 stand.
    sprite("run.bin", FIGURE_PARTS, FIGURE_FRAMES,
           [STAND, [(1, 1)], STEP, RUN, SLOW, [(2, 3), (3, 3)], [(0, 4), (1, 4)], [(1, 1)], STAND, STAND])
    # Prompts: 0 and 2 wait for the left or right key, 1 and 3 answered, 6 a miss.
    sprite("point.bin", [(0, 0, 0, 20, 20), (0, 20, 0, 20, 20)],
           [[(0, 0, -10, 0)], [(1, 0, -10, 0)], [(0, 0, -10, -2)]],
           [[(0, 5), (2, 5)], [(1, 3)], [(0, 5), (2, 5)], [(1, 3)], STAND, STAND, [(1, 4)]])
    # Javelin: 0 idle, 1 run, 2 throw.
    sprite("gavelock.bin", FIGURE_PARTS, FIGURE_FRAMES, [STAND, RUN, [(0, 3), (1, 3), (0, 3)]])
    # Banner: 0 slides in, 1 holds, 2 rests.
    sprite("gave.bin", [(0, 0, 0, 100, 40)], [[(0, 0, -50, -20)]], [[(0, 6)], [(0, 8)], STAND])
    # Swimmers: 0-1 on the block, 2 dive, 3-4 sink, 5 rise, 6 stroke out, 7 turn, 8-9 stroke
    # back, 10 win, 11 third, 12 done.
    sprite("swim.bin", SWIMMER_PARTS, SWIMMER_FRAMES,
           [STAND, STAND, STEP, [(1, 3)], [(1, 3)], [(0, 3), (1, 3), (0, 3)], SLOW, [(0, 2), (2, 2)],
            [(2, 2), (3, 2)], [(2, 3), (3, 3)], [(0, 2), (1, 2)], STAND, STAND])
    # Hammer thrower: 0 idle, 1 turning, 2 release.
    sprite("hammerp.bin", FIGURE_PARTS, FIGURE_FRAMES, [STAND, [(0, 2), (2, 2)], [(1, 1)]])
    # Hammer: 0 swung round the thrower, 1 in flight.
    sprite("hammer.bin", [(0, 0, 0, 8, 8)],
           [[(0, 0, 12, -24)], [(0, 0, -4, -36)], [(0, 0, -20, -24)], [(0, 0, -4, -12)], [(0, 0, -4, -4)]],
           [[(0, 1), (1, 1), (2, 1), (3, 1)], [(4, 1)]])
    sprite("grassland.bin", [(0, 0, 0, 240, 180)], [[(0, 0, 0, 0)]], [STAND])
    # A silent MIDI file, one track of four beats.
    track = b"\x00\xff\x51\x03\x07\xa1\x20" + b"\x8f\x00\xff\x2f\x00"
    write("mainSound.mid", b"MThd" + struct.pack(">IHHH", 6, 0, 1, 480) + b"MTrk" + struct.pack(">I", len(track)) + track)


if __name__ == "__main__":
    main()
