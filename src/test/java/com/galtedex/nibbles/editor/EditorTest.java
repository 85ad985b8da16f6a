/*
 * Drives the level editor window as a user would. Tool bar buttons pick a tile and a tool, mouse
 * events on the MapEditor draw, and menu items start, load, save, clear and fill a map. The tiles
 * and start cell are then read back through reflection. Actions that open a modal dialog are
 * queued with invokeLater, and the test thread waits for that window, fills or reads it and closes
 * it.
 */
package com.galtedex.nibbles.editor;

import static org.junit.Assert.*;

import com.galtedex.nibbles.Host;
import com.galtedex.nibbles.Level;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.prefs.Preferences;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

/**
 * The editor's jobs, on a LevelEditor as Editor.main builds it. Its modal dialogs are read and
 * closed from the test thread.
 */
public class EditorTest {
  /**
   * Registration values live in this node, and close clears it so one test's entries don't reach
   * the next.
   */
  static final Preferences PREFS = Preferences.userNodeForPackage(LevelEditor.class);

  LevelEditor editor;
  MapEditor map;

  @After
  public void close() throws Exception {
    PREFS.clear();
    SwingUtilities.invokeAndWait(() -> {
      // Every frame is disposed, so await in the next test can't find an old window.
      for (Frame f : Frame.getFrames()) f.dispose();
    });
  }

  void open() throws Exception {
    // The window is built on the event thread, as Swing requires, and the MapEditor is then found
    // by walking its component tree.
    SwingUtilities.invokeAndWait(() -> editor = new LevelEditor());
    map = find(editor, MapEditor.class);
  }

