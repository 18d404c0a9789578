package com.lanbera.quest.content.html4;

import com.lanbera.util.SinkLog;
import com.lanbera.quest.QuestException;

import java.io.IOException;
import java.io.PushbackReader;
import java.util.Vector;

/**
 *  Provides mechanism for reading HTML tags and comments.
 *
 *  Status: Incomplete
 *
 *  TODO:
 *    - Advanced Error checking.
 *    - ONLY deconstruct tag on demand!
 *    - Have raw and deconstructedTag synchronized?
 *    - Declare attribute types and fix TYPE_QUOTED bugy behavior.
 *    - Minimize reset / setlength and atoms!
 *
 *  TODO:
 *    - Need to add an option for whether to keep, or clean tag attributes!
 *    - Need parametrize src/href values by default.
 *    - Fix fake tags in comments.
 */
final class TagReader {
  /**
   * With reuseTag, one Tag is cleared and refilled on each read, so a tag from getTag is only
   * valid until the next readTag. Handlers that keep tags must clone them.
   */
  protected boolean reuseTag = false;
  protected Tag tag;
  protected Vector tokens = new Vector();
  private StringBuffer tokenBuffer = new StringBuffer();

  protected AttributeReader attributeReader = new AttributeReader();
  protected CommentReader commentReader = new CommentReader();

  protected boolean strict = false;

  // When keepRaw is true the rawBuffer holds a copy of the tag text as encountered in the stream!
  protected boolean keepRaw = false;
  /**
   * Starts with "<" because the caller has already consumed it, and reset keeps that one
   * character.
   */
  protected StringBuffer rawBuffer;

  // Token types.
  final protected static int TOKEN_NAME = 0;
  final protected static int TOKEN_VALUE = 1;
  final protected static int TOKEN_QUOTED = 2;
  final protected static int TOKEN_EQUALS = 3;

  // Read status.
  final protected static int RESULT_TEXT = 0;
  final protected static int RESULT_TAG = 1;
  final protected static int RESULT_COMMENT = 2;

  /**
   *  Creates a TagReader object. All resources are allocated.
   */
  protected TagReader() {
    this(false, true);      // No reuse by default and Keep raw info!
  }

  protected TagReader(boolean reuseTag, boolean keepRaw) {
    this.reuseTag = reuseTag;
    this.keepRaw = keepRaw;

    if (reuseTag) {
      tag = new Tag();
    }

    if (keepRaw) {
      rawBuffer = new StringBuffer("<");
    }
  }

  private void reset() {
    if (reuseTag) {
      tag.clear();
    } else {
      tag = new Tag();
    }

    // TODO: Review for performance
    tokenBuffer.setLength(0);
    tokens.setSize(0);

    if (rawBuffer != null) rawBuffer.setLength(1);          // Note: init buffer length with 1
  }

  /**
   * Call right after a '<' has been read. It returns RESULT_TEXT, RESULT_TAG or RESULT_COMMENT.
   */
  protected int readTag(PushbackReader pr) throws IOException, QuestException {
    // TODO: Optimize needs redesign (allocation of buffer and fields)
    reset();

    // Stays 0 until the first character that is not whitespace.
    int startState = 0;           // Waiting for tag name char.
    String attr = null;

    for (;;) {
      int c = pr.read();

      // "a < b" is not a tag: the space is pushed back and only the '<' becomes text. EOF is let
      // through so it can close the tag.
      if ((startState == 0) && (c != -1) && !Character.isLetter((char)c) && (c != '!') && (c != '/') && (c != '%')) {
        pr.unread(c);  // get outside the tag reading process.
        return RESULT_TEXT;
      }

      if (keepRaw && (c != -1)) rawBuffer.append((char)c);

      switch (c) {
        case '>':
        // EOF ends the tag like '>' so a truncated tag is still reported.
        case -1:

          flushToken();

          if (finishTag()) {
            return RESULT_TAG;
          } else {
            return RESULT_TEXT;
          }

        case '=':
          // Remembers the attribute name so the following quoted value knows whether it is href or
          // src.
          attr = flushToken();
          // With white space before the '=', the name is already the last token.
          if ((attr == null) && (tokens.size() > 0)) attr = ((Token)tokens.lastElement()).text;
          tokens.addElement(new Token(this, "=", TOKEN_EQUALS));
          break;

        case '\'':
        case '"':

          // Quotes count only right after '='. An unquoted value such as href=x stays a name
          // token.
          if ((tokens.size() > 0) && (((Token)tokens.lastElement()).type == TOKEN_EQUALS)) {
            flushToken();

            String value = attributeReader.readAttributeValue(pr, c, rawBuffer, isUrlAttribute(attr));

            tokens.addElement(new Token(this, value, TOKEN_QUOTED));
            break;
          }

          // Without a preceding '=' the quote is kept as plain token text.
          tokenBuffer.append((char)c);
          break;

        default:

          // isSpaceChar also catches no-break spaces that isWhitespace misses.
          if (!Character.isWhitespace((char)c) && !Character.isSpaceChar((char)c)) {
            tokenBuffer.append((char)c);
            startState = 1;

            // "<!--" is recognized as soon as the first token reaches "!--". The body is then read
            // up to "-->" without tokenizing.
            if ((tokens.size() == 0) && (tokenBuffer.length() == 3) && tokenBuffer.toString().equals("!--")) {
              commentReader.readComment(pr, rawBuffer);

              return RESULT_COMMENT;
            }
          } else {
            flushToken();
          }

          break;
      }
    }
  }

