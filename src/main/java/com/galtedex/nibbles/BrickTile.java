/*
 * Solid wall cell drawn with the green wall image from Level.
 */
package com.galtedex.nibbles;

class BrickTile extends Wall {

	BrickTile() {
		image =Level.greenWallImage;
		solid = true;
	}
	
}
