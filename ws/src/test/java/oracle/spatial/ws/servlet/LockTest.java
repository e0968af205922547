/*
 * Exercises WFS locking through the XML POST servlet against the Parks feature type. Each test
 * takes locks with LockFeature or GetFeatureWithLock and checks which features the answer reports
 * as locked, refused or not locked. It then releases every lock it took by posting an empty
 * Transaction. The helpers chain: lock builds the request, post adds the namespace declarations,
 * lockId pulls the id back out of an answer, and release hands that id to a Transaction.
 */
package oracle.spatial.ws.servlet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** LockFeature and GetFeatureWithLock, on the Parks. */
public class LockTest
{
  static String post(String body) throws Exception
  {
    // Inserts GetFeatureTest.NS into the root start tag, just before the body's first '>', so that
    // character must be the one that ends the root start tag.
    return WebApp.post("xmlwfsservlet", body.replaceFirst(">", " " + GetFeatureTest.NS + ">"));
  }

  static String lock(String attrs, String filter) throws Exception
  {
    return post("<wfs:LockFeature " + attrs + "><wfs:Lock typeName=\"myns:Parks\">" + filter + "</wfs:Lock></wfs:LockFeature>");
  }

  static String lockId(String answer)
  {
    // The greedy leading .* makes the last LockId element or lockId attribute win, so
    // "<wfs:LockId>a1</wfs:LockId>" yields "a1". If neither is present, the whole answer comes
    // back unchanged.
    return answer.replaceAll("(?s).*(<wfs:LockId>|lockId=\")([^<\"]*).*", "$2");
  }

  /** Releases the lock: a Transaction of no operation with releaseAction ALL. */
  static void release(String lockId) throws Exception
  {
    // A Transaction with a LockId and no operations; SUCCESS in the answer shows the id was
    // accepted.
    assertTrue(post("<wfs:Transaction releaseAction=\"ALL\"><wfs:LockId>" + lockId + "</wfs:LockId></wfs:Transaction>").contains("SUCCESS"));
  }

  static final String PARK1 = "<ogc:Filter><ogc:GmlObjectId gml:id=\"Parks.1\"/></ogc:Filter>";

  @Test
  public void aSecondLockOnTheSameRowsIsRefusedOrReportedNotLocked() throws Exception
  {
    // Takes Parks.1 with an expiry of 5, which the WFS standard counts in minutes.
    String first = lock("expiry=\"5\"", PARK1);
    assertTrue(first, first.contains("<wfs:FeaturesLocked><ogc:FeatureId fid=\"Parks.1\""));
    // An empty filter asks for every Park, and ALL refuses the whole request while Parks.1 is
    // held.
    assertTrue(lock("lockAction=\"ALL\"", "").contains("code=\"WFS-1053\""));
    // SOME locks what it can: Parks.2 is taken, and Parks.1, which is still held, is listed as not
    // locked.
    String some = lock("version=\"1.1.0\" lockAction=\"SOME\"", "");
    assertTrue(some, some.startsWith("<wfs:LockFeatureResponse"));
    assertTrue(some, some.contains("<wfs:FeaturesNotLocked><ogc:FeatureId fid=\"Parks.1\""));
    assertTrue(some, some.contains("<wfs:FeaturesLocked><ogc:FeatureId fid=\"Parks.2\""));
    release(lockId(first));
    release(lockId(some));
    // This ALL lock succeeds only once both earlier locks are gone; otherwise the answer holds no
    // id, and release sees no SUCCESS.
    release(lockId(lock("lockAction=\"ALL\"", "")));
  }

  @Test
  public void anExpiredLockNoLongerHolds() throws Exception
  {
    // With an expiry of 0 the lock lapses at once, so it is never released here.
    lock("expiry=\"0\"", PARK1);
    String second = lock("lockAction=\"ALL\"", PARK1);
    assertTrue(second, second.contains("<wfs:FeaturesLocked><ogc:FeatureId fid=\"Parks.1\""));
    release(lockId(second));
  }

  @Test
  public void getFeatureWithLockAnswersTheFeaturesAndTheLockId() throws Exception
  {
    // GetFeatureWithLock both answers the matching features and locks them.
    String answer = post("<wfs:GetFeatureWithLock version=\"1.1.0\" expiry=\"5\"><wfs:Query typeName=\"myns:Parks\">" + PARK1
                         + "</wfs:Query></wfs:GetFeatureWithLock>");
    assertTrue(answer, answer.contains("<myns:Parks gml:id=\"Parks.1\">"));
    // The lockId attribute must be exactly 36 hex digits and dashes.
    assertTrue(answer, answer.matches("(?s).*lockId=\"[0-9a-f-]{36}\".*"));
    // The rows just returned are held, so a second lock on them is refused.
    assertTrue(lock("lockAction=\"ALL\"", PARK1).contains("code=\"WFS-1053\""));
    release(lockId(answer));
  }

  @Test
  public void anUnknownLockIdInATransactionIsAWfsException() throws Exception
  {
    String answer = post("<wfs:Transaction><wfs:LockId>no-such-lock</wfs:LockId><wfs:Delete typeName=\"myns:Parks\">"
                         + PARK1 + "</wfs:Delete></wfs:Transaction>");
    // An unknown lock id is refused with WFS-1028, even though Parks.1 itself is not locked.
    assertTrue(answer, answer.contains("code=\"WFS-1028\""));
  }
}
