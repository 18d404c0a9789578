package com.lanbera.quest.content.html4.parse;

import java.io.IOException;

/**
 * Holds the current highlight run before it is written, so an anchor can be inserted at an earlier
 * recorded position once the run's opening match is flushed. anchorPositions is a 20-slot ring
 * stepped with advanceIndex.
 */
class OutputBuffer {
	String token;
	StringBuffer buffer;
	int[] anchorPositions;
	int anchorIndex;
	
	private final TokenHighlighter owner;
	
  /**
   * Constructor.
   * @param owner highlighter whose output receives the flushed content
   */
	OutputBuffer (TokenHighlighter owner) {
		this.owner = owner;
		this.buffer = new StringBuffer();
		this.anchorPositions = new int[20];
		this.anchorIndex = 0;
	}

  /**
   * Sets the output buffer's unflushed content to a token and associated text.
   * @param token
   * @param text
   * @param anchorPositions
   * @param anchorIndex
   */
	void setOutput (String token, 
	                String text, 
	                int[] anchorPositions, 
	                int anchorIndex) {
		if (TokenHighlighter.isTraceEnabled(owner)) {
			TokenHighlighter.getLog(owner).trace ("SET to output buffer: "+token);
		}
		reset();
		this.token = token;
		buffer.append(text);
		this.anchorIndex = anchorIndex;
		// Copies the whole source array, so it must hold at most 20 positions.
		System.arraycopy (anchorPositions, 0, this.anchorPositions, 0, anchorPositions.length);
	}

  /**
   * Appends a token sequence to the ordered output.
   * @param token
   * @param text
   * @param positions
   * @param anchorIndex
   */
	void appendOutput (String token, 
	                   String text, 
	                   int[] positions, 
	                   int anchorIndex) {
		if (TokenHighlighter.isTraceEnabled(owner)) {
			TokenHighlighter.getLog(owner).trace ("ADD to output buffer: "+token);
		}
		int before = buffer.length();
		int tokenLength = token.length() + text.length();
		// Anchors are stored as a queue of offset positions to markup
		// positions for the target phrases
		if (TokenHighlighter.isInsertAnchors(owner) && !TokenHighlighter.isInAnchor(owner)) {
			// Outside links, the start of each appended token is recorded as a possible anchor
			// point.
			saveAnchor();
		}
		buffer.append(token);
		// Positions from the source are shifted by the buffer length after the token is appended.
		this.anchorIndex = TokenHighlighter.spreadDistancesOf (owner, anchorPositions, this.anchorIndex, buffer.length(), positions, anchorIndex);
		buffer.append(text);
	}
	
  /**
   * Saves the current position of the output buffer to the anchor offsets.
   */
	void saveAnchor () {
		int here = buffer.length();
		anchorPositions[anchorIndex] = here;
		if (TokenHighlighter.isTraceEnabled(owner)) {
			TokenHighlighter.getLog(owner).trace ("SAVE ANCHOR in almostOutBuf AT POS " + here + " [" + anchorIndex);
		}
		anchorIndex = TokenHighlighter.advanceIndex(anchorIndex);
	}
	
  /**
   * Resets the buffer to the initial state, clearing any content and anchor
   * positions.
   */
	void reset() {
		token = null;
		buffer.setLength(0);
		// reset arrays
		clearAnchors();
	}

  /**
   * Clears anchor position data.
   */
	private void clearAnchors() {
		for (int i=0; i<20; i++) {
			anchorPositions[i] = 0;
		}
	}
	
  /**
   * Inserts a markup anchor at the current phrase or sequence position.
   * @param anchorName
   */
	void insertAnchor (String anchorName) {
		int wPos = anchorPositions[anchorIndex];
		if (TokenHighlighter.isTraceEnabled(owner)) {
			TokenHighlighter.getLog(owner).trace ("INSERT ANCHOR " + anchorName+" AT "+wPos+" OF "+token);
		}
		// The insertion point is the position held in the current ring slot.
		buffer.insert(wPos, anchorName);
		final int diff = anchorName.length();
		for (int i=0; i<20; i++) {
			if (anchorPositions[i] > wPos)
				// Positions after the insertion point move behind the inserted anchor
				anchorPositions[i] += diff;
		}
	}
	
  /**
   * Flushes this buffer to the owner's output stream.
   * @throws IOException
   */
	void flush () throws IOException {
		// Write the token
		if (token != null) 
			owner.output.write(token);
		// The token is written before its trailing text, and the buffer is emptied afterwards.
		owner.output.write(buffer.toString());
		reset();
	}
	
}
