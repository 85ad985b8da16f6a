/*
 * Green apple bonus worth 50 points, with zero growth when eaten.
 */
package com.galtedex.nibbles;

class BonusSmall extends Tile {

	BonusSmall() {
		score = 50;
		growth = 0;
		image = Level.greenAppleImage;
	}
	
}
