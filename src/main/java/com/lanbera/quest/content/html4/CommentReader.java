package com.lanbera.quest.content.html4;

import java.io.IOException;
import java.io.PushbackReader;

/**
 *  Helper class for reading html comments.
 */
final class CommentReader {
  protected CommentReader() {
  }

  /**
   *  Call to start reading an html comment.
   *  This call should be made right after a comment tag is encountered.
   *  The call will block until the comment ends or EOF is reached.
   *  @param buffer If not null will keep a copy of the comment text.
   */
  protected void readComment(PushbackReader pr, StringBuffer buffer) throws IOException {
    // Counts consecutive '-' characters. A '>' after two or more of them ends the comment, so
    // "--->" also ends it.
    int dashes = 0;

    for (;;) {
      int c = pr.read();

      if (c == -1) return;

      if (buffer != null) buffer.append((char)c);

      switch (c) {
        case '-':
          dashes++;
          break;

        case '>':
          if (dashes > 1) return;

        // A '>' after fewer than two dashes falls through to here and stays part of the comment
        // text.
        default:
          dashes = 0;
          break;
      }
    }
  }
}
