/*
 * Turns a search query tree into a list of ProximityQuery highlight requests, then applies those
 * requests to HTML text. collectRequests walks the tree recursively. A term becomes a
 * single-source request, and a phrase becomes a TYPE_PHRASE request over its terms' sources with
 * the phrase's frame. A NOT flips an inversion flag, boolean constants are skipped, and other
 * nodes recurse into their children. highlight runs the document through HtmlParser with a
 * PlainHighlighter that writes into a string.
 */
package com.lanbera.quest.content.html4.parse;

import com.lanbera.quest.content.TermFilter;
import com.lanbera.quest.content.TextTokenizer;
import com.lanbera.quest.content.html4.HtmlParser;
import com.lanbera.quest.search.BooleanConstant;
import com.lanbera.quest.search.NotQuery;
import com.lanbera.quest.search.PhraseQuery;
import com.lanbera.quest.search.PhraseTerm;
import com.lanbera.quest.search.QueryNode;
import com.lanbera.quest.search.SearchQuery;
import com.lanbera.quest.search.SearchSource;
import com.lanbera.quest.util.Loggers;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * Collects highlighting requests from a search query and applies them
 * to HTML text.
 */
public class Highlighter {
	public static Vector toRequests(SearchQuery query) {
		Vector result = new Vector();
		collectRequests(result, query, false);
		return result;
	}
	
	private static void collectRequests (Vector requests,
			                             SearchQuery query, 
			                             boolean inverted) {
		if (query instanceof PhraseTerm) {
			PhraseTerm t = (PhraseTerm)query;
			if (!t.isEmpty()) {
				// Negated terms add no request; the flag toggles, so a term under two NOTs is
				// highlighted again.
				if (!inverted)
					requests.addElement (new ProximityQuery(t.getSource()));
			}
		}
		else if (query instanceof PhraseQuery) {
			PhraseQuery phrase = (PhraseQuery)query;
			if (!phrase.isEmpty()) {
				if (!inverted) {
	  				Vector terms = new Vector(5);
	  				Enumeration en = phrase.getChildren();
	  				while (en.hasMoreElements()) {
	  					terms.addElement (((PhraseTerm)en.nextElement()).getSource());
	  				}
	  				if (terms.size() > 0)
	  					requests.addElement (new ProximityQuery((SearchSource[])terms
	  							.toArray(new SearchSource[terms.size()]), 
	  							ProximityQuery.TYPE_PHRASE, 
	  							phrase.getFrame()));
				}
			}
		}
		else if (query instanceof NotQuery) {
			NotQuery nq = (NotQuery)query;
			if (!nq.isEmpty()) {
				// Only the first child of the NOT node is visited.
				collectRequests (requests, 
				                 (SearchQuery)nq.getChildren().nextElement(), 
								 !inverted);
			}
		}
		else if (query instanceof BooleanConstant) {
			// ignore
		}
		else if (query instanceof QueryNode) {
			QueryNode node = (QueryNode)query;
			for (Enumeration en=node.getChildren(); en.hasMoreElements(); ) {
				collectRequests (requests, 
						         (SearchQuery)en.nextElement(),
								 inverted);
			}
		}
	}
	
	public static String highlight(String doc, 
	                               Vector requests,
	                               TextTokenizer tokenizer,
	                               TermFilter filter) {
		try {
			StringReader in = new StringReader(doc);
			StringWriter out = new StringWriter();
			TokenHighlighter handler = new PlainHighlighter(requests, out);
			// Anchors are switched off, so only the open and close markup is added around matches.
			handler.setInsertAnchors(false);
			// A null tokenizer or filter leaves the handler's own setting unchanged.
			if (tokenizer != null)
				handler.setTokenizer(tokenizer);
			if (filter != null)
				handler.setFilter(filter);
			HtmlParser parser = new HtmlParser (handler);
			parser.parse(in);
			out.close();
			return out.getBuffer().toString();
		}
		catch (Throwable e) {
			// Any failure, including an Error, is logged and the unmodified document is returned.
			logger.error("Failed to highlight "+doc+" for "+requests, e);
			return doc;
		}
	}
	
	private static Log logger = Loggers.getLogger(Highlighter.class);
}
