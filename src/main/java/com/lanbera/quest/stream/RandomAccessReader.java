/*
 * Declares a DataInput reader that can also move to an absolute offset, report its position, tell
 * whether more data remains, mark and reset, skip and close.
 */
package com.lanbera.quest.stream;

import java.io.DataInput;
import java.io.IOException;

/**
 * A DataInput that can also be repositioned, marked and reset.
 */
public interface RandomAccessReader extends DataInput {

    public void seek( long offset) throws IOException;

    public long getPosition() throws IOException;

    public boolean hasMore() throws IOException;

    public int read() throws IOException;

    public void mark( int limit) throws IOException;

    public void reset() throws IOException;

    public void close() throws IOException;

    public long skip( long count) throws IOException;
}
