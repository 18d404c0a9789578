package com.lanbera.quest.content.html4;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  Holds text extracted during an HtmlParser session.
 *  Keeps two parallel versions of the text: a raw one and a decoded one,
 *  where a single character in one version may correspond to a longer
 *  sequence (such as an entity) in the other.
 *
 *  Uses a replacement registry to keep track of the location where the character
 *  expansion happens.
 */
public final class TextBuffer {
  /**
   * Both buffers always grow together, so every decoded offset has a matching point in the raw
   * text.
   */
  private StringBuffer decodedText = new StringBuffer();
  private StringBuffer rawText = new StringBuffer();
  /**
   * Entries are in ascending decoded offset because each is added at the current decoded length.
   * getRawRange relies on this order to stop early.
   */
  private Vector replacements = new Vector();

  protected TextBuffer() {
  }

  /**
   *  Clears out any text appended to the buffer.
   */
  public void clear() {
    decodedText.setLength(0);
    rawText.setLength(0);
    // Replacements must be dropped along with the text, or their offsets would shift ranges in the
    // new text.
    replacements.setSize(0);
  }

  public String toString() {
    return getDecodedText();
  }

  public String getDecodedText() {
    return decodedText.toString();
  }

  public String getRawText() {
    return rawText.toString();
  }

  public void append(String text) {
    decodedText.append(text);
    rawText.append(text);
  }

  /**
   *  Call to append a new substitution.
   *  @param decodedForm The text appended to the decoded text.
   *  @param rawForm The text appended to the raw text.
   */
  public void appendReplaced(String decodedForm, String rawForm) {
    int decLen = decodedForm.length();
    int rawLen = rawForm.length();

    // Only expansions are recorded. Equal lengths need no entry, and a raw form shorter than the
    // decoded form throws.
    if (decLen < rawLen) {
      replacements.addElement(new Replacement(this, decodedText.length(), rawLen - decLen));
    } else if (decLen > rawLen) {
      /*
                 TODO: - if decLen - rawLen == replacement.delta then remove the replacement,
                         else just reduce the replacement by decLen - rawLen

       */
      throw new RuntimeException("Not supported.");
    }

    decodedText.append(decodedForm);
    rawText.append(rawForm);
  }

  /**
   *  Appends a character without suppressing it.
   */
  public void appendChar(char c) {
    decodedText.append(c);
    rawText.append(c);
  }

  public void appendCharReplaced(char c, String rawForm) {
    int rawLen = rawForm.length();

    // One decoded character maps to the whole raw form. A five-character raw form gives a delta
    // of 4, and an empty one throws.
    if (rawLen > 1) {
      replacements.addElement(new Replacement(this, decodedText.length(), rawLen - 1));
    } else if (rawLen == 0) {
      throw new RuntimeException("Not supported.");
    }

    decodedText.append(c);
    rawText.append(rawForm);
  }

  /**
   *  Returns a section of the text buffer from a range of index 
   *  where the index values refer to the decoded text.  
   *  
   *  @param from is the starting index for the range.
   *  @param to is the ending index for the range. This function will use text from
   *              FROM up to TO-1 inclusive.
   */
  public String getRawRange(int from, int to) {
    // Converts decoded indexes to raw ones. With one replacement at decoded offset 2 and delta 4,
    // range 5..8 maps to 9..12, and range 0..3 maps to 0..7.
    int nFrom = from;
    int nTo = to;

    Enumeration e = replacements.elements();

    while (e.hasMoreElements()) {
      Replacement r = (Replacement)e.nextElement();

      // A replacement before the range shifts both ends, and one inside it stretches only the end.
      // The first one at or after `to` ends the scan.
      if (r.offset < from) {
        nFrom += r.delta;
        nTo += r.delta;
      } else if (r.offset < to) {
        nTo += r.delta;
      } else {
        break;
      }
    }

    char[] sequence = new char[nTo - nFrom];
    rawText.getChars(nFrom, nTo, sequence, 0);
    return new String(sequence);
  }

  /**
   *  Gets the decoded length of the text.
   */
  public int getDecodedLength() {
    return decodedText.length();
  }

  /**
   *  Gets the raw length of the text.
   */
  public int getRawLength() {
    return rawText.length();
  }

}
