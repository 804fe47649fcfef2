/*
 * Builds a Codename One form, kept as a single instance, with buttons that send a call-dispatcher
 * request over the socket, open message forms for the dispatcher or a driver, and dial stored
 * dispatcher phone numbers. Each show rebuilds the phone buttons from Preferences, reusing cached
 * DefaultButton objects by position. A single actionPerformed handles every button, and the OK
 * soft button reaches it by treating the focused component as the source.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Container;
import com.codename1.ui.FontImage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

public class CommunicationForm extends FormImplementation implements ActionListener {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	protected static CommunicationForm instance;

	protected DefaultButton buttonMessageCallDispatcher = null;
	protected DefaultButton buttonMessageDispatcher = null;
	protected DefaultButton buttonMessageDriver = null;

	/**
	 * Cache of phone buttons that grows but never shrinks; the button at position i is reused for
	 * the i-th number shown.
	 */
	protected Vector<DefaultButton> vectorButtonDispatcherPhoneNumber = null;
	protected Container containerDispatcherPhoneNumber = null;

	public CommunicationForm() {
		setTitle(Application.getInstance().localization_getValue("COMMUNICATION_FORM_TITLE"));
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		updateSoftButtonBegin();
		removeAllSoftButtons();
		if (InterfaceUtilities.hasButtonBar()) {
			addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
			addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
		}
		updateSoftButtonEnd();
		buttonMessageCallDispatcher = new DefaultButton(Application.getInstance().localization_getValue("COMMUNICATION_MESSAGE_CALL_DISPATCHER"), FontImage.MATERIAL_PERM_PHONE_MSG);
		buttonMessageCallDispatcher.addActionListener(this);
		addComponent(buttonMessageCallDispatcher);
		buttonMessageDispatcher = new DefaultButton(Application.getInstance().localization_getValue("COMMUNICATION_MESSAGE_FOR_DISPATCHER"), FontImage.MATERIAL_CHAT);
		buttonMessageDispatcher.addActionListener(this);
		addComponent(buttonMessageDispatcher);
		buttonMessageDriver = new DefaultButton(Application.getInstance().localization_getValue("COMMUNICATION_MESSAGE_FOR_DRIVER"), FontImage.MATERIAL_FORUM);
		buttonMessageDriver.addActionListener(this);
		addComponent(buttonMessageDriver);
	}

	public void actionPerformed(ActionEvent evt) {
		java.lang.Object source;

		if (evt == null) {
			return;
		}

		source = evt.getSource();
		if (source == null) {
			return;
		}
		// Sending the call request needs no further input, so the form goes straight back; the two
		// message choices open their own forms instead.
		if (source == buttonMessageCallDispatcher) {
			Application.getSocketInterface().write(Message.createMessage(Message.OperationID.MS_Message_CallDispatcher));
			showFormBack();
		} else if (source == buttonMessageDispatcher) {
			MessageSendForm.getInstanceDispatcher().show();
		} else if (source == buttonMessageDriver) {
			MessageSendForm.getInstanceDriver().show();
		} else if (source instanceof DefaultButton) {
			DefaultButton button = (DefaultButton)(source);
			if ((containerDispatcherPhoneNumber != null) && (button.getParent() == containerDispatcherPhoneNumber)) {
				String phoneNumber = (String)(button.getValue());
				PlatformUtilities.callPhoneNumber(phoneNumber);
				showFormBack();
			}
		}
	}

	public static CommunicationForm getInstance() {
		if (instance == null) {
			instance = new CommunicationForm();
		}
		return (instance);
	}

	public void show() {
		// The phone buttons are rebuilt before every show so that changed preferences appear.
		refreshDispatcherPhoneNumberButtons();
		super.show();
	}

	/**
	 * Example: a first show with three numbers creates three buttons; a later show with two
	 * numbers reuses the first two, and the third stays cached but is not added.
	 */
	private void refreshDispatcherPhoneNumberButtons() {
		Preferences preferences;
		int index, vectorCount, componentIndex;
		DispatcherPhoneNumberData phoneNumber;
		DefaultButton button;

		if (containerDispatcherPhoneNumber != null) {
			containerDispatcherPhoneNumber.removeAll();
		}
		preferences = Preferences.getInstance();
		vectorCount = preferences.getDispatcherPhoneNumberVectorCount();
		for (index = 0; index < vectorCount; ++index) {
			phoneNumber = preferences.getDispatcherPhoneNumberVectorItem(index);
			if (phoneNumber != null) {
				// Because the container was just emptied, its component count equals the number of
				// buttons added so far in this pass, so null preference entries do not use up a
				// cached button.
				componentIndex = (containerDispatcherPhoneNumber == null ? 0 : containerDispatcherPhoneNumber.getComponentCount());
				button = (vectorButtonDispatcherPhoneNumber == null || componentIndex >= vectorButtonDispatcherPhoneNumber.size()) ? null : vectorButtonDispatcherPhoneNumber.elementAt(componentIndex);
				if (button == null) {
					if (vectorButtonDispatcherPhoneNumber == null) {
						vectorButtonDispatcherPhoneNumber = new Vector<DefaultButton>();
					}
					button = new DefaultButton("");
					button.setIcon(FontImage.MATERIAL_CONTACT_PHONE);
					vectorButtonDispatcherPhoneNumber.addElement(button);
					// The listener is attached only when a button is created, so reused buttons
					// are not registered twice.
					button.addActionListener(this);
				}
				if (button != null) {
					if (containerDispatcherPhoneNumber == null) {
						containerDispatcherPhoneNumber = new Container(new BoxLayout(BoxLayout.Y_AXIS));
					}
					button.setValue(phoneNumber.getPhoneNumber());
					button.setText(Application.getInstance().localization_getValue("COMMUNICATION_FORM_CALL_DISPATCHER") + ": " + phoneNumber.toString());
					containerDispatcherPhoneNumber.addComponent(button);
				}
			}
		}
		// The first argument is true only when the container exists and holds at least one button.
		checkComponent((containerDispatcherPhoneNumber != null) && (containerDispatcherPhoneNumber.getComponentCount() > 0), containerDispatcherPhoneNumber, 0);
	}

	protected void softButtonClicked(int id) {
		super.softButtonClicked(id);
		switch (id) {
			case -1: {
				showFormBack();
				break;
			}
			case 1: {
				// OK acts on whatever component has focus, as if that button had been pressed.
				actionPerformed(new ActionEvent(getFocused()));
				break;
			}
		}
	}
}
