package com.galtedex.nibbles;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part for the tests: parameters, images and audio clips, and records the
 * documents that the applet asks to show.
 */
public class Host implements AppletStub, AppletContext {
  public final Map<String, String> params = new HashMap<>();
  public final List<Clip> clips = new ArrayList<>();
  public final List<String> shown = new ArrayList<>();

  /** Counts how often it is played. */
  public static class Clip implements AudioClip {
    public int plays;
    public void play() { plays++; }
    public void loop() {}
    public void stop() {}
  }

  /** Starts the applet that the host starts, Lark, with the given name and value pairs. */
  public static NibblesApplet start(String... nameValues) throws Exception {
    Host host = new Host();
    for (int i = 0; i < nameValues.length; i += 2) host.params.put(nameValues[i], nameValues[i + 1]);
    NibblesApplet applet = (NibblesApplet) Class.forName("Lark").getDeclaredConstructor().newInstance();
    applet.setStub(host);
    applet.setSize(500, 430);
    applet.init();
    return applet;
  }

  /**
   * Writes a map with Level.save and gives its URL. Each row is a line of cells: '#' red wall,
   * '2' to '5' the other walls, r g y red, green and yellow apples, h heart, b bug, S the start.
   */
  public static String map(String... rows) throws Exception {
    int width = rows[0].length(), height = rows.length, startX = 0, startY = 0;
    Image[][] tiles = new Image[width][height];
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        char c = rows[y].charAt(x);
        if (c == 'S') { startX = x; startY = y; }
        tiles[x][y] = Level.codeToImage(" #2345rgyhb".indexOf(c));
      }
    }
    File file = File.createTempFile("stage", ".map");
    file.deleteOnExit();
    Level.save(new FileOutputStream(file), startX, startY, width, height, tiles);
    return file.toURI().toString();
  }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return getCodeBase(); }
  public URL getCodeBase() {
    try { return new File(".").toURI().toURL(); } catch (MalformedURLException e) { throw new RuntimeException(e); }
  }
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  public AudioClip getAudioClip(URL url) { Clip clip = new Clip(); clips.add(clip); return clip; }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return null; }
  public void showDocument(URL url) { showDocument(url, "_self"); }
  public void showDocument(URL url, String target) { shown.add(url + " " + target); }
  public void showStatus(String status) {}
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return null; }
}
