package com.lanbera.quest.content.html4;

import com.lanbera.quest.QuestException;
import com.lanbera.quest.content.TextSource;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;

/**
 *  Implements a forward only HTML parser.
 *
 *  TODO:
 *    - Convert string concats into buffer.appends to speed up string creation.
 *    - Construction, calls to bg methods and timing.
 *    - Improve tag deleversal mechanism: use text buffer reference in tag.
 *    + Error reporting.
 *    - Attribute values with escape characters need fixup.
 */
public class HtmlParser {
  protected ParserHandler handler;
  protected TextSource source = null;
  protected PushbackReader reader;

  protected String encoding;

  private TagReader tagReader;
  private EntityReader entityReader = new EntityReader();
  private TextBuffer textBuffer = new TextBuffer();

  // Keeps track of any encoding switching that should be disalowed.
  protected boolean encodingFixed = false;
  protected boolean allowEncodingSwitch = true;

  protected ParseState parseState = new ParseState();

  public HtmlParser(ParserHandler handler) {
    this(handler, false);
  }

  public HtmlParser(ParserHandler handler, boolean reuse) {
    this.handler = handler;
    tagReader = new TagReader(reuse, true);  // TODO: param w or w/o raw info.
  }

  public void parse(TextSource source) throws IOException, QuestException {
    this.source = source;

    String enc = source.getEncoding();

    if (enc == null) {
      enc = java.nio.charset.Charset.defaultCharset().name();
    }

    encoding = enc;
    Reader r = new InputStreamReader(source.openStream(), encoding);

    try {
      parseStream(r, allowEncodingSwitch);
    } finally {
      reader.close();
    }
  }

  public void parse(Reader reader) throws IOException, QuestException {
    // A plain Reader has no source to reopen, so encoding switches are always disabled here.
    try {
      parseStream(reader, false);
    } finally {
      this.reader.close();
    }
  }

  protected void parseStream(Reader r, boolean allowEncodingSwitch)
      throws IOException, QuestException {
    this.allowEncodingSwitch = allowEncodingSwitch;
    // Each document starts with its own state and may fix its own encoding.
    encodingFixed = false;
    parseState = new ParseState();
    // The pushback capacity of 100 bounds how much AttributeReader can push back when it repairs
    // an unclosed quote.
    reader = new PushbackReader(r, 100);
    // Tells the handler the starting encoding before any text arrives. A null second argument
    // means it did not come from a meta tag.
    handler.onEncodingChange(encoding, null);

    for (;;) {
      try {
        int ic = reader.read();

        switch (ic) {
          case -1:
            // The text still in the buffer is handed to onEOF. The buffer is cleared only when the
            // document is read again in another encoding.
            reader.close();
            handler.onEOF(textBuffer, parseState);
            return;

          // The newline is appended before onEOL, so the handler sees the line together with its
          // '\n'.
          case '\n':
            textBuffer.appendChar((char)ic);
            handler.onEOL(textBuffer, parseState);
            break;

          case '&':
            int entCode = entityReader.readEntity(reader);
            String escText = entityReader.getText();

            if (entCode >= 0) {
              // One character is mapped to the whole escape text. An escape of 5 characters
              // records a delta of 4.
              textBuffer.appendCharReplaced((char)entCode, escText);
            } else {
              // If entity reading fails, the consumed text, including the stop character, is kept
              // as plain text.
              textBuffer.append(escText);
            }

            break;

          case '<':
            int result = tagReader.readTag(reader);

            switch (result) {

              // Extract the encoding attribute from the tag.
              case TagReader.RESULT_TAG:
                handleTag(tagReader);
                break;

              case TagReader.RESULT_TEXT:
                // Also covers a lone '<': only "<" is in the raw tag, and the next character was
                // pushed back to be read again.
                textBuffer.append(tagReader.getRawTag());
                break;

              case TagReader.RESULT_COMMENT:
                // Comments go only to the handler and never into the text buffer.
                handler.onComment(tagReader.getRawTag(), textBuffer, parseState);
                break;
            }

            break;

          default:
            textBuffer.appendChar((char)ic);
            break;
        }
      } catch (IOException e) {
        // A decoding failure restarts from the start of the source in the alternative encoding.
        // The text decoded so far is dropped.
        if (com.lanbera.quest.content.CharsetMapper.isEncodingError(e)) {
          String alternative = null;

          if (source != null) {
            alternative = source.getAlternativeEncoding();
          }

          // Without switching, or when the alternative already failed, the error is reported.
          if ((alternative == null) || !allowEncodingSwitch || alternative.equals(encoding)) throw e;

          reopen(alternative);
          textBuffer.clear();
          handler.onEncodingChange(alternative, null);
        } else {
          throw e;
        }
      }
    }
  }

