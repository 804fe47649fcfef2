package com.garmeza.mobilauto;

import com.codename1.ui.ButtonGroup;
import com.codename1.ui.CheckBox;
import com.codename1.ui.Container;
import com.codename1.ui.FontImage;
import com.codename1.ui.Label;
import com.codename1.ui.RadioButton;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

/**
 * Singleton form that edits one notification's sound, vibration and backlight settings. The test
 * button plays the current, unsaved values.
 */
public class NotificationForm extends FormImplementation implements ActionListener {

	// Instance of class (singleton)
	protected static NotificationForm instance = null;
	
	// Notification ID
	protected int id = 0;

	// Temporary test notification data 
	protected NotificationData testNotificationData = null;
	
	// Sound standard
	protected Label labelSound = null;
	/**
	 * The volume, vibration and backlight containers are never added in the constructor. Only the
	 * checkComponent calls in actionPerformed place them on the form.
	 */
	protected ButtonGroup buttonGroupSoundType = null;
	protected RadioButton radioButtonSoundNone = null;
	protected Container containerSoundType = null;
	protected RadioButton radioButtonSoundResource = null;
	protected Container containerSoundVolume = null;
	protected Label labelSoundVolume = null;
	protected TextField textFieldSoundVolume = null;

	// Vibration length
	protected CheckBox checkBoxVibration = null;
	protected Container containerVibration = null;
	protected Label labelVibrationDuration = null;
	protected TextField textFieldVibrationDuration = null;
	
	// Backlight length
	protected CheckBox checkBoxBacklight = null;
	protected Container containerBacklight = null;
	protected Label labelBacklightDuration = null;
	protected TextField textFieldBacklightDuration = null;
	
	// Test button
	protected DefaultButton buttonTest = null;
	
