package com.lanbera.quest.content.html4.parse;

import com.lanbera.quest.CompoundQuestException;
import com.lanbera.quest.QuestException;
import com.lanbera.quest.content.TermFilter;
import com.lanbera.quest.content.TextTokenizer;
import com.lanbera.quest.content.html4.ParseState;
import com.lanbera.quest.content.html4.ParserHandler;
import com.lanbera.quest.content.html4.TextBuffer;
import com.lanbera.quest.content.html4.Tag;
import com.lanbera.quest.search.SearchSource;
import com.lanbera.quest.util.Loggers;

import java.io.IOException;
import java.io.Writer;
import java.util.BitSet;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * Parser callback that streams HTML to output and wraps matching words in openMarkup/closeMarkup.
 * Matching tokens wait in a ring of TokenBuffers so a later token can complete a phrase and mark
 * an earlier one as its start. Text that follows a held token is appended to it to keep output
 * order.
 */
public class TokenHighlighter
	implements ParserHandler {

    private Log logger = Loggers.getLogger(TokenHighlighter.class);

	private boolean traceEnabled = logger.isTraceEnabled();
    
    // IO output
    protected Writer output;
    
	// HTML parsing
    protected TextTokenizer tokenizer;
    protected TermFilter filter = null;
    
    // Anchor status
    protected String currentAnchorTag;
    private boolean inAnchor = false;
    
    // Highlighting controls
    private boolean insertAnchors = true;
    protected String openMarkup = "<b style=\"background-color: #ffff66; color: black\">";
    protected String closeMarkup = "</b>";
    protected String openPrefix = "<font size=1>&lt;</font>";
    protected String closePrefix = "<font size=1>&gt;</font>";
    
    // Highlighting state
    protected ProximityQuery[] requests;
    protected TokenBuffer[] buffers;
    protected int maxPhraseLength;
    /**
     * Stays -1 until the first match. Only acquireBuffer moves it, so after that all text is
     * routed through the buffers.
     */
    protected int bufferHead = -1;
    protected int matchCount = 0;
    // The seed of the encoding stack is a pseudo token.
    private TokenBuffer lastHighlighted = new TokenBuffer(this, 0);
    private OutputBuffer outBuffer = new OutputBuffer(this);
    /**
     * Nesting of open highlights across overlapping matches. Markup opens when this leaves 0 and
     * closes when it returns to 0.
     */
    private int depth = 0;
    private boolean finished = false;
    private BitSet pendingFlags;
    private BitSet scratchSet = new BitSet();
    private BitSet[] tokenMatches;
    private BitSetPool bitSetPool;

    // Sentinel result for a request matched completely by a single token
    private static final BitSet matchAllSet = new BitSet();
    
    /**
     * Ring length for anchor position indexes. OutputBuffer sizes its arrays to the same 20.
     */
    private static final int BUFFER_SIZE       = 20;

  /**
   * Constructs an HTML highlighter to mark word phrases matching the given
   * requests.
   * @param requests
   * @param out
   */
    public TokenHighlighter (Vector requests, Writer out) {
    	this.requests = new ProximityQuery[requests.size()];
    	requests.copyInto(this.requests);
    	this.output = out;
    	init();
    }

  /**
   * Constructs an HTML highlighter to mark word phrases matching the given
   * requests.
   * @param requests
   * @param out
   */
    public TokenHighlighter (ProximityQuery[] requests, Writer out) {
    	this.requests = requests;
    	this.output = out;
    	init();
    }
    
    /**
     * The ring length is the larger of the widest distance and the longest term list. For example,
     * a 2-term request with distance 5 plus a 3-term phrase gives 5 buffers, so a lookup can reach
     * back far enough for any request.
     */
    private void init() {
    	tokenMatches = new BitSet[requests.length];
    	bitSetPool = new BitSetPool (this, requests.length);
    	int highestDistance = 0;
    	int phraseLength = 0;
    	for (int r=0; r<requests.length; r++) {
    		highestDistance = Math.max (requests[r].getDistance(), highestDistance);
    		phraseLength = Math.max (phraseLength, requests[r].termCount());
    		if (logger.isDebugEnabled()) {
    			logger.debug ("* Highlighting request: "+requests[r]);
    		}
    	}
    	maxPhraseLength = Math.max (highestDistance, phraseLength);

    	buffers = new TokenBuffer[maxPhraseLength];
    	for (int i=0; i<buffers.length; i++) {
    		buffers[i] = new TokenBuffer (this, requests.length);
    	}
    	pendingFlags = new BitSet(buffers.length);
    }

	/**
	 * Steps forward around BUFFER_SIZE slots, e.g. 19 -> 0.
	 */
	private static final int nextIndex (int i) {
		i++;
		if (i >= BUFFER_SIZE)
			i = 0;
		return i;
	}
	
	/**
	 * Steps backward around BUFFER_SIZE slots, e.g. 0 -> 19.
	 */
	private static final int prevIndex (int i) {
		i--;
		if (i < 0)
			i = BUFFER_SIZE - 1;
		return i;
	}

	/**
	 * Walks both 20-slot rings in step from d and s, copying each positive source slot plus
	 * offset. Zero slots hold no position and leave dest untouched. Returns the source start
	 * index.
	 */
	private int spreadDistances (int[]dest, int d, int offset, int[]src, int s) {
		int start = s;
		int i = BUFFER_SIZE;
		while (i-->0) {
			if (src[s] > 0)
				dest[d] = src[s] + offset;
			d = nextIndex (d);
			s = nextIndex (s);
		}
		return start;
	}
	
    private void processText (TextBuffer doc, 
                              ParseState state) throws IOException {
    	int docLength = doc.getDecodedLength();
    	if (docLength == 0) {
    		// nothing to do
    		return;
    	}
    	else if (state.getScript() || state.getStyle() || state.getHead()) {
    		// Block element content -
    		// flush the buffer as text content with no further inspection
    		String plaintext = doc.getRawText();
    		// Script, style and head content is written as-is without tokenizing, so it is never
    		// highlighted.
    		flushBlock (plaintext);
    		doc.clear();
    		return;
    	}
    	String decodedText = doc.getDecodedText();
    	tokenizer.setText(decodedText);
    	while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int tokenLength = token.length();
            if (tokenLength == 0)
            	continue;
            if (traceEnabled) {
            	logger.trace ("Next token: "+token);
            }
            // The filter result is used only for matching; the token's own source range is what
            // gets emitted. filter must be set before parsing.
            String encodedToken = doc.getRawRange(
                                     tokenizer.getLastTokenStart(),
                                     tokenizer.getLastTokenEnd());
            Object filterAccept = filter.filterTerm (token);
            String[] wordPhrase = null;
            // Empty and stop terms are emitted but add nothing to the word count, so they do not
            // widen proximity gaps.
            if (filterAccept == TermFilter.EMPTY) {
        		flushToken (encodedToken, 0, false);
            }
            else if (filterAccept == TermFilter.STOP_TERM) {
        		flushToken (encodedToken, 0, false);
            }
            else if (filterAccept == TermFilter.STOP_FILTERING) {
        		flushToken (encodedToken, 0, true);
            }
            else if (filterAccept.getClass() == String.class) {
                String matchName = filterAccept.toString();
                boolean matchFound = false; 
                int startMarks = 0, stopMarks = 0;
                for (int p=0; p<requests.length; p++) {
                	BitSet bs = matchTerm (requests[p], 
                			               matchName);
                	// Cleared for every request so flushMatch sees only matches made by this
                	// token.
                	tokenMatches[p] = null;
                	if (bs != null) {
                		matchFound = true;
                		// A request fully satisfied by this token alone counts as a start and a
                		// stop mark at once. Partial matches are kept per request for the
                		// proximity lookups.
                		if (bs == matchAllSet) {
                			startMarks++;
                			stopMarks++;
                		}
                		else {
                			tokenMatches[p] = bs;
                		}
                	}
                }
                if (matchFound) {
                	flushMatch (encodedToken, 
                			    new String[] {matchName}, 
                			    startMarks, stopMarks);
                }
                else {
                	// A non-matching word outside a link saves an anchor point on the current
                	// buffer.
                	if (insertAnchors && !inAnchor) {
                		resetBufferFlags();
                	}
            		// Counts one word toward the gap after the newest buffered match.
            		flushToken (encodedToken, 1, true);
                }
            }
            else if (filterAccept.getClass() == String[].class) {
                // A word phrase counts as many words as it has elements, both for gaps and for
                // wordCount.
                wordPhrase = (String[])filterAccept;
                boolean matchFound = false; 
                int startMarks = 0, stopMarks = 0;
                for (int p=0; p<requests.length; p++) {
                	BitSet bs = matchPhrase(requests[p], 
                			                wordPhrase);
                	tokenMatches[p] = null;
                	if (bs != null) {
                		matchFound = true;
                		if (bs == matchAllSet) {
                			startMarks++;
                			stopMarks++;
                		}
                		else {
                			tokenMatches[p] = bs;
                		}
                	}
                }
                if (matchFound) {
                	flushMatch (encodedToken, 
                			    wordPhrase, 
                			    startMarks, stopMarks);
                }
                else {
                	if (insertAnchors && !inAnchor) {
                		resetBufferFlags();
                	}
                	flushToken (encodedToken, wordPhrase.length, true);
                }
            }
            else {
        		// Unknown filter results are emitted unchanged and do not count as words.
        		flushToken (encodedToken, 0, false);
        		logger.error ("Unexpected filtering result: "
        				+filterAccept.getClass());
            }
    	}
    	doc.clear();
    }

    /**
     * Walks back from the newest buffer while the remaining distance allows, ORing in each
     * buffer's term mask. A buffer's wordCount covers its own words plus the plain words after
     * it. Example with distance 5 and terms A B: A matches, then two plain words (wordCount 3),
     * then B (wordCount 1). 5-1=4 gives mask {1}; 4-3=1 gives {0,1}, which is a match. The
     * earliest buffer then gets a start mark and the newest a stop mark.
     */
    private boolean lookupPhrase (int reqIndex, 
     	                          ProximityQuery request) {
		if (traceEnabled) {
			logger.trace ("Lookup for phrase "+request+" reqIndex="+reqIndex);
		}
    	int activeCount = 0;
    	int oldHead = bufferHead;
    	int phraseHead = oldHead;
    	int size = request.termCount();
    	int phdist = request.getDistance();
    	BitSet result = bitSetPool.nextSet();
    	boolean match = false;
    	while (true) {
    		if (traceEnabled) {
    			logger.trace ("Lookup phrase "+request+
    			              " phraseHead="+phraseHead+", phdist="+phdist);
    		}
    		TokenBuffer phdata = buffers[phraseHead];
			activeCount++;
    		phdist -= phdata.wordCount;
    		if (phdist < 0)
    			break;
    		result.or (phdata.masks[reqIndex]);
    		if (traceEnabled) {
    			logger.trace ("LOOKUP PHRASE current result: "+result);
    		}
    		// Requires bits 0..termCount-1 all set. The order of the terms in the text is not
    		// checked.
    		if (allBitsSet (result, size)) {
    			match = true;
    			break;
    		}
    		else if ((phraseHead = previousHead (phraseHead, activeCount)) == -1)
    			break;
    	}
    	if (match) {
    		buffers[phraseHead].startMarks++;
    		buffers[oldHead].stopMarks++;
    	}
    	return match;
	}

    /**
     * Distance 0 means the terms must appear in order in adjacent tokens. A buffer with counted
     * plain words after it (wordCount != tokenWordCount) ends the chain. Terms are matched from the
     * last one backwards, one per word of each token; e.g. three one-word tokens check bits 2, 1,
     * then 0.
     */
    private boolean lookupExactPhrase (int reqIndex, 
    		                           ProximityQuery request) {
		if (traceEnabled) {
			logger.trace ("Lookup for exact phrase "+request+" reqIndex="+reqIndex);
		}
    	int activeCount = 0;
    	int oldHead = bufferHead;
    	int phraseHead = oldHead;
    	int phdist = request.termCount();
    	boolean matched = false;
    	int lastTermIndex = request.termCount() - 1;
    	int termIndex = lastTermIndex;
    	while (true) {
    		TokenBuffer phdata = buffers[phraseHead];
    		activeCount++;
    		if (phdata.tokenWordCount != phdata.wordCount)
    			break;
    		phdist -= phdata.wordCount;
    		if (phdist < 0)
    			break;
    		int i = phdata.tokenWordCount;
    		// Match the phrase terms backwards across the buffered tokens
    		while (i-->0 && phdata.masks[reqIndex].get(termIndex)) {
    			if (termIndex==0) {
    				matched = true;
    				break;
    			}
    			termIndex--;
    		}
    		if (matched) {
    			break;
    		}
    		else if ((phraseHead = previousHead (phraseHead, activeCount)) == -1)
    			break;
    	}
		if (traceEnabled) {
			logger.trace ("LOOKUP EXACT PHRASE result: "+matched);
		}
    	if (matched) {
    		buffers[phraseHead].startMarks++;
    		buffers[oldHead].stopMarks++;
    	}
    	return matched;
	}

	/**
	 * True when range is 0.
	 */
	private boolean allBitsSet (BitSet set, int range) {
    	for (int i=0; i<range; i++) {
    		if (set.get(i) == false)
    			return false;
    	}
    	return true;
	}
	
    /**
     * Steps one slot back in the ring, wrapping to the end. Returns -1 once every buffer has been
     * visited or when the previous slot holds no match.
     */
    private int previousHead (int head, int activeCount) {
    	if (activeCount != buffers.length && head>=0) {
    		if (--head < 0)
    			head = buffers.length-1;
    		if (buffers[head].token == null) {
    			head = -1;
    		}
    	}
    	else {
    		head = -1;
    	}
    	return head;
    }

    /**
     * One-term requests return the matchAllSet sentinel, which callers compare by identity.
     * Multi-term requests return a pooled set with the bit of each accepted term.
     */
    private BitSet matchTerm (ProximityQuery pq, String term)
    	throws IOException {
    	if (pq.termCount() == 1) {
    		if (pq.getTerms()[0].accepts (term)) {
    			return matchAllSet;
    		}
    	}
    	else {
    		BitSet result = bitSetPool.nextSet();
    		if (matchAnyTerm (pq.getTerms(), new String[] {term}, result)) {
    			return result;
    		}
    	}
    	return null;
    }
    
    private BitSet matchPhrase (ProximityQuery pq, String[] phrase)
        throws IOException {
    	// TYPE_WORD requires the request's terms as a contiguous run inside the phrase.
    	// TYPE_PHRASE marks each accepted term. Any other type yields no match.
    	switch (pq.getType()) {
    		case ProximityQuery.TYPE_WORD: {
    			if (containsPhrase (pq, phrase)) {
    				return matchAllSet;
    			}
    			break;
    		}
    		case ProximityQuery.TYPE_PHRASE: {
    			BitSet result = bitSetPool.nextSet();
    			if (matchAnyTerm (pq.getTerms(), phrase, result)) {
    				return result;
    			}
    			break;
    		}
        	default:
        		System.err.println ("Unexpected phrase request type: "
        				+pq.getType());
        		break;
    	}
    	return null;
    }

    /**
     * Slides the query along the phrase; e.g. 4 words and 2 query terms try offsets 0..2.
     */
    private boolean containsPhrase (ProximityQuery queryPhrase, 
    		                        String[] inputPhrase) {
    	int termCount = inputPhrase.length;
    	int qpTermCount = queryPhrase.termCount();
    	if (termCount < qpTermCount)
    		return false;
    	SearchSource[] qpterms = queryPhrase.getTerms();
    	int maxSteps = termCount - qpTermCount + 1;
    	for (int i=0; i<maxSteps; i++) {
    		boolean match = true;
    		for (int j=0; j<qpTermCount; j++) {
    			if (qpterms[j].accepts(inputPhrase[i+j]) == false) {
    				match = false;
    				break;
    			}
    		}
    		if (match) {
    			return true;
    		}
    	}
    	return false;
    }
    
    private boolean containsAny (ProximityQuery queryPhrase, 
                                 String[] inputPhrase) {
    	SearchSource[] qpterms = queryPhrase.getTerms();
    	for (int i=0; i<qpterms.length; i++) {
    		for (int j=0; j<inputPhrase.length; j++) {
    			if (qpterms[i].accepts(inputPhrase[j])) {
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Checks every pair with no early exit, so every matching term bit gets set.
     */
    private boolean matchAnyTerm (SearchSource[] terms, 
                                  String[] phrase,
                                  BitSet result) {
    	boolean match = false;
    	for (int i=0; i<terms.length; i++) {
    		for (int j=0; j<phrase.length; j++) {
    			if (terms[i].accepts(phrase[j])) {
    				result.set(i);
    				match = true;
    			}
    		}
    	}
    	return match;
    }
    
    private void flushBlock (String plaintext) throws IOException {
    	if (traceEnabled) {
    		logger.trace ("Flush doc block: "+plaintext);
    	}
    	// Before the first match, text goes straight to output. After it, text is appended behind
    	// the newest buffered match to keep order.
    	if (bufferHead == -1) {
    		// Nothing is queued in the highlight buffers
    		output.write (plaintext);
    		return;
    	}
    	TokenBuffer currentBuffer = buffers[bufferHead];
    	currentBuffer.text.append(plaintext);
    }
    
    private void flushToken (String token, int wordCount, boolean allowUpdate) throws IOException {
    	if (traceEnabled) {
    		logger.trace ("Flush non-matching token (valid="+allowUpdate+"): "+token);
    	}
    	if (bufferHead == -1) {
    		// Nothing is queued in the highlight buffers
    		output.write (token);
    		return;
    	}
    	TokenBuffer currentBuffer = buffers[bufferHead];
    	currentBuffer.text.append(token);
    	// Only counted words widen the gap. Blocks and stop terms leave wordCount alone.
    	if (allowUpdate) {
            currentBuffer.wordCount += wordCount;
    	}
    }
    
    /**
     * Flush a token that match this query, recording valid state for a match.
     */
    private void flushMatch (String token, String[] wordPhrase,
    		                 int startMarks, int stopMarks) throws IOException {
		if (traceEnabled) {
			logger.trace ("Flush matching token: "+token);
		}
		// Takes the next ring slot, releasing any match it still held first.
		TokenBuffer currentBuffer = acquireBuffer();
		currentBuffer.token = token;
		currentBuffer.tokenWordCount = wordPhrase.length;
		// wordCount starts at the token's own word count and grows with later plain words.
		// tokenWordCount stays fixed, which lets lookupExactPhrase detect gaps.
		currentBuffer.wordCount = wordPhrase.length;
		currentBuffer.startMarks = startMarks;
		currentBuffer.stopMarks = stopMarks;
		// Remembers the enclosing link tag so the markup can close and reopen it around inserted
		// anchors.
		if (inAnchor)
			currentBuffer.anchorTag = currentAnchorTag;

		// Store the match BitSet with the buffer into the token buffer
		for (int i=0; i<tokenMatches.length; i++) {
			if (tokenMatches[i] != null) {
				currentBuffer.masks[i].or (tokenMatches[i]);
				ProximityQuery pquery = requests[i];
				// Exact phrases are looked up only when this token holds the last term, since
				// earlier terms cannot end a match.
				if (pquery.getDistance() == 0) {
					if (tokenMatches[i].get(pquery.termCount()-1)) {
						lookupExactPhrase(i, pquery);
					}
				}
				else {
					lookupPhrase(i, pquery);
				}
			}
		}
    }

	/**
	 * A slot is released only when it is reused, after maxPhraseLength further matches, so lookups
	 * can still mark it until then.
	 */
	private TokenBuffer acquireBuffer() throws IOException {
    	bufferHead++;
    	if (bufferHead == maxPhraseLength)
    		bufferHead = 0;
    	TokenBuffer currentBuffer = buffers[bufferHead];
    	releaseBuffer(currentBuffer);
    	return currentBuffer;
    }
    
    private void releaseAt (int bufloc) throws IOException {
    	TokenBuffer buffer = buffers[bufloc];
    	releaseBuffer (buffer);
    }
    
    /**
     *  If the matches are completed, then this buffer is appended to the
     *  highlight encoding stack.  If there are pending matches, then
     *  the highlight encoding stack is flushed to the output and the buffer
     *  becomes the head of a new highlight encoding stack.  Thus, when the
     *  highlight encoding stack includes an open highlight tag, the contents
     *  of multiple buffers are queued to the highlight encoding stack.
     */
    private void releaseBuffer (TokenBuffer buffer) throws IOException {
    	if (buffer.token == null) {
    		return;
    	}
		if (traceEnabled) {
			logger.trace ("RELEASE BUFFER: token="+buffer.token+
					 "  depth="+depth+
					 "  startMarks="+buffer.startMarks+
					 "  stopMarks="+buffer.stopMarks);
		}
    	if (buffer.startMarks != 0 || buffer.stopMarks != 0) {
    		// The current buffer has pending closures and will be the
    		// new stack seed value.  The current seed buffer must be flushed from
    		// the stack and sent to the output
    		flushLast();
            // Save the buffer state for the start of a new highlight sequence
    		lastHighlighted.token = buffer.token;
    		lastHighlighted.text.append(buffer.text.toString());
    		lastHighlighted.startMarks = buffer.startMarks;
    		lastHighlighted.stopMarks = buffer.stopMarks;
    		lastHighlighted.anchorTag = buffer.anchorTag;
    		for (int i=0; i<buffer.positions.length; i++)
    			lastHighlighted.positions[i] = buffer.positions[i];
    		lastHighlighted.index = buffer.index;
    	}
    	else {
			if (traceEnabled) {
				logger.trace ("lastHighlighted.token = "+lastHighlighted.token);
			}
    		// With no open run, the match is emitted directly.
    		if (lastHighlighted.token != null) {
    			lastHighlighted.appendFrom (buffer);
        	}
    		else {
    			String bufToken = buffer.token;
        		outBuffer.appendOutput (bufToken, buffer.text.toString(), buffer.positions, buffer.index);
    		}
    	}
    	buffer.reset();
    }

    private void flushLast () throws IOException {
    	// Unspecified pseudo token has no flush actions or emission
    	if (lastHighlighted.token == null)
    		return;
		if (traceEnabled) {
			logger.trace ("Flush last token to output");
		}
    	StringBuffer tokbuf = new StringBuffer();
    	boolean markerPlaced = false;
		if (traceEnabled) {
			logger.trace ("FLUSH "+lastHighlighted.token+
					 " WITH START/STOP: "+lastHighlighted.startMarks+
					 "/"+lastHighlighted.stopMarks);
		}
		// Only the outermost start opens markup and gets an anchor and a back link. Nested starts
		// only raise depth.
		if (lastHighlighted.startMarks > 0) {
			// Begin markup
			if (depth == 0) {
				matchCount++;
				markerPlaced = true;
				if (insertAnchors) {
					outBuffer.insertAnchor (anchorName(matchCount));
					// HTML links cannot nest, so an enclosing link is closed before the navigation
					// link and reopened after it.
					if (lastHighlighted.anchorTag != null)
						tokbuf.append("</a>");
					// Create link to previous token
					if (matchCount > 1)
						appendPrevLink (matchCount-1, tokbuf);
					if (lastHighlighted.anchorTag != null)
						tokbuf.append (lastHighlighted.anchorTag);
				}
				tokbuf.append(openMarkup);
			}
			depth += lastHighlighted.startMarks;
		}
        // 	Highlight text with markup bounds
		tokbuf.append(lastHighlighted.token);
    	if (lastHighlighted.stopMarks > 0) {
    		// This word phrase has a closing marker
    		depth -= lastHighlighted.stopMarks;
    		if (depth == 0) {
    			// Current marker terminates the new markup
    			tokbuf.append(closeMarkup);
				// The forward link is skipped after the final match, which finish flags through
				// finished.
				if (insertAnchors) {
					if (lastHighlighted.anchorTag != null)
						tokbuf.append("</a>");
					// Close highlighting
					if (!finished)
						appendNextLink (matchCount+1, tokbuf);
					if (lastHighlighted.anchorTag != null)
						tokbuf.append (lastHighlighted.anchorTag);
				}
    		}
    		else if (depth < 0) {
    			// Current marker closes markup from an earlier marker wordPhrase token
    			depth = 0;
    		}
    	}
    	// Send the output
    	if (depth == 0) {
    		// A closed run flushes the earlier output and starts a new run with this text. While a
    		// run is open, text accumulates so the anchor can still be inserted at its start.
    		outBuffer.flush();
    		outBuffer.setOutput (tokbuf.toString(),
    				             lastHighlighted.text.toString(),
    				             lastHighlighted.positions,
    				             lastHighlighted.index);
    	}
    	else {
    		outBuffer.appendOutput (tokbuf.toString(),
    				                lastHighlighted.text.toString(),
    				                lastHighlighted.positions,
    				                lastHighlighted.index);
    	}
    	lastHighlighted.reset();
    }
    
    /**
     * Acquiring maxPhraseLength slots releases every buffered match in order.
     */
    private void flushAll() throws IOException {
    	if (traceEnabled) {
    		logger.trace ("Flush token buffer");
    	}
    	for (int i=0; i<maxPhraseLength; i++) {
    		acquireBuffer();
    	}
    }

    /**
     * finished must be set before the last flushLast so no forward link follows the final match.
     */
    private void finish() throws IOException {
    	flushAll();
    	finished = true;
    	flushLast();
    	outBuffer.flush();
    }
    
    public int getMatchCount() {
    	return matchCount;
    }
    
    private void resetBufferFlags() {
    	if (bufferHead == -1)
    		return;
    	buffers[bufferHead].saveAnchor();
    }
    
    /**
     * For example, n=3 gives <a name="qa_anchor_3"></a>. appendPrevLink and appendNextLink target
     * the same names.
     */
    protected String anchorName (int n) {
    	StringBuffer buf = new StringBuffer();
        buf.append("<a name=\"qa_anchor_");
        buf.append(n);
        buf.append("\"></a>");
        return buf.toString();
    }


   
    protected void appendPrevLink (int n, StringBuffer tokbuf) {
        tokbuf.append("<a href=\"#qa_anchor_").append(n).
            append("\">").append(openPrefix).append("</a>");
    }

    protected void appendNextLink (int n, StringBuffer tokbuf) {
        tokbuf.append("<a href=\"#qa_anchor_").append(n).
            append("\">").append(closePrefix).append("</a>");
    }
    
    public void onTag (Tag t, String content, 
                       TextBuffer textBuffer, 
                       ParseState status) 
    	throws QuestException {
    	// Text before the tag is handled first so output order matches the source. Title text is
    	// emitted without tokenizing.
    	try {
    		if (traceEnabled) {
    			logger.trace ("TAG IMAGE:  "+content);
    		}
    		// Process text preceding the tag
    		if (status.getTitle()) {
				// Send document title as it stands in the source
    			flushBlock (textBuffer.getRawText());
				textBuffer.clear();
    		}
    		else {
    			processText (textBuffer, status);
    		}
    		String tagName = t.getName();
    		if (tagName.equals("a")) {
        		inAnchor = true;
        		currentAnchorTag = content;
    		}
    		else if (tagName.equals("/a")) {
        		inAnchor = false;
        		currentAnchorTag = null;
    		}
    		else if (tagName.equals("p") || tagName.equals("br")) {
        		// Paragraph and line breaks save an anchor point on the current buffer, as every
        		// end of line does in onEOL.
        		resetBufferFlags();
    		}
    		// Send the tag as a block
    		flushBlock (content);
    	}
    	catch (IOException ioe) {
    		throw new CompoundQuestException (ioe);
    	}
    }

    public void onComment (String content, 
    		               TextBuffer textBuffer, 
    		               ParseState status) 
    	throws QuestException {
    	try {
    		processText(textBuffer, status);
    		// The comment tag is a block
        	flushBlock (content);
    	}
    	catch (IOException ioe) {
    		throw new CompoundQuestException (ioe);
    	}
    }
    
    public void onEOL (TextBuffer textBuffer, ParseState status)
    		throws QuestException {
    	try {
    		processText (textBuffer, status); 
    	}
    	catch (IOException ioe) {
    		throw new CompoundQuestException (ioe);
    	}
		// The anchor point is saved at the end of the line, after its text.
		resetBufferFlags();
    }
    
    public void onEOF (TextBuffer textBuffer, ParseState status)
		throws QuestException {
    	logger.trace("EOF");
    	try {
    		processText (textBuffer, status);
    		finish();
    	}
    	catch (IOException ioe) {
    		throw new CompoundQuestException (ioe);
    	}
	}

	public void logMessage(String logEntry) {
		logger.info (logEntry);
	}

	public void logError(String logEntry) {
		logger.error (logEntry);
	}

	public void onEncodingChange(String newEncoding, String metaValue) throws QuestException {
		if (newEncoding != null) {
			logger.debug ("Change encoding to: "+newEncoding);
		}
	}

    public void setMarkup (String open, String close) {
        openMarkup = open;
        closeMarkup = close;
    }
    
    public void setEllipsis (String openEllipsis, String closeEllipsis) {
    	openPrefix = openEllipsis;
    	closePrefix = closeEllipsis;
    }
    
    public void setTokenizer (TextTokenizer tokenizer) {
    	this.tokenizer = tokenizer;
		if (traceEnabled) {
	    	logger.trace ("Using text tokenizer: "+tokenizer);
		}
    }
    
    public void setFilter (TermFilter filter) {
    	this.filter = filter;
		if (traceEnabled) {
			logger.trace ("Using term filter: "+filter);
		}
    }
    
    public void setInsertAnchors (boolean insertAnchors) {
    	this.insertAnchors = insertAnchors;
    }

    // Accessors for the helper classes of this package

    static BitSet getPendingFlags (TokenHighlighter owner) {
    	return owner.pendingFlags;
    }

    static boolean isTraceEnabled (TokenHighlighter owner) {
    	return owner.traceEnabled;
    }

    static Log getLog (TokenHighlighter owner) {
    	return owner.logger;
    }

    static int advanceIndex (int i) {
    	return nextIndex (i);
    }

    static int spreadDistancesOf (TokenHighlighter owner, int[] dest, int d,
                                  int offset, int[] src, int s) {
    	return owner.spreadDistances (dest, d, offset, src, s);
    }

    static boolean isInsertAnchors (TokenHighlighter owner) {
    	return owner.insertAnchors;
    }

    static boolean isInAnchor (TokenHighlighter owner) {
    	return owner.inAnchor;
    }

}
