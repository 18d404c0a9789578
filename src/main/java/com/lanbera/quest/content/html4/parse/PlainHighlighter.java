/*
 * Highlights like TokenHighlighter but returns an empty anchor name for every match.
 */
package com.lanbera.quest.content.html4.parse;

import java.io.Writer;
import java.util.Vector;

/**
 * Highlight text without adding anchors.
 */
class PlainHighlighter extends TokenHighlighter {

	PlainHighlighter (Vector requests, Writer output) {
		super(requests, output);
	}

	protected String anchorName (int token) {
		return "";
	}
}
