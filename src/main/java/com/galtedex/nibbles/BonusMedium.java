/*
 * Red apple bonus worth 100 points, with zero growth when eaten.
 */
package com.galtedex.nibbles;

class BonusMedium extends Tile {

	BonusMedium() {
		score = 100;
		growth = 0;
		image = Level.redAppleImage;
	}
	
}
