package com.galtedex.nibbles;

import java.awt.Image;

//----------------------------------------------------------------------------
class Wall extends Cell {
  protected boolean solid = false;
  protected Image image = null;

  public Image getImage() {
    // If an Item is placed on this Wall, display it.
    if (item == null) {
      return image;
    }

    return item.getImage();
  }

  /**
   * False unless a subclass sets solid, so DefaultWall never blocks.
   */
  public boolean isBlocked() {
    return solid;
  }
}

//----------------------------------------------------------------------------
