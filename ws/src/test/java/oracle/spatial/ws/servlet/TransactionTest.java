/*
 * Runs WFS Transactions through LockTest.post and reads the results back with a GetFeature by
 * feature id. The tests cover inserts of one or two feature types, update and delete chosen by a
 * filter, changes to locked rows with and without the lock id, and rollback when one operation
 * fails. Each test inserts its own rows with fixed ids, then checks both the Transaction answer
 * and the rows a later query finds.
 */
package oracle.spatial.ws.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Transaction Insert, Update and Delete, with and without a lock. */
public class TransactionTest
{
  static String road(int id, String name)
  {
    // A Roads feature with two lanes and a two-point line in EPSG:4326. The tests later find it by
    // the feature id Roads.<id>.
    return "<myns:Roads><myns:ROAD_ID>" + id + "</myns:ROAD_ID><myns:NAME>" + name + "</myns:NAME><myns:LANES>2</myns:LANES>"
      + "<myns:GEOM><gml:LineString srsName=\"EPSG:4326\"><gml:coordinates>1,1 2,2</gml:coordinates></gml:LineString>"
      + "</myns:GEOM></myns:Roads>";
  }

  static String byId(String fid) throws Exception
  {
    // The type name is the fid up to its first dot, so "Roads.10" queries myns:Roads and
    // "Building.B20" queries myns:Building.
    return GetFeatureTest.getFeature("1.0.0", "<wfs:Query typeName=\"myns:" + fid.replaceAll("\\..*", "") + "\"><ogc:Filter>"
                                     + "<ogc:FeatureId fid=\"" + fid + "\"/></ogc:Filter></wfs:Query>");
  }

  static String filter(String property, String op, String literal)
  {
    // op names the comparison, so "EqualTo" gives PropertyIsEqualTo. The property and literal are
    // inserted as written, so they must already be valid XML text.
    return "<ogc:Filter><ogc:PropertyIs" + op + "><ogc:PropertyName>" + property + "</ogc:PropertyName><ogc:Literal>"
      + literal + "</ogc:Literal></ogc:PropertyIs" + op + "></ogc:Filter>";
  }

  @Test
  public void insertedFeaturesAreFoundByGetFeature() throws Exception
  {
    // Two Insert elements, the second wrapping a Building in a FeatureCollection. Version 1.1.0
    // answers with totals and with the feature ids grouped by handle.
    String answer = LockTest.post("<wfs:Transaction version=\"1.1.0\"><wfs:Insert handle=\"new\">" + road(10, "Ten Road") + "</wfs:Insert>"
      + "<wfs:Insert><wfs:FeatureCollection><gml:featureMember><myns:Building gml:id=\"B20\"><myns:Name>Museum</myns:Name>"
      + "<myns:Floors>4</myns:Floors></myns:Building></gml:featureMember></wfs:FeatureCollection></wfs:Insert></wfs:Transaction>");
    assertTrue(answer, answer.contains("<wfs:totalInserted>2</wfs:totalInserted>"));
    // The road's fid is its ROAD_ID, and the building's fid is its gml:id.
    assertTrue(answer, answer.contains("<wfs:Feature handle=\"new\"><ogc:FeatureId fid=\"10\""));
    assertTrue(answer, answer.contains("<ogc:FeatureId fid=\"B20\""));
    assertTrue(byId("Roads.10").contains("<myns:NAME>Ten Road</myns:NAME>"));
    assertTrue(byId("Building.B20").contains("<myns:Name>Museum</myns:Name>"));
  }

  @Test
  public void oneInsertOfTwoTypesCachesBothAndKeepsTheText() throws Exception
  {
    // A single Insert holds a Road and a Building, and the name "Café+Bar" checks that a non-ASCII
    // character and a '+' come back as sent.
    String answer = LockTest.post("<wfs:Transaction><wfs:Insert>" + road(13, "Café+Bar") + "<myns:Building gml:id=\"B21\">"
      + "<myns:Name>Depot</myns:Name><myns:Floors>1</myns:Floors></myns:Building></wfs:Insert></wfs:Transaction>");
    // Without a version attribute the answer reports a SUCCESS element instead of totals.
    assertTrue(answer, answer.contains("<wfs:SUCCESS/>"));
    assertTrue(byId("Roads.13").contains("<myns:NAME>Café+Bar</myns:NAME>"));
    assertTrue(byId("Building.B21").contains("<myns:Name>Depot</myns:Name>"));
  }

  @Test
  public void updateAndDeleteByFilter() throws Exception
  {
    assertTrue(LockTest.post("<wfs:Transaction><wfs:Insert>" + road(11, "Temp One") + road(12, "Temp Two") + "</wfs:Insert></wfs:Transaction>")
               .contains("SUCCESS"));
    String updated = LockTest.post("<wfs:Transaction><wfs:Update typeName=\"myns:Roads\"><wfs:Property><wfs:Name>LANES</wfs:Name>"
      + "<wfs:Value>7</wfs:Value></wfs:Property>" + filter("NAME", "EqualTo", "Temp One") + "</wfs:Update></wfs:Transaction>");
    // Only Temp One matches NAME, so only road 11 gets 7 lanes.
    assertTrue(updated, updated.contains("<wfs:SUCCESS/>"));
    assertTrue(byId("Roads.11").contains("<myns:LANES>7</myns:LANES>"));
    // Temp Two keeps the 2 lanes that road() gives every road.
    assertTrue(byId("Roads.12").contains("<myns:LANES>2</myns:LANES>"));
    // Deletes by the value just set, so only road 11 matches and totalDeleted must be 1.
    String deleted = LockTest.post("<wfs:Transaction version=\"1.1.0\"><wfs:Delete typeName=\"myns:Roads\">"
      + filter("LANES", "EqualTo", "7") + "</wfs:Delete></wfs:Transaction>");
    assertTrue(deleted, deleted.contains("<wfs:totalDeleted>1</wfs:totalDeleted>"));
    // A query that finds nothing has no featureMember.
    assertFalse(byId("Roads.11").contains("featureMember"));
    assertTrue(byId("Roads.12").contains("featureMember"));
  }

