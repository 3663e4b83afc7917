/*
 * Maps int keys to objects through an array of singly linked buckets, placing each key at (key &
 * 0x7FFFFFFF) modulo the array length. put replaces the value of an existing key. For a new key it
 * grows the table once size reaches threshold, then prepends a HashEntry to the bucket.
 */
package com.zenretia.gtmusic.util.text;

class ChainedHashTable {
	private transient HashEntry[] buckets;

	private int threshold;

	private float loadFactor;

	private transient int size;

	public ChainedHashTable() {
		// 20 buckets at load 0.75 give a threshold of 15.
		this(20, 0.75f);
	}

	public ChainedHashTable(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: "
					+ initialCapacity);
		}
		if (loadFactor <= 0) {
			throw new IllegalArgumentException("Illegal Load: " + loadFactor);
		}
		// A capacity of zero becomes 1, with threshold 0, so the first put grows the table to 3
		// buckets.
		if (initialCapacity == 0) {
			initialCapacity = 1;
		}

		this.loadFactor = loadFactor;
		buckets = new HashEntry[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
	}

	protected void rehash() {
		int oldCapacity = buckets.length;
		HashEntry[] oldBuckets = buckets;

		// 20 buckets become 41 with threshold 30. Each entry moves to its new index, and entries
		// that share a bucket end up in reverse order.
		int newCapacity = oldCapacity * 2 + 1;
		HashEntry[] newBuckets = new HashEntry[newCapacity];

		this.threshold = (int) (newCapacity * loadFactor);
		this.buckets = newBuckets;

		for (int i = oldCapacity - 1; i >= 0; i--) {
			HashEntry entry = oldBuckets[i];
			while (entry != null) {
				HashEntry next = entry.next;
				int index = (entry.key & 0x7FFFFFFF) % newCapacity;
				entry.next = newBuckets[index];
				newBuckets[index] = entry;
				entry = next;
			}
		}
	}

	public Object put(int key, Object value) {
		HashEntry[] tab = this.buckets;
		int hash = key;
		// Masking the sign bit keeps the index non-negative; key -1 lands in bucket 7 of 20.
		int index = (hash & 0x7FFFFFFF) % tab.length;

		for (HashEntry entry = tab[index]; entry != null; entry = entry.next) {
			if (entry.key == key) {
				Object old = entry.value;
				entry.value = value;
				return old;
			}
		}

		// This is checked before adding, so with threshold 15 the 16th distinct key triggers
		// growth, and the index is recomputed for the new length.
		if (this.size >= this.threshold) {
			rehash();
			tab = this.buckets;
			index = (hash & 0x7FFFFFFF) % tab.length;
		}

		// Creates the new entry.
		tab[index] = new HashEntry(hash, key, value, tab[index]);
		this.size++;
		return null;
	}
}
