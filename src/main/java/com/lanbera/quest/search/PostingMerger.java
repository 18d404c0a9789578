package com.lanbera.quest.search;

import com.lanbera.quest.DataColumn;
import com.lanbera.quest.DataValue;
import com.lanbera.quest.index.IndexEntry;
import com.lanbera.quest.index.PositionEntry;
import com.lanbera.quest.index.QuestIndex;
import com.lanbera.quest.index.SectionHeader;
import com.lanbera.quest.stream.RandomAccessReader;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class merges the postings of the phrase terms for a single index entry.
 */
class PostingMerger {

    QuestIndex index;
    IndexEntry context; 

    /**
     * Null until the first add(); add() keeps the terms in ascending evaluator order, and equal
     * values sit next to each other.
     */
    PhraseTerm[] entries; 
    /**
     * When true, searchRange stores each section header's payload in the column, under the stream
     * position taken just before that header was read.
     */
    boolean recording = false;
    
    /**
     * Constructs a merger for the given index and context.
     * @param index is the index in which the merge runs.
     * @param context is the index entry whose postings shall be merged.
     */
    PostingMerger(QuestIndex index, IndexEntry context) {
        this.index = index;
        this.context = context;
    }

    /**
     * @return the name of this merger's index entry.
     */    
    String getKey() {
        return context.getName();
    }
    
    /**
     * Add a new phrase term to the merge list.
     * Sorts the term into the merge list as soon as it's added.
     * @param p term that's added to the merger.
     */
    void add(FieldQuery p) {

        // Callers must pass a PhraseTerm; any other FieldQuery throws ClassCastException.
        final PhraseTerm pt = (PhraseTerm)p;

        // Check if the list already has entries
        if (entries != null) {

            // Fetch the column of the context.
            context.getResource();

            // Get the value of the new term.
            final DataValue nValue = pt.getEvaluator();
            final PhraseTerm[] newList = new PhraseTerm[entries.length + 1];

            // We're inserting the value in order. 
            for (int i = 0; i < entries.length; i++) {

                // Test this value
                if (nValue.compareValue(entries[i].getEvaluator()) < 0) 
                {

                    // If we find position, then rebuild list
                    System.arraycopy(entries, 0, newList, 0, i);
                    // Insert before the first strictly greater term, so a new term equal to
                    // existing ones lands after them. For example, adding 5 to values 3 and 7
                    // stops at i = 1 and gives 3, 5, 7.
                    newList[i] = pt;
                    System.arraycopy(entries, i, newList, i + 1, entries.length - i);

                    // Assign the list and exit
                    entries = newList;
                    return;
                }
            }

            // Copy the elements, since we have to add it at the end.
            System.arraycopy(entries, 0, newList, 0, entries.length);
            // No greater term was found, so append. This also covers a value equal to the current
            // largest.
            newList[entries.length] = pt;
            entries = newList;
        }
        else
        {
            // The first term needs no ordering.
            entries = new PhraseTerm[] { pt };
        }

    }

    /**
     * @return the number of terms in the merge list.
     */
    int size() {
        return (entries == null) ? 0 : entries.length;
    }

    /**
     * This method clears all the phrase terms by adding a skip marker. 
     */
    void clearAll() {
        // Expects at least one term to have been added. With none, entries is null and this throws
        // NullPointerException.
        for (int i = 0; i < entries.length; i++) {
            entries[i].addResult(SearchHit.SKIP_MARKER);
        }
    }

    /**
     * This method resets all the phrase terms by adding an end marker. 
     */
    void resetAll() {
        for (int i = 0; i < entries.length; i++) {
            entries[i].addResult(SearchHit.END_MARKER);
        }
    }

    /**
     * During this scan we will search all the positions. 
     */
    void searchAll() throws IOException {
        // The range is inclusive at both ends, so every position passes the range test.
        searchRange(0, Long.MAX_VALUE);
        // searchRange has already appended END_MARKER to each term, so the skip marker comes after
        // it.
        clearAll(); // Add the skip marker to every PhraseTerm.
    }

