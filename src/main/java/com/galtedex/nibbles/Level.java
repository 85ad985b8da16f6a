package com.galtedex.nibbles;

import com.galtedex.io.StreamUtil;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;

//----------------------------------------------------------------------------
public abstract class Level {
  //--------------------------------------------------------------------------
  // Format is as follows:
  //    1. double        - game speed (save writes 1.0)
  //    2. int           - snake start column
  //    3. int           - snake start row
  //    4. int           - level width
  //    5. int           - level height
  //    6. [WxH = byte]  - tiles
  //    7. long          - checksum
  //--------------------------------------------------------------------------
  // Snake, tile and level editor tool images
  public static final Image snakeBodyImage     = loadImage("resources/snake_body.gif");
  public static final Image snakeUpImage       = loadImage("resources/snake_up.gif");
  public static final Image snakeDownImage     = loadImage("resources/snake_down.gif");
  public static final Image snakeLeftImage     = loadImage("resources/snake_left.gif");
  public static final Image snakeRightImage    = loadImage("resources/snake_right.gif");
  public static final Image redAppleImage      = loadImage("resources/red_apple.gif");
  public static final Image greenAppleImage    = loadImage("resources/green_apple.gif");
  public static final Image yellowAppleImage   = loadImage("resources/yellow_apple.gif");
  public static final Image redWallImage       = loadImage("resources/red_wall.gif");
  public static final Image orangeWallImage    = loadImage("resources/orange_wall.gif");
  public static final Image greenWallImage     = loadImage("resources/green_wall.gif");
  public static final Image purpleWallImage    = loadImage("resources/purple_wall.gif");
  public static final Image blueWallImage      = loadImage("resources/blue_wall.gif");
  public static final Image heartImage         = loadImage("resources/heart.gif");
  public static final Image bugImage           = loadImage("resources/bug.gif");
  public static final Image blankTileImage     = loadImage("resources/blank_tile.gif");
  public static final Image brushToolImage     = loadImage("resources/brush_tool.gif");
  public static final Image lineToolImage      = loadImage("resources/line_tool.gif");
  public static final Image rectToolImage      = loadImage("resources/rect_tool.gif");
  public static final Image circleToolImage    = loadImage("resources/circle_tool.gif");

  /**
   * Indexed by tile code, so the order must match imageToCode (3 is purple, 4 green); it must
   * follow the image fields because static initializers run in text order.
   */
  private static final Image tileImages[] = {
    null,
    redWallImage,
    orangeWallImage,
    purpleWallImage,
    greenWallImage,
    blueWallImage,
    redAppleImage,
    greenAppleImage,
    yellowAppleImage,
    heartImage,
    bugImage,
  };
  //--------------------------------------------------------------------------
  public static Level load(InputStream istream) {
    // Use a CheckedInputStream to read the file contents and simultaneously
    // calculate the checksum. A DataInputStream is wrapped around the
    // checked stream.
    CheckedInputStream cis = new CheckedInputStream(istream, new Adler32());
    DataInputStream dis = new DataInputStream(cis);

    try {
      // Read the file's data
      double speed = dis.readDouble();
      int startX = dis.readInt();
      int startY = dis.readInt();
      int width = dis.readInt();
      int height = dis.readInt();

      // A size above 200 or below 0 on either axis is refused with null.
      if ((width > 200) || (height > 200) || (width < 0) || (height < 0)) {
        return null;
      }

      Image tiles[][] = new Image[width][height];
      // The sum is taken after the tiles but before the stored long is read, so the checksum bytes
      // stay out of it. Example: a 20x10 level has 24 header bytes, 200 tile bytes, then 8
      // checksum bytes.
      for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++) {
          // readByte is signed; any code outside 0..10 becomes null, the same as an empty tile.
          int tileByte = dis.readByte();
          tiles[x][y] = Level.codeToImage(tileByte);
        }
      }

      // Create the checksum from the bytes we read
      long computedChecksum = cis.getChecksum().getValue();

      // Read in the checksum from the file
      long actualChecksum = dis.readLong();

      // Closing dis also closes istream.
      dis.close();

      cis.close();

      // Make sure the checksums match
      if (actualChecksum != computedChecksum) {
        return null;
      }

      return new LevelMap(speed, startX, startY, width, height, tiles);

    } catch (IOException e) {
      // Truncated input ends in EOFException, so short files also return null.
      return null;

    } finally {
      // A refused or short file is closed here as well.
      try {
        dis.close();
      } catch (IOException e) {
      }
    }

  }

  public static boolean save(
      OutputStream ostream,
      int startX,
      int startY,
      int width,
      int height,
      Image tiles[][])
  {
    try {
      CheckedOutputStream cos = new CheckedOutputStream(ostream, new Adler32());
      DataOutputStream dos = new DataOutputStream(cos);

      // Write out the data
      dos.writeDouble(1.0);
      dos.writeInt(startX);
      dos.writeInt(startY);
      dos.writeInt(width);
      dos.writeInt(height);

      // One byte per tile
      for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++) {
          // An image with no code gives -1, stored as one byte that load reads back as null.
          dos.write((byte) Level.imageToCode(tiles[x][y]));
        }
      }

      // Taken before writeLong so the sum covers only header and tiles, matching what load
      // computes.
      long computedChecksum = cos.getChecksum().getValue();
      dos.writeLong(computedChecksum);

      // Closes ostream too; false means a write or close failed.
      dos.close();

      cos.close();

      return true;

    } catch (IOException e) {
      return false;

    }

  }
  //--------------------------------------------------------------------------
  public abstract int getWidth();

  public abstract int getHeight();

  public abstract int getStartX();

  public abstract int getStartY();

  public abstract Image[][] getTiles();

  //--------------------------------------------------------------------------
  public final static int imageToCode(Image image) {
    // Comparison is by reference, so only the shared static images map to codes; any other image
    // gives -1.
    if (image == null) return 0;

    if (image == redWallImage) return 1;
    if (image == orangeWallImage) return 2;
    if (image == purpleWallImage) return 3;
    if (image == greenWallImage) return 4;
    if (image == blueWallImage) return 5;
    if (image == redAppleImage) return 6;
    if (image == greenAppleImage) return 7;
    if (image == yellowAppleImage) return 8;
    if (image == heartImage) return 9;
    if (image == bugImage) return 10;

    return -1;
  }

  public final static Image codeToImage(int code) {
    // The bounds check keeps tileImages indexing in range; code 0 maps to null.
    if (code < 0 || code > 10) return null;
    return tileImages[code];
  }
  //--------------------------------------------------------------------------
  /**
   * Loads an <code>Image</code> from the named class resource
   * synchronously.
   * @param name the resource path, relative to class NibblesApplet
   * @return the loaded Image, or null if reading fails
   */
  protected static Image loadImage(String name) {
    URL url = NibblesApplet.class.getResource(name);

    try {
      // The whole resource is read first so createImage receives complete bytes.
      byte[] b = StreamUtil.readFully(url.openStream());
      return Toolkit.getDefaultToolkit().createImage(b);

    } catch (IOException e) {
      return null;
    }

  }
  //--------------------------------------------------------------------------
  protected Level() {
  }
  //--------------------------------------------------------------------------
}

//----------------------------------------------------------------------------
