/*
 * Checks Level.save and Level.load as a pair. A saved map reads back with its size, start cell and
 * tiles, and damaged or malformed bytes load as null.
 */
package com.galtedex.nibbles;

import static org.junit.Assert.*;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import org.junit.Test;

public class LevelTest {
  static byte[] saved(Image[][] tiles) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The start cell (3, 4) lies below the 2-row grid, and the load test still expects it back as
    // given.
    assertTrue(Level.save(out, 3, 4, tiles.length, tiles[0].length, tiles));
    return out.toByteArray();
  }

  static Image[][] everyTile() {
    // One column for each tile code 0 to 10, placed in row 1. Row 0 stays null, so empty cells
    // make the round trip too.
    Image[][] tiles = new Image[11][2];
    for (int code = 0; code <= 10; code++) tiles[code][1] = Level.codeToImage(code);
    return tiles;
  }

  @Test
  public void aSavedLevelLoadsBackWithItsStartCell() {
    Image[][] tiles = everyTile();
    Level level = Level.load(new ByteArrayInputStream(saved(tiles)));
    assertEquals(11, level.getWidth());
    assertEquals(2, level.getHeight());
    assertEquals(3, level.getStartX());
    assertEquals(4, level.getStartY());
    assertArrayEquals(tiles, level.getTiles());
    assertEquals(10, Level.imageToCode(level.getTiles()[10][1]));
  }

  @Test
  public void aBadChecksumASizeOutOfRangeOrAShortFileIsRefused() throws Exception {
    byte[] bytes = saved(everyTile());
    byte[] changed = bytes.clone();
    // One changed byte must fail the checksum, and one dropped byte makes the file too short.
    changed[30]++;
    assertNull(Level.load(new ByteArrayInputStream(changed)));
    assertNull(Level.load(new ByteArrayInputStream(Arrays.copyOf(bytes, bytes.length - 1))));

    for (int width : new int[] {201, -1}) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(out);
      // A hand-built header: a double, start x and y, width and height, then 209 zero bytes. The
      // widths 201 and -1 must both be refused.
      data.writeDouble(1.0);
      data.writeInt(0);
      data.writeInt(0);
      data.writeInt(width);
      data.writeInt(1);
      data.write(new byte[209]);
      assertNull(Level.load(new ByteArrayInputStream(out.toByteArray())));
    }
  }
}
