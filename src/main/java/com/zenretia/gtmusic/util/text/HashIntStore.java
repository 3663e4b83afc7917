/*
 * Stores string-to-int pairs in a HashMap and writes the reverse int-to-string pair into a
 * ChainedHashTable. get answers from the map only and returns -1 for an absent string.
 */
package com.zenretia.gtmusic.util.text;

import java.util.HashMap;
import java.util.Map;

class HashIntStore implements IntStore {

@SuppressWarnings("rawtypes")
	private Map map = new HashMap();
	private ChainedHashTable hashTable = new ChainedHashTable();
	
	@Override
	@SuppressWarnings("unchecked")
	public void put(String s, int i) {
		map.put(s, i);
		hashTable.put(i, s);
	}
	
	@Override
	public int get(String s) {
		Object val = map.get(s);
		return val != null ? ((Integer) val).intValue() : -1;
	}
}
