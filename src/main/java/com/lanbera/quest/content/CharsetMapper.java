package com.lanbera.quest.content;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>Maps HTML encoding names to Java encodings and locales.</p>
 */
public class CharsetMapper {

    /**
     * Maps HTML encoding names to Java encoding names. Keys starting "html2lang." or "java2lang."
     * instead hold "language,country" values.
     */
    private static Properties properties;
    private static Vector sortedEncodings;

    static {
        // If the resource is missing, both tables stay empty: lookups return null and lookupLocale
        // falls back to the default locale.
        loadEncodings();
    }     

    /**
     * lookupEncoding
     *
     * @param encoding String
     * @return String
     */
    public static String lookupEncoding( String encoding ) {
        // Tries the name as given, then with '_' turned into '-', then with '-' turned into '_'.
        // For example, "a_b-c" is tried as "a_b-c", then "a-b-c", then "a_b_c".
        if( encoding == null ) return null;
        String java = properties.getProperty( encoding );
        if( java == null ) {
            java = properties.getProperty( encoding.replace('_', '-') );
        }//
        if( java == null ) {
            java = properties.getProperty( encoding.replace('-', '_') );
        }//
        return java;
    }  //:CharsetMapper::lookupEncoding(String)

    /**
     * lookupLocale
     *
     * @param htmlEncoding String
     * @param javaEncoding String
     * @return Locale
     */
    public static Locale lookupLocale( String htmlEncoding, String javaEncoding ) {
        // The HTML mapping takes precedence over the Java one. The Java encoding is derived from
        // the HTML name only when it is not supplied. Never returns null.
        if( htmlEncoding != null && javaEncoding == null ) {
            javaEncoding = lookupEncoding( htmlEncoding );
        }//
        Locale locale = null;
        if( htmlEncoding != null ) {
            String languageCountry = properties.getProperty( "html2lang."+htmlEncoding );
            if( languageCountry != null ) {
                locale = parseLocale( languageCountry );
                return locale;
            }
        }
        if( javaEncoding != null ) {
            String languageCountry = properties.getProperty( "java2lang."+javaEncoding );
            if( languageCountry != null ) {
                locale = parseLocale( languageCountry );
                return locale;
            }
        }
        return Locale.getDefault();
    }  //:CharsetMapper::lookupLocale( String, String )

    /**
     * parseLocale
     *
     * @param languageCountry String
     * @return Locale
     */
    public static Locale parseLocale( String languageCountry ) {
        // Splits at the first comma: "ja,JP" gives ja_JP, and "ja" gives ja with an empty country.
        String lang;
        String country = "";
        int j = languageCountry.indexOf( "," );
        if( j != -1 ) {
            lang = languageCountry.substring( 0, j );
            country = languageCountry.substring( j+1 );
        }//country part exists
        else
        {
            lang = languageCountry;
        }
        return new Locale( lang, country );
    }//:CharsetMapper::parseLocale(String)

    /**
     * isEncodingError
     *
     * @param e Exception
     * @return boolean
     */
    public static boolean isEncodingError( Exception e ) {
        // Matching by class name needs no sun.io class at compile or run time. Subclasses of these
        // exceptions are not recognized.
        String className = e.getClass().getName();
        if( className.equalsIgnoreCase("java.io.UnsupportedEncodingException") )
            return true;
        if( className.equalsIgnoreCase("sun.io.MalformedInputException") )
            return true;
        return false;
    }//:CharsetMapper::isEncodingError(Exception)

    /**
     * escapeUnicode
     *
     * @param s String
     * @return String
     */
    public static String escapeUnicode( String s ) {
        StringBuffer sb = new StringBuffer();
        for( int i=0; i<s.length(); i++ ) {
            char ch = s.charAt(i);
            int bl = lowByte(ch);
            int bh = highByte(ch);
            if(bh == 0) {
                sb.append( ch );
            } else {
                sb.append( "\\u" );
                String hex = Integer.toHexString( ch );
                int l = hex.length();
                if( l < 4 )
                    sb.append( '0' );
                if( l < 3 )
                    sb.append( '0' );
                sb.append( hex );
            }//
        }//for
        return sb.toString();
    }//:CharsetMapper::escapeUnicode(String)

    /**
     * getEncodings
     *
     * @return Enumeration
     */
    public static Enumeration getEncodings() {
        // Distinct Java encoding names in ascending String.compareTo order.
        return sortedEncodings.elements();
    }  //:CharsetMapper::getEncodings()

    /**
     * lowByte
     *
     * @param ch char
     * @return int
     */
    public static int lowByte( char ch ) {
        // For 0x1234, lowByte gives 0x34 and highByte gives 0x12.
        return ch & 0xff;
    }//:CharsetMapper::lowByte(char)

    /**
     * highByte
     *
     * @param ch char
     * @return int
     */
    public static int highByte( char ch ) {
        return ( ch & 0xff00 ) >> 8;
    }//:CharsetMapper::highByte(char)
    
    /**
     * Gives an enumeration of all encoding names defined in the properties
     *
     * @return Enumeration
     */
    public static Enumeration getEncodingNames() {
        // Only the HTML-name keys, unsorted, in Hashtable order.
        Vector encs = new Vector();
        //enumerating through the encodings
        for( Enumeration ke = properties.keys(); ke.hasMoreElements(); ) {
            String en = ke.nextElement().toString();
            if( en.startsWith("html2lang.") || en.startsWith("java2lang.") )
                continue;
            encs.addElement( en );
        }//for by keys
        return encs.elements();
    }
    
//	 Loads encodings lookup table from the properties file
    private static void loadEncodings() {
        properties = new Properties();
        sortedEncodings = new Vector();
//		 Open the properties file that maps encodings
        try (InputStream input = CharsetMapper.class
                .getResourceAsStream("resources/Html2Java_Encoding_Lang.properties")) {
            if(input == null)
                return;
//			Load the properties from the file
            properties.load(input);
            //cache all the encodings into a vector
            for(Enumeration e = properties.keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement();
                if( key.startsWith("html2lang.") || key.startsWith("java2lang.") )
                    continue;
                String encoding = properties.getProperty( key );
                EncodingPair ep = new  EncodingPair(encoding, encoding);
                //inserting the element into the vector ordered by the second value
                boolean inserted = false;
                // Insertion sort by compareTo. An encoding already present is skipped, so several
                // HTML names mapping to one Java encoding yield a single entry.
                for( int i=0; i<sortedEncodings.size(); i++ ) {
                    EncodingPair item = (EncodingPair)sortedEncodings.elementAt(i);
                    int compRes = ep.getSecond().compareTo( item.getSecond() );
                    if( compRes<0 ) {
                        sortedEncodings.insertElementAt(ep, i);
                        inserted = true;
                        break;
                    }//if insert before earlier item
                    if( compRes==0 ){
                        inserted = true;
                        break;
                    }//equals to the item
                }//for sorted items
                if(!inserted)
                    sortedEncodings.addElement(ep);
            }
        }//try
        catch (IOException e) {
            // If loading fails, the sorted list stays empty.
            e.printStackTrace();
        }//
    }  //:CharsetMapper::loadEncodings()
    
}