	/**
	 * Class constructor
	 */
	public NotificationForm() {
		super();
		
		// Application.getInstance() must already be set when the first form instance is built.
		setTitle(Application.getInstance().localization_getValue("NOTIFICATION_FORM_TITLE"));
		
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		// Add soft buttons
		updateSoftButtonBegin();
		removeAllSoftButtons();
		// Soft button ID 1 saves and -1 cancels. The cancel button appears only with a button bar,
		// but ID -1 is also used internally after saving.
		addSoftButton(Application.getInstance().localization_getValue("SAVE"), 
												1, 
												FontImage.MATERIAL_SAVE);
		if (InterfaceUtilities.hasButtonBar()) {
			addSoftButton(Application.getInstance().localization_getValue("CANCEL"), 
													 -1, 
													 FontImage.MATERIAL_CANCEL);
		}
		updateSoftButtonEnd();

		// Label sound
		labelSound = new Label();
		labelSound.setText(Application.getInstance().localization_getValue("NOTIFICATION_FORM_SOUND"));
		labelSound.setFocusable(false);
		addComponent(labelSound);

		// Load sound type flags
		buttonGroupSoundType = new ButtonGroup();
		containerSoundType = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		// Load sound type flag "None"
		radioButtonSoundNone = new RadioButton();
		radioButtonSoundNone.setText(Application.getInstance().localization_getValue("NOTIFICATION_FORM_SOUND_NONE"));
		radioButtonSoundNone.setFocusable(true);
		radioButtonSoundNone.addActionListener(this);
		containerSoundType.addComponent(radioButtonSoundNone);
		buttonGroupSoundType.add(radioButtonSoundNone);

		// Load sound type flag "Standard"
		radioButtonSoundResource = new RadioButton();
		radioButtonSoundResource.setText(Application.getInstance().localization_getValue("NOTIFICATION_FORM_SOUND_STANDARD"));
		radioButtonSoundResource.setFocusable(true);
		radioButtonSoundResource.addActionListener(this);
		containerSoundType.addComponent(radioButtonSoundResource);
		buttonGroupSoundType.add(radioButtonSoundResource);

		addComponent(containerSoundType);
		
		// Container with sound volume
		containerSoundVolume = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		
		// Label sound volume
		labelSoundVolume = new Label();
		// The 0-100 range shown matches the clamp NotificationDataResource.setVolume applies to
		// the player.
		labelSoundVolume.setText(Application.getInstance().localization_getValue("NOTIFICATION_FORM_VOLUME") 
								+ " (" 
								+ Integer.toString(NotificationData.VOLUME_MIN) 
								+ "-" 
								+ Integer.toString(NotificationData.VOLUME_MAX) 
								+ ")");
		labelSoundVolume.setFocusable(false);
		containerSoundVolume.addComponent(labelSoundVolume);

		// Text field sound volume
		textFieldSoundVolume = new TextField(Integer.toString(0));
		textFieldSoundVolume.setConstraint(TextField.NUMERIC);
		textFieldSoundVolume.setInputMode("123");
		textFieldSoundVolume.setSingleLineTextArea(true);
		textFieldSoundVolume.setFocusable(true);
		textFieldSoundVolume.setEditable(true);
		textFieldSoundVolume.setUseSoftkeys(false);
		textFieldSoundVolume.setLabelForComponent(labelSoundVolume);
		containerSoundVolume.addComponent(textFieldSoundVolume);

		
		// Check box with vibration duration
		checkBoxVibration = new CheckBox();
		checkBoxVibration.setText(Application.getInstance().localization_getValue("NOTIFICATION_FORM_VIBRATION"));
		checkBoxVibration.setFocusable(true);
		checkBoxVibration.addActionListener(this);
		checkBoxVibration.setSelected(false);
		addComponent(checkBoxVibration);
		
		// Container with vibration duration
		containerVibration = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		
		// Label vibration duration
		labelVibrationDuration = new Label();
		// Durations are in milliseconds. The form does not enforce the 0-30000 range; the field
		// text is passed on as is.
		labelVibrationDuration.setText(Application.getInstance().localization_getValue("NOTIFICATION_FORM_DURATION") 
								+ " (" 
								+ Integer.toString(NotificationData.VIBRATION_DURATION_MIN) 
								+ "-" 
								+ Integer.toString(NotificationData.VIBRATION_DURATION_MAX) 
								+ ", мс)");
		labelVibrationDuration.setFocusable(false);
		containerVibration.addComponent(labelVibrationDuration);

		// Text field vibration duration
		textFieldVibrationDuration = new TextField(Integer.toString(0));
		textFieldVibrationDuration.setConstraint(TextField.NUMERIC);
		textFieldVibrationDuration.setInputMode("123");
		textFieldVibrationDuration.setSingleLineTextArea(true);
		textFieldVibrationDuration.setFocusable(true);
		textFieldVibrationDuration.setEditable(true);
		textFieldVibrationDuration.setUseSoftkeys(false);
		textFieldVibrationDuration.setLabelForComponent(labelVibrationDuration);
		containerVibration.addComponent(textFieldVibrationDuration);

		
		// Check box with backlight duration
		checkBoxBacklight = new CheckBox();
		checkBoxBacklight.setText(Application.getInstance().localization_getValue("NOTIFICATION_FORM_BACK_LIGHT"));
		checkBoxBacklight.setFocusable(true);
		// This selection is set before the listener is attached. show later syncs the containers
		// by calling actionPerformed itself.
		checkBoxBacklight.setSelected(false);
		checkBoxBacklight.addActionListener(this);
		addComponent(checkBoxBacklight);
		
		// Container with backlight duration
		containerBacklight = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		
		// Label backlight duration
		labelBacklightDuration = new Label();
		labelBacklightDuration.setText(Application.getInstance().localization_getValue("NOTIFICATION_FORM_DURATION") 
								+ " (" 
								+ Integer.toString(NotificationData.BACKLIGHT_DURATION_MIN) 
								+ "-" 
								+ Integer.toString(NotificationData.BACKLIGHT_DURATION_MAX) 
								+ ", мс)");
		labelBacklightDuration.setFocusable(false);
		containerBacklight.addComponent(labelBacklightDuration);

		// Text field backlight duration
		textFieldBacklightDuration = new TextField(Integer.toString(0));
		textFieldBacklightDuration.setConstraint(TextField.NUMERIC);
		textFieldBacklightDuration.setInputMode("123");
		textFieldBacklightDuration.setSingleLineTextArea(true);
		textFieldBacklightDuration.setFocusable(true);
		textFieldBacklightDuration.setEditable(true);
		textFieldBacklightDuration.setUseSoftkeys(false);
		textFieldBacklightDuration.setLabelForComponent(labelBacklightDuration);
		containerBacklight.addComponent(textFieldBacklightDuration);

		
		// Button test result
		buttonTest = new DefaultButton(Application.getInstance().localization_getValue("NOTIFICATION_FORM_TEST"), 
								FontImage.MATERIAL_NOTIFICATIONS_ACTIVE);
		buttonTest.setFocusable(true);
		buttonTest.addActionListener(this);
		addComponent(buttonTest);

	}
	
