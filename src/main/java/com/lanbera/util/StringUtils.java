package com.lanbera.util;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A few string related convenience methods.
 */
public class StringUtils {
	private static char [] hexDigits = {
	'0', '1', '2', '3', '4', '5', '6', '7',
	'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};

	/**
	 * Replace every occurrence of old in s with news.
	 */
	public static String replace(String s,String old,String news)
	{ if (s==null || old==null || news==null || old.length()==0)
	    return s;
	  // Each search resumes just past the previous match, so matches never overlap and inserted
	  // text is never searched again; replace("aaa","aa","b") gives "ba".
	  int slen=s.length();
	  int olen=old.length();
	  int pos=0;
	  int oldPos=0;
	  StringBuffer result=new StringBuffer();
	  while((pos=s.indexOf(old,oldPos))!=-1)
	    { if (pos!=oldPos)
		result.append(s.substring(oldPos,pos));
	      result.append(news);
	      oldPos=pos+olen;
	    }
	  // Appends the tail after the last match, or all of s when nothing matched.
	  result.append(s.substring(oldPos));
	  return result.toString();
	}
	
	/**
	 * Replace a series of "find, replace" pairs in a string.
	 */
	public static String replaceAll(String src, String [][] replacements) {
		// Pairs run in order, each on the previous result, so {{"a","b"},{"b","c"}} turns "a" into
		// "c".
		if (src == null || replacements == null) return src;
		String dst = src;
		for (int i = 0; i < replacements.length; i++) {
			String [] pair = replacements[i];
			// Rows with fewer than two entries are skipped.
			if (pair.length >= 2) {
				dst = replace(dst, pair[0], pair[1]);
			}
		}
		return dst;
	}
	  
	/**
	 * Split a string up along a given delimiter. The delimiter itself 
	 * is not included in the substrings.
	 * @param src string for split
	 * @param delim delimiter (e.g. , or tab)
	 * @return an array of substrings, or null if src is null.
	 */
	public static String[] split(String src, String delim) {
		if (src == null) return null;
		// An empty source yields a zero-length array, while a source without the delimiter yields
		// one element.
		if (src.length() == 0) return new String[0];
		Vector vect = new Vector(20); // make room for (hopefully) many components
		int start = 0;
		int pos = src.indexOf(delim, start);
		if (pos == -1) {
			return new String[] { src };
		}
		// Adjacent delimiters yield empty strings: "a,,b" gives ["a","","b"] and "a," gives
		// ["a",""].
		do {
			vect.addElement(src.substring(start,pos));
			start = pos + delim.length();
			pos=src.indexOf(delim,start);
		} while (pos != -1 && start < src.length());

		// the last item is always added, even if it's empty
		vect.addElement(src.substring(start));

		String [] result = new String[vect.size()];
		vect.copyInto(result);
		return result;
	}
	
	/**
	 * Join an array of strings back into a single string using the given
	 * delimiter between each pair. Null items are left out, but their
	 * delimiters are kept.
	 */
	public static String join(String [] items, String delim) {
		if (items == null) return null;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) buf.append(items[i]);
			// The delimiter goes only between items, so n items give n-1 delimiters;
			// {"a",null,"b"} with "," gives "a,,b".
			if (i < items.length - 1) buf.append(delim);
		}
		return buf.toString();
	}

	/**
	 * Drop leading and trailing whitespace and collapse each inner run of
	 * whitespace into a single space.
	 */
	public static String collapseWhitespace(String src) {
		if (src == null) return null;
		StringBuffer buf = new StringBuffer();
		int size = src.length();
		boolean skip = false;
		for (int pos = 0; pos < size; pos++) {
			char c = src.charAt(pos);
			if (Character.isWhitespace(c)) {
				// Whitespace before the first kept character never sets skip, and trailing
				// whitespace sets it with nothing after, so both ends drop out; " a \t b " gives
				// "a b".
				if (buf.length() != 0) skip = true;
				continue;
			}
			if (skip) {
				buf.append(' ');
				skip = false;
			}
			buf.append(c);
		}
		return buf.toString();
	}
	
	/**
	 * Returns the index of the first entry equal to s, or -1; null entries never match, and s must
	 * not be null.
	 */
	public static int indexOfString(String s, String [] values, boolean ignoreCase) {
		for (int i = 0; i < values.length; i++) {
			if (ignoreCase && s.equalsIgnoreCase(values[i])) {
				return i;
			}
			else if (s.equals(values[i])) return i;
		}
		return -1;
	}
	
	
	/**
	 * Convert an enumeration to an array of strings.
	 * Calls toString() on each element of the enumeration, thus may not
	 * be suitable for all types.
	 * @param size the length of the returned array; must not be smaller
	 * than the number of elements.
	 */
	public static String[] toArray(int size, Enumeration values) {
		// Slots beyond the enumerated elements stay null; if there are more elements than size, an
		// ArrayIndexOutOfBoundsException is thrown.
		String [] result = new String[size];
		int i = 0;
		while (values.hasMoreElements()) {
			result[i] = values.nextElement().toString();
			i++;
		}
		return result;
	}

	public static int lowByte(char c)
	{ return c & 0x00ff;
	}

	public static int highByte(char c)
	{ return (c & 0xff00)>>8;
	}

    /**
     * Returns a string containing the elements of an array.
     */
    public static String arrayToString( Object[] array )
    {
        if ( array == null )
        {
            // A null array gives the text "null", and null elements also print as "null".
            return "null";
        }
        else
        {
            StringBuffer result = new StringBuffer( "[" );
            
            for ( int i = 0; i < array.length; i++ )
            {
                if ( i > 0 )
                    result.append(", " );
                    
                result.append( array[ i ] );
            }
            
            result.append( "]" );

            return result.toString();
        }
    }
    
    /**
     * Returns a string containing the contents of a stack trace.
     */
    public static String stackTraceToString( Throwable throwable )
    {
        CharArrayWriter charArrayWriter = new CharArrayWriter();
    
        // Autoflush pushes each printed trace line into the CharArrayWriter before it is read.
        PrintWriter printWriter = new PrintWriter( charArrayWriter, true );
    
        throwable.printStackTrace( printWriter );
    
        return charArrayWriter.toString();
    }   
    /** 
    	Index of the first occurrence of needle in the buffer, or -1.
    */
    public static int indexOf( StringBuffer hayStack, String needle )
    {  	return indexOfFrom( hayStack, needle, 0 );
    }
    /**
        Brute-force search for needle in the buffer, starting at startAt.
        @return the index of the first match, or -1.
    */
    public static int indexOfFrom( StringBuffer hayStack, 
    	String needle, int startAt )
    { 
    	int lengthOfHay = hayStack.length();
    	int lengthOfFind = needle.length();
    	
    	// Last index where a match can start; a buffer of 10 and a needle of 3 give 7.
    	int maxSeek = lengthOfHay - lengthOfFind;
    	// A negative start is treated as 0; a start at or past the end returns -1, even for an
    	// empty needle.
    	if ( startAt < 0 ) startAt = 0;
    	else if ( startAt >= lengthOfHay ) return -1;
 		// An empty needle matches at the start position.
 		if ( lengthOfFind == 0 ) return startAt;
 		
 		char key = needle.charAt( 0 );

 		int candidate = startAt;
 		while ( true )
 		{
 			// skip ahead to the next occurrence of the first character
 			while (
 				( candidate <= maxSeek ) &&
 				( hayStack.charAt( candidate ) != key )
 			) candidate++;
 			if ( candidate > maxSeek ) return -1;
 			
 			// compare the rest of the needle
 			int scan = candidate + 1;
 			int end = scan + lengthOfFind - 1;
 			// Compares needle characters 1 onward; on a mismatch the scan moves on one place from
 			// the current candidate.
 			for ( int j = 1; scan < end; scan++ )
 			{
 			 	 if  ( hayStack.charAt( scan ) != needle.charAt( j++ )  ) 
 			 	 {
 			 	 	candidate++; break;
 			 	 }
 			}
 			// end is reached only when every remaining character matched.
 			if ( scan == end ) return candidate;
 		}
 			
 	}

 	/** 
     * Convert \n to newlines, \\ to \, \r for carriage returns, etc.
     */
    public static String unescape(String s) {
        int len = s.length();
        StringBuffer sb=new StringBuffer(len);

        int i = 0;
        while (i < len) {
            char c = s.charAt(i++);

            if (c != '\\') {
                sb.append(c);
                continue;
            }

            int ustart = i - 1;
            // A backslash that ends the text is kept as written.
            if (i >= len) {
                sb.append(c);
                break;
            }
            c = s.charAt(i++);
            if (c=='n')
              sb.append('\n');
            else if (c=='r')
              sb.append('\r');
            else if (c=='t')
              sb.append('\t');
            else if (c=='\\')
              sb.append('\\');
            else if (c=='u') {
                int jend = ustart + 2 + 4;

                boolean canConvert = true;

                int _u = 0;

                for(int j = ustart + 2; j < jend; j++) {

                    // An escape cut short by the end of the text is kept as written.
                    if (i >= len) {
                        sb.append(s.substring(ustart));
                        canConvert = false;
                        break;
                    }
                    c = s.charAt(i++);

                    switch(c) {
                    case '0': case '1': case '2': case '3': 
		    case '4':
                    case '5': case '6': case '7': case '8': 
                    case '9': {
                        _u = (_u << 4) + c - '0'; break;
		      }
                    case 'a': case 'b': case 'c': case 'd': 
		    case 'e': case 'f': {
                        _u = (_u << 4) + 10 + c - 'a'; break;
		      }
                    case 'A': case 'B': case 'C': case 'D': 
		    case 'E': case 'F': {
                        _u = (_u << 4) + 10 + c - 'A'; break;
		      }
                    default: canConvert = false; break;
                    }

                    if ( canConvert == false ) {
                        // keep the escape as written up to the bad digit,
                        // which is read again as a plain character
                        for(int k = ustart; k < j; k++)
                            sb.append(s.charAt(k));

                        i--;
                        break;
                    }
                }

                if ( canConvert ) {
                    c = ( char ) _u;
                    sb.append(c);

                }

            }
	      else {
              // Any other escape, such as "\q", is kept as written.
              sb.append("\\").append(c);
          }
        }

        return sb.toString();
    }
    
    /**Escape a string so that it can be read by the unescape
          method in this class.*/
    public static String escape(String src) {
    	StringBuffer dst=new StringBuffer();
        int lim=src.length();
        for (int i=0; i<lim; i++) {
            char c=src.charAt(i);
            switch (c) {
                case '\n': 
                    dst.append("\\n"); break;
                case '\t':
                    dst.append("\\t"); break;
                case (char)0x0d: 
                    dst.append("\\r"); break;
                case '\\':
                    dst.append("\\\\"); break;
                default:
                    if  (c>=(char)0x20 && c<=(char)0x7f) {
                    	dst.append(c);
                    } 
                    else {
                    	dst.append('\\');
                        dst.append('u');
                        dst.append(hexDigit((c >> 12) & 0xf));
                        dst.append(hexDigit((c >> 8) & 0xf));
                        dst.append(hexDigit((c >> 4) & 0xf));
                        dst.append(hexDigit(c & 0xf));
                    }
                break;
      }
    }
    return dst.toString();
}

    private static char hexDigit(int x){
        // The mask keeps the index within the 16-entry table.
        return hexDigits[x&0xf]; 
    }
}
