// Stand-in for the vendor XML parser: Xerces' DOM parser producing XMLDocuments.
package oracle.xml.parser.v2;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;

import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMParser extends org.apache.xerces.parsers.DOMParser
{
  private boolean preserveWhitespace = true;
  private boolean warnings = false;
  private PrintStream errorStream = System.err;

  public DOMParser()
  {
    try {
      setFeature("http://xml.org/sax/features/namespaces", true);
      setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
      setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      setProperty("http://apache.org/xml/properties/dom/document-class-name", XMLDocument.class.getName());
    } catch (SAXException e) {
      throw new IllegalStateException(e);
    }
    setErrorHandler(new ErrorHandler() {
      public void warning(SAXParseException e) { if (warnings) errorStream.println(e.getMessage()); }
      public void error(SAXParseException e) { errorStream.println(e.getMessage()); }
      public void fatalError(SAXParseException e) throws SAXException { throw e; }
    });
  }

  public void parse(InputStream in) throws SAXException, java.io.IOException
  {
    parse(new InputSource(in));
  }

  public void parse(Reader in) throws SAXException, java.io.IOException
  {
    parse(new InputSource(in));
  }

  public void parse(InputSource in) throws SAXException, java.io.IOException
  {
    super.parse(in);
    if (!preserveWhitespace)
      dropWhitespace(getDocument());
  }

  public XMLDocument getDocument()
  {
    return (XMLDocument)super.getDocument();
  }

  public void setErrorStream(PrintStream ps)
  {
    errorStream = ps;
  }

  public void setPreserveWhitespace(boolean preserve)
  {
    preserveWhitespace = preserve;
  }

  /**
   * Any nonzero mode only turns on the SAX validation feature here, so all validating modes act
   * alike, unlike the vendor parser's separate DTD and schema modes.
   */
  public void setValidationMode(int mode) throws SAXException
  {
    setFeature("http://xml.org/sax/features/validation", mode != 0);
  }

  public void showWarnings(boolean show)
  {
    warnings = show;
  }

  private static void dropWhitespace(Node node)
  {
    for (Node child = node.getFirstChild(); child != null; ) {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
        node.removeChild(child);
      else
        dropWhitespace(child);
      child = next;
    }
  }
}
