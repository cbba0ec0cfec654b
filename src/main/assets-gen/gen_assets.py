#!/usr/bin/env python3
"""Writes the placeholder assets into src/main/assets (run from the project root).

f<N>: blocks of u32 big-endian length + bytes, in the order the owner queues them:
primary raw blocks (10 zero bytes), secondary raw blocks (frame tables), image blocks
(a small solid PNG). Each frame table holds 48 frames (some another count, below) that play once and hold, each
pointing at one of up to nine filled-rectangle entries side by side; its colour differs per table, so pieces,
garbage and a control's states (separate tables) come out apart. The tables of one file lie in a grid over
the 320x224 screen, each in its own place, so touch areas taken from different tables don't coincide.
Sounds are short silences: MPEG-1 layer III frames for bgm, PCM WAV data for se/voice.
"""
import colorsys, os, struct, zlib

OUT = 'src/main/assets'
FRAMES = 48
# entries a table: the most touch areas one table gives (the stage select's longest course)
ENTRIES = 9

# file: (primary blocks, secondary blocks, image positions)
FILES = {
    1: (2, 3, 1), 4: (1, 3, 1), 300: (110, 0, 0), 310: (0, 10, 0), 311: (0, 10, 0),
    312: (0, 10, 0), 313: (0, 6, 0), 314: (0, 1, 0), 320: (0, 0, 118), 5000: (1, 8, 8),
    5001: (1, 4, 1), 11000: (1, 2, 1), 13200: (2, 8, 2), 11001: (1, 5, 1), 11002: (2, 12, 2),
    13100: (3, 49, 15), 14000: (4, 63, 4), 14100: (2, 11, 2), 14200: (5, 45, 5),
    14300: (3, 40, 15), 15000: (2, 19, 2), 15001: (2, 13, 2), 15100: (2, 15, 2),
    16000: (2, 41, 2), 16100: (3, 50, 3), 17000: (2, 7, 8), 17100: (2, 5, 6),
    17200: (11, 22, 14), 17300: (1, 2, 1), 17400: (5, 21, 7), 17500: (2, 19, 4),
    17600: (2, 4, 6), 20000: (52, 577, 0), 20010: (0, 0, 38), 20020: (0, 0, 1),
    20050: (0, 0, 9), 20060: (0, 0, 4), 20100: (2, 28, 2), 21000: (1, 24, 1),
}
# frame tables with another frame count: f16000's tables 2-7 (stage select) list one touch area a stage per course
COUNTS = {16000: {2: 9, 3: 7, 4: 6, 5: 5, 6: 3, 7: 4}}
# the stage intro (scene 12) ends with its stage's table of f310..f313: long enough to read
COUNTS.update({n: {k: 150 for k in range(10)} for n in (310, 311, 312, 313)})


def png(rgb, size=8):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * size for _ in range(size))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def frame_table(index, frames, x, y, pitch):
    r, g, b = (int(c * 255) for c in colorsys.hsv_to_rgb((index * 0.618) % 1.0, 0.8, 0.95))
    entries = min(frames, ENTRIES)
    entry_at = 4 + 5 * frames
    # frame k shows entry k % entries, so the first frames (menu items, touch areas, key pad) lie apart
    head = struct.pack('>HH', frames, frames) + b''.join(struct.pack('>IB', entry_at + 17 * (k % entries), 1) for k in range(frames))
    # filled rectangle: -1, kind -1, x, y, w, h, r, g, b, flags, alpha (x and y from the screen's centre)
    size = pitch - max(1, pitch // 5)
    return head + b''.join(struct.pack('>hhhhHHBBBBB', -1, -1, x + pitch * e - 160, y - 112, size, size, r, g, b, 0, 255)
                           for e in range(entries))


def layout(counts, pitch):
    """Each table's row of entries at its place in the grid, or None where they don't fit the screen."""
    x = y = 0
    places = []
    for frames in counts:
        width = pitch * min(frames, ENTRIES)
        if x + width > 320:
            x, y = 0, y + pitch
        places.append((x, y))
        x += width
    return places if y + pitch <= 224 else None


def frame_tables(counts, shift):
    """The file's tables, moved on by shift places within the grid's spare room, so that files differ too."""
    pitch = next(p for p in range(20, 0, -1) if layout(counts, p) is not None)
    spare = 0
    while layout([FRAMES] * (spare + 1) + counts, pitch) is not None:
        spare += 1
    skip = shift % (spare + 1)
    places = layout([FRAMES] * skip + counts, pitch)[skip:]
    return [frame_table(k, frames, x, y, pitch) for k, (frames, (x, y)) in enumerate(zip(counts, places))]


def blocks(items):
    return b''.join(struct.pack('>I', len(d)) + d for d in items)


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


image = png((128, 128, 128))
for f, (n, (p, s, i)) in enumerate(FILES.items()):
    write('f%d' % n, blocks([bytes(10)] * p + frame_tables([COUNTS.get(n, {}).get(k, FRAMES) for k in range(s)], f) + [image] * i))
write('f2', blocks([bytes(4)]))
# f3: table D (39 x 5, no reader uses it) and table E (38 CPU types x 3 x 5 levels):
# drop delay, step delay (frames) and speed percent per difficulty 0..4
table_e = bytes([40, 30, 20, 12, 6, 12, 8, 6, 4, 2, 100, 100, 100, 100, 100]) * 38
write('f3', blocks([bytes(195), table_e]))

mp3 = (b'\xff\xfb\x18\xc0' + bytes(140)) * 10  # 32 kbit/s, 32 kHz, mono, zero side info
wav = b'RIFF' + struct.pack('<I4s4sIHHIIHH4sI', 36 + 80, b'WAVE', b'fmt ', 16, 1, 1, 8000, 8000, 1, 8,
                            b'data', 80) + b'\x80' * 80
for t in list(range(5)) + list(range(6, 20)):
    write('bgm/bgm%02d.mp3' % t, mp3)
for k in range(32):
    write('se/se%02d.ogg' % k, wav)
for k in range(18):
    write('voice/voice00_%02d.ogg' % k, wav)
