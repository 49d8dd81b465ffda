-- Stand-in for the host platform: the tables the jobs' raw SQL names, only the columns that SQL uses.
-- One in-memory H2 database serves every route.
CREATE TABLE IF NOT EXISTS t_meta_bizcloud (fid VARCHAR(36) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_evt_subscription (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_evt_subscription_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT);
CREATE TABLE IF NOT EXISTS t_bas_immapping (fuserid BIGINT, fimtypeid INT, fopenid VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_wf_admins (fid BIGINT PRIMARY KEY, fuserid BIGINT, fstatus VARCHAR(1));
CREATE TABLE IF NOT EXISTS t_wf_adminsentry (fid BIGINT, forgid BIGINT, forgtype VARCHAR(10), fincludesuborg VARCHAR(1));
CREATE TABLE IF NOT EXISTS t_wf_adminsappentry (fid BIGINT, fbizapp VARCHAR(36), freceivemsg VARCHAR(1));
CREATE TABLE IF NOT EXISTS t_wf_procdef (fid BIGINT PRIMARY KEY, fkey VARCHAR(100), fversion INT, fresourceid BIGINT);
CREATE TABLE IF NOT EXISTS t_wf_gebytearray_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fcontent CLOB);
