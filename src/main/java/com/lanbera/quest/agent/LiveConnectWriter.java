/*
 * Writes highlighted output through TokenHighlighter, but builds previous and next document links
 * from fragments held by the owning applet. Debug messages go to that applet's logger.
 */
package com.lanbera.quest.agent;

import com.lanbera.quest.content.html4.parse.TokenHighlighter;

import java.io.Writer;
import java.util.Vector;

class LiveConnectWriter extends TokenHighlighter {

    private final LiveConnectApplet owner;

    LiveConnectWriter(
            LiveConnectApplet applet,
            Vector highlightTerms,
            Writer writer) {
        super(highlightTerms, writer);
        owner = applet;
    }

    protected void appendPrevLink(int docNr, StringBuffer line) {
        if ((owner.linkStart != null) && (owner.prevLinkText != null) && (owner.linkMiddle != null) && (owner.linkEnd != null)) {
            // With linkStart "<a href=#", linkMiddle ">", prevLinkText "Back", linkEnd "</a>" and
            // docNr 3, this appends "<a href=#3>Back</a>".
            line.append(owner.linkStart).append(docNr).append(owner.linkMiddle).append(owner.prevLinkText).append(owner.linkEnd);
        } else {
            // Used when any one of the four fragments is null.
            super.appendPrevLink(docNr, line);
        }
    }

    protected void appendNextLink(int docNr, StringBuffer line) {
        if ((owner.linkStart != null) && (owner.nextLinkText != null) && (owner.linkMiddle != null) && (owner.linkEnd != null)) {
            // Needs the same fragments as the previous link, but takes nextLinkText for the
            // visible text.
            line.append(owner.linkStart).append(docNr).append(owner.linkMiddle).append(owner.nextLinkText).append(owner.linkEnd);
        } else {
            super.appendNextLink(docNr, line);
        }
    }

    protected void logDebug(String mesg) {
        LiveConnectApplet.getLogger(owner).debug(mesg);
    }
}
