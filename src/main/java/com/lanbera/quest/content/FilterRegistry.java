/*
 * Keeps two tables, one of term filters and one of text tokenizers, each keyed by a RegistryKey of
 * name and locale. Names form a hierarchy with '/' as separator: a lookup that misses walks up to
 * the parent name, and whatever an ancestor yields is stored under each name on the way, so later
 * requests hit directly. A null locale means the default locale and a null name means ":default".
 * Both tables can be written to a data stream and read back, with each entry rebuilt from its
 * class name.
 */
package com.lanbera.quest.content;

import com.lanbera.quest.util.Loggers;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.commons.logging.Log;

/**
 * Maps names and locales to filters.
 * 
 */
public class FilterRegistry {
	
	private Log log = Loggers.getLogger(FilterRegistry.class);
	
	/**
	 * Values are TermFilter instances; getFilter adds entries when it caches ancestor results, so
	 * the table grows with lookups.
	 */
	private Hashtable filters = new Hashtable();
	/**
	 * Values are TextTokenizer instances, filled and cached the same way as the filters.
	 */
	private Hashtable tokenizers = new Hashtable();
	

    public FilterRegistry() {
    }
	
	/**
	 * Registers every filter and every tokenizer of the given tables under one locale; keys must
	 * be Strings and values the matching interface type, or the casts fail.
	 */
	public FilterRegistry(Hashtable filterKeyValueMap, Hashtable tokeniserKeyValueMap, Locale locale) {
		
		for(Enumeration e = filterKeyValueMap.keys(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			TermFilter filter = (TermFilter)filterKeyValueMap.get(key);
			registerFilter(key, locale, filter);
		}
		
		for(Enumeration e = tokeniserKeyValueMap.keys(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			TextTokenizer tokenizer = (TextTokenizer)tokeniserKeyValueMap.get(key);
			registerTokenizer(key, locale, tokenizer);
		}

    }//:FilterRegistry::Constructor(Hashtable,Hashtable,Locale)
	
	/**
	 * Strips the last '/' segment: "a/b/c" gives "a/b", and "a" gives null, which ends the upward
	 * search.
	 */
	protected String parentName(String name) {
		int i = name.lastIndexOf('/');
		if(i == -1) {
			return null; 
		}//i is -1
		String p = name.substring(0,i);
		return p;
	}//:FilterRegistry::parentName(String)
	
	/**
	 * Returns the nearest registered ancestor name without caching anything; with only "text"
	 * registered, "text/html/p" resolves to "text". The locale must match exactly, so an entry for
	 * fr_FR does not answer fr.
	 */
	public String resolveFilterName(String localName, Locale locale) {
		if(filters.get(new RegistryKey(this, localName, locale)) != null)
			return localName;
		//search for the name with the next prefix
		String p = parentName(localName);
		if(p != null)
			return resolveFilterName(p, locale);
		//nothing found
		return null;
	}//:FilterRegistry::resolveFilterName(String,Locale)

	public TermFilter getFilter(String localName, Locale locale) {
        if(locale == null)
            locale = Locale.getDefault();
		if(log.isTraceEnabled()) {
			log.trace("Request for filter: " + localName + ", " + locale);
		}//
		String name;
        // ":default" has no '/', so it has no parent to fall back to.
        if(localName == null)
            name = ":default";
        else
            name = localName;
		//check in the registry
		RegistryKey key = new RegistryKey(this, name, locale);
		TermFilter f = (TermFilter)filters.get(key);
		if(f != null) {
			if(log.isTraceEnabled())
			    log.trace("Found filter: " + localName + ", " + locale + " -> " + f);
			return f;
		}//found the filter
		//filter not found, so look up the parent and register it
		f = getParentFilter(name, locale);
		// Each level of the recursion caches its result: for "a/b/c" with only "a" registered, the
		// filter is stored under "a/b" and then under "a/b/c".
		if(f != null) {
			//remember the parent's filter with this name so the next request finds it directly
			registerFilter(name, locale, f);
		}//parent found
		else {
			if(log.isTraceEnabled())
			    log.trace("Not found filter: " + localName + ", " + locale);
		}//parent filter is not found
		// Null when no ancestor is registered; misses are not cached, so a repeated miss walks the
		// chain again.
		return f;
	}//:FilterRegistry::getFilter(String,Locale)

	/**
	 * Goes through getFilter rather than a plain table read, so the parent's own fallback and
	 * caching apply as well.
	 */
	protected TermFilter getParentFilter(String localName, Locale locale) {
		String p = parentName(localName);
		if(p != null) {
			if(log.isTraceEnabled()) {
				log.trace("Looking up for a parent filter of: " + localName + ", " + locale);
			}
			return getFilter(p, locale);
		}//parent exists
		return null;
	}//:FilterRegistry::getParentFilter(String,Locale)

	/**
	 * Overwrites any existing entry for the same name and locale.
	 */
	private void registerFilter(String localName, Locale locale, TermFilter filter) {
		RegistryKey key = new RegistryKey(this, localName, locale);
		filters.put(key, filter);
		if(log.isTraceEnabled()) {
			log.trace("Registered filter: " + localName + ", " + locale + " -> " + filter);
		}
	}//:FilterRegistry::registerFilter(String,Locale,TermFilter)

	/**
	 * Tokenizer counterpart of resolveFilterName, with the same exact-locale rule.
	 */
	public String resolveTokenizerName(String localName, Locale locale) {
		if(tokenizers.get(new RegistryKey(this, localName, locale)) != null)
			return localName;
		//search for the name with the next prefix
		String p = parentName(localName);
		if(p != null)
			return resolveTokenizerName(p, locale);
		//nothing found
		return null;
	}//:FilterRegistry::resolveTokenizerName(String,Locale)
	
	/**
	 * Same lookup rules as getFilter: a parent's tokenizer is cached under the resolved name,
	 * so a null request is stored as ":default".
	 */
	public TextTokenizer getTokenizer(String localName, Locale locale) {
        if(locale == null)
            locale = Locale.getDefault();
		if(log.isTraceEnabled()) {
			log.trace("Request for tokenizer: " + localName + ", " + locale);
		}//
		String name;
        if(localName == null)
            name = ":default";
        else
            name = localName;
		//check in the registry
		RegistryKey key = new RegistryKey(this, name, locale);
		TextTokenizer t = (TextTokenizer)tokenizers.get(key);
		if(t != null) {
			if(log.isTraceEnabled())
				log.trace("Found tokenizer: " + localName + ", " + locale + " -> " + t);
			return t;
		}//found the tokenizer
		//tokenizer not found, so look up the parent and register it
		t = getParentTokenizer(name, locale);
		if(t != null) {
			//remember the parent's tokenizer with this name so the next request finds it directly
			registerTokenizer(name, locale, t);
		}//parent found
		else {
			if(log.isTraceEnabled())
				log.trace("Not found tokenizer: " + localName + ", " + locale);
		}//parent tokenizer is not found
		return t;
	}//:FilterRegistry::getTokenizer(String,Locale)
	
	protected TextTokenizer getParentTokenizer(String localName, Locale locale) {
		String p = parentName(localName);
		if(p != null) {
			if(log.isTraceEnabled()) {
				log.trace("Looking up for a parent tokenizer of: " + localName + ", " + locale);
			}
			return getTokenizer(p, locale);
		}//parent exists
		return null;
	}//:FilterRegistry::getParentTokenizer(String,Locale)
	
	private void registerTokenizer(String localName, Locale locale, TextTokenizer tokenizer) {
		RegistryKey key = new RegistryKey(this, localName, locale);
		tokenizers.put(key, tokenizer);
		if(log.isTraceEnabled()) {
			log.trace("Registered tokenizer: " + localName + ", " + locale + " -> " + tokenizer);
		}
	}//:FilterRegistry::registerTokenizer(String,Locale,TextTokenizer)
	
	/**
	 * Reads the layout that writeSettings produces: an int count of filters, then for each filter
	 * its name, language, country and class name as UTF strings, followed by the filter's own
	 * settings; then the same for tokenizers. Each class needs an accessible no-argument
	 * constructor.
	 */
	public void readSettings( DataInput in ) throws IOException {
        try {
            // A non-empty table is replaced rather than merged into, so the entries read replace
            // all earlier ones, including cached fallbacks.
            if( filters.size() > 0 )
                this.filters = new Hashtable();
            int fs = in.readInt();
            for( int x=0; x<fs; x++ ) {
                String fn = in.readUTF();
                String filterLanguage = in.readUTF();
                String filterCountry = in.readUTF();
                // The locale is rebuilt from language and country only, which is all writeSettings
                // stores.
                Locale fl = new Locale(filterLanguage,filterCountry);
                RegistryKey fk = new RegistryKey(this, fn, fl);
                String fc = in.readUTF();
                Class fclass = Class.forName(fc);
                TermFilter fo = (TermFilter)fclass.newInstance();
                // The filter reads its own settings straight after its class name, so it must
                // consume exactly what its writeSettings wrote, or the following entries are read
                // out of step.
                fo.readSettings(in);
                filters.put(fk, fo);
            }
            if( tokenizers.size() > 0 )
                this.tokenizers = new Hashtable();
            int ts = in.readInt();
            for( int y=0; y<ts; y++ ) {
                String tn = in.readUTF();
                String tokenizerLanguage = in.readUTF();
                String tokenizerCountry = in.readUTF();
                Locale tl = new Locale(tokenizerLanguage,tokenizerCountry);
                RegistryKey tk = new RegistryKey(this, tn, tl);
                String tc = in.readUTF();
                Class tclass = Class.forName(tc);
                TextTokenizer to = (TextTokenizer)tclass.newInstance();
                to.readSettings(in);
                tokenizers.put(tk, to);
            }
            if(log.isTraceEnabled()) {
                log.trace("Read term filters: " + filters);
                log.trace("Read tokenizers: " + tokenizers);
            }//
        } catch(IOException ioe) {
            throw ioe;
        } catch(Exception e) {
            // Failures in class loading, instantiation or casting surface as an IOException that
            // carries only the exception's text.
            throw new IOException(e.toString());
        }//
	}//:FilterRegistry::readSettings(DataInput)
	
	/**
	 * Entries cached by getFilter and getTokenizer are written too, so after a reload they come
	 * back as direct registrations.
	 */
	public void writeSettings( DataOutput out ) throws IOException {
		
		if(log.isTraceEnabled()) {
			log.trace("Write term filters: " + filters);
			log.trace("Write tokenizers: " + tokenizers);
		}//
		
        out.writeInt( this.filters.size() );
        for( Enumeration fke = filters.keys(); fke.hasMoreElements(); ) {
            RegistryKey fk = (RegistryKey)fke.nextElement();
            // The key's name already has any '#' suffix split off into its locale.
            out.writeUTF(fk.name);
            out.writeUTF(fk.locale.getLanguage());
            out.writeUTF(fk.locale.getCountry());
            TermFilter fo = (TermFilter)filters.get(fk);
            out.writeUTF(fo.getClass().getName());
            fo.writeSettings(out);
        }//filters' keys loop
        
        out.writeInt( this.tokenizers.size() );
        for( Enumeration tke = tokenizers.keys(); tke.hasMoreElements(); ) {
            RegistryKey tk = (RegistryKey)tke.nextElement();
            out.writeUTF(tk.name);
            out.writeUTF(tk.locale.getLanguage());
            out.writeUTF(tk.locale.getCountry());
            TextTokenizer to = (TextTokenizer)tokenizers.get(tk);
            out.writeUTF(to.getClass().getName());
            to.writeSettings(out);
        }//tokenizers' keys loop
        
	}//:FilterRegistry::writeSettings(DataOutput)
	
	//gives the registry keys access to the registry's log
    static Log getLog( FilterRegistry registry ) {
        return registry.log;
    }
    
}//class FilterRegistry
