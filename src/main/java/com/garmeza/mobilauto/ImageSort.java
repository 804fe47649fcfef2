/*
 * An Image that draws a filled triangle for a sort direction instead of holding pixels: it points
 * down for DESCENDING and up for ASCENDING. Callers set the width and height. With any other
 * direction, the image reports 0 by 0 and draws nothing.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;

public class ImageSort extends Image {
	
	private int width;
	private int height;
	private int direction;
	
	public ImageSort() {
		super(null);
		width = 0;
		height = 0;
		// -1 is no direction, so a new image stays empty until setDirection is called.
		direction = -1;
	}

	protected boolean isDirectionValid() {
		int direction = getDirection();
		return direction == ISort.Direction.DESCENDING || direction == ISort.Direction.ASCENDING;
	}
	
	@Override
	public int getHeight() {
		return ((height >= 0) && isDirectionValid()) ? height : 0;
	}

	@Override
	public int getWidth() {
		return ((width >= 0) && isDirectionValid()) ? width : 0;
	}

	@Override
	public boolean isAnimation() {
		return false;
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

	@Override
	public boolean isSVG() {
		return false;
	}

	public void setHeight(int height) {
		if(height < 0)
			this.height = 0;
		else
			this.height = height;
	}

	public void setWidth(int width) {
		if(width < 0)
			this.width = 0;
		else
			this.width = width;
	}

	@Override
	protected void drawImage(Graphics g, Object nativeGraphics, int offsetX, int offsetY) {
		drawImage(g, nativeGraphics, offsetX, offsetY, getWidth(), getHeight());
	}

	@Override
	protected void drawImage(Graphics g, Object nativeGraphics, int offsetX, int offsetY, int width, int height) {
		switch (getDirection()) {
		case ISort.Direction.DESCENDING:
			// The triangle is inset 1 pixel at the top and left and 2 pixels at the bottom and
			// right, with its apex at half the width. For example, 10 by 8 at offset 0 gives a
			// base from (1,1) to (8,1) and an apex at (5,6).
			g.fillTriangle(
				offsetX + 1, offsetY + 1,
				offsetX + width - 2, offsetY + 1,
				offsetX + width / 2, offsetY + height - 2);
			break;
		case ISort.Direction.ASCENDING:
			g.fillTriangle(
				offsetX + 1, offsetY + height - 2,
				offsetX + width - 2, offsetY + height - 2,
				offsetX + width / 2, offsetY + 1);
			break;
		default: // nothing to do
			break;
		}
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

}
