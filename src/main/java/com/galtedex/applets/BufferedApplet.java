package com.galtedex.applets;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * An extension of {@link java.applet.Applet} that implements double buffering and
 * simplifies certain other tasks that are commonly required in applets. Subclasses
 * should override the {@link #getBufferWidth()}, {@link #getBufferHeight()}, and
 * {@link #drawFrame(Graphics)} methods.
 * Because double buffering is built in, {@link Applet#update(Graphics)} and
 * {@link Applet#paint(Graphics)} cannot be overridden. Instead, draw
 * the content that should appear in the visible application area by overriding the
 * {@link #drawFrame(Graphics)} method. The buffer passed to {@link #drawFrame(Graphics)}
 * has the size returned by {@link #getBufferWidth()} and {@link #getBufferHeight()}.
 * Any graphics drawn to the buffer will be scaled to the visible application area to
 * fill the available space.
 * <p/>
 * Mouse events processed by BufferedApplet, whether handled directly or passed to listeners,
 * always receive points on the actual buffered image, not the application area. To
 * handle a mouse event, just retrieve its location as usual; the returned point will
 * always be consistent with the application's {@link #getBufferWidth()} and
 * {@link #getBufferHeight()} methods.
 */
public abstract class BufferedApplet extends Applet {
  /** Graphics buffer on which frames should be drawn by {@link #drawFrame(Graphics)}. */
  private Image buffer;

  /**
   * Passes the buffer's Graphics object to {@link #drawFrame(Graphics)}, then
   * copies the buffer to the given Graphics object.
   * Subclasses should draw their frames in <code>drawFrame()</code> instead.
   * @param g graphics context provided by the application framework.
   */
  public final void paint(Graphics g) {
    // The buffer must exist at the current logical size before drawFrame draws into it, and only
    // then is it copied out.
    ensureBuffer();
    Graphics bufferGraphics = buffer.getGraphics();
    drawFrame(bufferGraphics);
    bufferGraphics.dispose();
    drawBuffer(g);
  }

  /** Does not clear screen before repainting. Simply calls <code>paint()</code>. */
  public final void update(Graphics g) {
    // Skipping Applet's default background clear avoids flicker, since the whole area is redrawn
    // from the buffer anyway.
    paint(g);
  }

  /** Returns <code>true</code>. This applet implements double buffering. */
  public final boolean isDoubleBuffered() {
    return true;
  }

  /**
   * Returns the logical width of the applet in pixels, for the purpose of laying out
   * components in the applet's buffer. This may be different than the actual width at
   * which the applet is displayed on the container page.
   * <p/>
   * Because this is an abstract method, subclasses MUST implement it. Do not create the
   * buffer yourself; this method will give you the width your applet needs.
   */
  public abstract int getBufferWidth();

  /**
   * Like {@link #getBufferWidth()}, but returns the height in pixels required by the
   * applet for layout.
   */
  public abstract int getBufferHeight();

  /**
   * Draws the application's contents to the given graphics context. This method is
   * called from <code>paint()</code>, and any frame drawn here will be immediately
   * rendered to the component's graphics context.
   * <p/>
   * Because this is an abstract method, subclasses must implement it.
   *
   * @param g a graphics context on which to draw the frame.
   */
  public abstract void drawFrame(Graphics g);

  /**
   * Calls <code>showDocument(url, target)</code> on our applet context.
   * A malformed url is reported by printing its stack trace.
   */
  protected final void showDocument(String url, String target) {
    try {
      // new URL throws only for a malformed string; the stack trace is printed and no page is
      // shown.
      getAppletContext().showDocument(new URL(url), target);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Modifies the given event so it contains locations reported on the buffer, not
   * the viewing application. This allows other components to interpret the locations
   * more easily, and is guaranteed to provide points scaled to the same size as the
   * buffer.
   */
  protected final void processMouseEvent(MouseEvent e) {
    // Scaling must happen before super dispatches, so listeners on the applet receive buffer
    // coordinates.
    scaleMouseEvent(e);
    super.processMouseEvent(e);
  }

  /**
   * Modifies the given event so it contains locations reported on the buffer, not
   * the viewing application. This allows other components to interpret the locations
   * more easily, and is guaranteed to provide points scaled to the same size as the
   * buffer.
   */
  protected final void processMouseMotionEvent(MouseEvent e) {
    // Same order as processMouseEvent: moves and drags are scaled before listeners see them.
    scaleMouseEvent(e);
    super.processMouseMotionEvent(e);
  }

  /**
   * Convenience method to retrieve an integer parameter from our HTML container.
   * @param name the name of the parameter to retrieve.
   * @param defaultValue used if the parameter is not found or not a valid integer.
   * @return the parameter's value, if found, or <code>defaultValue</code> otherwise.
   */
  protected final int getIntParam(String name, int defaultValue) {
    String value = getParameter(name);
    // A missing parameter and an unparsable one, e.g. "abc" or "12px", both yield defaultValue.
    if (value == null) return defaultValue;

    try {
      return Integer.parseInt(value);

    } catch (NumberFormatException e) {
      return defaultValue;
    }

  }

  /**
   * Like {@link #getIntParam(String, int)}, but returns 1 if the resulting value
   * is not positive.
   * @param name the name of the parameter to retrieve.
   * @param defaultValue used if the parameter is not found or not a valid integer.
   * @return the parameter's value, if found, or <code>defaultValue</code> otherwise;
   * 1 if that value is not positive.
   */
  protected final int getPositiveIntParam(String name, int defaultValue) {
    int value = getIntParam(name, defaultValue);
    // Zero and negatives become 1, not defaultValue, so a default of 0 also returns 1.
    return value <= 0 ? 1 : value;
  }

  /**
   * Convenience method to retrieve a String parameter from our HTML container.
   * @param name the name of the parameter to retrieve.
   * @param defaultValue used if the parameter is not found.
   * @return the parameter's value, if found, or <code>defaultValue</code> otherwise.
   */
  protected final String getStringParam(String name, String defaultValue) {
    String value = getParameter(name);
    return value == null ? defaultValue : value;
  }

  /**
   * Returns the named parameter as a boolean. The parameter is checked
   * case-insensitively for a "true" or "false" value. Any other value will
   * return the default.
   *
   * @param defaultValue returned if the parameter is not found or not valid.
   * @return <tt>true</tt> or <tt>false</tt> if the parameter is specified with
   * a valid value, or <tt>defaultValue</tt> otherwise.
   */
  protected final boolean getBooleanParam(String name, boolean defaultValue) {
    String value = getParameter(name);
    if (value == null) return defaultValue;
    // Only true/false in any letter case match; "yes" or "1" give defaultValue.
    if (value.equalsIgnoreCase("true")) return true;
    if (value.equalsIgnoreCase("false")) return false;
    return defaultValue;
  }

  /**
   * Convenience method to retrieve a URL parameter from our HTML container.
   * <p/>
   * Values starting with "http://" are used as absolute URLs; any other value is
   * resolved relative to the document base.
   *
   * @param name the name of the parameter to retrieve.
   * @param defaultValue used if the parameter is not found or not a valid url.
   * @return the parameter's value, if found, or <code>defaultValue</code> otherwise.
   */
  protected final URL getUrlParam(String name, URL defaultValue) {
    String value = getParameter(name);
    if (value == null) return defaultValue;

    try {
      if (value.startsWith("http://")) {
        return new URL(value);

      } else {
        return new URL(this.getDocumentBase(), value);
      }

    } catch (MalformedURLException e) {
      // Covers both branches: an invalid absolute or relative form returns defaultValue.
      return defaultValue;
    }

  }

  /**
   * Draws the given text word by word, wrapping it to the buffer width. Newlines
   * in the text start a new line. Wrapped lines start at x = 10.
   *
   * @param g graphics to which the text should be written.
   * @param text the string to paint.
   */
  protected final void drawWrappedText(Graphics g, String text) {
    // Start between the edges
    FontMetrics fm = g.getFontMetrics();
    int lineHeight = fm.getHeight();
    // xOffset stays 0, so wrapped lines start at x = 10. With lineHeight 15, baselines fall at 15,
    // 35, 55.
    int xOffset = 0;
    int yOffset = lineHeight;
    int bufferWidth = this.getBufferWidth();
    // The first line starts one space width in, with its baseline one line height down so it
    // clears the top edge.
    int x = fm.stringWidth(" ");
    int y = yOffset;

    // Delimiters come back as tokens, so spaces are measured and drawn like words and each "\n"
    // arrives as its own token.
    StringTokenizer t = new StringTokenizer(text, " \n", true);

    while (t.hasMoreTokens()) {
      String s = t.nextToken();
      int w = fm.stringWidth(s);

      // A token that would cross the buffer's right edge, or a newline, starts a new line; a
      // single token wider than the buffer still runs past the edge.
      if ((x + w > bufferWidth) || (s.equals("\n"))) {
        x = xOffset + 10;             // +10px indent looks nice
        y += (lineHeight + 5);        // additional spacing makes it clearer
      }

      g.drawString(s, x, y);
      x += w;
    }

  }

  /**
   * Modifies the given MouseEvent, if necessary, so its coordinates are relative
   * to the buffer size in pixels, as returned by getBufferWidth()
   * and getBufferHeight().
   */
  private void scaleMouseEvent(MouseEvent e) {
    // get size of actual drawing area
    Dimension appletSize = this.getSize();

    // calculate ratio of logical size to actual size
    double xRatio = (double) this.getBufferWidth() / appletSize.width;
    // Example: a buffer 400 wide shown at 800 gives ratio 0.5, and a click at x = 301 maps to
    // round(150.5) = 151.
    double yRatio = (double) this.getBufferHeight() / appletSize.height;

    // calculate the scaled point
    int xScaled = (int) Math.round(xRatio * e.getX());
    int yScaled = (int) Math.round(yRatio * e.getY());

    // MouseEvent has no setter for its point, so the difference is applied in place with
    // translatePoint.
    e.translatePoint(xScaled - e.getX(), yScaled - e.getY());
  }

  /**
   * Creates our off-screen image buffer if it does not exist yet or if its
   * dimensions differ from those returned by {@link #getBufferWidth()} and
   * {@link #getBufferHeight()}. This method is called automatically
   * from {@link #paint(Graphics)} before drawing the buffer to the given
   * <code>Graphics</code> object.
   */
  private void ensureBuffer() {
    int width = getBufferWidth();
    int height = getBufferHeight();

    // Recreated whenever the logical size changes, losing earlier buffer contents; a new size
    // takes effect on the next paint.
    if (buffer == null || buffer.getWidth(this) != width || buffer.getHeight(this) != height) {
      buffer = this.createImage(getBufferWidth(), getBufferHeight());
    }

  }

  /**
   * Called by paint() to copy the buffer to the given graphics object. If the
   * buffer dimensions are different than our current component dimensions, the
   * buffer is scaled while it is drawn.
   */
  private void drawBuffer(Graphics g) {
    Dimension appSize = this.getSize();

    // Equal sizes copy 1:1; otherwise the buffer is stretched to the applet size, with x and y
    // scaled independently.
    if (appSize.width == this.getBufferWidth() && appSize.height == this.getBufferHeight()) {
      g.drawImage(buffer, 0, 0, this);

    } else {
      // Buffered image is of a different size; scale it as it is drawn.
      g.drawImage(buffer, 0, 0, appSize.width, appSize.height, this);
    }

  }
}
