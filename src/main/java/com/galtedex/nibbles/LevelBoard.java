/*
 * Holds the playing grid built from a loaded map, the player snake, and lists of apples and bugs
 * still on the board. loadLevel reads a map through Level.load, sizes the grid, turns each image
 * into a cell with an optional sprite, and places the snake at the start cell; it must run before
 * moveSnake, since the grid and both lists are created there. On each tick NibblesApplet calls
 * moveSnake, which steps the head, moves the bugs, then resolves the cell under the head. A
 * collision costs a life, eating scores points, and clearing both lists advances the stage through
 * the shared applet.
 */
package com.galtedex.nibbles;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Random;
import java.util.Vector;

class LevelBoard {

	private int width = 0;
	private int height = 0;
	private Cell[][] grid;
	/**
	 * Apples still to be eaten; the stage ends when this list and enemies are both empty.
	 */
	private Vector items;
	/**
	 * Bugs still on the board; each is offered a move every tick and is removed when eaten.
	 */
	private Vector enemies;
	
	private Snake player = new Snake();
	private NibblesApplet applet = null;
	private Random random = new Random();
	
	/**
	 * Start cell read from the level; the snake returns here after each death, and bugs may never
	 * enter it.
	 */
	private int startX = 0;
	private int startY = 0;
	
	/**
	 * Only stores the applet; grid and both lists stay null until loadLevel runs.
	 */
	LevelBoard(NibblesApplet applet) throws NullPointerException {
		this.applet = applet;
	}
	
	/**
	 * The grid is indexed [x][y], column first; coordinates outside width and height throw
	 * ArrayIndexOutOfBoundsException.
	 */
	Cell getTile(int x, int y) {
		return grid[x][y];
	}
	
	Sprite getItem(int x, int y) {
		return grid[x][y].item;
	}
	
	boolean hasItem(int x, int y) {
		return (getItem(x, y) != null);
	}
	
	/**
	 * An item on a cell is drawn in place of the cell's own image.
	 */
	Image getTileImage(int x, int y) {
		if (hasItem(x, y)) {
			return getItem(x, y).getImage();
		} else {
			return getTile(x, y).getImage();
		}
	}
	
	int getWidth() {
		return width;
	}
	
	int getHeight() {
		return height;
	}
	
	Snake getPlayer() {
		return player;
	}
	
	void moveSnake() {
		// 0 keeps the head in place; 1 to 4 step it one cell along y or x
		switch (player.directionRequest) {
			case 0: player.currentDirection = 0; break;
			case 1: player.headY--; player.currentDirection = 1; break;
			case 2: player.headY++; player.currentDirection = 2; break;
			case 3: player.headX--; player.currentDirection = 3; break;
			case 4: player.headX++; player.currentDirection = 4; break;				
		}

		// Bugs move after the head coordinates change but before the head cell is read, so the
		// head meets bugs at their new positions.
		for (int i = 0; i < enemies.size(); i++) {
			moveEnemy((BugTile)enemies.elementAt(i));
		}
		
		Cell head = grid[player.headX][player.headY];
		
		// A null result means nothing to score; a SnakeBodyTile result counts as a collision, just
		// like a blocked cell.
		Sprite item = player.consume(head);
		boolean hitBody = (item != null && item instanceof SnakeBodyTile);
		
		// The snake goes back to the start and one life is lost; lives reaching -1 ends the game,
		// so 5 starting lives allow the sixth death to finish it.
		if (head.isBlocked() || hitBody) {
			applet.playAltBeep();
			player.reset(startX, startY, getTile(startX, startY));
			player.clearRequest();
			applet.lives--;
			
			try {
				// This sleep runs on the game loop thread, so the whole board freezes for two
				// seconds.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if (applet.lives == -1) {
				applet.endGame();
			}
			
			applet.repaint();
			// Cleared again so that key presses made during the two-second pause do not steer the
			// restarted snake.
			player.clearRequest();
		} else if (!hitBody && item != null) {
			// Positive growth is added to lives; zero or negative growth adds nothing.
			applet.playBeep();
			applet.score += item.getScore();
			applet.lives += Math.max(item.getGrowth(), 0);
		
			// Eaten bugs leave enemies and eaten apples leave items, so those lists only shrink
			// during a stage.
			if (item instanceof BugTile) {
				enemies.removeElement(item);
			} else if (!(item instanceof HeartTile)) {
				items.removeElement(item);
			}
						
			// advanceStage loads the next map in place, replacing grid, items and enemies, or
			// returns to the title screen after the last stage.
			if (items.size() == 0 && enemies.size() == 0) {
				applet.advanceStage();
			}
		}
	}
	
