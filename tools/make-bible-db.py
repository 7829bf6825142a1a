# Makes src/main/assets/bible.db (small KJV sample; text stored as Base64 of UTF-8) and fills bless from bless.sql.
import base64, os, sqlite3
A = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')
e = lambda s: base64.b64encode(s.encode('utf-8')).decode('ascii')
BOOKS = [('Genesis', 10, [
    ["In the beginning God created the heaven and the earth.",
     "And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.",
     "And God said, Let there be light: and there was light.",
     "And God saw the light, that it was good: and God divided the light from the darkness.",
     "And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day."],
    ["Thus the heavens and the earth were finished, and all the host of them.",
     "And on the seventh day God ended his work which he had made; and he rested on the seventh day from all his work which he had made.",
     "And God blessed the seventh day, and sanctified it: because that in it he had rested from all his work which God created and made."]]),
  ('Exodus', 20, [
    ["Now these are the names of the children of Israel, which came into Egypt; every man and his household came with Jacob.",
     "Reuben, Simeon, Levi, and Judah,", "Issachar, Zebulun, and Benjamin,", "Dan, and Naphtali, Gad, and Asher."],
    ["And there went a man of the house of Levi, and took to wife a daughter of Levi.",
     "And the woman conceived, and bare a son: and when she saw him that he was a goodly child, she hid him three months.",
     "And when she could not longer hide him, she took for him an ark of bulrushes, and daubed it with slime and with pitch, and put the child therein; and she laid it in the flags by the river's brink."]]),
  ('Matthew', 470, [
    ["The book of the generation of Jesus Christ, the son of David, the son of Abraham.",
     "Abraham begat Isaac; and Isaac begat Jacob; and Jacob begat Judas and his brethren;",
     "And Judas begat Phares and Zara of Thamar; and Phares begat Esrom; and Esrom begat Aram;"],
    ["Now when Jesus was born in Bethlehem of Judaea in the days of Herod the king, behold, there came wise men from the east to Jerusalem,",
     "Saying, Where is he that is born King of the Jews? for we have seen his star in the east, and are come to worship him.",
     "When Herod the king had heard these things, he was troubled, and all Jerusalem with him."]]),
  ('John', 500, [
    ["In the beginning was the Word, and the Word was with God, and the Word was God.",
     "The same was in the beginning with God.",
     "All things were made by him; and without him was not any thing made that was made.",
     "In him was life; and the life was the light of men.",
     "And the light shineth in darkness; and the darkness comprehended it not."],
    ["And the third day there was a marriage in Cana of Galilee; and the mother of Jesus was there:",
     "And both Jesus was called, and his disciples, to the marriage.",
     "And when they wanted wine, the mother of Jesus saith unto him, They have no wine."]])]
HEADS = [(10, 1, 1, 'The Creation'), (10, 2, 1, 'The Seventh Day'), (20, 1, 1, 'Israel in Egypt'),
         (20, 2, 1, 'The Birth of Moses'), (470, 1, 1, 'The Genealogy of Jesus'),
         (470, 2, 1, 'The Wise Men'), (500, 1, 1, 'The Word'), (500, 2, 1, 'The Wedding at Cana')]
NOTES = [(10, 1, 1, '<b>Creation.</b> God is named as the maker of all that is.'),
         (10, 1, 3, 'Light is the first work, made by a word.'),
         (500, 1, 1, '<b>The Word.</b> John opens with the same words as Genesis.'),
         (470, 2, 2, 'The star led the wise men to Judaea.')]
p = os.path.join(A, 'bible.db')
if os.path.exists(p): os.remove(p)
db = sqlite3.connect(p)
db.executescript("""PRAGMA page_size = 1024; CREATE TABLE android_metadata (locale TEXT); INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE libros (_id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, book_number INTEGER NOT NULL);
CREATE TABLE versiculos (_id INTEGER PRIMARY KEY, numero INTEGER NOT NULL, capitulo INTEGER NOT NULL, libro INTEGER NOT NULL, texto TEXT NOT NULL, bis INTEGER NOT NULL DEFAULT 0, mark INTEGER NOT NULL DEFAULT 0);
CREATE TABLE notas (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number INTEGER NOT NULL, chapter INTEGER NOT NULL, verse INTEGER NOT NULL, text TEXT, date TEXT);
CREATE TABLE comentarios (book_number INTEGER NOT NULL, chapter_number_from INTEGER NOT NULL, verse_number_from INTEGER NOT NULL, text TEXT NOT NULL);
CREATE TABLE cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);
CREATE TABLE bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);
PRAGMA user_version = 1;""")
for i, (name, num, chaps) in enumerate(BOOKS, 1):
    db.execute('INSERT INTO libros VALUES (?,?,?)', (i, e(name), num))
    for c, verses in enumerate(chaps, 1):
        for v, t in enumerate(verses, 1):
            db.execute('INSERT INTO versiculos (numero, capitulo, libro, texto) VALUES (?,?,?,?)', (v, c, i, e(t)))
db.executemany('INSERT INTO cabezales (book_number, chapter, verse, subheading) VALUES (?,?,?,?)', [h[:3] + (e(h[3]),) for h in HEADS])
db.executemany('INSERT INTO comentarios VALUES (?,?,?,?)', [n[:3] + (e(n[3]),) for n in NOTES])
for line in open(os.path.join(A, 'bless.sql')): db.execute(line)
db.commit(); db.execute('VACUUM'); db.close()
