package com.lanbera.storage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Codec {
    private static byte[] sharedBuffer = null;
    private static final int REFERENCE_SIZE = 10;

    /**
	 * Writes a value greater than 0 as a sequence of 7-bit groups, most
	 * significant group first. Every byte except the last has its high order
	 * bit set.
	 */
    public static void writeVarLong(final DataOutput os, long value) throws IOException {
        if (value <= 0) throw new IOException("Not GT0: " + value);
        int bfPtr = 0;
        final int[] bf = new int[20];
        while (value != 0) {
            // For example, 300 gives the groups 44 then 2. It is written as 0x82, 0x2C.
            final int b = (int)(value % 0x80);
            value = (value >> 7);
            bf[bfPtr++] = b;
        }
        bfPtr--;
        while (bfPtr >= 0) {
            // The high bit is set on every byte except the last; that bit is what tells
            // readVarLong to stop.
            os.write(bf[bfPtr] | (bfPtr != 0 ? 0x80 : 0));
            bfPtr--;
        }
    }

    /**
     * This inverts writeVarLong. For 0x82 0x2C, val becomes 2, then (2 << 7) + 44 = 300.
     */
    public static long readVarLong(final DataInput in) throws IOException {
        long val = 0;
        int b;
        do {
            b = in.readByte();
            // assumes that it will fit in a long...
            val = ((val << 7) + (b & 0x7f));
        } while ((b & 0x80) != 0);
        return val;
    }

    /**
	 * Write signed variable long, least significant 7-bit group first.
	 * NB: assumes that fits in a long.
	 */
    public void writeSignedVarLong(long x, DataOutput oOut) throws IOException {
        // The loop runs until the remainder fits in a signed 7-bit group. For example, 100 is
        // written as 0xE4, 0x00, and -1 as the single byte 0x7F.
        while (x < -64 || x > 63) {
            oOut.write((int)(x & 127 | 128));
            x = x >> 7;
        }
        oOut.write((int)(x & 127));
    }

    /**
	 * Read signed variable long, probably non-standard.
	 * NB: assumes that fits in a long.
	 */
    public long readSignedVarLong(DataInput in) throws IOException {
        long i = 0;
        int s = 0;
        long b = in.readByte();
        while (b >= 128) {
            i |= (b & 127) << s;
            s += 7;
            b = in.readByte();
        }
        i |= ((b % 64) - ((b / 64) * 64)) << s;
        return i;
    }

    /**
     * The buffer only grows and is shared by all callers, so it may be longer than size. Callers
     * must use explicit lengths.
     */
    synchronized private static byte[] getSharedBuffer(int size) {
        if (sharedBuffer == null) {
            sharedBuffer = new byte[size];
        } else if (sharedBuffer.length < size) {
            sharedBuffer = new byte[size];
        }
        return sharedBuffer;
    }


    /** Writes a fixed size string out. If the string is longer than the field size,
   an IOException is thrown unless a blob store is passed in. */
    public static void writeString(String value, DataOutput out, int fieldsize) throws IOException {
        Codec.writeString(value, out, null, fieldsize);
    }

    public static void writeString(String value, DataOutput out, BlobStore store, int fieldSize)
            throws IOException {
        if (value == null) {
            value = "";
        }

        int size = ModifiedUtf8.encodedLength(value);
        // A reference takes the 2 length bytes plus an 8-byte pointer, which is REFERENCE_SIZE. A
        // longer string therefore needs both a store and a field of at least 10 bytes.
        if ((size > fieldSize) && (store == null || fieldSize < REFERENCE_SIZE)) {
            throw new IOException("String \"" + value + "\" doesn't fit in " + fieldSize + " bytes.");
        }

        byte[] buf = getSharedBuffer(size);
        synchronized (buf) {
            int len = ModifiedUtf8.encodeUtf(value, buf, 0);

            if (len != size) {
                throw new IOException();
            }

            // For example, "abc" in a 20-byte field writes 2 length bytes and 3 characters, then
            // 15 zeros.
            if (len <= fieldSize) {
                out.write(buf, 0, len);
                FileUtils.writeZeros(fieldSize - len, out);
            } else {
              // we have to use a blob storage for this string
              long ptr = store.writeBlob(buf, 2, len - 2); // we strip length here
              out.writeByte(buf[0]);
              out.writeByte(buf[1]);
              out.writeLong(ptr);
              FileUtils.writeZeros(fieldSize - REFERENCE_SIZE, out);
            }
        }
    }

    public static String readString(DataInput in, int fieldSize) throws IOException {
        String val = in.readUTF();
        // This skips the zero padding; encodedLength counts the 2 length bytes that readUTF
        // consumed.
        in.skipBytes(fieldSize - ModifiedUtf8.encodedLength(val));
        return val;
    }

    public static String readString(DataInput in, BlobStore store, int fieldSize) throws IOException {
        int hi = in.readByte() & 0xFF; int lo = in.readByte() & 0xFF;
        int encodedLen = ((hi << 8) | (lo << 0));
        int len = encodedLen + 2;

        byte[] buf = getSharedBuffer(len);
        String answer = null;
        synchronized (buf) {
            buf[0] = (byte) hi;
            buf[1] = (byte) lo;

            // This mirrors the writer: a string only goes to the store when its encoded size plus
            // 2 exceeds fieldSize.
            if (len <= fieldSize) {
                in.readFully(buf, 2, encodedLen);
                in.skipBytes(fieldSize - len);
            } else {
                if (store == null) {
                    throw new IOException();
                }
                long ptr = in.readLong();
                // The blob is placed at offset 2 so that buf has the same layout encodeUtf
                // produces, which decodeUtf expects.
                int readLen = store.readBlobInto(ptr, buf, 2); // the blob holds no length bytes
                if (readLen != encodedLen) {
                    throw new IOException(
                            readLen + " vs " + encodedLen + " (" + hi + ":" + lo + ")");
                }
                in.skipBytes(fieldSize - REFERENCE_SIZE);
            }

            answer = ModifiedUtf8.decodeUtf(buf);
        }

        return answer;
    }

}
