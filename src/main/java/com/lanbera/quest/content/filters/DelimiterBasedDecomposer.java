/*
 * Splits a term into several terms at any of a configured set of delimiter characters, using
 * StringTokenizer. It can also keep the delimiters as separate terms. Delimiters come from init
 * properties, the constructor or the settings stream. A null delimiter set makes the filter pass
 * terms through unchanged.
 */
package com.lanbera.quest.content.filters;

import com.lanbera.quest.content.FilterContext;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

public class DelimiterBasedDecomposer extends FilterAdapter
{
    /**
     * Null means no splitting. setDelimiters turns an empty string into null.
     */
    private String  delimiters;
    private boolean returnDelimiters;
    
    /**
     * Delimiters stay null, so the filter passes terms through until it is configured.
     */
    public DelimiterBasedDecomposer()
    {
        returnDelimiters = false;
    }
    
    public DelimiterBasedDecomposer(String delimiters, boolean returnDelimiters)
    {
        setDelimiters(delimiters);
        setReturnDelimitersAsTokens(returnDelimiters);
    }

	/**
	 * A missing delimiters property leaves the filter inactive. Only the exact value "true"
	 * enables returning delimiters.
	 */
	public void init(FilterContext context) throws Exception
	{
		Properties properties = context.getProperties();
        setDelimiters(properties.getProperty("delimiters"));
        setReturnDelimitersAsTokens("true".equals(
            properties.getProperty("returnDelimiters")));
	}

    /**
     * With delimiters "," and returnDelimiters false, "a,b" becomes {"a","b"}. With
     * returnDelimiters true it becomes {"a",",","b"}. A term yielding zero or one token, such as
     * "ab", is returned as the original string.
     */
    public Object filterTerm(String term)
	{
		if(delimiters == null)
			return term;
			
		StringTokenizer st = new StringTokenizer(term, delimiters, returnDelimiters);
		int tokenCount = st.countTokens();
		
		if(tokenCount > 1)
		{
			String [] strTokens = new String[tokenCount];

			for(int i = 0; i < strTokens.length; i++)
				strTokens[i] = st.nextToken();
			
			return strTokens;
		}
		else
		{
			return term;
		}
	}	

    //
    // I/O support
    //
    public void readSettings(DataInput in) throws IOException
	{
	    // An empty name read here becomes null through setDelimiters, which matches writeSettings
	    // storing null as "".
	    setDelimiters(in.readUTF());
	    returnDelimiters = in.readBoolean();
	}
	
    public void writeSettings(DataOutput out) throws IOException
	{
		if(delimiters == null)
	    	out.writeUTF("");
		else
		    out.writeUTF(delimiters);

	    out.writeBoolean(returnDelimiters);
	}

    public void setDelimiters(String delimiters)
    {
        this.delimiters = delimiters;
        if(this.delimiters != null && this.delimiters.length() == 0) 
            this.delimiters = null;
    }
    
    public String getDelimiters()
    {
        return this.delimiters;
    }
    
    public void setReturnDelimitersAsTokens(boolean returnDelimiters)
    {
        this.returnDelimiters = returnDelimiters;
    }
    
    public boolean isReturnDelimitersAsTokens()
    {
        return returnDelimiters;
    }
}
