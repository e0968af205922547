/*
 * Serves the unauthenticated XML interface. It reads each POST body whole, parses it into a DOM
 * and passes it to SdoWsMultiplexer as an anonymous XML call, then writes the returned element
 * back as text/xml. init sets the config path that the multiplexer's static block reads when the
 * first invokeHandler call in doPost initializes that class. GET is refused with a plain message.
 */
package oracle.spatial.ws.svrproxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.spatial.util.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SdoWsXmlServlet extends HttpServlet
{
    private static Logger logger = Logger.getLogger(SdoWsXmlServlet.class.getName());

    public void doGet(HttpServletRequest req, HttpServletResponse res) 
        throws ServletException, IOException 
    {
        // Every GET gets this same fixed text and no XML, so clients must use POST.
        ServletOutputStream out = res.getOutputStream();
        out.println("Get interface not supported");
        out.flush();
        logger.error("Get interface not supported");
    }

  
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        logger.info("Make Spatial Request (XML interface) ...");
        logger.finest("Config file = "+WSProperties.getPath());
        try {
            //Read from request                        
            DOMParser p = new DOMParser();
            // never resolve external entities from client-supplied XML
            p.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            InputStream is = request.getInputStream();
            // The whole body is buffered first so it can be checked and URL-decoded as a string
            // before parsing; the read loop ends at -1, the end of the stream.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int c;
            while((c=is.read())!=-1){
                baos.write(c);
            }
            is.close();            
            baos.flush();
            baos.close();
            
            // A raw XML body is taken as it is. Any other body is URL-decoded, so form posts such
            // as "xml=<SdoRequest...>" work once everything before the first '<' is dropped. A
            // body with no '<' makes substring throw.
            String body = baos.toString("UTF-8");
            if (!body.trim().startsWith("<"))
                body = URLDecoder.decode(body, "UTF-8");
            // Example: the body "xml=%3CSdoRequest%3E" decodes to "xml=<SdoRequest>", index is 4,
            // and wellFormed becomes "<SdoRequest>".
            int index = body.indexOf("<");
            String wellFormed = body.substring(index);            
            
            ByteArrayInputStream  bais = new ByteArrayInputStream (wellFormed.getBytes("UTF-8"));            
            p.parse(bais);            
            Element rootElem = p.getDocument().getDocumentElement();            
            // Both stay null because, for ANONYMOUS_XML_CALL, the multiplexer replaces the user
            // names with the matched handler's anonymous user, so the client supplies no
            // credentials or spatial key.
            String[] userNames = null;
            String providedSpatialKey = null;
            Element resultElem = SdoWsMultiplexer.invokeHandler(rootElem, SdoWsMultiplexer.ANONYMOUS_XML_CALL, userNames, providedSpatialKey, WSProperties.getProperties(request, true));     		

            response.setContentType("text/xml");
            ServletOutputStream out = response.getOutputStream();    	

            // The cast requires the result to be an Oracle parser node; print then writes the tree
            // straight onto the response stream.
            XMLNode resultNode = (XMLNode)resultElem;
            resultNode.print(out);    	
                  
            out.flush();                        
        }
        catch(Exception e) {
            // Any failure, including a body that does not parse, becomes a ServletException that
            // carries only the message, not the original exception.
            throw new ServletException(e.getMessage());
        }                                
    }

    public void init(ServletConfig config) throws ServletException 
    {
        logger.info("Initialize SpatialWS XML Servlet ...");
        // The config is read from WEB-INF/conf/WSConfig.xml under the deployed web application's
        // real path, and that root path is stored in WSProperties as well.
        String rootPath = config.getServletContext().getRealPath("/");
        WSProperties.setRootPath(rootPath);
        WSProperties.setPath(rootPath+"/WEB-INF/conf/WSConfig.xml" );
        String configFile = WSProperties.getPath();
        logger.info("Ws Configure file is "+configFile);        
    }
}
