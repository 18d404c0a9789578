package com.lanbera.quest.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * An InputStream reading content that may be split across several page
 * streams, optionally gzipped. Reads continue across page boundaries.
 */
public class PagedInputStream extends InputStream {

	/** A streaming content provider. */
	StreamSource provider;

	/** Current position in the whole content. */
	long position;

	/** Total content length, or -1 if unknown. */
	long totalLength = -1;

	/** The stream currently being read */
	InputStream current;

	/** The path to be read from provider */
	String path;

	/** The page size (0 means content will not be split across files) */
	long pageSize;

	/** The page index used to compute stream offsets (always >= 1, never 0) */
	long pageIndex;

	/** Provides logic used to resolve page numbers to paths */
	Resolver namer;

	/** The buffer reused for reads no larger than its length */
	static final int BUFFER_SIZE = 8*1024;
	byte[] buffer = new byte[ BUFFER_SIZE];

	/** Indicates if the stream is gzipped. */
	boolean gzipped = false;

	/**
	 * Constructor.
	 */
	public PagedInputStream(StreamSource provider, String path, Resolver namer, long pageSize, long totalLength, boolean gzipped) throws IOException {
		this.provider = provider;
		this.path = path;
		this.namer = namer;
		this.pageSize = pageSize;
		this.totalLength = totalLength;
		this.gzipped = gzipped;
		// Page 1 is opened at once, so a missing first page fails the constructor.
		seekPage(1);
	}

	/**
	 * Seeks the stream to a specific page, where pages start at 1 (not 0). Any
	 * existing stream is closed, then a new page stream is opened at the
	 * provided page. Throws EOFException if the page starts past the total length.
	 */
	protected synchronized void seekPage(long page) throws IOException {

		if (current != null) {
			current.close();
			current = null;
		}

		// Start offset of the page; e.g. page 3 with pageSize 1000 starts at 2000. With pageSize 0
		// this is always 0.
		long loc = (page - 1) * pageSize;

		// A later page starting at or beyond totalLength has no content and ends the stream. Unpaged
		// content has the one page only.
		if ((totalLength != -1 && page > 1 && loc >= totalLength) || (pageSize <= 0 && page > 1)) {
			throw new EOFException();
		}

		// Default to the unpaged path
		String url = path;

		// Construct a paged path if pageSize is not zero
		if (pageSize > 0) {
			url = namer.resolve(path, page);
		}

		InputStream source = provider.openStream(url);

		// Decompress if the content is gzipped
		if (gzipped) {
			source = new GZIPInputStream(source);
		}

		// position and pageIndex are set only after the new stream opened, so a failed open leaves
		// current null and the stream reads as closed.
		position = loc;
		pageIndex = page;
		current = source;

	}

	/**
	 * Reads the next byte of the stream.
	 */
	public synchronized int read() throws IOException {

		if (current == null) {
			// Stream is closed
			return -1;
		}

		int data = current.read();

		if (data == -1) {
			// Move to the next page; end of stream if there is none
			try {
				seekPage(pageIndex + 1);
			} catch (EOFException e) {
				return -1;
			}
			data = current.read();
		}

		if (data != -1) position += 1;
		return data;

	}

	/**
	 * Read len bytes into a byte[], using the InputStream.read() signature.
	 * Implementation ensures read spans streams, if need be.
	 */
	public synchronized int read(byte[] b, int off, int len) throws IOException {

		byte[] data;

		if (len <= 0) {
			// Nothing to read
			return 0;
		}

		if (current == null) {
			// Stream is closed
			return -1;
		}

		// Reads up to BUFFER_SIZE reuse the shared buffer; larger ones allocate per call. Data is
		// copied to b only at the end.
		if (len <= BUFFER_SIZE) {
			data = buffer;
		} else {
			data = new byte[len];
		}

		int cnt = 0;

		// Read until len bytes are read (will wrap into next page if necessary)
		while (cnt != len) {
			int rd = 0;
			// Reads land after the cnt bytes already gathered, so bytes from earlier pages are
			// kept.
			rd = current.read(data, cnt, len - cnt);

			if (rd == -1) {
				// Move to the next page; stop if there is none
				try {
					seekPage(pageIndex + 1);
				} catch (EOFException e) {
					// No page remains; the bytes read so far are returned.
					break;
				}
			} else {
				cnt += rd;
				position += rd;
			}
		}

		System.arraycopy(data, 0, b, off, cnt);
		return cnt;

	}

	/**
	 * Returns the number of bytes available from the current page stream.
	 */
	public synchronized int available() throws IOException {
		if (current == null) {
			// Stream is closed
			return 0;
		}
		// Counts only the current page, not bytes in later pages.
		return current.available();
	}

	/**
	 * Skips bytes of the input stream. If pages are split and the skip
	 * reaches past the current page, the target page is opened directly.
	 * Negative skip lengths skip nothing.
	 */
	public synchronized long skip(long n) throws IOException {
		if (n < 0) {
			return 0;
		}
		// Stream is closed
		if (current == null) {
			throw new EOFException();
		}

		long total = position;
		long skip = n;

		// Jump to the target page if the skip goes beyond the current page
		if( pageSize > 0 && skip >= (pageSize*pageIndex) - position) {
			long idx = (position + skip);
			skip = idx / pageSize;
			long offset = idx % pageSize;
			// seekPage resets position to the page start, so the loop below adds only the in-page
			// offset.
			seekPage(skip+1);
			skip = offset;
		}

		while (skip != 0) {
			long sk = current.skip( skip);
			// Nothing more to skip at the end of the data.
			if (sk <= 0) break;
			skip -= sk;
			position += sk;
		}

		return (position - total);

	}

	/**
	 * Closes the stream for reading.
	 */
	public synchronized void close() throws IOException {
		if (current == null) {
			// Already closed
			return;
		}
		current.close();
		// A null current is what makes later reads return -1 and isClosed return true.
		current = null;
	}
	
	/**
	 * @return stream location
	 */
	public synchronized long getPosition() {
		return position;
	}

	/**
	 * @return true if stream is closed (and false if open for reading).
	 */
	public synchronized boolean isClosed() {
		if (current == null) {
			return true;
		} else {
			return false;
		}
	}

}