  /**
   * A depth-first search that tests the component itself before its children, returns the first
   * match, or null when none is found.
   */
  static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c)) return type.cast(c);
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Waits for a showing window that holds a component of the type. */
  static <T> T await(Class<T> type) throws Exception {
    // Polls up to 200 times, 50 ms apart, so about 10 seconds pass before it fails.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        // Only showing windows count, since getWindows can still list hidden or disposed ones.
        T found = w.isShowing() ? find(w, type) : null;
        if (found != null) return found;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no window with a " + type.getSimpleName());
  }

  /** Reads the message of the option pane that shows, checks its title and closes it. */
  static String message(String title) throws Exception {
    JOptionPane pane = await(JOptionPane.class);
    Window window = SwingUtilities.getWindowAncestor(pane);
    assertEquals(title, ((java.awt.Dialog) window).getTitle());
    String message = pane.getMessage().toString();
    // Setting a value closes the pane's modal dialog and lets the blocked show call return. The
    // loop then waits up to 2 seconds for the window to hide.
    SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
    for (int i = 0; i < 100 && window.isShowing(); i++) Thread.sleep(20);
    return message;
  }

  static void choose(File file) throws Exception {
    JFileChooser chooser = await(JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(file);
      // Approving ends the chooser with APPROVE_OPTION, the only case in which load and save go on
      // to read or write.
      chooser.approveSelection();
    });
    // Waits on the event thread so the handler that opened the chooser finishes before the test
    // reads the map.
    SwingUtilities.invokeAndWait(() -> {});
  }

  /**
   * Menus and items by position: menu 0 holds new, load and save; menu 1 clear and random fill;
   * menu 2 registration and about.
   */
  AbstractButton menu(int menu, int item) {
    return editor.getJMenuBar().getMenu(menu).getItem(item);
  }

  void click(AbstractButton button) throws Exception {
    SwingUtilities.invokeAndWait(button::doClick);
  }

  /** Picks the tool bar's button at that place: the 11 tiles, a separator, then the 5 tools. */
  void pick(int index) throws Exception {
    // Indexes 0 to 10 are tile codes and 11 is the separator. Indexes 12 to 16 are the brush,
    // line, rectangle, circle and start tools, matching MapEditor tools 0 to 4.
    click((AbstractButton) find(editor, LevelEditor.ToolBar.class).getComponent(index));
  }

  void mouse(int id, int x, int y) throws Exception {
    // MapEditor divides the coordinates by 10, so a point such as (15, 15) lands on cell (1, 1).
    SwingUtilities.invokeAndWait(() -> map.dispatchEvent(
        new MouseEvent(map, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
  }

  void drag(int x0, int y0, int x1, int y1) throws Exception {
    // The brush puts tiles on press and drag, while line, rectangle and circle draw only on
    // release, starting from the pressed cell.
    mouse(MouseEvent.MOUSE_PRESSED, x0, y0);
    mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
    mouse(MouseEvent.MOUSE_RELEASED, x1, y1);
  }

  Object field(String name) throws Exception {
    Field f = MapEditor.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(map);
  }

  Image[][] tiles() throws Exception { return (Image[][]) field("tiles"); }

  int count(Image image) throws Exception {
    int n = 0;
    // Compares by identity, because cells hold the shared images from Level.codeToImage.
    // count(null) gives the empty cells.
    for (Image[] column : tiles()) for (Image tile : column) if (tile == image) n++;
    return n;
  }

  @Test
  public void mainOpensTheEditorAndReportsAnInvalidRegistration() throws Exception {
    PREFS.put("regname", "A");
    PREFS.put("regemail", "a@b");
    PREFS.put("regcode", "1234");
    // main is run through invokeLater because it shows a modal message that the test thread must
    // read and close.
    SwingUtilities.invokeLater(() -> {
      try {
        Class.forName("Editor").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    assertTrue(message("Invalid Code").startsWith("Invalid registration code loaded."));
    editor = (LevelEditor) SwingUtilities.getWindowAncestor(await(MapEditor.class));
    assertEquals("Level Editor", editor.getTitle());
    assertEquals(3, editor.getJMenuBar().getMenuCount());
    assertEquals("Help", editor.getJMenuBar().getMenu(2).getText());
    int buttons = 0;
    for (Component c : find(editor, LevelEditor.ToolBar.class).getComponents()) {
      if (c instanceof JToggleButton) buttons++;
    }
    // 16 toggle buttons: the 11 tiles and 5 tools, with the separator not counted.
    assertEquals(16, buttons);
    JScrollPane scroll = find(editor, JScrollPane.class);
    assertTrue(scroll.getViewport().getView() instanceof MapEditor);
    // The default 50 x 40 cells at 10 pixels each give 500 x 400.
    assertEquals(new Dimension(500, 400), scroll.getViewport().getView().getPreferredSize());
  }

  @Test
  public void eachToolDrawsWithTheBrush() throws Exception {
    open();
    pick(1);
    pick(12);
    // Red wall with the brush: the press puts cell (1, 1) and the drag to (25, 15) puts cell (2,
    // 1).
    drag(15, 15, 25, 15);
    assertSame(Level.redWallImage, tiles()[1][1]);
    assertSame(Level.redWallImage, tiles()[2][1]);
    // Code 0 erases, because the brush then puts null.
    pick(0);
    drag(15, 15, 15, 15);
    assertNull(tiles()[1][1]);

    pick(7);
    pick(13);
    // A line from cell (0, 5) to (4, 5) takes 4 steps, so each cell from 0 to 4 in row 5 is set.
    drag(5, 55, 45, 55);
    for (int x = 0; x <= 4; x++) assertSame(Level.greenAppleImage, tiles()[x][5]);
    pick(14);
    // A rectangle from cell (10, 10) to (12, 13) draws only its four edges, so the inside cell
    // (11, 11) stays empty.
    drag(105, 105, 125, 135);
    assertSame(Level.greenAppleImage, tiles()[11][10]);
    assertSame(Level.greenAppleImage, tiles()[12][12]);
    assertSame(Level.greenAppleImage, tiles()[10][13]);
    assertNull(tiles()[11][11]);
    pick(15);
    // The box from (20, 20) to (24, 24) gives center (22, 22), radii 2 and 8*4+4 = 36 steps. Angle
    // 0 puts (24, 22), a half turn (20, 22) and three quarters (22, 20), while the center stays
    // empty.
    drag(205, 205, 245, 245);
    assertSame(Level.greenAppleImage, tiles()[22][20]);
    assertSame(Level.greenAppleImage, tiles()[20][22]);
    assertSame(Level.greenAppleImage, tiles()[24][22]);
    assertNull(tiles()[22][22]);

    pick(16);
    // The start tool acts on press: point (75, 85) becomes cell (7, 8).
    drag(75, 85, 75, 85);
    assertEquals(7, field("startX"));
    assertEquals(8, field("startY"));
  }

  @Test
  public void newMapIsEmpty() throws Exception {
    open();
    pick(12);
    drag(15, 15, 15, 15);
    click(menu(0, 0));
    assertEquals(50, tiles().length);
    assertEquals(40, tiles()[0].length);
    // The new map is 50 x 40, and all 2000 cells are empty again after the earlier brush stroke.
    assertEquals(2000, count(null));
  }

  @Test
  public void loadMapReadsAMapAndRefusesAnythingElse() throws Exception {
    open();
    // A 2 x 3 map with a red apple at (0, 0), the start at (0, 1) and a bug at (1, 2).
    File file = new File(new URI(Host.map("r#", "S ", "hb")));
    SwingUtilities.invokeLater(menu(0, 1)::doClick);
    choose(file);
    assertEquals(2, tiles().length);
    assertSame(Level.redAppleImage, tiles()[0][0]);
    assertSame(Level.bugImage, tiles()[1][2]);
    assertEquals(0, field("startX"));
    assertEquals(1, field("startY"));
    // 2 x 3 cells at 10 pixels give a preferred size of 20 x 30.
    assertEquals(new Dimension(20, 30), map.getPreferredSize());

    SwingUtilities.invokeLater(menu(0, 1)::doClick);
    // A file that isn't a map loads as null, so the error shows and the map already loaded stays.
    choose(new File("pom.xml"));
    assertTrue(message("Load Map").startsWith("Not a valid map file"));
    assertSame(Level.redAppleImage, tiles()[0][0]);
  }

  @Test
  public void saveMapNeedsRegistrationAndWritesTheMap() throws Exception {
    open();
    SwingUtilities.invokeLater(menu(0, 2)::doClick);
    // The menu's save only asks for registration. MapEditor.save has no such check, so the test
    // calls it directly below.
    assertEquals("Please register the software if you wish to save the map.", message("Registration Required"));

    pick(3);
    // Blue wall, code 3, at cell (1, 2), then the start tool at cell (3, 4).
    drag(15, 25, 15, 25);
    pick(16);
    drag(35, 45, 35, 45);
    File file = File.createTempFile("saved", ".map");
    file.deleteOnExit();
    SwingUtilities.invokeLater(map::save);
    choose(file);
    Level level = Level.load(new FileInputStream(file));
    assertArrayEquals(tiles(), level.getTiles());
    assertSame(Level.blueWallImage, level.getTiles()[1][2]);
    assertEquals(3, level.getStartX());
    assertEquals(4, level.getStartY());
  }

  @Test
  public void randomToolScattersTheBrushAndClearMapEmptiesIt() throws Exception {
    open();
    // Random fill makes 2000 / 10 = 200 random picks of the yellow apple. Picks can repeat a cell,
    // so the test checks only that some apples appear and every other cell is empty.
    pick(8);
    click(menu(1, 1));
    int apples = count(Level.yellowAppleImage);
    assertTrue(apples > 0);
    assertEquals(2000, apples + count(null));
    click(menu(1, 0));
    assertEquals(50, tiles().length);
    assertEquals(2000, count(null));
  }

  @Test
  public void aWrongRegistrationCodeIsRefused() throws Exception {
    open();
    SwingUtilities.invokeLater(menu(2, 0)::doClick);
    JTextField name = await(JTextField.class);
    // The test assumes a form whose rows each hold a field: row 0 the name, row 1 the email and
    // row 2 the code.
    Container form = name.getParent().getParent();
    SwingUtilities.invokeAndWait(() -> {
      name.setText("A");
      find((Container) form.getComponent(1), JTextField.class).setText("a@b");
      find((Container) form.getComponent(2), JTextField.class).setText("1234");
    });
    // The first button found in the registration dialog is the one pressed.
    JButton ok = find(SwingUtilities.getWindowAncestor(name), JButton.class);
    SwingUtilities.invokeLater(ok::doClick);
    assertEquals("Registration code is not valid", message("Invalid Code"));
    // Once the error is closed, the registration dialog is hidden by hand.
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(name).setVisible(false));
    // The refused code must not be stored.
    assertNull(PREFS.get("regcode", null));
  }

  @Test
  public void aboutSaysTheCopyIsNotRegistered() throws Exception {
    open();
    SwingUtilities.invokeLater(menu(2, 1)::doClick);
    assertTrue(message("About").startsWith("This software is not registered."));
  }
}
