/*
 * Holds one text label that bounces inside a screen of the given size, moving one speed step per
 * call and reversing on an edge. Its size comes from the same bold medium monospace font that
 * paint uses, so the bounds checks match the drawn text; move must run before paint, because paint
 * blanks the position move saved and draws at the new one.
 */
package com.ralvaLin.ScreenSaver;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Block {

	int nX;
	int nY;
	/**
	 * Position before the last move, where paint blanks the old text.
	 */
	int nX2;
	int nY2;
	int nWidth;
	int nHeight;
	int ScrWidth;
	int ScrHeight;
	/**
	 * Pixels moved on each axis per call to move.
	 */
	byte nSpeed = 1;
	byte xDir = 1;		// Возможные значения только 1 и -1
	byte yDir = 1;		// Возможные значения только 1 и -1
	String strLabel;
	byte nType;			// 0 - скрыто, 1 - статический текст, 2 - дата, 3 - время
	
	public Block(String strLabel, int ScrWidth, int ScrHeight){
		this.strLabel = strLabel;
		this.ScrWidth = ScrWidth;
		this.ScrHeight =  ScrHeight;
		this.nType = 1;
		setSize();
	}
	
	public int getHeight()
	{
		return nHeight;
	}
	
	public String getLabel()
	{
		return strLabel;
	}
	
	public byte getType() {
		return nType;
	}
	
	public int getWidth()
	{
		return nWidth;
	}
	
	public int getX()
	{
		return nX;
	}
	
	public int getY()
	{
		return nY;
	}
	
	/**
	 * Only the signs of the direction arguments are kept: any negative value gives -1 and anything
	 * else gives 1.
	 */
	public void init( int nX, int nY, int nXDir, int nYDir)
	{
		this.nX = nX;
		this.nY = nY;
		this.xDir = (byte) ( nXDir < 0 ? -1:1 );
		this.yDir = (byte) ( nYDir < 0 ? -1:1 );
	}
	
	public void move()
	{
		nX2 = nX;
		nY2 = nY;
		
		int tempX = nX+xDir*nSpeed;	
		// A step that would cross an edge flips the direction and leaves the position unchanged
		// for this call; e.g. screen 100 wide, label 40 wide at x 60 going right: 61+40 exceeds
		// 100, so x stays 60 and the next call moves it to 59.
		if( tempX+nWidth<=ScrWidth && tempX>=0 )
			nX = tempX;
		else{
			xDir = (byte) (-1*xDir);
		}

		int tempY = nY+yDir*nSpeed;
		if( tempY+nHeight<=ScrHeight && tempY>=0 )
			nY = tempY;
		else{
			yDir = (byte) (-1*yDir);
		}
		
	}
	
	public void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(nX2, nY2, nWidth, nHeight);
		g.setColor(255,255,255);
		g.setFont( Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,Font.SIZE_MEDIUM ));
		g.drawString(strLabel,nX,nY, Graphics.LEFT | Graphics.TOP);
	}

	public void setLabel(String strLabel)
	{
		this.strLabel = strLabel;
		setSize();
	}
	
	public void setSize()
	{
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);	// Шрифт, которым рисует paint()
		nWidth = font.stringWidth(strLabel);
		nHeight = font.getHeight();
	}

	public void setType(byte nType) {
		this.nType = nType;
	}
}
