-- Sample rows the stand-in database starts with: feature tables, their WFS metadata and the
-- capabilities templates (1.0.0 first).
CREATE TABLE ROADS (ROAD_ID NUMBER PRIMARY KEY, NAME VARCHAR2(80), LANES NUMBER, GEOM JAVA_OBJECT, INFO CLOB);
INSERT INTO ROADS VALUES (1, 'Main Street', 2, SDO_GEOMETRY(2002, 4326, ARRAY[1,2,1], ARRAY[0,0,10,10]), '<ri:RoadInfo xmlns:ri="http://www.example.com/roadinfo"><ri:Surface>asphalt</ri:Surface></ri:RoadInfo>');
INSERT INTO ROADS VALUES (2, 'Harbour Road', 4, SDO_GEOMETRY(2002, 4326, ARRAY[1,2,1], ARRAY[20,20,30,25]), NULL);
INSERT INTO ROADS VALUES (3, 'Hill Lane', 1, SDO_GEOMETRY(2002, 4326, ARRAY[1,2,1], ARRAY[5,40,8,45]), NULL);

CREATE TABLE PARKS (PARK_ID NUMBER PRIMARY KEY, NAME VARCHAR2(80), AREA NUMBER, GEOM JAVA_OBJECT);
INSERT INTO PARKS VALUES (1, 'Central Park', 12.5, SDO_GEOMETRY(2003, 4326, ARRAY[1,1003,1], ARRAY[0,0,4,0,4,4,0,4,0,0]));
INSERT INTO PARKS VALUES (2, 'River Park', 3, SDO_GEOMETRY(2003, 4326, ARRAY[1,1003,1], ARRAY[50,50,52,50,52,52,50,52,50,50]));

CREATE TABLE BRIDGES (ID VARCHAR2(64) PRIMARY KEY, DATACOL CLOB);
INSERT INTO BRIDGES VALUES ('BR1', '<myns:Bridge xmlns:myns="http://www.example.com/myns" xmlns:gml="http://www.opengis.net/gml" gml:id="BR1"><myns:Name>Old Bridge</myns:Name><myns:Span>120</myns:Span></myns:Bridge>');

CREATE TABLE BUILDINGS (ID VARCHAR2(64) PRIMARY KEY, DATACOL CLOB);
INSERT INTO BUILDINGS VALUES ('B1', '<myns:Building xmlns:myns="http://www.example.com/myns" xmlns:gml="http://www.opengis.net/gml" gml:id="B1"><myns:Name>Town Hall</myns:Name><myns:Floors>3</myns:Floors></myns:Building>');
INSERT INTO BUILDINGS VALUES ('B2', '<myns:Building xmlns:myns="http://www.example.com/myns" xmlns:gml="http://www.opengis.net/gml" gml:id="B2"><myns:Name>Library</myns:Name><myns:Floors>2</myns:Floors></myns:Building>');

INSERT INTO MDSYS.WFS_FeatureType$ (featureTypeId, featureTypeName, namespaceUrl, namespacePrefix, wfs_version, dataPointer, primaryKeyCols, isDocBased, featureDesc, lastFeatureUpdateTS) VALUES
 (1, 'Roads', 'http://www.example.com/myns', 'myns', '1.0.0', 'ROADS', 'ROAD_ID', 0,
  '<FeatureType xmlns="http://www.opengis.net/wfs"><Name>myns:Roads</Name><Title>Roads</Title><SRS>EPSG:4326</SRS><LatLongBoundingBox minx="0" miny="0" maxx="30" maxy="45"/></FeatureType>',
  TIMESTAMP '2026-01-01 00:00:00');