  /**
   *  Processes the current tag, and switches the reading encoding if required.
   */
  protected void handleTag(TagReader tr) throws QuestException, IOException {
    Tag tag = tr.getTag();
    String name = tag.getName();

    // The meta check runs before onTag, so a switch is reported through onEncodingChange before
    // this tag is delivered.
    if (!encodingFixed && name.equals("meta")) {
      String httpEquiv = tag.getParam("http-equiv");

      if (httpEquiv != null && httpEquiv.equalsIgnoreCase("Content-Type")) {
        String content = tag.getParam("content");

        if (content != null) {
          // Lower-casing lets "Charset=" match. Everything after it is used, so "text/html;
          // charset=utf-8" gives "utf-8".
          content = content.toLowerCase();

          int idx = content.indexOf("charset=");

          if (idx != -1) {
            String charset = content.substring(idx + 8);

            if (charset.length() > 0) {
              handleMetaEncoding(charset);
            }
          }
        }
      }
    }

    handler.onTag(tag, tr.getRawTag(), textBuffer, parseState);

    // TODO: Look for ways to make tag checks more efficient.

    if (name.equals("a")) {
      parseState.setAnchor(true);
    } else if (name.equals("/a")) {
      parseState.setAnchor(false);
    } else if (name.equals("script")) {
      parseState.setScript(true);
    } else if (name.equals("/script")) {
      parseState.setScript(false);
    } else if (name.equals("title")) {
      parseState.setTitle(true);
    } else if (name.equals("/title")) {
      parseState.setTitle(false);
    } else if (name.equals("style")) {
      parseState.setStyle(true);
    } else if (name.equals("/style")) {
      parseState.setStyle(false);
    } else if (name.equals("head")) {
      parseState.setHead(true);
    } else if (name.equals("/head")) {
      parseState.setHead(false);
    }
  }

  /**
   *  Call to reopen the stream in the newly specified character encoding.
   *  This functionality is called from with in the class implementation,
   *  in response to a tag notification of a HTTP-Equiv encoding information
   *  or to an encoding error. Does nothing if encoding switching is not allowed.
   *
   *  @param newEnc The new encoding to open the current stream with.
   *  @throws IOException If I/O error occures.
   *  @throws QuestException If source is not known for re-opening.
   */
  public void reopen(String newEnc) throws IOException, QuestException {
    // Silently does nothing when switching is off. Otherwise the source is opened again from its
    // beginning.
    if (!allowEncodingSwitch) return;

    try {
      if (source == null) throw new QuestException("Can't reopen steram.");

      reader.close();
      reader = new PushbackReader(new InputStreamReader(source.openStream(), newEnc), 100);
      encoding = newEnc;
    } catch (IOException e) {
      throw e;
    }
  }

  /**
   * An unknown name is only logged and leaves the encoding open to a later meta tag. encodingFixed
   * is set after reopening, so the same meta tag met again in the re-read stream does not switch a
   * second time.
   */
  protected void handleMetaEncoding(String encoding)
      throws QuestException, IOException {
    if (!allowEncodingSwitch) return;
    if (encodingFixed) return;

    String iana = com.lanbera.quest.content.CharsetMapper.lookupEncoding(encoding);

    if (iana == null) {
      handler.logError("Unknown http-equiv encoding: " + encoding);
    } else if (iana.equals(this.encoding)) {
      encodingFixed = true;
      handler.logMessage("No need to switch to encoding: " + iana + ". Already Active.");
    } else {
      handler.logMessage("Switching to encoding: " + iana);
      reopen(iana);
      // The text read so far is read again from the start.
      textBuffer.clear();
      handler.onEncodingChange(iana, encoding);
      encodingFixed = true;
    }
  }

  /**
   * Takes effect on the next parse(TextSource). parse(Reader) always turns switching off.
   */
  public void setAllowEncodingSwitch(boolean allow) {
    allowEncodingSwitch = allow;
  }

  public String getEncoding() {
    return encoding;
  }

}