	/**
	 * A null Level or an IOException is passed to applet.showError, which halts moves and ends the
	 * loop; a failure before setSize leaves the previous grid as it was.
	 */
	void loadLevel(URL url) {
		try {
			Level level = Level.load(url.openStream());
			
			if (level == null) {
				throw new IOException("Invalid level format: " + url.getFile());
			}
			
			// setSize must come first, because buildGrid fills the new array across width and
			// height.
			setSize(level.getWidth(), level.getHeight());
			buildGrid(level.getTiles());
			startX = level.getStartX();
			startY = level.getStartY();
			
			// The snake is reset only once the new grid exists, since it is handed the start cell
			// from that grid.
			player.reset(startX, startY, getTile(startX, startY));
		} catch (IOException e) {
			applet.showError("Failed to load level\n\n" + e.getMessage());
		}
	}
	
	/**
	 * Each image is matched by reference against Level's shared image objects, so only those exact
	 * instances are recognised; apples, bugs and hearts sit as sprites on a DefaultWall cell. Each
	 * call creates fresh items and enemies lists.
	 */
	void buildGrid(Image[][] images) {
		items = new Vector();
		enemies = new Vector();
		
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				Image image = images[x][y];
				
				if (image == Level.blueWallImage) {
					grid[x][y] = new WallTile();
				} else if (image == Level.greenWallImage) {
					grid[x][y] = new BrickTile();
				} else if (image == Level.orangeWallImage) {
					grid[x][y] = new OrangeWall();
				} else if (image == Level.redWallImage) {
					grid[x][y] = new RedWall();
				} else if (image == Level.purpleWallImage) {
					grid[x][y] = new PurpleWall();
				} else if (image == Level.redAppleImage) {
					grid[x][y] = new DefaultWall();
					grid[x][y].item = new BonusMedium();
					items.addElement(grid[x][y].item);
				} else if (image == Level.yellowAppleImage) {
					grid[x][y] = new DefaultWall();
					grid[x][y].item = new BonusLarge();
					items.addElement(grid[x][y].item);
				} else if (image == Level.greenAppleImage) {
					grid[x][y] = new DefaultWall();					
					grid[x][y].item = new BonusSmall();
					items.addElement(grid[x][y].item);
				} else if (image == Level.bugImage) {
					BugTile bug = new BugTile();
					// A bug keeps its grid position in x and y, and moveEnemy
					// updates both.
					bug.x = x;
					bug.y = y;
					grid[x][y] = new DefaultWall();
					grid[x][y].item = bug;
					enemies.addElement(bug);
				} else if (image == Level.heartImage) {
					// Hearts are placed but never listed, so they do not count toward finishing
					// the stage.
					grid[x][y] = new DefaultWall();										
					grid[x][y].item = new HeartTile();
				} else if (image == null) {
					grid[x][y] = new DefaultWall();										
				} else {
					// Any other image prints the cell position and reports an invalid map; that
					// cell receives no object.
					System.out.println(x + "x" + y);
					applet.showError("Invalid map file.");
				}
			}
		}			
	}
	
	private void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		grid = new Cell[width][height];
	}
	
	/**
	 * A bug moves only when its shouldMove allows it. Its direction comes from a random int split
	 * into four equal bands: for example 1234567 % 100 = 67 and 67 / 25 = 2, so the bug tries y -
	 * 1.
	 */
	private void moveEnemy(BugTile bug) {
		if (!bug.shouldMove()) {
			return;
		}
		
		int nextX = bug.x;
		int nextY = bug.y;
		int r = random.nextInt();
		if (r < 0) {
			r *= -1;
		}
		
		switch (r % 100 / 25) {
			// a negative remainder (left by Integer.MIN_VALUE) also steps left
			default :
			case 0 : nextX--; break;
			case 1 : nextX++; break;
			case 2 : nextY--; break;
			case 3 : nextY++; break;
		}
		
		// A refused move leaves the bug where it is for this tick.
		if (canMoveTo(nextX,nextY,bug)) {
			// The old cell is cleared and the bug's x and y are updated, keeping the sprite and
			// its stored position in step.
			grid[bug.x][bug.y].item = null;
			grid[nextX][nextY].item = bug;
			bug.x = nextX;
			bug.y = nextY;
		}
	}
	
	/**
	 * Bounds are checked before any array access, so off-board steps never index the grid. A bug
	 * may not enter the start cell, a blocked cell, or any cell already holding an item, and other
	 * bugs and apples count as items.
	 */
	private boolean canMoveTo(int x, int y, BugTile bug) {
		if (x == startX && y == startY) {
			return false;
		}
		
		if (x < 0 || x >= width || y < 0 || y >= height) {
			return false;
		}
		
		if (grid[x][y].isBlocked()) {
			return false;
		}
		
		if (grid[x][y].item != null) {
			return false;
		}
		
		return true;
	}
	
}
