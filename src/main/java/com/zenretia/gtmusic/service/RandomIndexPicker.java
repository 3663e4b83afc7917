/*
 * Picks a random index in [0, upper), rerolling until it differs from the previous pick when upper
 * > 1. Before any pick, 0 counts as the previous one.
 */
package com.zenretia.gtmusic.service;

import java.util.Random;

class RandomIndexPicker {
    private int lastIndex;
    private Random random = new Random();

    public int pickRandomIndex(int upper) {
        int next;
        do {
            next = random.nextInt(upper);
        } while (next == lastIndex && upper > 1);
        lastIndex = next;
        return next;
    }
}