	/**
	 * Show form
	 * @param notificationId Notification ID
	 */
	public void show(int notificationId) {
		// Preset notification ID
		setId(notificationId);

		// Clear test notification data
		clearTestNotificationData();
		
		// Scroll to begin
		scrollToBegin();
	
		// Try load notification data by given ID
		NotificationData notificationData = NotificationDataList.getInstance().getItem(notificationId);
		// If notification data not loaded
		if (notificationData == null) {
			// Default radio button is "None"
			buttonGroupSoundType.setSelected(radioButtonSoundNone);
			// actionPerformed is called directly after each programmatic selection so the
			// dependent container is shown or hidden to match. The selection must be set first
			// because the handler reads it back.
			actionPerformed(new ActionEvent(radioButtonSoundNone));
			setFocused(radioButtonSoundNone);
		
			// Default sound volume
			textFieldSoundVolume.setText(Integer.toString(0));
			
			// Default vibration duration
			checkBoxVibration.setSelected(false);
			actionPerformed(new ActionEvent(checkBoxVibration));
			textFieldVibrationDuration.setText(Integer.toString(0));
			
			// Default backlight duration
			checkBoxBacklight.setSelected(false);
			actionPerformed(new ActionEvent(checkBoxBacklight));
			textFieldBacklightDuration.setText(Integer.toString(0));
		}
		// If notification data is loaded
		else {
			// If sound is not a resource file
			if (notificationData.getSoundType() != NotificationData.SoundType.RESOURCE) {
				// Radio button is "None"
				buttonGroupSoundType.setSelected(radioButtonSoundNone);
				// Any sound type other than 2 is shown as "None".
				actionPerformed(new ActionEvent(radioButtonSoundNone));
				setFocused(radioButtonSoundNone);
			}
			else {
				// Radio button is "Standard"
				buttonGroupSoundType.setSelected(radioButtonSoundResource);
				actionPerformed(new ActionEvent(radioButtonSoundResource));
				setFocused(radioButtonSoundResource);
			}
			
			// Sound volume
			textFieldSoundVolume.setText(Integer.toString(notificationData.getVolume()));
			
			// Vibration duration
			checkBoxVibration.setSelected(notificationData.isVibrationEnabled());
			actionPerformed(new ActionEvent(checkBoxVibration));
			textFieldVibrationDuration.setText(Integer.toString(notificationData.getVibrationDuration()));
			
			// Backlight duration
			checkBoxBacklight.setSelected(notificationData.isBacklightEnabled());
			actionPerformed(new ActionEvent(checkBoxBacklight));
			textFieldBacklightDuration.setText(Integer.toString(notificationData.getBacklightDuration()));

		}
		
		// Call inherited class method
		super.show();
	}

	/**
	 * Get NotificationForm instance
	 * @return NotificationForm instance
	 */
	public static NotificationForm getInstance() {
		
		// If instance not loaded
		if (instance == null) {
			// Load instance
			instance = new NotificationForm();
		}
		
		// Return instance
		return instance;
	}

