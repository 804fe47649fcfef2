/*
 * Button that can be held in its pressed look: getStyle returns the pressed style while setPressed
 * has the flag on.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Button;
import com.codename1.ui.plaf.Style;

public class ButtonPress extends Button
{
	private boolean isPressed = false;
	
	public ButtonPress(final String message)
	{
		super(message);
	}
	
	public void setPressed(boolean pressed)
	{
		if (isPressed == pressed) return;
		isPressed = pressed;
		// A style change can change the size, so the preferred size is recalculated.
		setShouldCalcPreferredSize(true);
	}
	
	@Override
 	public Style getStyle()
	{
		Style style = super.getStyle();
		return isPressed ? getPressedStyle() : style;
	}
}
