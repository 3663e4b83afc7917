/*
 * One chain node for ChainedHashTable: an int key, its hash, a value and the next node.
 */
package com.zenretia.gtmusic.util.text;

class HashEntry {
    int key;
    int hash;
    Object value;
    HashEntry next;

	protected HashEntry(int key, int hash, Object value, HashEntry next) {
        this.key = key;
        this.hash = hash;
        this.value = value;
        this.next = next;
	}
}