  @Test
  public void documentPropertyFiltersLockAndDeleteJustTheMatchingDocument() throws Exception
  {
    LockTest.post("<wfs:Transaction><wfs:Insert><wfs:FeatureCollection><gml:featureMember><myns:Building gml:id=\"B40\">"
      + "<myns:Name>Annex</myns:Name><myns:Floors>0</myns:Floors></myns:Building></gml:featureMember></wfs:FeatureCollection>"
      + "</wfs:Insert></wfs:Transaction>");
    // Building properties are named with their prefix. Floors less than 1 matches B40, whose
    // Floors is 0, and not B1.
    String locked = LockTest.post("<wfs:LockFeature><wfs:Lock typeName=\"myns:Building\">" + filter("myns:Floors", "LessThan", "1")
      + "</wfs:Lock></wfs:LockFeature>");
    assertTrue(locked, locked.contains("<wfs:FeaturesLocked><ogc:FeatureId fid=\"Building.B40\"") && !locked.contains("B1"));
    // Released before the Delete so that the lock does not block it.
    LockTest.release(LockTest.lockId(locked));
    String deleted = LockTest.post("<wfs:Transaction version=\"1.1.0\"><wfs:Delete typeName=\"myns:Building\">"
      + filter("myns:Name", "EqualTo", "Annex") + "</wfs:Delete></wfs:Transaction>");
    assertTrue(deleted, deleted.contains("<wfs:totalDeleted>1</wfs:totalDeleted>"));
    assertFalse(byId("Building.B40").contains("featureMember"));
    assertTrue(byId("Building.B1").contains("featureMember"));
  }

  @Test
  public void underALockIdReleaseSomeKeepsTheRowsNotChanged() throws Exception
  {
    LockTest.post("<wfs:Transaction><wfs:Insert>" + road(21, "Locked One") + road(22, "Locked Two") + "</wfs:Insert></wfs:Transaction>");
    // The Like pattern "Locked*" matches both new roads, so both are held by this lock, which has
    // no expiry attribute.
    String lockId = LockTest.lockId(LockTest.post("<wfs:LockFeature><wfs:Lock typeName=\"myns:Roads\">"
      + "<ogc:Filter><ogc:PropertyIsLike wildCard=\"*\" singleChar=\"?\" escapeChar=\"!\"><ogc:PropertyName>NAME</ogc:PropertyName>"
      + "<ogc:Literal>Locked*</ogc:Literal></ogc:PropertyIsLike></ogc:Filter>"
      + "</wfs:Lock></wfs:LockFeature>"));
    String update = "<wfs:Update typeName=\"myns:Roads\"><wfs:Property><wfs:Name>NAME</wfs:Name><wfs:Value>Changed</wfs:Value>"
      + "</wfs:Property><ogc:Filter><ogc:FeatureId fid=\"Roads.21\"/></ogc:Filter></wfs:Update>";
    // Changing a locked row without its lock id is refused with WFS-1028.
    assertTrue(LockTest.post("<wfs:Transaction>" + update + "</wfs:Transaction>").contains("code=\"WFS-1028\""));
    // releaseAction SOME frees only the rows this Transaction changed, here Roads.21.
    String answer = LockTest.post("<wfs:Transaction releaseAction=\"SOME\"><wfs:LockId>" + lockId + "</wfs:LockId>" + update + "</wfs:Transaction>");
    assertTrue(answer, answer.contains("<wfs:SUCCESS/>"));
    assertTrue(byId("Roads.21").contains("<myns:NAME>Changed</myns:NAME>"));
    // Asks for both roads with SOME so that the answer shows which ones are still held.
    String relock = LockTest.post("<wfs:LockFeature lockAction=\"SOME\"><wfs:Lock typeName=\"myns:Roads\"><ogc:Filter>"
      + "<ogc:FeatureId fid=\"Roads.21\"/><ogc:FeatureId fid=\"Roads.22\"/></ogc:Filter></wfs:Lock></wfs:LockFeature>");
    // Roads.21 is free again after the SOME release. Roads.22 is still held by the first lock and
    // is reported as not locked.
    assertTrue(relock, relock.contains("<wfs:FeaturesLocked><ogc:FeatureId fid=\"Roads.21\""));
    assertTrue(relock, relock.contains("<wfs:FeaturesNotLocked><ogc:FeatureId fid=\"Roads.22\""));
    LockTest.release(lockId);
    LockTest.release(LockTest.lockId(relock));
  }

  @Test
  public void aFailingOperationCommitsNothing() throws Exception
  {
    // The Update names a property that Roads does not have, so the Transaction fails after its
    // Insert.
    String answer = LockTest.post("<wfs:Transaction><wfs:Insert>" + road(30, "Never") + "</wfs:Insert><wfs:Update typeName=\"myns:Roads\">"
      + "<wfs:Property><wfs:Name>COLOUR</wfs:Name><wfs:Value>red</wfs:Value></wfs:Property></wfs:Update></wfs:Transaction>");
    assertTrue(answer, answer.contains("ServiceExceptionReport"));
    // Road 30 is absent, which shows the Insert was not committed either.
    assertFalse(byId("Roads.30").contains("featureMember"));
  }
}
