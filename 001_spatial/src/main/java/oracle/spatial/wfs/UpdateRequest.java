package oracle.spatial.wfs;

import java.util.ArrayList;

/**
 * A Transaction's Update: as a Delete, plus the Property name/value pairs (Node[] {Name, Value}).
 */
public class UpdateRequest extends DeleteRequest
{
  ArrayList properties = new ArrayList();

  public ArrayList getProperties() { return properties; }
}
