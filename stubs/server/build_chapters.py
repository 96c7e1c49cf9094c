#!/usr/bin/env python3
"""Builds the chapter "DB" files and the bundled content tar from the readable sources.

Run from the project root after changing a source:  python3 stubs/server/build_chapters.py

stubs/server/scripts/<name>.txt  -> stubs/server/chapters/<name>  (an SQLite file that
    ScenarioPlayer reads: script(seq, tag, data), image(name, data), info(key, value)).
    "@key value" lines fill info (title, character, chapter, key), "@image name rrggbb" stores a
    solid-colour PNG, "*label" starts a label whose script lines follow; other lines are script.
stubs/server/scripts/bundle/     -> src/main/assets/content.tar, with the chapter named in
    bundle/prologue.txt under prologue/ and the PNGs listed in bundle/images.txt ("path rrggbb").
"""
import glob, io, os, sqlite3, struct, tarfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
SCRIPTS = os.path.join(HERE, "scripts")


def png(rgb, size=32):
    row = b"\0" + bytes.fromhex(rgb) * size
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))


def build_chapter(src, out):
    if os.path.exists(out):
        os.remove(out)
    db = sqlite3.connect(out)
    db.executescript("CREATE TABLE script (seq INTEGER, tag TEXT, data TEXT);"
                     "CREATE TABLE image (name TEXT, data BLOB);"
                     "CREATE TABLE info (key TEXT, value TEXT);")
    labels = []
    for line in open(src, encoding="utf-8").read().split("\n"):
        if line.startswith("@image "):
            _, name, rgb = line.split()
            db.execute("INSERT INTO image VALUES (?, ?)", (name, png(rgb)))
        elif line.startswith("@"):
            key, _, value = line[1:].partition(" ")
            db.execute("INSERT INTO info VALUES (?, ?)", (key, value.strip()))
        elif line.startswith("*"):
            labels.append([line[1:].strip(), []])
        elif labels:
            labels[-1][1].append(line)
    for seq, (tag, lines) in enumerate(labels):
        db.execute("INSERT INTO script VALUES (?, ?, ?)", (seq, tag, "\n".join(lines).strip("\n")))
    db.commit()
    db.close()


def add(tar, path, data):
    info = tarfile.TarInfo(path)
    info.size = len(data)
    tar.addfile(info, io.BytesIO(data))


def main():
    for src in sorted(glob.glob(os.path.join(SCRIPTS, "*.txt"))):
        build_chapter(src, os.path.join(HERE, "chapters", os.path.basename(src)[:-4]))
    bundle = os.path.join(SCRIPTS, "bundle")
    tar_path = os.path.join(HERE, "..", "..", "src", "main", "assets", "content.tar")
    os.makedirs(os.path.dirname(tar_path), exist_ok=True)
    with tarfile.open(tar_path, "w", format=tarfile.USTAR_FORMAT) as tar:
        for name in open(os.path.join(bundle, "prologue.txt")).read().split():
            add(tar, "prologue/" + name, open(os.path.join(HERE, "chapters", name), "rb").read())
        for line in open(os.path.join(bundle, "images.txt")).read().splitlines():
            if line.strip():
                path, rgb = line.split()
                add(tar, path, png(rgb))
        for root, _, files in os.walk(bundle):
            for f in sorted(files):
                rel = os.path.relpath(os.path.join(root, f), bundle)
                if "/" in rel:
                    add(tar, rel, open(os.path.join(root, f), "rb").read())


main()
