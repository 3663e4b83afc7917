/*
 * Adds a private capacity field, set to 256, to the string-to-int store it extends.
 */
package com.zenretia.gtmusic.util.text;

@SuppressWarnings({ "rawtypes", "unused" })
class CappedIntStore extends HashIntStore {
	private int capacity = 256;
}
