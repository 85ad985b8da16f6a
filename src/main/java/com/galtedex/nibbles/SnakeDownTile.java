package com.galtedex.nibbles;

/**
 * Marker tile that draws Level's downward snake image.
 */
class SnakeDownTile extends Tile implements Marker {

	SnakeDownTile() {
		image = Level.snakeDownImage;
	}

}
