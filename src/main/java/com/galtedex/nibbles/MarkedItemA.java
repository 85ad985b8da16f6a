package com.galtedex.nibbles;

/**
 * Marker tile drawn with the snake-left image.
 */
class MarkedItemA extends Tile implements Marker {

	MarkedItemA() {
		image = Level.snakeLeftImage;
	}

}
