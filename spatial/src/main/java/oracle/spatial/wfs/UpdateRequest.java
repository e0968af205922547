package oracle.spatial.wfs;

import java.util.ArrayList;

/**
 * A Transaction's Update: as a Delete, plus the wfs:Property elements (Name, and Value when set).
 */
public class UpdateRequest extends DeleteRequest
{
  ArrayList properties = new ArrayList();

  public ArrayList getProperties() { return properties; }
}
