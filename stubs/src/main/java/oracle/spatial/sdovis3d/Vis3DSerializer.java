// Stand-in for the 3D visualization library's serializer: writes each geometry of the iterator to
// the object stream.
package oracle.spatial.sdovis3d;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class Vis3DSerializer
{
  public static void streamSdo3d(SdoIterator it, ObjectOutputStream oos) throws IOException
  {
    while (it.hasNext())
      oos.writeObject(it.next());
    oos.flush();
  }
}
