/*
 * Holds one parsed tag: its name, a table of parameters that carry values, and a list of attribute
 * names given without a value, all stored lowercased so lookups ignore case. setParam sends a null
 * value to the attribute list and any other value to the parameter table, and hasAttribute checks
 * both. clear empties the collections in place so one object can be refilled, while clone copies
 * them shallowly, so a later clear of the source leaves the copy intact.
 */
package com.lanbera.quest.content.html4;

import com.lanbera.util.EmptyEnumeration;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  This class is used by HtmlParser to report Tag events.
 *
 *  Status: Implementation complete.
 */
public final class Tag implements Cloneable {
  private String name;
  private Hashtable params;
  private Vector attributes;

  protected Tag() {
    initParams();
  }

  // Clone constructor.
  private Tag(String name, Hashtable params, Vector attributes) {
    this.name = name;

    if (params != null) this.params = (Hashtable)params.clone();

    if (attributes != null) this.attributes = (Vector)attributes.clone();
  }

  protected void clear() {
    name = null;

    if (params != null) params.clear();

    // setSize(0) drops the elements but keeps the Vector, so hasAttribute still takes its list
    // branch afterwards.
    if (attributes != null) attributes.setSize(0);
  }

  public Object clone() {
    return new Tag(this.name, this.params, this.attributes);
  }

  private synchronized void initParams() {
    if (params != null) return;

    params = new Hashtable(5);
  }

  private synchronized void initAttributes() {
    if (attributes != null) return;

    attributes = new Vector(5);
  }

  protected void setName(String name) {
    this.name = name.toLowerCase();
  }

  public String getName() {
    return name;
  }

  protected void putParam(String name, String value) {
    if (params == null) initParams();

    params.put(name.toLowerCase(), value);
  }

  public void setParam(String name, String value) {
    if (value == null) {
      addAttribute(name);
    } else {
      putParam(name, value);
    }
  }

  public String getParam(String name) {
    if (params == null) return null;

    // Gives null for a name that never got a value, including names held only as attributes.
    return (String)params.get(name.toLowerCase());
  }

  /**
   * Keys come from the Hashtable, so their order need not match the order in the tag.
   */
  public Enumeration getParamNames() {
    if (params == null) return new EmptyEnumeration();

    return params.keys();
  }

  protected void addAttribute(String name) {
    if (attributes == null) initAttributes();

    attributes.addElement(name.toLowerCase());
  }

  public Enumeration getAttributes() {
    if (attributes == null) return new EmptyEnumeration();

    return attributes.elements();
  }

  /**
   * Without an attribute list only the parameter table is checked; a parameter with a value also
   * counts as present.
   */
  public boolean hasAttribute(String name) {
    if (attributes == null) return (getParam(name) != null);

    String lcName = name.toLowerCase();

    return (attributes.contains(lcName) || (getParam(lcName) != null));
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("[");
    sb.append(name);
    sb.append(" (");

    if ((params != null) && (params.size() > 0)) {
      sb.append(" params=");
      sb.append(params);
    }

    if ((attributes != null) && (attributes.size() > 0)) {
      sb.append(" atrib=");
      sb.append(attributes);
    }

    sb.append(" )]");

    return sb.toString();
  }
}
