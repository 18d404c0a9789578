/*
 * One tag token from TagReader: text plus type code; toString prints "2:value" for a quoted one.
 */
package com.lanbera.quest.content.html4;

/**
 *  Internal token type.
 */
class Token {
  int type = 0;
  String text;

  private final TagReader owner;

  Token(TagReader tagReader, String text, int type) {
    this.owner = tagReader;
    this.type = type;
    this.text = text;
  }

  public String toString() {
    return type + ":" + text;
  }
}