INSERT INTO MDSYS.WFS_FeatureType$ (featureTypeId, featureTypeName, namespaceUrl, namespacePrefix, wfs_version, dataPointer, primaryKeyCols, isDocBased, featureDesc, lastFeatureUpdateTS) VALUES
 (2, 'Parks', 'http://www.example.com/myns', 'myns', '1.1.0', 'PARKS', 'PARK_ID', 0,
  '<FeatureType xmlns="http://www.opengis.net/wfs" xmlns:ows="http://www.opengis.net/ows"><Name>myns:Parks</Name><Title>Parks</Title><DefaultSRS>urn:ogc:def:crs:EPSG::4326</DefaultSRS><ows:WGS84BoundingBox><ows:LowerCorner>0 0</ows:LowerCorner><ows:UpperCorner>52 52</ows:UpperCorner></ows:WGS84BoundingBox></FeatureType>',
  TIMESTAMP '2026-01-01 00:00:00');
INSERT INTO MDSYS.WFS_FeatureType$ (featureTypeId, featureTypeName, namespaceUrl, namespacePrefix, wfs_version, dataPointer, primaryKeyCols, isDocBased, featureDesc, ftXsdRef, lastFeatureUpdateTS) VALUES
 (3, 'Building', 'http://www.example.com/myns', 'myns', '1.0.0', 'PUBLIC.BUILDINGS', 'ID', 1,
  '<FeatureType xmlns="http://www.opengis.net/wfs"><Name>myns:Building</Name><Title>Buildings</Title><SRS>EPSG:4326</SRS></FeatureType>',
  'myns_documents.xsd', TIMESTAMP '2026-01-01 00:00:00');
INSERT INTO MDSYS.WFS_FeatureType$ (featureTypeId, featureTypeName, namespaceUrl, namespacePrefix, wfs_version, dataPointer, primaryKeyCols, isDocBased, featureDesc, ftXsdRef, lastFeatureUpdateTS) VALUES
 (4, 'Bridge', 'http://www.example.com/myns', 'myns', '1.0.0', 'PUBLIC.BRIDGES', 'ID', 1,
  '<FeatureType xmlns="http://www.opengis.net/wfs"><Name>myns:Bridge</Name><Title>Bridges</Title><SRS>EPSG:4326</SRS></FeatureType>',
  'myns_documents.xsd', TIMESTAMP '2026-01-01 00:00:00');
INSERT INTO MDSYS.WFS_FeatureTypeXSDRef$ VALUES ('myns_documents.xsd',
  '<xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:myns="http://www.example.com/myns" targetNamespace="http://www.example.com/myns" elementFormDefault="qualified"><xsd:element name="Building"><xsd:complexType><xsd:sequence><xsd:element name="Name" type="xsd:string"/><xsd:element name="Floors" type="xsd:integer"/></xsd:sequence></xsd:complexType></xsd:element><xsd:element name="Bridge"><xsd:complexType><xsd:sequence><xsd:element name="Name" type="xsd:string"/><xsd:element name="Span" type="xsd:decimal"/></xsd:sequence></xsd:complexType></xsd:element><xsd:element name="Tunnel" type="xsd:string"/></xsd:schema>');
INSERT INTO MDSYS.WFS_FeatureTypeXMLCOLINFO$ (id, featureTypeId, columnName, objPathInfo, xsdDesc, lastUpdateTS) VALUES (1, 1, 'INFO', 'DETAILS',
  '<xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema" targetNamespace="http://www.example.com/roadinfo" elementFormDefault="qualified"><xsd:element name="RoadInfo"><xsd:complexType><xsd:sequence><xsd:element name="Surface" type="xsd:string"/></xsd:sequence></xsd:complexType></xsd:element></xsd:schema>',
  TIMESTAMP '2026-01-01 00:00:00');

