#!/usr/bin/env python3
"""Builds src/main/assets/bible.db, the prebuilt database DatabaseHelper copies, from the
public-domain KJV text of Debian's bible-kjv package (`bible -f Ge1:1-Rev22:21`).
user_version 1 and no FAVORITE column: DatabaseHelper.onUpgrade adds it.
Run: python3 build/make-bible-db.py src/main/assets/bible.db"""
import os, re, sqlite3, subprocess, sys

NAMES = """Genesis Exodus Leviticus Numbers Deuteronomy Joshua Judges Ruth 1_Samuel 2_Samuel 1_Kings
2_Kings 1_Chronicles 2_Chronicles Ezra Nehemiah Esther Job Psalms Proverbs Ecclesiastes Song_of_Solomon
Isaiah Jeremiah Lamentations Ezekiel Daniel Hosea Joel Amos Obadiah Jonah Micah Nahum Habakkuk Zephaniah
Haggai Zechariah Malachi Matthew Mark Luke John Acts Romans 1_Corinthians 2_Corinthians Galatians
Ephesians Philippians Colossians 1_Thessalonians 2_Thessalonians 1_Timothy 2_Timothy Titus Philemon
Hebrews James 1_Peter 2_Peter 1_John 2_John 3_John Jude Revelation""".split()
IMAGES = 12          # placeholder drawables illustration_01 .. illustration_12
IMAGE_VERSES = 240   # getRandomVerseWithImage needs at least 219

out = sys.argv[1]
text = subprocess.run(["bible", "-f", "Ge1:1-Rev22:21"], capture_output=True, text=True, check=True).stdout
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.executescript("""
CREATE TABLE BIBLES (ID INTEGER PRIMARY KEY);
CREATE TABLE BOOKS (BOOK_ID INTEGER PRIMARY KEY, BOOK_NAME TEXT, BIBLE_ID INTEGER, TESTAMENT INTEGER, BOOK_ORDER INTEGER);
CREATE TABLE VERSES (ID INTEGER PRIMARY KEY, BOOK_ID INTEGER, CHAPTER INTEGER, VERSE_ID INTEGER, VERSE_TEXT TEXT, IMAGE TEXT);
CREATE TABLE READ_HISTORY (ID INTEGER PRIMARY KEY AUTOINCREMENT, BOOK_ID INTEGER, CHAPTER_ID INTEGER, DATE TEXT);
CREATE INDEX VERSES_BOOK_CHAPTER ON VERSES (BOOK_ID, CHAPTER, VERSE_ID);
INSERT INTO BIBLES (ID) VALUES (1);
""")
book, abbrev, rows = 0, None, []
for line in text.splitlines():
    m = re.match(r"(\S+?)(\d+):(\d+) (.*)", line)
    if m.group(1) != abbrev:
        abbrev, book = m.group(1), book + 1
        db.execute("INSERT INTO BOOKS VALUES (?, ?, 1, ?, ?)",
                   (book, NAMES[book - 1].replace("_", " "), 1 if book <= 39 else 2, book))
    rows.append([book, int(m.group(2)), int(m.group(3)), m.group(4), None])
assert book == 66 and len(rows) == 31102
# first verses of chapters spread over the whole bible carry an illustration
firsts = [r for r in rows if r[2] == 1]
step = len(firsts) / IMAGE_VERSES
for n in range(IMAGE_VERSES):
    firsts[int(n * step)][4] = "illustration_%02d.jpg" % (n % IMAGES + 1)
db.executemany("INSERT INTO VERSES (BOOK_ID, CHAPTER, VERSE_ID, VERSE_TEXT, IMAGE) VALUES (?, ?, ?, ?, ?)", rows)
db.execute("PRAGMA user_version = 1")
db.commit()
db.execute("VACUUM")
db.close()
