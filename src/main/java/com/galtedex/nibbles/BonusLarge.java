/*
 * Apple bonus worth 150 points that adds no growth when eaten.
 */
package com.galtedex.nibbles;

class BonusLarge extends Tile {

	BonusLarge() {
		score = 150;
		growth = 0;
		image = Level.yellowAppleImage;
	}
	
}
