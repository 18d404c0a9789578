/*
 * Contract for turning an id and a timestamp into a string.
 */
package com.lanbera.quest.stream;

public interface Resolver
{
	public String resolve(String id, long timeStamp);
}
