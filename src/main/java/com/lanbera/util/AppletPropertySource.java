package com.lanbera.util;

import java.applet.Applet;

/**
 * Gets properties from applet parameters. If a parameter isn't found,
 * the lower case form of its name is tried.
 */
public class AppletPropertySource implements PropertySource
{ private Applet applet;
  public AppletPropertySource(Applet app)
  { applet=app;
  }
  public String getProperty(String aKey)
  { if (aKey==null) return null;
    // The exact name is tried first, then its lower-case form, so a lower-case parameter matches a
    // mixed-case key.
    String s=applet.getParameter(aKey);
    if (s==null)
    { s=applet.getParameter(aKey.toLowerCase());
    }
    return s;
  }
  public String getProperty(String key,String def)
  { String value=getProperty(key);
    if (value==null) return def;
    else return value;
  }
}
