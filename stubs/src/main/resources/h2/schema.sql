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
CREATE TABLE IF NOT EXISTS t_wf_model (fid BIGINT PRIMARY KEY, fbusinessid VARCHAR(100), fversion VARCHAR(20), fmodifydate TIMESTAMP,
  fpngid BIGINT, ftype VARCHAR(30), foperation VARCHAR(30), fcreatedate TIMESTAMP, fnumber VARCHAR(100), fdeploymentid BIGINT,
  fbpmnxmlid BIGINT, fgraphid BIGINT, fentrabill VARCHAR(100), fparentprocid BIGINT, fmodifierid BIGINT, forgunitid BIGINT,
  fcategory BIGINT, fcreatorid BIGINT, fentrabillid VARCHAR(36), fpublish VARCHAR(1));
CREATE TABLE IF NOT EXISTS t_wf_model_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fdescription VARCHAR(255), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_wf_gebytearray (fid BIGINT PRIMARY KEY, fcontent CLOB, fgenerated VARCHAR(1), fname VARCHAR(255),
  fdeploymentid BIGINT, fcurrentlanguage VARCHAR(10));
CREATE TABLE IF NOT EXISTS t_wf_mbillsummarycfg (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fstatus VARCHAR(1), fenable VARCHAR(1),
  fmasterid BIGINT, fbilltype VARCHAR(100), fsummarytpl VARCHAR(100), fcreatorid BIGINT, fmodifierid BIGINT, fcreatetime TIMESTAMP,
  fmodifytime TIMESTAMP, fdefaultrows INT, fdefaultdatarows INT, ftplname VARCHAR(100), fname VARCHAR(255), fscene VARCHAR(30));
CREATE TABLE IF NOT EXISTS t_wf_mbillsummarycfg_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_wf_mbillsumarycfgentry (fid BIGINT, fentryid BIGINT PRIMARY KEY, fseq INT, fentrylocation VARCHAR(100),
  fentrylocationid VARCHAR(100), ffieldkey VARCHAR(100), fisheadfield VARCHAR(1), ffieldtype VARCHAR(30), ffieldpercen INT,
  ffontcolor VARCHAR(20), ffontsize INT, ffieldid VARCHAR(100), fisdefaultshow VARCHAR(1), ffieldname VARCHAR(255),
  fentrylocationname VARCHAR(255), feditable VARCHAR(1), fshowcontent VARCHAR(255), fcontent VARCHAR(255), faggregatefunction VARCHAR(30));
CREATE TABLE IF NOT EXISTS t_wf_mbillsumarycfgentry_l (fpkid VARCHAR(36) PRIMARY KEY, fentryid BIGINT, flocaleid VARCHAR(10),
  ffieldname VARCHAR(255), fentrylocationname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_wf_nodetemplate (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(200), fstatus VARCHAR(1),
  fcreatorid BIGINT, fmodifierid BIGINT, fenable VARCHAR(1), fcreatetime TIMESTAMP, fmodifytime TIMESTAMP, fmasterid BIGINT,
  fstenciltype VARCHAR(100), fproperties CLOB, fbizidentification VARCHAR(100), fappid VARCHAR(36), fcloudid VARCHAR(36),
  fprocesstype VARCHAR(50), fversion VARCHAR(20), fdevelopmenttype VARCHAR(1), fisinitialization VARCHAR(10), fisextend VARCHAR(1),
  fissystemnode VARCHAR(1), fentityid VARCHAR(100), fgroupid BIGINT, forg BIGINT, fishidden VARCHAR(1), fpropsdefinition CLOB,
  fbizapp VARCHAR(36));
CREATE TABLE IF NOT EXISTS t_wf_nodetemplate_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE IF NOT EXISTS t_wf_billsubjectmodel_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fbillsubject VARCHAR(2000), fsubjectshowname VARCHAR(2000), fbillsubjectmob VARCHAR(2000), fbillsubmobname VARCHAR(2000));
CREATE TABLE IF NOT EXISTS t_bas_immapping (FOpenID VARCHAR(100), FIMTypeID INT, FUserID BIGINT);
-- fcompositetaskid is invisible: inserts without a column list give the first four columns.
CREATE TABLE IF NOT EXISTS t_wf_participant (fid BIGINT PRIMARY KEY, ftaskid BIGINT, fuserid BIGINT, fpriority INT,
  fcompositetaskid BIGINT INVISIBLE DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_wf_rtrelation (fid BIGINT PRIMARY KEY, ftaskid BIGINT, fuserid BIGINT, fpriority INT, fmarkid BIGINT, fruletype VARCHAR(30));
CREATE TABLE IF NOT EXISTS t_bas_sysparaconsole (fid BIGINT PRIMARY KEY, fformid VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bas_sysparameter (fparamid BIGINT, fviewtypeid VARCHAR(10), fsubsystem VARCHAR(100), fdata CLOB);
CREATE TABLE IF NOT EXISTS t_wf_task (fid BIGINT PRIMARY KEY, fgroupnumber BIGINT, fisdisplay VARCHAR(1), fendtype VARCHAR(30));
CREATE TABLE IF NOT EXISTS t_wf_deadletterjob (fid BIGINT PRIMARY KEY, fexecutionid BIGINT, fprocessinstanceid BIGINT);
CREATE TABLE IF NOT EXISTS t_wf_tohandlegroup (fid BIGINT PRIMARY KEY, fnumber BIGINT);
CREATE TABLE IF NOT EXISTS t_wf_tohandlegroup_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
