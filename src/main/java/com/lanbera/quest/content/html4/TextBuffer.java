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
   * Both buffers always grow together, so every raw offset has a matching point in the decoded
   * text.
   */
  private StringBuffer rawText = new StringBuffer();
  private StringBuffer decodedText = new StringBuffer();
  /**
   * Entries are in ascending raw offset because each is added at the current raw length.
   * getDecodedRange relies on this order to stop early.
   */
  private Vector replacements = new Vector();

  protected TextBuffer() {
  }

  /**
   *  Clears out any text appended to the buffer.
   */
  public void clear() {
    rawText.setLength(0);
    decodedText.setLength(0);
    // Replacements must be dropped along with the text, or their offsets would shift ranges in the
    // new text.
    replacements.setSize(0);
  }

  public String toString() {
    return getRawText();
  }

  public String getRawText() {
    return rawText.toString();
  }

  public String getDecodedText() {
    return decodedText.toString();
  }

  public void append(String text) {
    rawText.append(text);
    decodedText.append(text);
  }

  /**
   *  Call to append a new substitution.
   *  @param rawForm The text appended to the raw text.
   *  @param decodedForm The text appended to the decoded text.
   */
  public void appendReplaced(String rawForm, String decodedForm) {
    int rawLen = rawForm.length();
    int decLen = decodedForm.length();

    // Only expansions are recorded. Equal lengths need no entry, and a decoded form shorter than
    // the raw form throws.
    if (rawLen < decLen) {
      replacements.addElement(new Replacement(this, rawText.length(), decLen - rawLen));
    } else if (rawLen > decLen) {
      /*
                 TODO: - if rawLen - decLen == replacement.delta then remove the replacement,
                         else just reduce the replacement by rawLen - decLen

       */
      throw new RuntimeException("Not supported.");
    }

    rawText.append(rawForm);
    decodedText.append(decodedForm);
  }

  /**
   *  Appends a character without suppressing it.
   */
  public void appendChar(char c) {
    rawText.append(c);
    decodedText.append(c);
  }

  public void appendCharReplaced(char c, String decodedForm) {
    int decLen = decodedForm.length();

    // One raw character maps to the whole decoded form. A five-character decoded form gives a
    // delta of 4, and an empty one throws.
    if (decLen > 1) {
      replacements.addElement(new Replacement(this, rawText.length(), decLen - 1));
    } else if (decLen == 0) {
      throw new RuntimeException("Not supported.");
    }

    rawText.append(c);
    decodedText.append(decodedForm);
  }

  /**
   *  Returns a section of the text buffer from a range of index 
   *  where the index values refer to the raw text encoding.  
   *  
   *  @param from is the starting index for the range.
   *  @param to is the ending index for the range. This function will use text from
   *              FROM up to TO-1 inclusive.
   */
  public String getDecodedRange(int from, int to) {
    // Converts raw indexes to decoded ones. With one replacement at raw offset 2 and delta 4,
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
    decodedText.getChars(nFrom, nTo, sequence, 0);
    return new String(sequence);
  }

  /**
   *  Gets the raw length of the text.
   */
  public int getRawLength() {
    return rawText.length();
  }

  /**
   *  Gets the decoded length of the text.
   */
  public int getDecodedLength() {
    return decodedText.length();
  }

}
