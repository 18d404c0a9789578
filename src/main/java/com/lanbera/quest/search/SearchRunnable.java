package com.lanbera.quest.search;

/**
 * Runs the result collection of an asynchronous search on its source.
 */
class SearchRunnable
implements Runnable {
    private final AsyncSearch search;
    SearchRunnable(AsyncSearch search) {
    	this.search = search;
    }
public void run() {
	// Runs in the calling thread, and the source collects results into this same search object.
	AsyncSearch.getSource(search).collectResults(search);
}
}
