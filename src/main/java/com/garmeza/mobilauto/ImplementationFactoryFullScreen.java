/*
 * Keeps a bit mask of display modes for the app and supplies the platform implementation object,
 * reusing an existing AndroidImplementation when there is one. setMode stores the new mask and
 * re-shows the current FormImplementation so the change takes effect on screen.
 */
package com.garmeza.mobilauto;

import com.codename1.impl.ImplementationFactory;
import com.codename1.impl.android.AndroidImplementation;
import com.codename1.ui.Display;
import com.codename1.ui.Form;

/**
 * The Codename One implementation factory of the app, installed on first use: Display.init
 * creates MobilAutoImplementation through it.
 */
public class ImplementationFactoryFullScreen extends ImplementationFactory {
	
	public class Mode {
		/**
		 * Each mode is its own bit, so modes combine with | and are tested with &.
		 */
		public static final int SOFT_BUTTON_CANVAS		= 0x0001;
		public static final int TITLE_CANVAS			= 0x0002;
		public static final int TITLE_TIME				= 0x0004;
		public static final int ORDER_LIST_TAKE_BUTTON	= 0x0008;
		public static final int TEXT_INPUT_NATIVE_USE	= 0x0010;
		public static final int BUTTON_LAYOUT_2_COLUMNS	= 0x0080;
		public static final int ORDER_TAKE_MAP			= 0x0100;
	};
	
	/**
	 * The default is ORDER_TAKE_MAP alone.
	 */
	protected int mode = Mode.ORDER_TAKE_MAP;
	
	protected static ImplementationFactoryFullScreen instance;
	
	public static ImplementationFactoryFullScreen getInstanceFullScreen() {
		if(instance == null || !(instance instanceof ImplementationFactoryFullScreen)) {
			instance = new ImplementationFactoryFullScreen();
			// Registered with ImplementationFactory so that the platform creates its
			// implementation through this factory.
			ImplementationFactory.setInstance(instance);
		}
		return instance;
	}
	
	@Override
	public Object createImplementation() {
		if (AndroidImplementation.getInstance() != null)
			return AndroidImplementation.getInstance();
		return new MobilAutoImplementation();
	}
	
	public ImplementationFactoryFullScreen() {
	}

	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		// Setting the same mask does nothing, which avoids a needless re-show.
		if(this.mode == mode)
			return;
		this.mode = mode;
		Display display = Display.getInstance();
		if(display != null && Display.isInitialized()) {
			Form form = display.getCurrent();
			// Only forms of this app's FormImplementation type are re-shown; any other current
			// form is left as it is.
			if(form != null && form instanceof FormImplementation)
				((FormImplementation)form).show();
		}
	}
	
	public boolean isFullScreen() {
		return true;
	}
	
}
