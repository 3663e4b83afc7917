/*
 * Stand-in for the Millennial Media ad SDK's shake listener owner (class l), which no registry
 * serves. The SDK's sensor listener m reports the latest acceleration and each shake to it; the
 * stand-in only keeps them.
 */
package com.millennialmedia.android;

class l {
	float x, y, z;
	float lastShake;

	static void access$100(l owner, float x, float y, float z) {
		owner.x = x;
		owner.y = y;
		owner.z = z;
	}

	static void access$000(l owner, float force) {
		owner.lastShake = force;
	}
}
