package com.lanbera.quest.search;

import com.lanbera.util.IntList;

/** 
 * Finds the cheapest assignment of phrase terms to the word positions of a
 * sequence within a sliding window.
 */

class AssignmentOptimizer {
	PhraseTerm[] matchers;
	IntList sequence;
	int windowSize;
	boolean[] covered;
	boolean done;
	int matcherCount, length;
	int[] assignment;
	int current;
	int previous, next;
	/**
	 * Sequence offset of the best window; stays -1 until some window covers every term.
	 */
	int bestOffset = -1;
	int distance;
protected AssignmentOptimizer(PhraseTerm[] matchers, IntList sequence, int windowSize) {
	this.matchers = matchers;
	this.sequence = sequence;
	this.windowSize = windowSize;
	this.matcherCount = matchers.length;
	this.length = sequence.size();
}
/** 
 * Tries to find the optimal assignment by wandering all previous assignments to the sequence
 * and computing their cost.
 * Returns the optimum cost result of the assignments encountered in the sequence.
 * If the same cost is pointing to a different optimum sequence position, the first one encountered
 * is taken.
*/
int solve() {
	// best starts at Integer.MAX_VALUE to mean no complete assignment, and becomes -1 at the end.
	int actualCost , best = Integer.MAX_VALUE, offset = 0, i, j, k;
	//Assignment step: Initialize
	//clip sequence to windowsize as long sequence size is larger.
	if (windowSize > length)
		windowSize = length;
	// Ring buffer holding, per word, the index of the first term containing it, or -1.
	assignment = new int[windowSize];
	for (i=0; i<windowSize; i++) 
		assignment[i] = -1;
	//Initialize words
	for (i=0; i<windowSize-1; i++) {
		for (j=0; j<matcherCount; j++) {
		    if (i >= length)
		        return (-1);
			// Only the first windowSize-1 words are assigned here, and the main loop reads the
			// last slot.
			if (matchers[j].containsPosition(sequence.get(i)) && assignment[i] == -1) {
				assignment[i] = j;
				break;
			} else
				assignment[i] = -1;
		}
	}
	// Starts before slot 0 so the first shift lands on it.
	current = -1; //Oldest
	previous = windowSize-2;
	next = windowSize-1; //Must read one more!, Newest
	// Each round reads words until the oldest slot holds a term.
	while (next < length) { //At least one extra word should be read (next = windowSize)!
		i = 0;
		j = 0;
		int[] costs = new int[matcherCount];
		actualCost = 0;
		covered = new boolean[matcherCount];
		do {
			//Shift assignments
			current = nextIndex(current);
			previous = nextIndex(previous);
			//Read the next assignment value from the sequence
			assignment[previous] = -1;
			for (j=0; j<matcherCount; j++) {
				if (matchers[j].containsPosition(sequence.get(next))) {
					assignment[previous] = j;
					break;
				}
			}
			next++;
		} while ((assignment[current] == -1) && (next < length)); 
		// Stops when input ran out before the oldest slot held a term, unless the window covers the
		// whole sequence.
		if (assignment[current] == -1 && length != windowSize)
			break;
		// Each term is costed only at its first slot counted from the oldest.
		int frame = current;
		do {
			//Determine if we have a super stable matching (0 cost) as soon as possible
			if ((assignment[frame] != -1) && !covered[assignment[frame]]) {
				covered[assignment[frame]] = true;
				costs[assignment[frame]] = computeCost(frame, assignment[frame]);
			}
			frame = nextIndex(frame);
		} while (frame != current);
		// i counts terms up to the first uncovered one, so it equals matcherCount only when all
		// are covered.
		for (j=0; j<matcherCount && covered[j]; j++)
			i++;
		if (i == matcherCount) {
			for (j=0; j<matcherCount; j++)
				actualCost += costs[j];
			if (best > actualCost) {
				//New optimum
				best = actualCost;
				bestOffset = next-windowSize;
			}
			// A cost of 0 cannot be improved, so the search ends at once.
			if (best == 0)
				//A stable word assignment sequence could not be improved
				return (0);
		}
	}
	// Drains the remaining windows by moving the start forward without reading more words.
	offset = windowSize;
	while (offset > matcherCount) {
		//Test the last windowSize-matcherCount assignments
		i = 0;
		j = 0;
		int[] costs = new int[matcherCount];
		actualCost = 0;
		covered = new boolean[matcherCount];
		k = current;
		do {
			//Determine the starting point
			current = nextIndex(current);
			offset--;
		} while ((assignment[current] == -1) && (current != k)); 
		k = current;
		do {
			//Determine if we have a super stable matching (0 cost) as soon as possible
			if ((assignment[k] != -1) && !covered[assignment[k]]) {
				covered[assignment[k]] = true;
				costs[assignment[k]] = computeCost(k, assignment[k]);
			}
			k = nextIndex(k);
		} while (k != nextIndex(previous));
		for (j=0; j<matcherCount && covered[j]; j++)
			i++;
		if (i == matcherCount) {
			for (j=0; j<matcherCount; j++)
				actualCost += costs[j];
			if (best > actualCost) {
				//New optimum
				best = actualCost;
				bestOffset = next-offset;
			}
		}
		if (best == 0)
			//A stable word assignment sequence could not be improved
			return (0);
	}
	// -1 means no window covered every term.
	if (best == Integer.MAX_VALUE)
		best = -1;
	return (best);
}
	private int nextIndex(int i) {
		i++;
		if (i >= windowSize)
			i = 0;
		return (i);
	}
	private int computeCost(int position, int matcherIndex) {
		//Computing the distance from current position to assignment position
		//Note other points related to the assignment position are not considered
		//Because we assume this is a symmetric function.
		distance = position-current;
		if (distance < 0)
			distance += windowSize;
		distance -= matcherIndex;
		//Penalize negative value doubly because they indicate that the word is used:
		if (distance < 0)
			distance *= -2;
		return (distance);
	}
}
