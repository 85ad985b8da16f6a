package com.galtedex.nibbles;

/**
 * Marker tile that draws Level's upward snake image.
 */
class SnakeUpTile extends Tile implements Marker {

	SnakeUpTile() {
		image = Level.snakeUpImage;
	}

}
