/*
 * Answers a key from the first source, in the order addSource was called, that gives a non-null
 * value; the default is returned only when every source gives null or none were added.
 */
package com.lanbera.util;

import java.util.Enumeration;
import java.util.Vector;

/** A compound property list; sources are searched in the order they were added. */
public class CompositePropertySource implements PropertySource
{ protected Vector sources=new Vector(10);
  public synchronized void addSource(PropertySource src)
  { sources.addElement(src);
  }
  public String getProperty(String key)
  { 
  	return getProperty(key,null);
  }
  
  public synchronized String getProperty(String key,String def)
  { String value;
    // The lock is held for the whole walk, so addSource cannot change the list mid-search.
    Enumeration e=sources.elements();
    while(e.hasMoreElements())
    { PropertySource src=(PropertySource)e.nextElement();
      value=src.getProperty(key);
      if (value!=null) return value;
    }
    return def;
  }
}
