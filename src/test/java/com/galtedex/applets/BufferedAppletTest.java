/*
 * Checks two jobs of a BufferedApplet started through Host. The first is reading parameters,
 * falling back to a default when a value is missing or won't parse. The second is mapping mouse
 * points from the applet's shown size back to its buffer.
 */
package com.galtedex.applets;

import static org.junit.Assert.*;

import com.galtedex.nibbles.Host;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import org.junit.Test;

public class BufferedAppletTest {
  @Test
  public void parametersFallBackToTheirDefaults() throws Exception {
    BufferedApplet applet = Host.start("n", "12", "bad", "12px", "zero", "0",
        "on", "TRUE", "yes", "yes", "abs", "http://example.org/a.map", "rel", "levels/b.map");
    assertEquals(12, applet.getIntParam("n", 5));
    assertEquals(5, applet.getIntParam("bad", 5));
    assertEquals(5, applet.getIntParam("missing", 5));
    // The value "0" parses, yet the positive form gives 1 rather than either 0 or the default 5.
    assertEquals(1, applet.getPositiveIntParam("zero", 5));
    assertEquals("12", applet.getStringParam("n", "x"));
    assertEquals("x", applet.getStringParam("missing", "x"));
    assertTrue(applet.getBooleanParam("on", false));
    // "TRUE" reads as true, but "yes" does not.
    assertFalse(applet.getBooleanParam("yes", false));
    assertEquals(new URL("http://example.org/a.map"), applet.getUrlParam("abs", null));
    // A relative value is resolved against the document base, not kept as given.
    assertEquals(new URL(applet.getDocumentBase(), "levels/b.map"), applet.getUrlParam("rel", null));
    assertNull(applet.getUrlParam("missing", null));
  }

  @Test
  public void mousePointsAreScaledToTheBuffer() throws Exception {
    BufferedApplet applet = Host.start();
    final Point[] seen = new Point[1];
    applet.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) { seen[0] = e.getPoint(); }
    });
    // the 500 x 430 buffer shown twice as wide
    applet.setSize(1000, 430);
    // With the applet 1000 wide, x 301 halves to 150.5 and the expected 151 shows it rounds up.
    // The height equals the buffer's 430, so y stays 301.
    applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, 301, 301, 1, false));
    assertEquals(new Point(151, 301), seen[0]);
  }
}
