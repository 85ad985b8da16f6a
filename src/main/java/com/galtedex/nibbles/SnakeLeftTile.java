package com.galtedex.nibbles;

/**
 * Marker tile that draws Level's leftward snake image.
 */
class SnakeLeftTile extends Tile implements Marker {

	SnakeLeftTile() {
		image = Level.snakeLeftImage;
	}

}
