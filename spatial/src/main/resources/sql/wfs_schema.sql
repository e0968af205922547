-- The WFS metadata schema: feature types, their properties, XMLType columns, capabilities
-- templates and the change tables that WFSCacheSyncThread reads.
CREATE SCHEMA IF NOT EXISTS MDSYS;

CREATE TABLE MDSYS.WFS_FeatureType$ (
  featureTypeId NUMBER PRIMARY KEY,
  featureTypeName VARCHAR2(80) NOT NULL,
  namespaceUrl VARCHAR2(400),
  namespacePrefix VARCHAR2(30),
  wfs_version VARCHAR2(10) DEFAULT '1.0.0',
  dataPointer VARCHAR2(64),
  primaryKeyCols VARCHAR2(400),
  isDocBased NUMBER(1) DEFAULT 0,
  featureDesc CLOB,
  describeFeatureType CLOB,
  lastDescribeFeatureTypeGenTS TIMESTAMP,
  lastFeatureUpdateTS TIMESTAMP DEFAULT SYSDATE,
  ftXsdRef VARCHAR2(400),
  srsNs VARCHAR2(400),
  srsNsAlias VARCHAR2(30)
);

CREATE TABLE MDSYS.WFS_FeatureTypeAttrs$ (
  featureTypeId NUMBER,
  attrSeqNo NUMBER,
  tagName VARCHAR2(80),
  columnName VARCHAR2(64),
  attrType VARCHAR2(64),
  isNullable NUMBER(1) DEFAULT 1,
  srid NUMBER,
  PRIMARY KEY (featureTypeId, attrSeqNo)
);

CREATE TABLE MDSYS.WFS_FeatureTypeXMLCOLINFO$ (
  id NUMBER PRIMARY KEY,
  featureTypeId NUMBER,
  columnName VARCHAR2(64),
  objPathInfo VARCHAR2(400),
  xsdDesc CLOB,
  xsdWrapperDesc CLOB,
  lastUpdateTS TIMESTAMP DEFAULT SYSDATE,
  lastWrapperGenerateTS TIMESTAMP
);

CREATE TABLE MDSYS.WFS_CapabilitiesInfo$ (
  wfs_version VARCHAR2(10),
  capabilitiesInfoTmpl CLOB,
  lastCapabilityInfoUpdTS TIMESTAMP DEFAULT SYSDATE
);

CREATE TABLE MDSYS.WFS_featureTableMDUpdated$ (
  featureTypeNSUrl VARCHAR2(400),
  featureTypeName VARCHAR2(80),
  updateTS TIMESTAMP DEFAULT SYSDATE
);

CREATE TABLE MDSYS.WFS_featureTableUpdated$ (
  featureTypeNsUrl VARCHAR2(400),
  featureTypeName VARCHAR2(80),
  updateTS TIMESTAMP DEFAULT SYSDATE,
  rowList VARCHAR2(64) ARRAY
);

-- Schemas shared by document-based feature types, named by their FTXSDREF.
CREATE TABLE MDSYS.WFS_FeatureTypeXSDRef$ (
  ftXsdRef VARCHAR2(400) PRIMARY KEY,
  xsdDesc CLOB
);

-- Lock tokens (with the session that holds each) and the feature rows they lock.
CREATE TABLE MDSYS.WFS_LockTokens$ (
  lockId VARCHAR2(64) PRIMARY KEY,
  sessionId VARCHAR2(64),
  expiryMinutes NUMBER,
  expiry TIMESTAMP
);

CREATE TABLE MDSYS.WFS_LockedRows$ (
  featureTypeId NUMBER,
  rowKey VARCHAR2(400),
  lockId VARCHAR2(64),
  PRIMARY KEY (featureTypeId, rowKey)
);
