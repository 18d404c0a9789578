/*
 * Contract for opening a named input stream, failing with IOException.
 */
package com.lanbera.quest.stream;

import java.io.IOException;
import java.io.InputStream;

public interface StreamSource {
    public InputStream openStream( String name ) throws IOException;
}
