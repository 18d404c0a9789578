package com.lanbera.quest.content.html4.parse;

import java.util.BitSet;

/**
 * Ring of reusable BitSets, one per request.
 */
class BitSetPool {
	int index;
	BitSet[] pool;

	private final TokenHighlighter owner;
	
	BitSetPool (TokenHighlighter owner, int setCount) {
		this.owner = owner;
		index = 0;
		pool = new BitSet[setCount];
		for (int i=0; i<pool.length; i++) {
			pool[i] = new BitSet();
		}
	}
	
	/**
	 * Get the next BitSet from the pool.  The sets are reused in turn,
	 * so a caller must not hold on to more sets than the pool contains.
	 */
	BitSet nextSet() {
		// Allocate the next BitSet
		index++;
		// Sets recycle after pool.length calls, so a caller holding a set longer than that sees it
		// overwritten.
		if (index == pool.length)
			index = 0;

		// Initialize the BitSet for the current window
		BitSet result = pool[index];
		// Clear the set by intersecting it with the pending flags
		result.and (TokenHighlighter.getPendingFlags(owner));
		return result;
	}
}
