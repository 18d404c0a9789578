package com.lanbera.quest.content.html4;

import java.io.Serializable;

/**
 *  Defines the current state of the parser as provided by the HtmlParser object.
 *  Stores title, script, style, anchor and head values.
 */
public final class ParseState implements Serializable {
  /**
   * These are flags, not counters. A nested tag of the same name is cleared by the first closing
   * tag.
   */
  private boolean title;
  private boolean script;
  private boolean style;
  private boolean anchor;
  private boolean head;

  /**
   * Only the package can create or change a state, and HtmlParser keeps one instance for the whole
   * parse.
   */
  protected ParseState() {
    title = false;
    script = false;
    style = false;
    anchor = false;
    head = false;
  }

  public boolean getTitle() {
    return title;
  }

  protected void setTitle(boolean title) {
    this.title = title;
  }

  public boolean getScript() {
    return script;
  }

  protected void setScript(boolean script) {
    this.script = script;
  }

  public boolean getStyle() {
    return style;
  }

  protected void setStyle(boolean style) {
    this.style = style;
  }

  public boolean getAnchor() {
    return anchor;
  }

  protected void setAnchor(boolean anchor) {
    this.anchor = anchor;
  }

  public boolean getHead() {
    return head;
  }

  protected void setHead(boolean head) {
    this.head = head;
  }

}
