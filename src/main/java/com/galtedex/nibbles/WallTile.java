/*
 * Solid wall cell drawn with the blue wall image from Level.
 */
package com.galtedex.nibbles;

class WallTile extends Wall {

	WallTile() {
		image = Level.blueWallImage;
		solid = true;
	}
	
}
