package com.lanbera.quest;

/**
 * General information about an archived resource.
 *
 */
public interface ResourceInfo
{
  /**
   * Returns resource name
   */
  String getName();

  /**
   * Returns resource size
   */
  long getSize();

  /**
   * Returns offset
   */
  long getOffset();

  /**
   * Returns last modification
   */
  long getModified();

  /**
   * Returns resource path
   */
  String getPath();

  /**
   * Returns a short description of resource.
   */
  String getDescription();
}