	/**
	 * Get notification data object
	 * @return Notification data
	 */
	public NotificationData getNotificationData() {
		// Create notification data
		NotificationData notificationData;
		// For sound "Resource"
		if (buttonGroupSoundType.getRadioButton(buttonGroupSoundType.getSelectedIndex()) == radioButtonSoundResource) {
			// The resource subclass applies its ID presets first. The field values read below then
			// overwrite volume, flags and durations.
			notificationData = new NotificationDataResource(getId());
		}
		else {
			notificationData = null;
		}
		// If notification data not loaded
		if (notificationData == null) {
			// Used when "None" is selected, and the ID is also set explicitly on the base class.
			// All values are passed as text, so parsing is left to NotificationData.
			notificationData = new NotificationData(getId());
			notificationData.setId(getId());
		}
		// Sound volume
		notificationData.setVolume(textFieldSoundVolume.getText());
		// Vibration duration
		notificationData.setVibrationEnabled(checkBoxVibration.isSelected());
		notificationData.setVibrationDuration(textFieldVibrationDuration.getText());
		// Backlight duration
		notificationData.setBacklightEnabled(checkBoxBacklight.isSelected());
		notificationData.setBacklightDuration(textFieldBacklightDuration.getText());
		// Return notification data
		return notificationData;
	}

	/**
	 * Called when widget state changed
	 * @param event Action event
	 */
	@Override
	public void actionPerformed(ActionEvent event) {

		// If event skipped
		if (event == null) {
			// Nothing to do more
			return;
		}

		// Get source component
		Object sourceComponent = event.getSource();
		// Any running test is stopped first, so at most one test plays. start(null) is a manual
		// start, which NotificationDataResource plays with sound regardless of the settings bits.
		if (sourceComponent == buttonTest) {
			// Clear test notification data
			clearTestNotificationData();
			// Create test notification data
			testNotificationData = getNotificationData();
			// If notification data not allocated
			if (testNotificationData == null) {
				// Skip
				return;
			}
			// Launch notification
			testNotificationData.start(null);
		}
		else if ((sourceComponent == radioButtonSoundNone) || (sourceComponent == radioButtonSoundResource)) {
			ButtonGroup buttonGroup = buttonGroupSoundType;
			RadioButton selectedRadioButton = buttonGroup.getRadioButton(buttonGroup.getSelectedIndex()); 
			// No selection counts as hidden. When shown, the container goes right after the
			// controlling component so the details appear beneath it. 0 is passed when hiding.
			boolean isDisplayed = ((selectedRadioButton != null) && (selectedRadioButton != radioButtonSoundNone));
			checkComponent(isDisplayed, containerSoundVolume, 
					(isDisplayed 
							? getComponentIndex(containerSoundType) + 1 
							: 0)
					);
		}
		else if (sourceComponent == checkBoxVibration) {
			boolean isDisplayed = checkBoxVibration.isSelected();
			checkComponent(isDisplayed, containerVibration, 
					(isDisplayed 
							? getComponentIndex(checkBoxVibration) + 1 
							: 0)
					);
		}
		else if (sourceComponent == checkBoxBacklight) {
			boolean isDisplayed = checkBoxBacklight.isSelected();
			checkComponent(isDisplayed, containerBacklight, 
					(isDisplayed 
							? getComponentIndex(checkBoxBacklight) + 1 
							: 0)
					);
		}
	}

	/**
	 * Return notification ID
	 * @return Notification ID
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Set notification ID
	 * @param id Notification ID
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Clear last test notification data
	 */
	protected void clearTestNotificationData() {
		// If last test notification exists
		if (testNotificationData != null) {
			// Stop last notification
			testNotificationData.stop();
			// Reset last test notification
			testNotificationData = null;
		}
	}
	
	/**
	 * Called when soft button clicked
	 * @param buttonId Identifier of the button
	 */
	@Override
	protected void softButtonClicked(int buttonId) {
		
		// Call inherited class method
		super.softButtonClicked(buttonId);
		
		// Process button events
		switch (buttonId) {
		// Save stores the form's values, then reuses the cancel path so any test playback stops
		// before returning to the previous form. The inherited handler runs first for both IDs.
		case 1:
			// Get new notification data
			NotificationData notificationData = getNotificationData();
			// Save individual settings
			NotificationDataList.getInstance().addItem(notificationData);
			// Return back to previous form
			softButtonClicked(-1);
			break;
		case -1:
			// Clear last test notification data
			clearTestNotificationData();
			// Back to previous form
			showFormBack();
			break;
		}
		
	}
	
	
}
