-- Tables of the sample template sales.cpt (MariaDB, database test). Run: mysql -uroot test < sales.sql
CREATE TABLE IF NOT EXISTS sample_store (id INT PRIMARY KEY, name VARCHAR(16), city VARCHAR(16), k INT);
CREATE TABLE IF NOT EXISTS sample_sale (id INT PRIMARY KEY, k INT, amount INT);
-- Each read of a sale's k takes 25 ms, so a query's cost follows how often it reads the sales.
CREATE OR REPLACE VIEW sample_sale_slow AS SELECT id, k + SLEEP(0.025) * 0 AS k, amount FROM sample_sale;
INSERT IGNORE INTO sample_store VALUES (1, 'north', 'x', 1), (2, 'south', 'x', 2), (3, 'east', 'x', 3),
    (4, 'west', 'x', 4), (5, 'port', 'x', 5), (6, 'hill', 'x', 6), (7, 'lake', 'x', 7), (8, 'park', 'x', 8),
    (9, 'mill', 'x', 9), (10, 'dock', 'x', 10), (11, 'old', 'y', 1), (12, 'new', 'y', 2);
INSERT IGNORE INTO sample_sale VALUES (1, 1, 10), (2, 2, 20), (3, 3, 30), (4, 4, 40), (5, 5, 50),
    (6, 6, 60), (7, 7, 70), (8, 8, 80), (9, 9, 90), (10, 10, 100);
