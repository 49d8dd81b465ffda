-- Stand-in for the host platform: the tables the module's raw SQL names, only the columns it uses.
-- Run by the DB stand-in on every connection to its in-memory H2 database, hence IF NOT EXISTS.
CREATE TABLE IF NOT EXISTS t_meta_bizcloud (fid VARCHAR(36) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_evt_subscription (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_evt_subscription_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT);
