package com.galtedex.nibbles;

import java.awt.Image;

/**
 * Level read from a map file. LevelBoard uses startX and startY as the snake's start cell.
 */
class LevelMap extends Level {

	private int width;
	private int height;
	private Image[][] tiles;
	private int startX;
	private int startY;
	private double speed;
	
	LevelMap(double speed, int startX, int startY, int width, int height, Image[][] tiles) {
		this.speed = speed;
		this.startX = startX;
		this.startY = startY;
		this.width = width;
		this.height = height;
		this.tiles = tiles;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getStartX() {
		return startX;
	}
	
	public int getStartY() {
		return startY;
	}
	
	public Image[][] getTiles() {
		return tiles;
	}	
	
}
