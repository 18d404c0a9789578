/*
 * Wraps a DataInput and, while recording is on, feeds what is read through it into a digest that
 * callers fetch with getRecorder. The digest is made once in the constructor and never reset here,
 * so it builds up over every recorded read; setRecording lets a caller limit which reads count.
 */
package com.lanbera.quest.stream;

import java.io.DataInput;
import java.io.IOException;

public class RecordingDataInput implements DataInput  {
    private DataInput input;
    private Md5Digest recorder;
    private boolean recording;

    /**
     * The recording argument sets the starting state; the digest always starts empty.
     */
    public RecordingDataInput(DataInput i, boolean recording) {
        input = i;
        this.recorder = new Md5Digest();
        this.recording = recording;
    }

    public Md5Digest getRecorder() {
        return recorder;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }


    /**
     * The digest is updated only after input fills b, so a read that throws records nothing.
     */
    public void readFully(byte[] b) throws IOException {
        input.readFully(b);
        if (recording)
            recorder.updateBytes(b);
    }

    /**
     * Only the len bytes starting at off are recorded, one at a time, not the rest of b.
     */
    public void readFully(byte[] b, int off, int len) throws IOException {
        input.readFully(b,off,len);
        if (recording)
            for(int i=0;i<len;i++)
                recorder.updateByte(b[off+i]);
    }

    public int skipBytes(int i) throws IOException {
        return input.skipBytes(i);
    }

    public boolean readBoolean() throws IOException {
        return input.readBoolean();
    }

    public byte readByte() throws IOException {
        byte value = input.readByte();
        if (recording)
            recorder.updateByte(value);
        return value;
    }

    public int readUnsignedByte() throws IOException {
        int value = input.readUnsignedByte();
        if (value != -1 && recording)
            recorder.updateByte((byte)value);
        return value;
    }

    public short readShort() throws IOException {
        short value = input.readShort();
        if (recording)
            recorder.updateShort(value);
        return value;
    }

    /**
     * The cast keeps the same 16 bits that readShort would record, so 65535 is recorded as the
     * short -1.
     */
    public int readUnsignedShort() throws IOException {
        int value = input.readUnsignedShort();
        if (recording)
            recorder.updateShort((short)value);
        return value;
    }

    public char readChar() throws IOException {
        return input.readChar();
    }

    public int readInt() throws IOException {
        int value = input.readInt();
        if (recording)
            recorder.updateShort((short)value);
        return value;
    }

    public long readLong() throws IOException {
        long value = input.readLong();
        if (recording)
            recorder.updateShort((short)value);
        return value;
    }

    public float readFloat() throws IOException {
        return input.readFloat();
    }

    public double readDouble() throws IOException {
        return input.readDouble();
    }

    /**
     * The null check matters because readLine returns null at end of input; the string itself is
     * recorded, not its raw bytes.
     */
    public String readLine() throws IOException {
        String value = input.readLine();
        if (value != null && recording)
            recorder.updateString(value);
        return value;
    }

    public String readUTF() throws IOException {
        String value = input.readUTF();
        if (value != null && recording)
            recorder.updateString(value);
        return value;
    }
}
