/*
 * Matches terms whose length lies in an inclusive range and applies the inherited actions. Bounds
 * come from the maxTermLength and minTermLength properties, the constructor or the settings
 * stream.
 */
package com.lanbera.quest.content.filters;

import com.lanbera.quest.content.FilterContext;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Properties;

public class TermLengthFilter extends ComparatorFilter
{
	 private int maxLength = Integer.MAX_VALUE;
	 /**
	  * The default minimum of 1 means an empty term never matches.
	  */
	 private int minLength = 1;
	 
	public TermLengthFilter()
	{
	}
	
	public TermLengthFilter(int minLength, int maxLength)
	{
		this.minLength = minLength;
		this.maxLength = maxLength;
	}
    
	 public void init(FilterContext context) throws Exception
	 {
	 	 super.init(context);
		 Properties properties = context.getProperties();
         // A missing property keeps the current bound. An unparsable maxTermLength prints a stack
         // trace and skips reading minTermLength.
         try
         {
     	    String tmp = properties.getProperty("maxTermLength");
     	    if (tmp != null)
     	     	maxLength = Integer.parseInt(tmp);

     	    tmp = properties.getProperty("minTermLength");
     	    if (tmp != null)
     	     	minLength = Integer.parseInt(tmp);
         }
         catch (NumberFormatException e)
         {
             e.printStackTrace();
         }
	 }

	 protected boolean matches(String term)
     {
     	int len = term.length();

	  	// Both bounds are inclusive. With min 2 and max 5, "abc" matches, while "a" and "abcdef"
	  	// do not.
	  	if (len < minLength || len > maxLength)
	  		return false;

		return true;
     }
     
	 public void readSettings(DataInput in) throws IOException
	 {
	 	 super.readSettings(in);
   		// Minimum then maximum, after the inherited settings, in the order writeSettings uses.
   		minLength = in.readInt();
   		maxLength = in.readInt();
	 }
     public void writeSettings(DataOutput out) throws IOException
	 {
	 	 super.writeSettings(out);
   		out.writeInt(minLength);
   		out.writeInt(maxLength);
	 }
}
