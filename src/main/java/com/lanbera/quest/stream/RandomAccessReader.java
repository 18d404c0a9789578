package com.lanbera.quest.stream;

import java.io.DataInput;
import java.io.IOException;

/**
 * A DataInput that can also be repositioned, marked and reset.
 */
public interface RandomAccessReader extends DataInput {

    public void seek( long offset) throws IOException;

    public long length() throws IOException;

    public boolean atEnd() throws IOException;

    public int readVarInt() throws IOException;

    /**
     * The limit is set by its own call, unlike InputStream.mark(int), which takes it as an
     * argument.
     */
    public void setMarkLimit( int limit) throws IOException;

    public void mark() throws IOException;

    public void resetToMark() throws IOException;

    public long skipTo( long offset) throws IOException;
}
