package com.lanbera.quest.content.html4;

import java.io.IOException;
import java.io.PushbackReader;

/**
 *  Reads attributes from HTML stream.
 *  Attempts to fix some common errors when users forget to properly
 *  close quoted values.
 *
 *  Status: Complete
 *
 *  FIXME: Needs optimization.
 */
final class AttributeReader {
  private StringBuffer value = new StringBuffer();
  private EntityReader entityReader = new EntityReader();

  protected AttributeReader() {
  }

  /**
   *  Call to start reading an attribute value.
   */
  protected String readAttributeValue(PushbackReader pr, int endingChar, StringBuffer buffer, boolean noEntities) throws IOException {
    value.setLength(0);

    int lastC = 0;

    for (;;) {
      int c = pr.read();

      if (c == -1) return value.toString();

      if (buffer != null) buffer.append((char)c);

      if (c == endingChar) return value.toString();

      // With noEntities, as for href and src, a '&' is kept literally.
      if ((c == '&') && !noEntities) {
        c = entityReader.readEntity(pr);

        // The buffer already holds the '&' that getText starts with.
        if (buffer != null) buffer.append(entityReader.getText().substring(1));

        if (c >= 0) {
          value.append((char)c);
        } else {
          value.append(entityReader.getText());
        }
      } else if (c == '\n') {
        // A newline after a '>' inside the value is taken as a missing closing quote. For
        // `foo>bar` it returns "foo" and pushes back ">bar" so the tag can end.
        String tmp = value.toString();
        int i = tmp.indexOf(">");

        // If we're still in the same line we wont bother.
        if (i == -1) {
          value.append((char)c);
        } else {
          String attribute = tmp.substring(0, i);
          String unread = tmp.substring(i);

          try {
            pr.unread(unread.toCharArray());

            return attribute;
          } catch (IOException e) {
            // Unread buffer is exceeded, keep reading the value.
            continue;
          }
        }
      } else {
        value.append((char)c);
      }

      lastC = c;
    }
  }
}
