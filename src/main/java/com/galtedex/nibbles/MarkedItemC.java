package com.galtedex.nibbles;

/**
 * Marker tile drawn with the snake-right image.
 */
class MarkedItemC extends Tile implements Marker {

	MarkedItemC() {
		image = Level.snakeRightImage;
	}

}
