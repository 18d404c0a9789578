/*
 * Holds a pair of strings whose second value is also its text form, with an equality that matches
 * when either value matches.
 */
package com.lanbera.quest.content;

public class EncodingPair {
    
    private String first;
    private String second;
    
    public EncodingPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
    
    public String getFirst() {
        return this.first;
    }
    
    public String getSecond() {
        return this.second;
    }
    
    /**
     * Another pair is equal if its first or its second value matches; any other object is compared
     * with both strings, so a pair equals a String naming either value.
     */
    public boolean equals(Object o) {
        if(o == null)
            return false;
        if(o instanceof EncodingPair) {
            EncodingPair ep = (EncodingPair)o;
            if(ep.first.equals(this.first) || ep.second.equals(this.second))
                return true;
        }
        else {
            if(this.first.equals(o) || this.second.equals(o))
                return true;
        }
        return super.equals(o);
    }
    
    public String toString() {
        return this.second;
    }
    
}
