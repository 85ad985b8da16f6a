package com.galtedex.nibbles;

/**
 * Marker tile that draws Level's rightward snake image.
 */
class SnakeRightTile extends Tile implements Marker {

	SnakeRightTile() {
		image = Level.snakeRightImage;
	}

}
