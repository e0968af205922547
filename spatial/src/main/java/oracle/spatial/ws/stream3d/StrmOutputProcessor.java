package oracle.spatial.ws.stream3d;

import java.io.ObjectOutputStream;

import oracle.spatial.sdovis3d.SdoIterator;
import oracle.spatial.sdovis3d.Vis3DSerializer;

public class StrmOutputProcessor
{
	public static void outputProcessed(
		String[] format,
		SdoIterator so,
		ObjectOutputStream oos) throws Exception
	{
		// JAVA3D, X3D, CityGML and KMZ produce no output; any other format is streamed as SDO 3D
		if (format[0].equalsIgnoreCase("JAVA3D"))
		{
		}
		else if (format[0].equalsIgnoreCase("X3D"))
		{
		}
		else if (format[0].equalsIgnoreCase("CityGML"))
		{
		}
		else if (format[0].equalsIgnoreCase("KMZ"))
		{
		}
		else
		{
			Vis3DSerializer.streamSdo3d(so,oos);
		}
	}
}
