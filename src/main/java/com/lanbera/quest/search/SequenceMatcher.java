package com.lanbera.quest.search;

import com.lanbera.storage.Codec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** 
 * Scans an encoded list of word positions for a run of consecutive positions
 * that are matched by the phrase terms in their given order.
 */
class SequenceMatcher {
	PhraseTerm[] matchers;
	int matcherCount;
	//Array of word index positions:
	int[] indexes;
	/**
	 * head and tail index a ring buffer of matcherCount slots, with head the oldest position and
	 * tail the newest.
	 */
	int head = 0;
	int tail;
	long count = 0;
	boolean first = true;
	ByteArrayInputStream buffer;
	DataInputStream input;
SequenceMatcher(PhraseTerm[] matchers, byte[] positions)
throws IOException {
    buffer = new ByteArrayInputStream(positions);
	input = new DataInputStream(buffer);
	this.matchers = matchers;
	matcherCount = this.matchers.length;
	// The window holds exactly one position per phrase term.
	indexes = new int[matcherCount];
	tail = matcherCount-1;
}
/**
 * Returns true when a run was found, and the stream is closed afterwards.
 */
protected boolean findMatch() {
	long result = matchSequence();
	try {
		input.close();
	} catch (IOException e) {}
	if (result < 0)
		return false;
	else
		return true;
}
private boolean hasMoreInput() {
	return (buffer.available() > 0);
}
private int readInt() {
    try {
        return ((int)Codec.readVarLong(input));
    } catch (IOException e) {
        // A read failure yields -1, which is stored like any other position.
        return -1;
    }
}
/** Returns -1 if no sequence found or an integer position returned when the first matching sequence is detected */
private long matchSequence() {
		// The first call fills the whole window, and later calls slide it by one position.
		if (first) {
			first = false;
			for (int i=0; i<matcherCount; i++) {
				if (hasMoreInput())
					indexes[i] = readInt();
				else
					return (-1);
			}
		} else {
			//Shift all index values and read one more index
			tail = nextIndex(tail);
			if (hasMoreInput())
				indexes[tail] = readInt();
			else
				return (-1);
			head = nextIndex(head);
			count++;
		}
		//indexes contains a fresh array
		int i=0, position;
		boolean sequence = true, ok = false;
		loop: do {
			position = head; 
			for (; sequence && !ok; position =nextIndex(position)) {
				// Term i must contain the i-th oldest position in the window for the run to
				// continue.
				if (matchers[i].containsPosition(indexes[position])) {
					sequence = true;
					if (i == matcherCount-1)
						//This was the last match, return the result
						ok = true;
					i++;
				}
				else
					sequence = false;
			}
			//Reload the buffer
			if (!sequence) {
				// On a mismatch the window slides by one and matching restarts at the first term.
				// count counts slides, so a match after two slides returns 2.
				tail = nextIndex(tail);
				if (hasMoreInput())
					indexes[tail] = readInt();
				else
					return (-1);
				i=0; sequence=true;
				head = nextIndex(head);
				count++;
			}
		} while (!ok);
		if (ok)
			return count;
		else
			return (-1);
		}
private int nextIndex(int i) {
		i++;
		// Wraps around the ring buffer.
		if (i >= matcherCount)
			i = 0;
		return (i);
	}
}