INSERT INTO MDSYS.WFS_FeatureTypeAttrs$ VALUES (1, 1, 'ROAD_ID', 'ROAD_ID', 'NUMBER', 0, NULL);
INSERT INTO MDSYS.WFS_FeatureTypeAttrs$ VALUES (1, 2, 'NAME', 'NAME', 'VARCHAR2', 1, NULL);
INSERT INTO MDSYS.WFS_FeatureTypeAttrs$ VALUES (1, 3, 'LANES', 'LANES', 'NUMBER', 1, NULL);
INSERT INTO MDSYS.WFS_FeatureTypeAttrs$ VALUES (1, 4, 'GEOM', 'GEOM', 'MDSYS.SDO_GEOMETRY', 1, 4326);
INSERT INTO MDSYS.WFS_FeatureTypeAttrs$ VALUES (2, 1, 'PARK_ID', 'PARK_ID', 'NUMBER', 0, NULL);
INSERT INTO MDSYS.WFS_FeatureTypeAttrs$ VALUES (2, 2, 'NAME', 'NAME', 'VARCHAR2', 1, NULL);
INSERT INTO MDSYS.WFS_FeatureTypeAttrs$ VALUES (2, 3, 'AREA', 'AREA', 'NUMBER', 1, NULL);
INSERT INTO MDSYS.WFS_FeatureTypeAttrs$ VALUES (2, 4, 'GEOM', 'GEOM', 'MDSYS.SDO_GEOMETRY', 1, 4326);

