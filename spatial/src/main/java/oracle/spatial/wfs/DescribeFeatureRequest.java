package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;

/**
 * The DescribeFeatureRequest object contains the input to a
 * given DescribeFeature Operation. Based on those parameters
 * described in the WFS Specification, this object stores all
 * the information to process the request.
 */
public class DescribeFeatureRequest
{
  ArrayList       typeNames;     // A simple array that lists all the typeNames
                                 // specified in the request
  ArrayList       typeNameNodes; // An array of all the XMLElement nodes from the
                                 // post method that specifies the typeNames
  ArrayList       targetNS;      // An arrayList of urls that PERTAIN to the returned
                                 // schema.
  String          version;
  String          service;
  String          outputFormat;
  ArrayList       nsList;
  Hashtable       scopedNSList;
    
  
  
  public void setScopedNSList(Hashtable scopedNSList)
  {
    this.scopedNSList = scopedNSList;
  }
    
  public Hashtable getScopedNSList()
  {
    return scopedNSList;
  }
  
  
  // This is used by the method to store the typeName as specified in
  // the request, and store a corresponding namespaceURL
  public void addTypeName(String ftName, CacheManager manager)
    throws WFSException
  {
    // The list is created on first use. The name is added before the lookup, so an unknown type
    // stays in typeNames even when the exception below is thrown.
    if (typeNames == null)
      typeNames = new ArrayList(); 
     
    typeNames.add(ftName);
    
    // Locate its corresponding namespace in order to fulfill
    // the generated XMLSchemaList's targetNamespaces.
    Hashtable ftRow = (Hashtable)manager.getFeatureTypeTable().get(ftName);
    
    // Throw exception if one of the input Feature Types are unknown
    if (ftRow == null)
    {
      // An unknown feature type is rejected with WFS-1021, and targetNS is left as it was.
      throw new WFSException("WFS-1021", "", "Unknown Feature Type", null);
    }
    
    String nsURL = (String)ftRow.get(CacheConstants.NAMESPACEURL);
    
    if (targetNS == null)
      targetNS = new ArrayList();
      
    // Each namespace is kept once, in first-seen order. Several types from one namespace give one
    // entry, and entry 0 is always the namespace of the first type added.
    if (WFSUtil.isNotIn(nsURL, targetNS))
    {
      targetNS.add(nsURL);
    }
    
  }
  
  
  /**
   * Callers must add a type or set the list first. Otherwise targetNS is null, and any pos past
   * the end is out of range.
   */
  public String getTargetNamespace(int pos)
  {
    return (String)targetNS.get(pos);
  }
  
  
  public ArrayList getTargetNSList()
  {
    return targetNS;
  }
  
  
  public void setTargetNsList(ArrayList list)
  {
    targetNS = list;
  }
  
  
  // Sets the list of typeNames
  public void setTypeNames(ArrayList tn)
  {
    typeNames = tn;
  }
  
  
  public ArrayList getTypeNames()
  {
    return typeNames;
  }
  

  public void setTypeNameNodes(ArrayList tn)
  {
    typeNameNodes = tn;
  }
  
  
  public ArrayList getTypeNameNodes()
  {
    return typeNameNodes;
  }
  
  
  
  public void setVersion(String version)
  {
    this.version = version;
  }
  
  public String getVersion()
  {
    return version;
  }
  
  
  public void setService(String service)
  {
    this.service = service;
  }
  
  public String getService()
  {
   return service;
  }
  
  
  public void setOutputFormat(String outputFormat)
  {
    this.outputFormat = outputFormat;
  }
  
  
  public String getOutputFormat()
  {
    return outputFormat;
  }
  
  
  public void setNSList(ArrayList nsList)
  {
    this.nsList = nsList;
  }
  
  
  public ArrayList getNSList()
  {
    return nsList;
  }
  
  
  /**
   * Each queryList entry must be a String[] of at least two elements: a parameter name, then its
   * value. Name matching is case-sensitive, unknown names are ignored, and a repeated name
   * overwrites the earlier value.
   */
  static void populateDescribeFeatureAttributes(ArrayList queryList,
                                                DescribeFeatureRequest input,
                                                WFSRequest request)
    throws WFSException
  {
    /* This section of the code populates the various parameters
     * as specified on a call to the DescribeFeatureType Operation */
    for (int i = 0; i < queryList.size(); i++)
    {
      String[] temp = (String[])queryList.get(i);

      if (temp[0].equals("version"))
        input.setVersion(temp[1]);


      if (temp[0].equals("service"))
        input.setService(temp[1]);


      if (temp[0].equals("outputFormat"))
      {
        input.setOutputFormat(temp[1]);
        // The format is stored before it is checked, so a rejected value is already on input. Only
        // the exact string "XMLSCHEMA" passes; anything else goes to WFS-1019.
        if (!temp[1].equals("XMLSCHEMA"))
          WFSProcessor.throwWFSException(request, "WFS-1019", null);

      }

    }
  }
  
}
