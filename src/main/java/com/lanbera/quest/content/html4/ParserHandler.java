package com.lanbera.quest.content.html4;

import com.lanbera.quest.QuestException;

/**
 *  Parser handlers should implement this interface.
 */
public interface ParserHandler {
  /**
   *  Occures when the parser is switching the stream encoding.
   */
  public void onEncodingChange(String newEncoding, String httpEquiv)
      throws QuestException;

  /**
   * raw is the tag text as read, starting with '<'. buffer holds the text gathered since it was
   * last cleared.
   */
  public void onTag(Tag tag, String raw, TextBuffer buffer, ParseState state)
      throws QuestException;

  public void onComment(String raw, TextBuffer buffer, ParseState state)
      throws QuestException;

  /**
   * Called with the '\n' already appended to the buffer.
   */
  public void onEOL(TextBuffer buffer, ParseState state) throws QuestException;

  public void onEOF(TextBuffer buffer, ParseState state) throws QuestException;

  public void logMessage(String message);

  public void logError(String message);

}
