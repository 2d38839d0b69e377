CREATE TABLE Customers (id INTEGER PRIMARY KEY, name TEXT NOT NULL, city TEXT, balance REAL);
INSERT INTO Customers (id, name, city, balance) VALUES (1, 'Alice Archer', 'Berlin', 120.5);
INSERT INTO Customers (id, name, city, balance) VALUES (2, 'Bob Baker', 'Paris', 0);
INSERT INTO Customers (id, name, city, balance) VALUES (3, 'Carol Clark', 'Berlin', 75.25);
INSERT INTO Customers (id, name, city, balance) VALUES (4, 'Dan O''Dell', NULL, 300);
