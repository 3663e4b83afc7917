/*
 * Declares storing a number under a string and reading it back.
 */
package com.zenretia.gtmusic.util.text;

interface IntStore {
	public void put(String s, int index);
	public int get(String s);
}
