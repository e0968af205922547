/*
 * Parses an XML map request and copies its values into holders supplied by the caller. Each
 * element child of each bbox_geometry element is converted by GML3g into a JGeometry and appended
 * to bbox_geometry. The text of the lod, format, scene_name, user_name and datasource elements
 * goes into slot 0 of the matching array. parseString builds the DOM with a non-validating parser
 * that drops whitespace-only text and resolves no external entities. Errors are printed, not
 * thrown, so on failure the holders keep what they already had.
 */
package oracle.spatial.ws.stream3d;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GML3g;
import oracle.spatial.util.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MapRequestProcessor
{
	private static Logger logger = Logger.getLogger("oracle.spatial.ws.stream3d.MapRequestProcessor");

  // map_request_processor takes xml representation of map request as input  
  // and extracts the bounding box geometry, lod and other parameters from it.
    
  public static void map_request_processor(
      String xml_request,
      ArrayList bbox_geometry,
      String[] lod,
      String[] format,
    String[] scene,
    String[] args, // receives the user name from the request
    String[] datasource)
	{  
		logger.info("Map request xml input: " + xml_request);
		try
		{ 
		// come back and check the possibilities that the input string
		// may contain any character that are not valid in xml documents
			Document doc = parseString(xml_request);
			// bbox_geometry may appear more than once; the element children of all of them are
			// collected in document order, so the list can end up with several geometries.
			NodeList elements = doc.getElementsByTagName("bbox_geometry");
			for (int j=0;j<elements.getLength();j=j+1)
			{
			   Element bboxElement = (Element) elements.item(j);
                           if (bboxElement.getNodeType() == Node.ELEMENT_NODE)
                           { for (Node child = bboxElement.getFirstChild(); child !=null; child=child.getNextSibling())
                             {
				// Text, comments and other non-element children are skipped; only nested elements,
				// such as a GML geometry, are handed to the converter.
				if (child.getNodeType()!=Node.ELEMENT_NODE)
					continue;
				else
				{
					String childName = child.getNodeName();
		                        // The cast relies on the parser's own element class; srsName is
		                        // read here only for the log line.
		                        String srs = ((XMLElement) child).getAttribute ("srsName");
		                        logger.info("Source: " + childName + "  " + srs);

					// A child that GML3g cannot convert is printed and skipped, and the loop goes
					// on with its next sibling.
					try
					{
			    			// GML3g.fromNodeToGeometry(child) is a call to static 
			    			// function of GML3g class to parse the xml node into 
			    			// a JGeometry to be used in further processing.
						bbox_geometry.add(GML3g.fromNodeToGeometry(child)); 
                           			logger.info("Target: " + ((JGeometry) bbox_geometry.get(0)).toStringFull());
					}
					catch (Exception e)
					{
                           			e.printStackTrace();
					}
				}
                             } //child for loop
                           }
			}//function for loop

			// If an element appears more than once, each match overwrites slot 0, so the last one
			// in document order wins; the same holds for the four lookups below.
			elements = doc.getElementsByTagName("lod");
			for (int j=0;j<elements.getLength();j=j+1)
			{
                           Element el = (Element) elements.item(j);

                           if (el.getNodeType() == Node.ELEMENT_NODE)
                           {       
                             // Only the first child is read. With whitespace-only text dropped by
                             // the parser, this is the element's text; if it is a comment or an
                             // element, nothing is stored. The same holds for format, scene_name,
                             // user_name and datasource.
                             Node child = el.getFirstChild();
                             if (child instanceof CharacterData)
                             {
                                	CharacterData cd = (CharacterData) child;
                                	lod[0]=cd.getData().trim();
                                	logger.info("LOD: " + lod[0]);
                             }
			   }
                        }
			elements = doc.getElementsByTagName("format");
			for (int j=0;j<elements.getLength();j=j+1)
			{
                           Element el = (Element) elements.item(j);

                           if (el.getNodeType() == Node.ELEMENT_NODE)
                           {       
                             Node child = el.getFirstChild();
                             if (child instanceof CharacterData)
                             {
                                	CharacterData cd = (CharacterData) child;
                                	format[0]=cd.getData().trim();
                                	logger.info("FORMAT: " + format[0]);
                             }
			   }
                        }
			elements = doc.getElementsByTagName("scene_name");
			for (int j=0;j<elements.getLength();j=j+1)
			{
                           Element el = (Element) elements.item(j);

                           if (el.getNodeType() == Node.ELEMENT_NODE)
                           {       
                             Node child = el.getFirstChild();
                             if (child instanceof CharacterData)
                             {
                                	CharacterData cd = (CharacterData) child;
                                	scene[0]=cd.getData().trim();
                                	logger.info("SCENE_NAME: " + scene[0]);
                             }
			   }
                        }
			elements = doc.getElementsByTagName("user_name");
			for (int j=0;j<elements.getLength();j=j+1)
			{
                           Element el = (Element) elements.item(j);

                           if (el.getNodeType() == Node.ELEMENT_NODE)
                           {       
                             Node child = el.getFirstChild();
                             if (child instanceof CharacterData)
                             {
                                	CharacterData cd = (CharacterData) child;
                                	args[0]=cd.getData().trim();
                                	logger.info("USER_NAME: " + args[0]);
                             }
			   }
                        }
			elements = doc.getElementsByTagName("datasource");
			for (int j=0;j<elements.getLength();j=j+1)
			{
                           Element el = (Element) elements.item(j);

                           if (el.getNodeType() == Node.ELEMENT_NODE)
                           {       
                             Node child = el.getFirstChild();
                             if (child instanceof CharacterData)
                             {
                                	CharacterData cd = (CharacterData) child;
                                	datasource[0]=cd.getData().trim();
                                	logger.info("DATASOURCE: " + datasource[0]);
                             }
			   }
                        }
		} //end of try
		catch(Exception e)
		{
				// A parse failure makes parseString return null, so the first lookup throws and
				// lands here. Nothing is rethrown, so the caller cannot tell a failed parse from a
				// request that has none of these elements.
				e.printStackTrace();
		}
	} //end of function

  /**
   * Returns the DOM of the given text, or null if parsing fails, after logging the message and
   * printing the trace.
   */
  private static Document parseString (String xml)   
  {
    Document doc = null;
    DOMParser parser = new DOMParser();

    Reader reader = null;
    try {
      reader = new StringReader(xml);

      // Parser errors and warnings go to standard error rather than to the logger.
      parser.setErrorStream (System.err);
      parser.setValidationMode (0); // non-validating
      // Dropping whitespace-only text nodes is what lets the readers above take an element's first
      // child as its text value.
      parser.setPreserveWhitespace (false);
      parser.showWarnings (true);
      // never resolve external entities from the request
      parser.setEntityResolver (new EntityResolver() {
        // Every external entity reference, whatever its public or system id, is answered with
        // empty input, so the document cannot pull in files or URLs.
        public InputSource resolveEntity (String publicId, String systemId) {
          return new InputSource (new StringReader (""));
        }
      });

      parser.parse (reader);
      doc = parser.getDocument ();
    } 
    catch (Exception e) 
    {
    	logger.debug("error parsing map tile layer configuration " + e.getMessage());
    	e.printStackTrace();
	return null;
    } 
    finally 
    {
    	// If xml is null, the StringReader constructor throws before reader is set; the empty
    	// catch then absorbs the failing close, and null is still returned.
    	try 
    	{
    		reader.close ();
    	}
        catch (Exception e) 
        {  }
    }

    return doc;
  }
}
