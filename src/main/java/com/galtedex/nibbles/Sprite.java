/*
 * Abstract accessors for a game piece's image, score and growth.
 */
package com.galtedex.nibbles;

import java.awt.Image;

//----------------------------------------------------------------------------
public abstract class Sprite {

  public abstract Image getImage();

  public abstract int getScore();

  public abstract int getGrowth();
}
