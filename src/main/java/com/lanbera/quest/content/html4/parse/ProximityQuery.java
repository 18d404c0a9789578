/*
 * Carries the terms of a proximity search with three integer settings: a mode (normal or exact), a
 * type (word or phrase) and a distance between terms. Callers build it from a term array or a
 * single term, adjust the settings through setters and read them back. toString renders each term
 * by calling createEvaluator, writing '?' for a term whose call throws QuestException.
 */
package com.lanbera.quest.content.html4.parse;

import com.lanbera.quest.QuestException;
import com.lanbera.quest.search.SearchSource;

/**
 * Holds the terms of a query together with its mode, type and the
 * distance between the terms.
 */
public class ProximityQuery
{
   public final static int MODE_NORMAL = 0;
   public final static int MODE_EXACT = 1;
   
   public final static int TYPE_WORD = 0x10;
   public final static int TYPE_PHRASE = 0x11;
   
   private SearchSource[] terms;

   // querying behavior
   private int mode = MODE_EXACT;
   private int distance = 0;
   private int type = TYPE_WORD;
   
   public ProximityQuery(SearchSource[] nodes, int type, int distance)
   {
      // The array is stored as given, not copied, so getTerms hands back this same reference.
      this.terms = nodes;
      this.type = type;
      this.distance = distance;
   }
   
   public ProximityQuery(SearchSource inst)
   {
      terms = new SearchSource[] { inst };
      type = TYPE_WORD;
      distance = 0;
   }

   protected int termCount()
   {
      return terms.length;
   }
   
   public SearchSource[] getTerms()
   {
      return terms;
   }
   
   /**
    * Mode starts as MODE_EXACT and neither constructor changes it, so this setter is the only way
    * to select MODE_NORMAL; the value is not checked against the two constants.
    */
   public void setMode(int m)
   {
      mode = m;
   }
   
   public int getMode()
   {
      return mode;
   }
   
   public void setDistance(int distance)
   {
      this.distance = distance;
   }
   
   public int getDistance()
   {
      return distance;
   }
   
   public void setType(int type)
   {
      this.type = type;
   }
   
   public int getType()
   {
      return type;
   }

   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      buf.append("[")
         .append("mode=").append(mode)
         .append(",type=").append(type)
         .append(",distance=").append(distance)
         .append(",terms=");
      for (int i = 0; i < terms.length; i++)
      {
         if (i > 0)
            buf.append(',');
         try
         {
            // Each term is shown through the string form of its evaluator, so printing builds one
            // evaluator per term.
            buf.append(terms[i].createEvaluator());
         }
         catch (QuestException ex)
         {
            buf.append('?');
         }
      }
      buf.append("]");
      return buf.toString();
   }
}
