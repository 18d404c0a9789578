package com.lanbera.storage;

import java.io.IOException;
import java.io.InputStream;

/** This class provides the necessary mechanisms to store variable length, large objects
 in a random access store. It relies on a RandomAccessStore object for storage. */
public class BlobStore {

	/** Constructs a BlobStore backed by the RandomAccessStore passed in. */
	public BlobStore(RandomAccessStore store) {
		this.store = store;
	}

	/** Flushes the backing store. */
	public synchronized void flush() throws IOException {
		store.flush();
	}

    /** Write a blob. Returns the pointer (position in the store) of the blob. */
    public synchronized long writeBlob(byte[] blob) throws IOException {
        return writeBlob(blob, 0, blob.length);
    }

    /** Write a blob. Returns the pointer (position in the store) of the blob. */
    public synchronized long writeBlob(byte[] blob, int start, int blobsize) throws IOException {
        // The returned pointer is the offset of a 4-byte size field, and the blob bytes follow it.
        // readBlob and readBlobInto expect this layout.
        long pos = store.getPosition();

        store.seek(pos);
        store.writeInt(blobsize);
        store.write(blob, start, blobsize);

        return pos;
    }
    
    public synchronized long writeStream(InputStream in) throws IOException {
        // Passing -1 copies until the input ends.
        return writeStream(in, -1);
    }
    
    /** Write a blob. Returns the pointer (position in the store) of the blob. */
    public synchronized long writeStream(InputStream in, int maxSize) throws IOException {
        int size = 0;
        long pos = store.getPosition();
        store.seek(pos);
        // This is a placeholder size. It is overwritten below once the byte count is known, so the
        // input never has to report its length up front.
        store.writeInt(0);
        
        byte[] buf = new byte[512];
        int read = 0;
        while (read != -1) {
            int toread = buf.length;
            // A negative maxSize means no limit. Otherwise no read asks for more than maxSize
            // minus the bytes already read, so the input is never consumed past maxSize.
            if (maxSize >= 0) {
                toread = Math.min(buf.length, maxSize - size);
            }
            read = in.read(buf, 0, toread);
            if (read == -1) {
                break;
            }
            store.write(buf, 0, read);
            size += read;
            if (size == maxSize) {
                break;
            }
        }
        
        // go back and fill in the size of what we wrote
        store.seek(pos);
        store.writeInt(size);

        return pos;
    }

    
    /** Reads the blob starting at pointer, and returns its contents in a byte array. */
    public synchronized byte[] readBlob(long pointer) throws IOException {
        store.seek(pointer);
        int size = store.readInt();
        byte[] buf = new byte[size];
        store.readFully(buf);
        return buf;
    }
    

    /** Reads the blob starting at pointer, and returns its contents in the passed in byte array. */
    public synchronized int readBlobInto(long pointer, byte[] buf, int offset) throws IOException {
        store.seek(pointer);
        int size = store.readInt();
        // buf must have room for offset plus size bytes. The size comes from the store, not from
        // buf.
        store.readFully(buf, offset, size);
        return size;
    }

    /** The store backing this BlobStore. */
    private RandomAccessStore store;
}
