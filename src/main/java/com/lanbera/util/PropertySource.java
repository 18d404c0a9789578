package com.lanbera.util;

/**
 * A source of string properties.
 */
public interface PropertySource
{  public String getProperty(String key);
   /**
    * Returns def when the key has no value.
    */
   public String getProperty(String key,String def);
}
