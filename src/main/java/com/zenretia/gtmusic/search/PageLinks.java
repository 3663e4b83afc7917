/*
 * Previous and next result page URLs, each null until a searcher sets it.
 */
package com.zenretia.gtmusic.search;

public class PageLinks
{
	public String prevUrl = null;
	public String nextUrl = null;
}
