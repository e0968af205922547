package oracle.spatial.wfs;

import oracle.spatial.ws.cache.CacheManager;

/**
 * One parsed WFS request: its type (WFSConstants), version, the typed request object, the cache
 * and the service URLs of this server.
 */
public class WFSRequest
{
  int type;
  String version;
  Object request;
  CacheManager cacheManager;
  String getBaseURI;
  String postBaseURI;

  public int getType()
  {
    return type;
  }

  public String getVersion()
  {
    return version;
  }

  public Object getRequest()
  {
    return request;
  }

  public CacheManager getCacheManager()
  {
    return cacheManager;
  }

  public String getGetBaseURI()
  {
    return getBaseURI;
  }

  public String getPostBaseURI()
  {
    return postBaseURI;
  }
}