    /**
     * Given a range, search for position matches within that range.
     * 
     * @param start is the lowest position to include.
     * @param end is the highest position to include.
     */
    void searchRange(final long start, final long end) throws IOException {

        // A field the index lacks has no postings.
        if (context == null) { resetAll(); return; }

        // Get the data column, so we can read the value.
        final DataColumn column = context.getResource();

        // Open the stream of this entry.
        final RandomAccessReader stream = index.openEntry(getKey());

        // Create a new section header and a data value for it to read the stuff. 
        final SectionHeader header = new SectionHeader(context.getKind());
        final DataValue line = header.getPayload();

        // Whether a new section header has to be read.
        boolean isFirstPass = true;
        // Holds the in-range positions of the current section only. It is cleared whenever a new
        // header is read.
        Vector hits = new Vector();

        // Loop through each code, and add the position to the list if it scores a hit
        for (int iCodeword = 0; iCodeword < entries.length;) {

            // Locate this codeword
            final long position = locate(iCodeword, column);
            // A term whose value is not in the column gets no matches here.
            if (position == -1) {

                // Increment the codeword and skip
                iCodeword++;
                continue;
            }

            // Stop when nothing is left to read, unless a section carried over from the previous
            // term is still to be evaluated.
            if (isFirstPass && stream.hasMore() == false) break;

            // Position the stream appropriately.
            while (position > stream.getPosition()) {
                stream.skip(position - stream.getPosition());
            }

            // Now we can scan the postings of this codeword.
            for (;;) {

                // An EOFException while reading a header ends the scan of the current term.
                try {

                    // Get the current position and if we're still on the first pass, then
                    // read a new section header. Otherwise the current one is reused.
                    if (isFirstPass == true) {

                        // Read the section header from the stream and 
                        long nResID = stream.getPosition();
                        // The position is taken before the header is read. With recording on, that
                        // position is the key the payload is stored under.
                        header.readFrom(stream);

                        if ((recording == true) && (nResID >= 0)) {
                            column.setCapacity(3);
                            column.setValue(line, nResID);
                        }
                    }
                } catch (EOFException eof) {
                    break;
                }

                // Reset the hits list, we need to do this to make sure it's only for one resource at a time.
                if (isFirstPass == true) {
                    // The list is kept when the header is reused, so a carried-over section keeps
                    // its hits for the next term.
                    hits.removeAllElements();
                }

                // Evaluate the current term against the payload of the section.
                final PhraseTerm pt = entries[iCodeword];
                // 0 emits this section's hits. A negative result moves on to the next term and
                // keeps this section. A positive result reads the next section for the same term.
                int result = pt.evaluate(line);

                // Position entry to read into; reused until it is added as a hit.
                PositionEntry pos = null;

                // Loop through all positions in range and find all matches ...
                if (isFirstPass == true) {

                    for (;;) {

                        stream.mark(1);

                        // Read the value (if it's zero, we're out of luck and it's
                        // the end).
                        int nDelta = stream.read();
                        // A zero delta ends the position list of the section.
                        if (nDelta == 0) break;

                        // Back to the mark, so the position entry is read from its first byte.
                        stream.reset();

                        // Read the position entry
                        if (pos == null) pos = new PositionEntry();
                        // The entry object is reused while positions fall outside the range. A new
                        // one is made only after hits has kept a reference to the old one.
                        pos.readFrom(stream);

                        // If we're in range, then add a hit
                        if ((pos.getPosition() >= start) && (pos.getPosition() <= end)) {
                            hits.addElement(pos);
                            pos = null;
                        }
                    }
                }

                // The next pass reads a new section header unless this is
                // changed below.
                isFirstPass = true;

                // After a match, the loop reads the next section for the same term.
                if (result == 0) {

                    // Add the result for each of the terms
                    collectAll(iCodeword, header, hits.elements());
                } else if (result < 0) { // If we're beyond the current value place,

                    // Skip to next code for evaluation.
                    isFirstPass = false;
                    // isFirstPass stays false, so the next term starts on this same section
                    // without reading its header or positions again.
                    iCodeword++;
                    break; // Stop here!
                }
            }
        }

        // Always release the stream.
        stream.close();
        // Every term gets END_MARKER once the scan finishes, including terms that were skipped.
        resetAll();
    }

    /**
     * Locates the offset of the given codeword's value in the column.
     */
    long locate(int iCodeword, DataColumn column) {
        // searchRange treats -1 as "value not in the column".
        return column.getValue(entries[iCodeword].getEvaluator(), false);
    }

    /**
     * Collects all the items in the context that match the current code we're on.
     */
    void collectAll(int iCodeword, SectionHeader header, Enumeration hits) {
        while (hits.hasMoreElements()) {
            emitMatches(iCodeword, header, (PositionEntry) hits.nextElement());
        }
    }

    /**
     * Emit the match to every term from the given codeword on whose value equals the section payload.
     */
    void emitMatches(int iCodeword, SectionHeader header, PositionEntry position) {

        // Get the section header payload and make sure we emit to each appropriate item.
        final DataValue line = header.getPayload();

        // Store the result into the current PhraseTerm
        for (int i = iCodeword; i < entries.length; i++) {
            
            // Terms are sorted, so every term equal to the payload follows iCodeword in one run.
            // The first different value ends the run, and every duplicate term receives the match.
            final PhraseTerm pt = entries[i];
            if (pt.getEvaluator().compareValue(line) != 0){
                break;
            }
            
            // Add the match to the term.
            pt.addMatch(header, position);
        }
    }

}
