// Stand-in for the 3D visualization library's iterator over a theme's geometries.
package oracle.spatial.sdovis3d;

import java.util.Iterator;

import oracle.spatial.geometry.JGeometry;

public interface SdoIterator extends Iterator<JGeometry>
{
}
