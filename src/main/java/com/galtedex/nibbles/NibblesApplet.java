/*
 * Runs the game as a buffered applet. init reads the parameters, sounds, stage map URLs and
 * images, then checks the appkey; start launches a thread whose run loop calls
 * LevelBoard.moveSnake once per tick and repaints. drawFrame paints the board at ten pixels per
 * cell above a 30-pixel status bar, or the title image when stage is -1, or an error message in
 * place of everything. Pressing S on the title screen calls resetGame, which loads the first
 * stage. score, lives, paused and running are read and written by the loop thread, the key and
 * mouse handlers, and LevelBoard.
 */
package com.galtedex.nibbles;

import com.galtedex.applets.BufferedApplet;
import com.galtedex.io.StreamUtil;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.net.URL;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public class NibblesApplet extends BufferedApplet implements Runnable {
	
	public static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);

	private String appKey;
	private String homepage;
	private URL logoUrl;
	private Rectangle logoBounds;
	private Image logoImage;
	/**
	 * Adler-32 value the logo bytes must have when the default homepage and appkey are in use.
	 */
	private long logoChecksum;
	
	private Image startImage;
	
	/**
	 * Non-null once showError runs; it stops board moves and makes drawFrame show the message and
	 * end the loop.
	 */
	private LevelLoadException error;
	private LevelBoard board;	
	
	private int startLives;
	private boolean soundOn;
	
	/**
	 * Index into stageUrls of the current map, or -1 for the title screen.
	 */
	private int stage;
	
	private int width;
	private int height;
	/**
	 * Milliseconds per tick, taken from the rate parameter.
	 */
	private int tickDelay;
	
	private AudioClip beepClip;
	private AudioClip altBeepClip;
	
	boolean paused;
	boolean running;
	
	int score;
	int lives;
	
	URL[] stageUrls;

	public void init() {
		initialize();
		addMouseListener(new HomepageClickListener());
		addMouseMotionListener(new CursorMoveListener());
		addKeyListener(new KeyHandler());
		// Asks for focus so that key events reach KeyHandler.
		requestFocus();
	}
	
	public void start() {
		running = true;
		new Thread(this).start();
	}
	
	/**
	 * Clearing running ends run's loop after its current tick; start creates a new thread.
	 */
	public void stop() {
		running = false;
	}
	
	/**
	 * Each tick subtracts the time spent moving and repainting from tickDelay: with rate 100 and
	 * 30 ms of work the thread sleeps 70 ms, and work over 100 ms sleeps 0.
	 */
	public void run() {
		while (running) {
			long startTime = System.currentTimeMillis();
			
			if (stage != -1 && !paused && error == null) {						
				board.moveSnake();				
			}

			repaint();
			
			long endTime = System.currentTimeMillis();
			
			sleepFor(Math.max(0, tickDelay - (endTime - startTime)));			
		}
	}
	
	public void drawFrame(Graphics graphics) {
		graphics.clearRect(0, 0, getBufferWidth(), getBufferHeight());		
		
		// An error replaces the whole frame and sets running to false, so the game thread exits
		// after its sleep.
		if (error != null) {
			graphics.setFont(graphics.getFont().deriveFont(Font.BOLD, 22));
			drawWrappedText(graphics, error.getMessage());
			
			running = false;			
			return;
		}
		
		// Each cell is 10 by 10 pixels, so cell (3, 4) is drawn at (30, 40); a null image leaves
		// the cleared background showing.
		if (stage != -1) {
			int boardWidth = board.getWidth();
			int boardHeight = board.getHeight();			
	
			for (int x = 0; x < boardWidth; x++) {
				for (int y = 0; y < boardHeight; y++) {
					Image image = board.getTileImage(x, y);
					
					if (image != null) {
						graphics.drawImage(image, x * 10, y * 10, this);
					}
				}
			}
		} else {
			graphics.setColor(Color.green);
			graphics.drawImage(startImage, 0, 0, this);
		}		
		
		graphics.setColor(Color.black);
		// The status bar fills the bottom 30 pixels, the extra height added in initialize.
		graphics.fillRect(0, height - 30, width, 30);
		graphics.setColor(Color.white);
		if (stage == -1) {
			graphics.drawString("Score: N/A", 40, height - 10);
			graphics.drawString("Lives: N/A", 150, height - 10);
		} else {
			graphics.drawString("Score: " + score, 40, height - 10);
			graphics.drawString("Lives: " + lives, 150, height - 10);			
		}
		
		if (paused) {
			graphics.setFont(graphics.getFont().deriveFont(Font.BOLD, 12));
			graphics.setColor(Color.black);
			// The box behind the label is sized from the font metrics plus padding.
			graphics.fillRect(0, 0, graphics.getFontMetrics().stringWidth("Paused") + 20, graphics.getFontMetrics().getHeight() + 10);
			graphics.setColor(Color.white);
			graphics.drawString("Paused", 10, 15);
		}
		
		// The logo is drawn last so that it sits over both the board and the status bar.
		graphics.drawImage(logoImage, logoBounds.x, logoBounds.y, logoBounds.width, logoBounds.height, this);
	}
	
	public int getBufferWidth() {
		return width;
	}
	
	public int getBufferHeight() {
		return height;
	}
	
	public void playBeep() {
		if (soundOn) {
			beepClip.play();
		}
	}
	
	public void playAltBeep() {
		if (soundOn) {
			altBeepClip.play();
		}
	}
	
	/**
	 * Also called by LevelBoard when a stage is cleared. With ten URLs, finishing index 9 raises
	 * stage to 10, which then becomes -1.
	 */
	public void advanceStage() {
		stage++;
		
		if (stage >= stageUrls.length) {
			stage = -1;
		} else {
			board.loadLevel(stageUrls[stage]);
		}
	}
	
	/**
	 * Returns to the title screen; score and lives stay visible until resetGame runs.
	 */
	public void endGame() {
		stage = -1;		
	}
	
	private void sleepFor(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starting from -1 means advanceStage's increment loads stageUrls[0].
	 */
	private void resetGame() {
		stage = -1;
		score = 0;
		lives = startLives;
		advanceStage();
	}
	
	private void initialize() {
		beepClip = getAudioClip(NibblesApplet.class.getResource("resources/beep.au"));
		altBeepClip = getAudioClip(NibblesApplet.class.getResource("resources/beep.au"));
		
		logoChecksum = 3863975201L;
		
		board = new LevelBoard(this);
		error = null;
		stage = -1;
		paused = false;
		running = true;
		score = 0;			
		lives = 0;
		logoBounds = new Rectangle();
	
		// getUrlParam is given each stage parameter name, with the bundled map as the default.
		stageUrls = new URL[] {
				getUrlParam("stage1", NibblesApplet.class.getResource("resources/levels/stage1.map")),
				getUrlParam("stage2", NibblesApplet.class.getResource("resources/levels/stage2.map")),
				getUrlParam("stage3", NibblesApplet.class.getResource("resources/levels/stage3.map")),    			
				getUrlParam("stage4", NibblesApplet.class.getResource("resources/levels/stage4.map")),    			
				getUrlParam("stage5", NibblesApplet.class.getResource("resources/levels/stage5.map")),    			
				getUrlParam("stage6", NibblesApplet.class.getResource("resources/levels/stage6.map")),    			
				getUrlParam("stage7", NibblesApplet.class.getResource("resources/levels/stage7.map")),    			
				getUrlParam("stage8", NibblesApplet.class.getResource("resources/levels/stage8.map")),    			
				getUrlParam("stage9", NibblesApplet.class.getResource("resources/levels/stage9.map")),    			
				getUrlParam("stage10", NibblesApplet.class.getResource("resources/levels/stage10.map"))
    	};
		
    	startImage = getImage(getUrlParam("startscreen", NibblesApplet.class.getResource("resources/logo.gif")));
    	
		tickDelay = getPositiveIntParam("rate", 100);
		startLives = getPositiveIntParam("lives", 5);
		homepage = getStringParam("homepage", "http://nibbles.example");
		appKey = getStringParam("appkey", "A9040A2C");
		logoUrl = getUrlParam("logo", NibblesApplet.class.getResource("resources/poklogo.gif"));
		soundOn = getBooleanParam("sound", true);
		// The parameters count cells, and multiplying by 10 gives pixels; height also gains 30 for
		// the status bar, so the defaults of 50 by 40 give 500 by 430.
		width = getPositiveIntParam("mapwidth", 50) * 10;
		height = getPositiveIntParam("mapheight", 40) * 10 + 30;
		
		// Runs last because it needs homepage, appKey, logoUrl and the buffer size for placing the
		// logo.
		verifyAppKey();
	}
	
	/**
	 * Waits on MediaTracker until the image has loaded, so its width and height are known, then
	 * anchors it to the bottom-right corner: a 100 by 30 logo in a 500 by 430 buffer lands at
	 * (400, 400).
	 */
	private void setLogo(Image image) {
		if (image == null) {
			return;
		}
		
		this.logoImage = image;
		
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(logoImage, 0);		

		try {
			tracker.waitForID(0);
			
			logoBounds.x = getBufferWidth() - this.logoImage.getWidth(this);
			logoBounds.y = getBufferHeight() - this.logoImage.getHeight(this);
			logoBounds.width = this.logoImage.getWidth(this);
			logoBounds.height = this.logoImage.getHeight(this);			
		} catch (InterruptedException exception) {
			// handleLogoError has an empty body, so an interrupted wait leaves logoBounds
			// unchanged.
			handleLogoError("", exception);
		}
	}
	
	void handleLogoError(String string, Exception exception) {		
	}

	/**
	 * Only records the message; the run loop and drawFrame act on it.
	 */
	void showError(String message) {
		this.error = new LevelLoadException(message);
	}
	
	/**
	 * A key mismatch only sets the error and checking carries on. A non-default homepage or appkey
	 * loads the logo from logoUrl with no checksum test.
	 */
	private void verifyAppKey() {
		// the appkey is the Adler-32 checksum of the homepage followed by the hex form of its own checksum
		Adler32 adler = new Adler32();
		adler.update(homepage.getBytes());
		adler.update(Long.toHexString(adler.getValue()).getBytes());
		
		if (!Long.toHexString(adler.getValue()).equalsIgnoreCase(appKey)) {
			showError("Invalid homepage or appkey setting.\n\nCheck and make sure you have the correct appkey or homepage parameter value.");			
		}
		
		if (!homepage.equalsIgnoreCase("http://nibbles.example") || !appKey.equalsIgnoreCase("A9040A2C")) {
			setLogo(Toolkit.getDefaultToolkit().createImage(logoUrl));
			return;
		}
			
		// with the default homepage and appkey only the bundled logo is accepted
		try {						
			// The bytes pass through the Adler-32 checksum as they are read, so the value is
			// complete once readFully returns.
			CheckedInputStream stream = new CheckedInputStream(logoUrl.openStream(), new Adler32());		
			byte[] buffer = StreamUtil.readFully(stream);
				
			setLogo(Toolkit.getDefaultToolkit().createImage(buffer));		
			
			if (stream.getChecksum().getValue() != logoChecksum) {
				showError("Cannot Change Logo.\n\nThe logo cannot be changed " +
						"unless you have a valid appkey.  If you believe you got " +
						"this message by mistake, please contact the author of " +
						"the applet.");					
			}						
		} catch (IOException exception) {						
			showError("Cannot Load Logo\n\nThe logo cannot be loaded.  Make " +
					"sure you have the correct URL and that the file does " +
					"exists.  If you are loading a custom logo, the image file " +
					"must be on the same server as the applet.");						
		}
		
	}
	
	/**
	 * Shows a hand cursor over the logo area, which stays empty until setLogo sizes logoBounds.
	 */
	private class CursorMoveListener extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent event) {
			if (logoBounds.contains(event.getPoint())) {
				setCursor(HAND_CURSOR);
			} else {
				setCursor(DEFAULT_CURSOR);
			}
		}
	}
	
	/**
	 * Clicks inside logoBounds pass the homepage to showDocument with target _blank.
	 */
	private class HomepageClickListener extends MouseAdapter {
		
		public void mouseClicked(MouseEvent event) {
			if (logoBounds.contains(event.getPoint())) {
				showDocument(homepage, "_blank");
			}
		}
		
	}
	
	/**
	 * The title screen accepts only S, and a paused game accepts only P. During play, P pauses and
	 * the arrow keys set the snake's direction request, which moveSnake reads on its next tick.
	 */
	private class KeyHandler implements KeyListener {

		public void keyPressed(KeyEvent event) {
			int code = event.getKeyCode();
			
			if (stage == -1) {
				if (code == KeyEvent.VK_S) {
					resetGame();						
				}
			} else if (paused) {
				if (code == KeyEvent.VK_P) {
					paused = !paused;
				}				
			} else {
				switch (code) {
					case KeyEvent.VK_P : paused = !paused; break;
					case KeyEvent.VK_UP : board.getPlayer().requestUp(); break;
					case KeyEvent.VK_DOWN : board.getPlayer().requestDown(); break;
					case KeyEvent.VK_LEFT : board.getPlayer().requestLeft(); break;
					case KeyEvent.VK_RIGHT : board.getPlayer().requestRight(); break;
				}
			}
		}

		public void keyReleased(KeyEvent event) {}

		public void keyTyped(KeyEvent event) {}
		
	}
	
}