INSERT INTO MDSYS.WFS_CapabilitiesInfo$ (wfs_version, capabilitiesInfoTmpl, lastCapabilityInfoUpdTS) VALUES ('1.0.0',
'<WFS_Capabilities version="1.0.0" xmlns="http://www.opengis.net/wfs" xmlns:ogc="http://www.opengis.net/ogc">
  <Service><Name>WFS</Name><Title>Sample Web Feature Service</Title><OnlineResource>http://localhost/wfsservlet</OnlineResource></Service>
  <Capability><Request>
    <GetCapabilities><DCPType><HTTP><Get onlineResource="http://localhost/wfsservlet"/></HTTP></DCPType><DCPType><HTTP><Post onlineResource="http://localhost/xmlwfsservlet"/></HTTP></DCPType></GetCapabilities>
    <DescribeFeatureType><SchemaDescriptionLanguage><XMLSCHEMA/></SchemaDescriptionLanguage><DCPType><HTTP><Post onlineResource="http://localhost/xmlwfsservlet"/></HTTP></DCPType></DescribeFeatureType>
    <GetFeature><ResultFormat><GML2/></ResultFormat><DCPType><HTTP><Post onlineResource="http://localhost/xmlwfsservlet"/></HTTP></DCPType></GetFeature>
    <Transaction><DCPType><HTTP><Post onlineResource="http://localhost/xmlwfsservlet"/></HTTP></DCPType></Transaction>
    <LockFeature><DCPType><HTTP><Post onlineResource="http://localhost/xmlwfsservlet"/></HTTP></DCPType></LockFeature>
  </Request></Capability>
  <FeatureTypeList><Operations><Query/><Insert/><Update/><Delete/><Lock/></Operations><FeatureType><Name>placeholder</Name></FeatureType></FeatureTypeList>
  <ogc:Filter_Capabilities><ogc:Spatial_Capabilities><ogc:Spatial_Operators><ogc:BBOX/></ogc:Spatial_Operators></ogc:Spatial_Capabilities><ogc:Scalar_Capabilities><ogc:Logical_Operators/><ogc:Comparison_Operators><ogc:Simple_Comparisons/><ogc:Like/><ogc:Between/><ogc:NullCheck/></ogc:Comparison_Operators></ogc:Scalar_Capabilities></ogc:Filter_Capabilities>
</WFS_Capabilities>', TIMESTAMP '2026-01-01 00:00:00');

INSERT INTO MDSYS.WFS_CapabilitiesInfo$ (wfs_version, capabilitiesInfoTmpl, lastCapabilityInfoUpdTS) VALUES ('1.1.0',
'<WFS_Capabilities version="1.1.0" xmlns="http://www.opengis.net/wfs" xmlns:ows="http://www.opengis.net/ows" xmlns:ogc="http://www.opengis.net/ogc" xmlns:xlink="http://www.w3.org/1999/xlink">
  <ows:ServiceIdentification><ows:Title>Sample Web Feature Service</ows:Title><ows:ServiceType>WFS</ows:ServiceType><ows:ServiceTypeVersion>1.1.0</ows:ServiceTypeVersion></ows:ServiceIdentification>
  <ows:OperationsMetadata>
    <ows:Operation name="GetCapabilities"><ows:DCP><ows:HTTP><ows:Get xlink:href="http://localhost/wfsservlet"/><ows:Post xlink:href="http://localhost/xmlwfsservlet"/></ows:HTTP></ows:DCP></ows:Operation>
    <ows:Operation name="DescribeFeatureType"><ows:DCP><ows:HTTP><ows:Post xlink:href="http://localhost/xmlwfsservlet"/></ows:HTTP></ows:DCP></ows:Operation>
    <ows:Operation name="GetFeature"><ows:DCP><ows:HTTP><ows:Post xlink:href="http://localhost/xmlwfsservlet"/></ows:HTTP></ows:DCP></ows:Operation>
    <ows:Operation name="Transaction"><ows:DCP><ows:HTTP><ows:Post xlink:href="http://localhost/xmlwfsservlet"/></ows:HTTP></ows:DCP></ows:Operation>
  </ows:OperationsMetadata>
  <FeatureTypeList><FeatureType><Name>placeholder</Name></FeatureType></FeatureTypeList>
  <ogc:Filter_Capabilities><ogc:Spatial_Capabilities><ogc:GeometryOperands><ogc:GeometryOperand>gml:Envelope</ogc:GeometryOperand></ogc:GeometryOperands><ogc:SpatialOperators><ogc:SpatialOperator name="BBOX"/></ogc:SpatialOperators></ogc:Spatial_Capabilities><ogc:Scalar_Capabilities><ogc:LogicalOperators/><ogc:ComparisonOperators><ogc:ComparisonOperator>EqualTo</ogc:ComparisonOperator></ogc:ComparisonOperators></ogc:Scalar_Capabilities><ogc:Id_Capabilities><ogc:GMLObjectId/></ogc:Id_Capabilities></ogc:Filter_Capabilities>
</WFS_Capabilities>', TIMESTAMP '2026-01-01 00:00:00');

-- The 3D visualization library's scene and theme tables, and a scene with one theme of 3D boxes
-- and its texture table.
CREATE TABLE SDO3D_THEMES (NAME VARCHAR2(64) PRIMARY KEY, TABLE_NAME VARCHAR2(64), GEOMETRY_COLUMN VARCHAR2(64),
  TEXTURE_TABLE VARCHAR2(64), TEXTURE_KEY_COLUMN VARCHAR2(64), TEXTURE_BITMAP_COLUMN VARCHAR2(64));
CREATE TABLE SDO3D_SCENES (SCENE_NAME VARCHAR2(64), THEME_NAME VARCHAR2(64), DISPLAY_ORDER NUMBER);
CREATE TABLE BUILDINGS3D (ID NUMBER PRIMARY KEY, GEOM JAVA_OBJECT);
INSERT INTO BUILDINGS3D VALUES (1, SDO_GEOMETRY(3008, 7407, ARRAY[1,1007,3], ARRAY[2,2,0,4,4,10]));
INSERT INTO BUILDINGS3D VALUES (2, SDO_GEOMETRY(3008, 7407, ARRAY[1,1007,3], ARRAY[12,12,0,14,14,20]));
INSERT INTO BUILDINGS3D VALUES (3, SDO_GEOMETRY(3008, 7407, ARRAY[1,1007,3], ARRAY[13,2,0,14,3,5]));
CREATE TABLE TEXTURES (TEXTURE_ID VARCHAR2(64) PRIMARY KEY, BITMAP BLOB);
INSERT INTO TEXTURES VALUES ('brick', X'89504E470D0A1A0A0000000D49484452');
INSERT INTO SDO3D_THEMES VALUES ('City Buildings', 'BUILDINGS3D', 'GEOM', 'TEXTURES', 'TEXTURE_ID', 'BITMAP');
INSERT INTO SDO3D_SCENES VALUES ('City', 'City Buildings', 1);
