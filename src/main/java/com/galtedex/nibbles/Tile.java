/*
 * Implements Sprite through protected fields that subclasses set in their constructors, and adds a
 * random spawn test.
 */
package com.galtedex.nibbles;

import java.awt.Image;
import java.util.Random;

//----------------------------------------------------------------------------
class Tile extends Sprite {
  protected static Random random = new Random();
  protected int score = 0;
  protected int growth = 0;
  protected Image image = null;
  protected int spawnChance = 0;

  public Image getImage() {
    return image;
  }

  public int getScore() {
    return score;
  }

  public int getGrowth() {
    return growth;
  }

  public boolean rollSpawnChance() {
    // Passes with spawnChance percent odds, since nextInt(100) returns 0 to 99; for example, a
    // chance of 30 passes on 30 of those 100 values.
    if (spawnChance == 0) return false;
    else return (random.nextInt(100) < spawnChance);
  }
}

//----------------------------------------------------------------------------
