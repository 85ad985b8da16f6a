package com.galtedex.nibbles;

//----------------------------------------------------------------------------
class BugTile extends Tile {
  int y;
  int x;

  //--------------------------------------------------------------------------
  BugTile() {
    y = 0;
    x = 0;

    score = 200;
    growth = 0;
    // Worth 200 points with no growth; rollSpawnChance uses the 30, and x and y start at 0.
    spawnChance = 30;
    image = Level.bugImage;
  }
  //--------------------------------------------------------------------------
  /**
   * A bug moves on the ticks where its spawn chance rolls.
   */
  boolean shouldMove() {
    return rollSpawnChance();
  }
  //--------------------------------------------------------------------------
}

//----------------------------------------------------------------------------
