package com.lanbera.quest.content.html4;

/**
 * Marks a decoded offset where the raw text holds delta more characters than the decoded text.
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
