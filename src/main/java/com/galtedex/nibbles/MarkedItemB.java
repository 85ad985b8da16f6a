package com.galtedex.nibbles;

/**
 * Marker tile drawn with the snake-up image.
 */
class MarkedItemB extends Tile implements Marker {

	MarkedItemB() {
		image = Level.snakeUpImage;
	}

}
