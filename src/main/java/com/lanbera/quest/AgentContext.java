package com.lanbera.quest;

import com.lanbera.util.PropertySource;
import com.lanbera.quest.content.FilterRegistry;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

/**
 * Provider of services and resources for query processing agents.
 *
 */
public interface AgentContext
{
  /**
   * Returns timestamp for the index used
   * with this context.
   *
   */
  long getTimestamp();

  /**
   * Returns resource info (archived file info.)
   *
   */
  ResourceInfo getEntry( String controlWord );

  /**
   * Returns enumeration for resources in this archive.
   */
  Enumeration getEntryNames();

  /**
   * Returns index name mapper for the archive.
   */
  IndexNameMapper getIndex();

  /**
   * Returns the content filter registry.
   */
  FilterRegistry getContent();

  /**
   * Returns catalog of configuration settings.
   */
  Properties getProperties();

  /**
   * Sets the source of parameter values.
   */
  void setParameters( PropertySource parameterSource );

  /**
   * Returns locale used when indexing.
   */
  Locale getLocale();
}
