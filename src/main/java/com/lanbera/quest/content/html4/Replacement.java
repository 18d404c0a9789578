package com.lanbera.quest.content.html4;

/**
 * Marks a raw offset where the decoded text holds delta more characters than the raw text.
 */
class Replacement {
  int offset;
  int delta;

  private final TextBuffer owner;

  Replacement(TextBuffer owner, int offset, int delta) {
    this.owner = owner;
    this.offset = offset;
    this.delta = delta;
  }
}
