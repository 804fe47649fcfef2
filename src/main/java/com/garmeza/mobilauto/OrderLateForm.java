/*
 * Lets the user report how many minutes late they will be for an order. getInstance keeps one
 * form; show rebuilds its content from the late-minute list in the preferences, with one button
 * per positive value plus a numeric field for custom values, and remembers the order. A button,
 * the field's action or the OK soft button leads to actionPerformed, which sends a late message
 * with the minutes, marks the order's late button pressed and returns to the previous form.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

public class OrderLateForm extends FormImplementation implements ActionListener {
	
    /**
     * Shared form, created on the first getInstance call.
     */
    protected static OrderLateForm instance = null;
	
    protected OrderData data = null;
	/**
	 * Buttons kept across show calls so each gets its listener only once.
	 */
	protected Vector<DefaultButton> buttonVector = null;
    protected TextField textFieldMinutes = null;
    
	public OrderLateForm() {
		super();
		setTitle(Application.getInstance().localization_getValue("ORDER_LATE_FORM_TITLE"));
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
	    // Soft button ids 1 (OK) and -1 (BACK) match softButtonClicked; without a button bar
	    // neither is added.
	    updateSoftButtonBegin();
		removeAllSoftButtons();
	    if (InterfaceUtilities.hasButtonBar()) {
	    	addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
	    	addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
	    }
	    updateSoftButtonEnd();
	}
	
	public static OrderLateForm getInstance()
	{
		if (instance == null) 
		{
			instance = new OrderLateForm();
		}
		return instance;
	}

	public void show(OrderData item, FormImplementation parentForm) {
		removeAll();
		setFocused(null);
		
	    if (buttonVector == null) buttonVector = new Vector<DefaultButton>();
		DefaultButton button;
		Object value;
		int minutes, vectorCount = Preferences.getInstance().getLateVectorCount(),
		    buttonCount = buttonVector.size();
		boolean textFieldAdded = false;
		for (int i=0;i<vectorCount;i++)
		{
			minutes = Preferences.getInstance().getLateVectorItem(i);
			// Any non-positive entry adds the custom-minutes field, and only once even when
			// several entries are non-positive.
			if (minutes <= 0) 
			{
				if (!textFieldAdded) 
				{
					if (textFieldMinutes == null)
					{
						textFieldMinutes = new TextField();
						textFieldMinutes.setSingleLineTextArea(true);
						textFieldMinutes.setConstraint(TextArea.NUMERIC);
						textFieldMinutes.setInputMode("123");
						textFieldMinutes.setUseSoftkeys(false);
						textFieldMinutes.addActionListener(this);
					}					
					addComponent(textFieldMinutes);
					// Focus goes to the first component added, because show cleared it first.
					if (getFocused() == null) setFocused(textFieldMinutes);
					textFieldAdded = true;
				}
				continue;
			}
			
			button = null;
			if (i < buttonCount) button = buttonVector.elementAt(i);
			if (button == null)
			{
				button = new DefaultButton(Utilities.getMinuteString(minutes));
	            button.addActionListener(this);
	            button.setValue(new Integer(minutes));
	            buttonVector.addElement(button);
				
			}
			else
			{
				value = button.getValue();
				// A kept button whose value differs from the configured minutes is relabelled,
				// e.g. a 10-minute button becomes a 15-minute one when the entry is 15.
				if ((value instanceof Integer ? ((Integer)value).intValue() : 0) != minutes) 
				{
					button.setValue(new Integer(minutes));
					button.setText(Utilities.getMinuteString(minutes));
				}
			}
			addComponent(button);
			if (getFocused() == null) setFocused(button);
		}

		this.data = item;
		super.show();
	}
	
	public void actionPerformed(ActionEvent ev) {
		if (ev == null) return;
		
		Object source = ev.getSource();
		if (source == null) return;
		
		final boolean isButton = source instanceof DefaultButton;
		// Events from other components, including OK while something else has focus, do nothing.
		if (!isButton && source != textFieldMinutes) return;
		
		int delay = 0;
		if (isButton) {
	        Object object = ((DefaultButton)source).getValue();
			if (object instanceof Integer) delay = ((Integer)object).intValue(); 
		}
		else if (textFieldMinutes != null && source == textFieldMinutes) 
		{
			// Text that does not parse gives 0, so nothing is sent.
			delay = Utilities.stringToInteger(textFieldMinutes.getText(), 0);
		}
		if (delay <= 0) return;
		
        Message message = Message.createMessageOrder(Message.OperationID.MS_Order_Late, data);
        message.setText(Integer.toString(delay));
        Application.getSocketInterface().write(message);

        if (data != null) data.addButtonPressed(OrderForm.LATE);
        
        // Soft button -1 returns to the previous form once the message is sent.
        softButtonClicked(-1);
	}
	
	protected void softButtonClicked(int buttonId) {
		super.softButtonClicked(buttonId);
		switch (buttonId) {
			case -1:
				showFormBack();
				break;
			case 1:
				// OK acts as if the focused button or field had fired.
				actionPerformed(new ActionEvent(getFocused()));
				break;
		}
	}
}
