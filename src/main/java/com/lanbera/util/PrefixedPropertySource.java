/*
 * Looks up prefix.key in the parent, then the plain key if the fallback flag is set; def is
 * returned when both miss or the parent is null.
 */
package com.lanbera.util;

/** 
    Looks up "prefix.key" in a parent property source and, if allowed,
    falls back to the plain key.
*/
public class PrefixedPropertySource implements PropertySource
{ private PropertySource parent;
  private String prefix;
  private boolean fallbackToUnprefixed=true;
  public PrefixedPropertySource(PropertySource parent,String prefix,boolean fallbackToUnprefixed)
  { this.parent=parent;
    this.prefix=prefix;
    this.fallbackToUnprefixed=fallbackToUnprefixed;
  }
  public PrefixedPropertySource(PropertySource parent,String prefix)
  { this(parent,prefix,true);
  }
  public String getProperty(String key)
  { return getProperty(key,null);
  }
  public String getProperty(String key,String def)
  { String result=null;
    if (parent!=null)
    { StringBuffer buf=new StringBuffer(prefix);
    buf.append('.').append(key);
      result=parent.getProperty(buf.toString(),null);
      if (result==null &&  fallbackToUnprefixed)
        result=parent.getProperty(key,null);
    }
    if (result==null) return def;
    else return result;
  }
  /**
   * The nested source always falls back; with prefixes "db" then "pool", key x is tried as
   * db.pool.x, pool.x, db.x, then x.
   */
  public PrefixedPropertySource subset(String prefix)
  { return new PrefixedPropertySource(this,prefix);
  }
}
