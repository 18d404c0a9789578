package com.lanbera.quest.stream;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads typed values from a PagedInputStream through a ResettableBufferedStream, so bytes buffered
 * but not yet consumed can be subtracted from the source position.
 */
public class CountingReader implements RandomAccessReader {
    private ResettableBufferedStream counter;
    private DataInputStream stream;
    private PagedInputStream source;

    public CountingReader(PagedInputStream source)
            throws IOException		{
        this.source = source;
        // The buffer wraps the source and the DataInputStream wraps the buffer, so every read
        // below passes through the buffer.
        counter = new ResettableBufferedStream( source );
        stream = new DataInputStream(counter);
    }

    public void seek(long position) throws IOException {
        throw new IOException();
    }

    public long getPosition()
            throws IOException			{
        // Bytes consumed so far: the source position minus what the buffer still holds unread,
        // e.g. position 4096 with 96 buffered gives 4000.
        return source.getPosition()-counter.bufferedCount();
    }

    /**
     * This method will return true if we can read something from the reader.
     * <p/>
     * <code>while(reader.hasMore()) {
     * reader.readInt();
     * }</code>
     *
     * @return true if we can read a byte from this reader.
     */
    public boolean hasMore() throws IOException {
        // Stays true after the source closes until the buffer is drained, so buffered bytes are
        // still readable.
        return (!source.isClosed() || counter.bufferedCount() != 0);
    }

    /**
     * Reads the next byte, or -1 at the end of the stream.
     */
    public int read()
            throws IOException {
        return stream.read();
    }

    /**
     * PostingMerger calls this once a scan is over.
     */
    public void close() throws IOException {
        stream.close();
    }

    /**
     * Marks the current position, good for the given number of bytes.
     */
    public void mark(int bound) throws IOException {
        stream.mark(bound);
    }

    /**
     * Goes back to the marked position, so a byte peeked after it is read again.
     */
    public void reset() throws IOException {
        stream.reset();
    }

    public long skip(long bound) throws IOException {
        // May skip fewer bytes than requested; the return value is the count actually skipped.
        return stream.skip(bound);
    }

    public void readFully(byte[] b) throws IOException {
        stream.readFully(b);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        stream.readFully(b, off, len);
    }

    public int skipBytes(int i) throws IOException {
        return stream.skipBytes(i);
    }

    public boolean readBoolean() throws IOException {
        return stream.readBoolean();
    }

    public byte readByte() throws IOException {
        return stream.readByte();
    }

    public int readUnsignedByte() throws IOException {
        return stream.readUnsignedByte();
    }

    public short readShort() throws IOException {
        return stream.readShort();
    }

    public int readUnsignedShort() throws IOException {
        return stream.readUnsignedShort();
    }

    public char readChar() throws IOException {
        return stream.readChar();
    }

    public int readInt() throws IOException {
        return stream.readInt();
    }

    public long readLong() throws IOException {
        return stream.readLong();
    }

    public float readFloat() throws IOException {
        return stream.readFloat();
    }

    public double readDouble() throws IOException {
        return stream.readDouble();
    }

    public String readLine() throws IOException {
        return stream.readLine();
    }

    public String readUTF() throws IOException {
        return stream.readUTF();
    }
}
