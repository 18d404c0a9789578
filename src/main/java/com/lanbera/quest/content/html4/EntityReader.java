package com.lanbera.quest.content.html4;

import java.io.IOException;
import java.io.PushbackReader;

/**
 *  Status:   - Incomplete / Needs to be Revised carefuly.
 *  Tasks:    - Inherent functionality is OK.
 *            + Modify returns type to hold, coditional number of read chars.
 *            + Modify returns type to hold original read text.
 */
final class EntityReader {
  /**
   * The caller has already consumed the '&', so the buffer keeps it as its first character.
   */
  private StringBuffer entityText = new StringBuffer("&");

  /**
   *  Call to start reading entity text.
   *  @return If text is encoded entity returns its translated code, or
   *          if text is not encoded entity returns -1.
   */
  protected int readEntity(PushbackReader reader) throws IOException {
    // Cuts the buffer back to the leading "&" and restarts the state machine for each entity.
    entityText.setLength(1);
    state = STATE_START;

    for (;;) {
      int c = reader.read();

      // Characters read before EOF are consumed and stay available through getText.
      if (c == -1) return c;

      // A ';' ends the entity in any state, and decodeEntity then decides whether it is valid.
      if (c == ';') {
        entityText.append((char)c);
        return decodeEntity();
      }

      // Any other punctuation or space stops reading with -1. That character is pushed back, so
      // the caller reads it again; getText does not include it.
      if ((c != '#') && !Character.isLetterOrDigit((char)c)) {
        reader.unread(c);
        return -1;
      }

      entityText.append((char)c);

      switch (state) {
        case STATE_START:

          if (c == '#') {
            state = STATE_NUMBER;    // Only numbers are valid in this case!
          } else if (Character.isLetter((char)c)) {
            state = STATE_NAME;
          } else {
            return -1;           // Character is out of bounds.
          }

          break;

        case STATE_NUMBER:

          if ((c == 'x') || (c == 'X')) {
            state = STATE_HEX;
          } else if (!Character.isDigit((char)c)) {
            return -1;
          }

          break;

        case STATE_HEX:
          // Character.digit with radix 16 accepts both cases of the letters a to f.
          if (!Character.isDigit((char)c) && (Character.digit((char)c, 16) == -1)) {
            return -1;
          }

          break;
      }
    }
  }

  /**
   * endOffset skips the prefix: "&" for names, "&#" for decimal, "&#x" for hex. For "&#x41;", len
   * is 5, the text is "41", and base 16 gives 65.
   */
  private int decodeEntity() {
    int endOffset;
    int numBase;

    switch (state) {
      case STATE_NAME:
        endOffset = 1;
        numBase = 10;
        break;

      case STATE_NUMBER:
        endOffset = 2;
        numBase = 10;
        break;

      case STATE_HEX:
        endOffset = 3;
        numBase = 16;
        break;

      default:
        return -1;
    }

    int len = entityText.length() - 1;

    // Empty bodies such as "&#;" or "&#x;" give -1. A ';' right after "&" is still in the start
    // state and reaches the default case.
    if (len <= endOffset) return -1;

    String text = entityText.toString().substring(endOffset, len);
    int code = -1;

    if (state == STATE_NAME) {
      code = com.lanbera.quest.content.HtmlEntities.getCharacterCode(text);
    } else if (state == STATE_NUMBER) {
      code = com.lanbera.quest.content.HtmlEntities.getCharacterCode(text);
    } else if (state == STATE_HEX) {
      code = com.lanbera.quest.content.HtmlEntities.getCharacterCode("x" + text);
    }

    // Numeric forms fall back to parsing when the table has no entry, while unknown names stay -1.
    // A number too large for an int yields '?'.
    if ((code == -1) && (state != STATE_NAME)) {
      try {
        code = (char)Integer.parseInt(text, numBase);
      } catch (java.lang.NumberFormatException e) {
        e.printStackTrace();
        code = '?';
      }
    }

    return code;
  }

  /**
   * Returns everything consumed, including the leading '&' and a closing ';'.
   */
  protected String getText() {
    return entityText.toString();
  }

  private int state = STATE_START;

  private final static int STATE_START = 0;
  private final static int STATE_NAME = 1;
  private final static int STATE_NUMBER = 2;
  private final static int STATE_HEX = 3;

}
