package com.lanbera.util;

import java.util.Properties;

/**
    A Properties list that looks up missing keys first in a fallback
    property source and then in a defaults Properties list.
*/
public class FallbackProperties extends Properties implements PropertySource 
{   Properties defaults;
    PropertySource fallback;
	/**
	 * Either source may be null, and a null source is skipped.
	 */
	public FallbackProperties(PropertySource fallback)
	{ this(fallback,null);
	}
	public FallbackProperties(PropertySource fallback,Properties defaults)
	{ this.defaults=defaults;
	  this.fallback=fallback;
	}
	public FallbackProperties(Properties defaults)
	{ this(null,defaults);
	}
	public String getProperty(String key)
	{ return getProperty(key,null);
	}
	
	/**
	 * Lookup order is this list, then the fallback source, then the defaults list, then def; the
	 * first non-null value wins.
	 */
	public String getProperty(String key,String def)
	{ String s=super.getProperty(key);
	  if (s==null)
	  { if (fallback!=null)
     	     s=fallback.getProperty(key);
	  }
	  if (s==null)
	  { if (defaults!=null)
	      s=defaults.getProperty(key);
	  }
	  if (s==null) s=def;
	  return s;
	}

	/**
	    Get the value as an object, looking in this list, then the
	    fallback source, then the defaults.
	*/
	public Object get(Object param)
	{  java.lang.Object v=super.get(param);
	   if (v==null)
	   {  if (fallback!=null)
	   	v=fallback.getProperty(param.toString());
	      }
	   if (v==null)
	   { if (defaults!=null)
	       v=defaults.get(param);
	   }
	   return v;
	}
	
	/**
	    Put a value in this Properties list.
	*/
	public Object put(Object key,Object value)
	{ return super.put(key,value);
	}
}
