INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 1, 1, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 1, 3, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 2, 3, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (20, 2, 2, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (470, 2, 2, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (500, 1, 1, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (500, 1, 4, 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (500, 2, 3, 0);
