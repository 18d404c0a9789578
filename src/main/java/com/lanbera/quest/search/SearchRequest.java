/*
 * Describes one search: the target collection by index (-1 selects by reference), the query as a
 * tree or string, the default field, hit limit and expansion flag.
 */
package com.lanbera.quest.search;

import com.lanbera.quest.query.QueryElement;

public interface SearchRequest
{
	public int getCollectionIndex();


	public String getCollectionReference();


	public QueryElement getQueryStatement();


	public String getQueryString();


	public String getDefaultIndexField();


	public int getMaxHits();


	public boolean isQueryExpansionEnabled();
}