  /**
   * Returns the trimmed token text, or null when nothing is pending.
   */
  private String flushToken() {
    if (tokenBuffer.length() == 0) return null;

    String tokenText = tokenBuffer.toString();

    tokenText = tokenText.trim();

    if (tokenText.length() == 0) {
      return null;
    }

    Token token = new Token(this, tokenText, TOKEN_NAME);

    tokens.addElement(token);
    tokenBuffer.setLength(0);

    return token.text;
  }

  /**
   *  Returns the current tag.
   */
  protected Tag getCurrentTag() {
    return tag;
  }

  /**
   *  Parse the tag by associating token parameters.
   *  e.g: tokens {href}, '=', {'google.com'} are stored as the href parameter.
   *
   *  TODO: This implementation is not effecient at all!
   *
   *  @return true if valid tag data was found, false if tag contains no data!
   */
  protected boolean finishTag() throws QuestException {
    int maxIdx = tokens.size();

    if (maxIdx == 0) return false;

    Token nameToken = (Token)tokens.elementAt(0);

    // A tag that does not start with a name token, such as "<=x>", is returned as text unless
    // strict.
    if ((nameToken.type == TOKEN_VALUE) || (nameToken.type == TOKEN_NAME)) {
      tag.setName(nameToken.text);
    } else {
      if (!strict) {
        return false;
      }

      SinkLog.log("Malformed tag. (" + tokens.toString() + ")");
    }

    Token lastToken = null;

    for (int i = 1; i < maxIdx; i++) {
      Token currToken = (Token)tokens.elementAt(i);

      if ((currToken.type == TOKEN_VALUE) || (currToken.type == TOKEN_NAME)) {
        // Requires room for a name, an '=' and a value.
        if (i + 2 < maxIdx) {
          Token nextToken = (Token)tokens.elementAt(i + 1);

          if (nextToken.type == TOKEN_EQUALS) {
            nextToken = (Token)tokens.elementAt(i + 2);

            boolean skip = false;

            // A second '=' means the value is missing.
            if (i + 3 < maxIdx) {
              Token peekToken = ((Token)tokens.elementAt(i + 3));

              // For `a= b=c` the tokens are a, =, b, =, c. This gives a="" and then b="c", because
              // i++ plus the loop step lands on b.
              if (peekToken.type == TOKEN_EQUALS) {
                skip = true;
                tag.putParam(currToken.text, "");
                i++;
              }
            }

            if (!skip) {
              tag.putParam(currToken.text, nextToken.text);
              i += 2;
            }
          } else {
            tag.addAttribute(currToken.text);
          }
        } else if (i + 1 < maxIdx) {
          Token nextToken = ((Token)tokens.elementAt(i + 1));

          if (nextToken.type == TOKEN_EQUALS) {
            // A trailing `x=` with nothing after it gives an empty value.
            tag.putParam(currToken.text, "");
            i++;
          } else {
            tag.addAttribute(currToken.text);
          }
        } else {
          tag.addAttribute(currToken.text);
        }
      } else if ((currToken.type != TOKEN_QUOTED) && strict) {
        SinkLog.log("Bad tag parsing. (" + tokens.toString() + ")");
      }
    }

    return true;
  }

  protected Tag getTag() {
    return tag;
  }

  /**
   * Values of these attributes are read with entity decoding turned off.
   */
  protected boolean isUrlAttribute(String attrName) {
    if (attrName == null) return false;

    // TODO: Compare effectiveness of .toLowerCase() on memory and time!
    if (attrName.equalsIgnoreCase("href")) return true;

    if (attrName.equalsIgnoreCase("src")) return true;

    return false;
  }

  /**
   * Returns the tag string as it appeared in the text stream.
   * If <code>keepRaw</code> was <code>false</code> when creating this tag
   * reader, the method will return null.
   *
   * @return The text of the tag as it appeared in the stream
   * or null <code>keepRaw</code> was <code>false</code>.
   */
  public String getRawTag() {
    // Includes the leading '<' and the final '>'. For a comment it holds the whole comment.
    if (rawBuffer != null) {
      return rawBuffer.toString();
    }

    return null;
  }
}
