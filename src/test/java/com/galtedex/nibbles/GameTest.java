package com.galtedex.nibbles;

import static org.junit.Assert.*;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import org.junit.Test;

/**
 * The game's jobs, through Lark as the host starts it. The bundled logo is not the author's, so
 * every start ends at the licence check; play is driven behind it, through the key and mouse
 * listeners and LevelBoard.moveSnake.
 */
public class GameTest {
  // the eat map: a row of food to the right of the start, the bug shut in by walls, and an apple
  // out of reach so that the stage is not cleared
  static final String[] FOOD = {
    "#########",
    "#Sgryhb##",
    "#     #r#",
    "#########"};

  NibblesApplet applet;
  Host host;

  void start(String... params) throws Exception {
    applet = Host.start(params);
    host = (Host) applet.getAppletContext();
  }

  static Field field(Object o, String name) throws Exception {
    Field f = (o instanceof NibblesApplet ? NibblesApplet.class : o.getClass()).getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  static Object get(Object o, String name) throws Exception {
    return field(o, name).get(o);
  }

  String error() throws Exception {
    Object e = get(applet, "error");
    return e == null ? null : ((Exception) e).getMessage();
  }

  int stage() throws Exception { return (Integer) get(applet, "stage"); }
  LevelBoard board() throws Exception { return (LevelBoard) get(applet, "board"); }
  Snake snake() throws Exception { return board().getPlayer(); }

  void key(int code) {
    applet.getKeyListeners()[0].keyPressed(new KeyEvent(applet, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  /** Presses the key, then moves the snake one tick. */
  void step(int code) throws Exception {
    key(code);
    board().moveSnake();
  }

  void mouse(int id, int x, int y) {
    applet.dispatchEvent(new MouseEvent(applet, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  @Test
  public void startChecksTheAppkeyAndTheLogo() throws Exception {
    start();
    assertTrue(error(), error().startsWith("Cannot Change Logo"));
    assertEquals(-1, stage());
    assertEquals(2, host.clips.size());
    // the frame shows the error and stops the loop
    assertTrue(applet.running);
    applet.drawFrame(new BufferedImage(500, 430, BufferedImage.TYPE_INT_RGB).getGraphics());
    assertFalse(applet.running);
    // a host that leaves the page and comes back calls stop, then start: the loop runs again
    applet.stop();
    applet.start();
    assertTrue(applet.running);
    applet.stop();

    start("appkey", "12345678");
    assertTrue(error(), error().startsWith("Invalid homepage or appkey setting"));

    // behind the check: the status bar is the 30 pixels below a map of any size
    start("mapwidth", "30", "mapheight", "20");
    field(applet, "error").set(applet, null);
    BufferedImage frame = new BufferedImage(300, 230, BufferedImage.TYPE_INT_RGB);
    applet.drawFrame(frame.getGraphics());
    boolean text = false;
    for (int x = 0; x < 200; x++) for (int y = 200; y < 230; y++) text |= frame.getRGB(x, y) == 0xffffffff;
    assertTrue(text);
  }

  @Test
  public void newGameLoadsStageOne() throws Exception {
    start();
    key(KeyEvent.VK_S);
    assertEquals(0, stage());
    assertEquals(5, applet.lives);
    assertEquals(0, applet.score);
    assertEquals(50, board().getWidth());
    assertEquals(40, board().getHeight());
    assertEquals(25, snake().headX);
    assertEquals(20, snake().headY);
    assertTrue(board().getTile(0, 0).isBlocked());
  }

  @Test
  public void arrowKeysSteerAndReversingIsIgnored() throws Exception {
    start("stage1", Host.map(
        "#######",
        "#     #",
        "#  S  #",
        "#######"));
    key(KeyEvent.VK_S);
    step(KeyEvent.VK_RIGHT);
    assertEquals(4, snake().headX);
    step(KeyEvent.VK_LEFT);
    assertEquals(5, snake().headX);
    step(KeyEvent.VK_UP);
    assertEquals(5, snake().headX);
    assertEquals(1, snake().headY);
  }

  @Test
  public void eatingScoresGrowsAndCountsTheFood() throws Exception {
    start("stage1", Host.map(FOOD));
    key(KeyEvent.VK_S);
    int[] scores = {50, 150, 300, 300, 500};
    for (int i = 0; i < scores.length; i++) {
      step(KeyEvent.VK_RIGHT);
      assertEquals(scores[i], applet.score);
      assertEquals(i + 2, snake().length);
    }
    assertEquals(6, applet.lives);
    assertTrue(((Vector) get(board(), "enemies")).isEmpty());
    assertEquals(1, ((Vector) get(board(), "items")).size());
    assertEquals(0, stage());
    assertTrue(board().getItem(5, 1) instanceof SnakeBodyTile);
  }

  @Test
  public void crashingCostsALifeAndEndsTheGameBelowZero() throws Exception {
    start("stage1", Host.map(
        "#######",
        "#Sggg #",
        "#g    #",
        "#####r#"));
    key(KeyEvent.VK_S);
    for (int i = 0; i < 3; i++) step(KeyEvent.VK_RIGHT);
    step(KeyEvent.VK_DOWN);
    step(KeyEvent.VK_LEFT);
    step(KeyEvent.VK_UP);
    assertEquals(4, applet.lives);
    assertEquals(1, snake().headX);
    assertEquals(1, snake().headY);
    assertEquals(1, snake().length);
    assertNull(board().getItem(3, 1));
    assertEquals(1, host.clips.get(1).plays);
    // a bug that wanders onto a cell the snake left stays there when the snake grows again
    BugTile bug = new BugTile();
    board().getTile(3, 2).item = bug;
    step(KeyEvent.VK_DOWN);
    assertEquals(2, snake().length);
    assertSame(bug, board().getItem(3, 2));

    applet.lives = 0;
    step(KeyEvent.VK_UP);
    assertEquals(-1, applet.lives);
    assertEquals(-1, stage());
  }

  @Test
  public void clearingAStageLoadsTheNextUntilTheLast() throws Exception {
    String map = Host.map("#Sg#", "####");
    String[] params = new String[20];
    for (int i = 0; i < 10; i++) {
      params[2 * i] = "stage" + (i + 1);
      params[2 * i + 1] = map;
    }
    start(params);
    key(KeyEvent.VK_S);
    for (int i = 0; i < 10; i++) {
      assertEquals(i, stage());
      assertEquals(1, snake().headX);
      step(KeyEvent.VK_RIGHT);
    }
    assertEquals(-1, stage());
    assertEquals(500, applet.score);

    start("stage1", map, "stage2", "missing.map");
    key(KeyEvent.VK_S);
    step(KeyEvent.VK_RIGHT);
    assertTrue(error(), error().startsWith("Failed to load level\n\n"));
    assertTrue(error(), error().contains("missing.map"));
  }

  @Test
  public void pPausesAndResumes() throws Exception {
    start("stage1", Host.map(FOOD));
    key(KeyEvent.VK_S);
    key(KeyEvent.VK_P);
    assertTrue(applet.paused);
    key(KeyEvent.VK_RIGHT);
    assertEquals(0, snake().directionRequest);
    key(KeyEvent.VK_P);
    assertFalse(applet.paused);
  }

  @Test
  public void theLogoLinksToTheHomepage() throws Exception {
    start();
    // shown at twice the buffer's size: the points are scaled back to the buffer
    applet.setSize(1000, 860);
    mouse(MouseEvent.MOUSE_MOVED, 900, 830);
    assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
    mouse(MouseEvent.MOUSE_MOVED, 500, 830);
    assertEquals(Cursor.DEFAULT_CURSOR, applet.getCursor().getType());
    mouse(MouseEvent.MOUSE_CLICKED, 500, 830);
    assertTrue(host.shown.isEmpty());
    mouse(MouseEvent.MOUSE_CLICKED, 900, 830);
    assertEquals("http://nibbles.example _blank", host.shown.get(0));
  }

  @Test
  public void eatingBeepsUnlessTheSoundIsOff() throws Exception {
    start("stage1", Host.map(FOOD));
    key(KeyEvent.VK_S);
    step(KeyEvent.VK_RIGHT);
    assertEquals(1, host.clips.get(0).plays);
    assertEquals(0, host.clips.get(1).plays);

    start("stage1", Host.map(FOOD), "sound", "false");
    key(KeyEvent.VK_S);
    step(KeyEvent.VK_RIGHT);
    assertEquals(0, host.clips.get(0).plays);
  }

  @Test
  public void bugsWanderButKeepOffWallsItemsTheStartAndTheEdge() throws Exception {
    start("stage1", Host.map(
        "#  g",
        "#S b",
        "    "));
    key(KeyEvent.VK_S);
    Method canMoveTo = LevelBoard.class.getDeclaredMethod("canMoveTo", int.class, int.class, BugTile.class);
    canMoveTo.setAccessible(true);
    BugTile bug = (BugTile) board().getItem(3, 1);
    assertEquals(true, canMoveTo.invoke(board(), 2, 2, bug));
    assertEquals(false, canMoveTo.invoke(board(), 0, 0, bug));
    assertEquals(false, canMoveTo.invoke(board(), 3, 0, bug));
    assertEquals(false, canMoveTo.invoke(board(), 1, 1, bug));
    assertEquals(false, canMoveTo.invoke(board(), 4, 1, bug));
    assertEquals(false, canMoveTo.invoke(board(), 3, -1, bug));

    // a still snake: each tick only moves the bug, at random to one of its two free cells
    for (int i = 0; i < 200 && board().getItem(3, 1) == bug; i++) board().moveSnake();
    assertNull(board().getItem(3, 1));
    assertSame(bug, board().getItem(bug.x, bug.y));
    // it moves on about 30 ticks of 100
    int moves = 0;
    for (int i = 0; i < 1000; i++) if (bug.shouldMove()) moves++;
    assertTrue(moves + " of 1000", moves > 200 && moves < 400);
  }
}
