/*
 * Checked exception carrying a message; NibblesApplet stores it to show errors.
 */
package com.galtedex.nibbles;

class LevelLoadException extends Exception {

	LevelLoadException(String message) {
		super(message);
	}
	
}
