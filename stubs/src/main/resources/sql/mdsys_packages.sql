-- Stand-in for the database server's MDSYS packages: Java functions of oracle.jdbc.driver.MdsysPackages.
CREATE SCHEMA IF NOT EXISTS MDSYS;
CREATE SCHEMA IF NOT EXISTS SDO_WFS_PROCESS;
CREATE SCHEMA IF NOT EXISTS SDO_WFS_LOCK;
CREATE ALIAS SDO_GEOMETRY FOR 'oracle.jdbc.driver.MdsysPackages.sdoGeometry';
CREATE ALIAS SDO_WFS_PROCESS.ISROWIDIN FOR 'oracle.jdbc.driver.MdsysPackages.isRowIdIn';
CREATE ALIAS SDO_FILTER FOR 'oracle.jdbc.driver.MdsysPackages.sdoFilter';
CREATE ALIAS SDO_WFS_LOCK.QUERYTOKENSESSIONMAP FOR 'oracle.jdbc.driver.MdsysPackages.queryTokenSessionMap';
CREATE ALIAS SDO_WFS_LOCK.TRANSFERTOKENBYID FOR 'oracle.jdbc.driver.MdsysPackages.transferTokenById';
CREATE ALIAS SDO_WFS_LOCK.UPDATETOKENSESSIONMAP FOR 'oracle.jdbc.driver.MdsysPackages.updateTokenSessionMap';
CREATE ALIAS SDO_WFS_LOCK.DELETETOKENSESSIONMAP FOR 'oracle.jdbc.driver.MdsysPackages.deleteTokenSessionMap';
CREATE ALIAS SDO_WFS_PROCESS.PREPROCESSINSERT FOR 'oracle.jdbc.driver.MdsysPackages.preProcessInsert';
CREATE ALIAS EXISTSNODE FOR 'oracle.jdbc.driver.MdsysPackages.existsNode';
