/*
 * Identifies a registry entry by name and locale, letting a "#lang_country" suffix in the name
 * override the locale passed in.
 */
package com.lanbera.quest.content;

import java.util.Locale;

/**
 * Key of the registry: a name and a locale.
 * 
 */
class RegistryKey {
	
	private final FilterRegistry owner;
	String name;
	Locale locale;
	
	RegistryKey(FilterRegistry owner, String name, Locale locale) {
		this.owner = owner;
		this.name = name;
		this.locale = locale;
		//check for the hashed suffix in the name
		int i = name.indexOf('#');
		if(i!=-1) {
			this.name = name.substring(0,i);
			String l = name.substring(i+1);
			String lang = l;
			String country = "";
			int j = l.indexOf('_');
			if(j!=-1) {
				lang = l.substring(0,j);
				country = l.substring(j+1);
			}//country code exists
			this.locale = new Locale(lang, country);
			if(FilterRegistry.getLog(this.owner).isDebugEnabled())
				FilterRegistry.getLog(this.owner).debug("Fixed name-locale pair: " + name + "#" + locale + " to " + this.name + "#" + this.locale);
		}//hashed suffix exists
	}//:RegistryKey::Constructor(FilterRegistry,String,Locale)
	
    /**
     * Assumes o is a RegistryKey; the owner is not compared, so equal keys from different
     * registries match.
     */
    public boolean equals(Object o){
        if(o == null) return false;
        RegistryKey other = (RegistryKey)o;
        if(!name.equals(other.name)) return false;
        if(!locale.equals(other.locale)) return false;
        return true;
    }

    /**
     * Sums the name and locale hashes, which stays consistent with equals.
     */
    public int hashCode() {
        int code = 0;
        code += name.hashCode();
        code += locale.hashCode();
        return code;
    }//:RegistryKey::hashCode()
    
    public String toString() {
        return "[" + name + ", " + locale.toString() + "]";
    }//:RegistryKey::toString()
    
}//class RegistryKey
