package com.galtedex.nibbles;

/**
 * Marker tile drawn with the snake-down image.
 */
class MarkedItemD extends Tile implements Marker {

	MarkedItemD() {
		image = Level.snakeDownImage;
	}

}
