/*
 * Maps a position in a list to another int position; implementations define the mapping.
 */
package com.sysaren.linkme.app.msg.adapter;

public interface IndexResolver {
	public int resolvePosition(int listPosition);
}
