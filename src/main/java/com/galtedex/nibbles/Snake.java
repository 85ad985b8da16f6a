package com.galtedex.nibbles;

//----------------------------------------------------------------------------
class Snake {
  /**
   * Caps length; segments is sized to it, so growth stops at 100 segments.
   */
  private final int maxLength = 100;

  private final Sprite bodyTile;
  private final Sprite upHeadTile;
  private final Sprite downHeadTile;
  private final Sprite leftHeadTile;
  private final Sprite rightHeadTile;

  private Cell[] segments;

  /**
   * Direction codes: 0 none, 1 up, 2 down, 3 left, 4 right.
   */
  int directionRequest;
  int currentDirection;
  int length;
  int headX;
  int headY;

  //--------------------------------------------------------------------------
  Snake() {
    bodyTile = new SnakeBodyTile();
    upHeadTile = new SnakeUpTile();
    downHeadTile = new SnakeDownTile();
    leftHeadTile  = new SnakeLeftTile();
    rightHeadTile = new SnakeRightTile();

    segments = new Cell[maxLength];

    directionRequest = 0;
    currentDirection = 0;
    length = 1;
    headX = 0;
    headY = 0;
  }

  //--------------------------------------------------------------------------
  Cell getHead() {
    return segments[0];
  }

  Cell getTail() {
    return segments[length - 1];
  }

  /**
   * Returns the item that was on t, or null if t was empty or is the head; length grows before
   * advance so the old tail is kept.
   */
  Sprite consume(Cell t) {
    // Don't eat yourself.
    if (t == getHead()) return null;

    // Eating any item other than a marker makes the snake grow.
    Sprite item = t.item;

    if (item != null) {
      if (item instanceof Marker) {
        // Marker does not count as an item.

      } else {
        if (length < maxLength) {
          length++;
        }

      }
    }

    advance(t);
    return item;
  }

  void reset(int x, int y, Cell t) {
    // Clear out the tiles previously occupied by the snake.
    for (int i = 0; i < segments.length; i++) {
      Cell s = segments[i];

      // Segments fill from index 0 without gaps, so the first null ends them; each is dropped so
      // that no cell from earlier play is taken for the tail when the snake grows again.
      if (s == null) break;

      s.item = null;
      segments[i] = null;
    }

    headX = x;
    headY = y;
    length = 1;

    // Place the snake on the empty tile.
    segments[0] = t;
    // The start cell shows downHeadTile until the first move replaces it.
    t.item = downHeadTile;

    directionRequest = 0;
    currentDirection = 0;
  }

  //--------------------------------------------------------------------------
  /**
   * Makes a direction request for the snake to turn left. If the snake is already
   * moving right, the request is ignored.
   */
  void requestLeft() {
    if (currentDirection != 4)
      directionRequest = 3;
  }

  /**
   * Makes a direction request for the snake to turn right. If the snake is already
   * moving left, the request is ignored.
   */
  void requestRight() {
    if (currentDirection != 3)
      directionRequest = 4;
  }

  /**
   * Makes a direction request for the snake to move up. If the snake is already
   * moving down, the request is ignored.
   */
  void requestUp() {
    if (currentDirection != 2)
      directionRequest = 1;
  }

  /**
   * Makes a direction request for the snake to move down. If the snake is already
   * moving up, the request is ignored.
   */
  void requestDown() {
    if (currentDirection != 1)
      directionRequest = 2;
  }

  /**
   * Clears the previous direction request.
   */
  void clearRequest() {
    directionRequest = 0;
  }

  //--------------------------------------------------------------------------
  /**
   * Returns the head tile that corresponds to the current direction request.
   */
  private Sprite tileForDirection() {
    switch (directionRequest) {
      case 1:
        return upHeadTile;

      case 2:
        return downHeadTile;

      case 3:
        return leftHeadTile;

      case 4:
        return rightHeadTile;

      // Request 0 falls to default and faces up.
      default:
        return upHeadTile;
    }

  }

  private void advance(Cell t) {
    // Get tail for removal (before advancing)
    Cell tail = getTail();

    // If the snake is not growing, remove the snake from its old tail position.
    // If the snake is growing, the old tail position will become a body segment
    // and we don't need to make adjustments.
    if (tail != null) {
      // When growing, length was already raised, so getTail is one past the old tail and is
      // null; the shift below re-marks the old tail as body.
      tail.item = null;

    }

    // Shift snake body segments by 1
    for (int i = length - 1; i > 0; i--) {
      // Example: length 3, [H, B, T] becomes [t, H, B], with each moved cell drawn as body.
      segments[i] = segments[i - 1];
      segments[i].item = bodyTile;
    }

    // Update snake head location
    segments[0] = t;
    t.item = tileForDirection();
  }

  //--------------------------------------------------------------------------
}

//----------------------------------------------------------------------------
