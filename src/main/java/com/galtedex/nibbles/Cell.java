/*
 * Board cell base: gives an image, reports blocking, holds one sprite.
 */
package com.galtedex.nibbles;

import java.awt.Image;

public abstract class Cell {

	Sprite item = null;
	
	public abstract Image getImage();
	
	public abstract boolean isBlocked();
	
}
