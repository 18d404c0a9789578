package com.lanbera.storage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** This interface defines the functionality we need from a random access store. */
public interface RandomAccessStore extends DataInput, DataOutput {

	/** Returns the name of this store. */
	public String getName();

	/** Flushes the store. */
	public void flush() throws IOException;
	
	public int size() throws IOException;
	
	/**
	 * DataInput only offers readFully. These methods return a count, so callers must check it
	 * rather than assume the buffer was filled.
	 */
	public int read(byte[] buf) throws IOException;
	
	public int read(byte[] buf, int offset, int len) throws IOException;

	/** Returns the length of this store. */
	public long length() throws IOException;

	/** Seeks to the passed in offset from the beginning of the store. */
	public void seek(long pos) throws IOException;

	/** Returns the current offset from the beginning of the store. */
	public long getPosition() throws IOException;

	/** Closes this store for reading/writing. */
	public void close() throws IOException;
}
