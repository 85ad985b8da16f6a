package com.galtedex.nibbles.editor;

import com.galtedex.nibbles.Level;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.MouseInputAdapter;

/**
 * The map panel of the level editor: a grid of tile images, 10 pixels a cell,
 * and the snake's start cell.
 */
public class MapEditor extends JComponent {

    private Image[][] tiles;
    private int startX = 0;
    private int startY = 0;

    // current tile code (0 empty, 1 to 10 as in Level.codeToImage) and tool
    private int brush = 0;
    private int tool = 0;

    // cell where the mouse was pressed
    private int pressX;
    private int pressY;

    private Random random = new Random();

    public MapEditor() {
        setGridSize(50, 40);

        MouseInputAdapter mouse = new MouseInputAdapter() {
            public void mousePressed(MouseEvent e) {
                pressX = e.getX() / 10;
                pressY = e.getY() / 10;
                if (tool == 0) {
                    put(pressX, pressY);
                }
                else if (tool == 4 && onMap(pressX, pressY)) {
                    startX = pressX;
                    startY = pressY;
                }
                repaint();
            }

            public void mouseDragged(MouseEvent e) {
                if (tool == 0) {
                    put(e.getX() / 10, e.getY() / 10);
                    repaint();
                }
            }

            public void mouseReleased(MouseEvent e) {
                int x = e.getX() / 10;
                int y = e.getY() / 10;
                if (tool == 1) {
                    drawLine(pressX, pressY, x, y);
                }
                else if (tool == 2) {
                    drawLine(pressX, pressY, x, pressY);
                    drawLine(x, pressY, x, y);
                    drawLine(x, y, pressX, y);
                    drawLine(pressX, y, pressX, pressY);
                }
                else if (tool == 3) {
                    drawEllipse(pressX, pressY, x, y);
                }
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /**
     * Sets the tile that drawing puts down
     * @param code the tile code, 0 for an empty cell
     */
    public void setBrush(int code) {
        brush = code;
    }

    /**
     * Sets the drawing tool: 0 brush, 1 line, 2 rectangle, 3 circle, 4 snake start
     * @param tool the tool number
     */
    public void setTool(int tool) {
        this.tool = tool;
    }

    /**
     * Starts a new empty map of the given size
     * @param width the width in cells
     * @param height the height in cells
     */
    public void setGridSize(int width, int height) {
        setMap(new Image[width][height], 0, 0);
    }

    /**
     * Empties every cell of the map
     */
    public void clear() {
        setMap(new Image[tiles.length][tiles[0].length], startX, startY);
    }

    /**
     * Puts the current brush's tile on cells picked at random
     */
    public void randomFill() {
        int cells = tiles.length * tiles[0].length;
        for (int i = 0; i < cells / 10; i++) {
            put(random.nextInt(tiles.length), random.nextInt(tiles[0].length));
        }
        repaint();
    }

    /**
     * Asks for a map file and loads it
     */
    public void load() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();
        Level level = null;
        try {
            level = Level.load(new FileInputStream(file));
        }
        catch (IOException e) {
        }

        if (level == null) {
            JOptionPane.showMessageDialog(this, "Not a valid map file: " + file, "Load Map", JOptionPane.ERROR_MESSAGE);
            return;
        }

        setMap(level.getTiles(), level.getStartX(), level.getStartY());
    }

    /**
     * Asks for a file and saves the map to it
     */
    public void save() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();
        boolean saved = false;
        try {
            saved = Level.save(new FileOutputStream(file), startX, startY, tiles.length, tiles[0].length, tiles);
        }
        catch (IOException e) {
        }

        if (!saved) {
            JOptionPane.showMessageDialog(this, "Could not write " + file, "Save Map", JOptionPane.ERROR_MESSAGE);
        }
    }

    protected void paintComponent(Graphics g) {
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[x].length; y++) {
                Image image = tiles[x][y] == null ? Level.blankTileImage : tiles[x][y];
                if (x == startX && y == startY) {
                    image = Level.snakeDownImage;
                }
                g.drawImage(image, x * 10, y * 10, this);
            }
        }
    }

    private void setMap(Image[][] tiles, int startX, int startY) {
        this.tiles = tiles;
        this.startX = startX;
        this.startY = startY;
        setPreferredSize(new Dimension(tiles.length * 10, tiles[0].length * 10));
        revalidate();
        repaint();
    }

    private boolean onMap(int x, int y) {
        return x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length;
    }

    private void put(int x, int y) {
        if (onMap(x, y)) {
            tiles[x][y] = Level.codeToImage(brush);
        }
    }

    private void drawLine(int x0, int y0, int x1, int y1) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            put((int) Math.round(x0 + t * (x1 - x0)), (int) Math.round(y0 + t * (y1 - y0)));
        }
    }

    /**
     * Draws the outline of the ellipse that fits the box between two cells
     */
    private void drawEllipse(int x0, int y0, int x1, int y1) {
        double cx = (x0 + x1) / 2.0;
        double cy = (y0 + y1) / 2.0;
        double rx = Math.abs(x1 - x0) / 2.0;
        double ry = Math.abs(y1 - y0) / 2.0;
        int steps = (int) (8 * (rx + ry)) + 4;
        for (int i = 0; i < steps; i++) {
            double a = 2 * Math.PI * i / steps;
            put((int) Math.round(cx + rx * Math.cos(a)), (int) Math.round(cy + ry * Math.sin(a)));
        }
    }
}
