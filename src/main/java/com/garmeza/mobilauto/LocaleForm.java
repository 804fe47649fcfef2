package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Form giving access to the list of available languages
 * 
 */
public class LocaleForm extends FormImplementation implements ActionListener {

	/**
	 * Singleton instance of the {@link LocaleForm}...
	 */
	protected	static	LocaleForm		instance = null;
	
	/**
	 * Constructor, normally called by the {@link #getInstance()} method
	 */
	public	LocaleForm()
	{
		super();

		// Set the title
		setTitle(Application.getInstance().localization_getValue("LOCALE_FORM_TITLE"));
		
		// Set the Layout of the form
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		// Menu...
		updateSoftButtonBegin();
		// Clear any inherited soft buttons so that only the ids 1 and -1 handled in
		// softButtonClicked are present.
		removeAllSoftButtons();
		
		if (InterfaceUtilities.hasButtonBar()) {
			// OK and Back are added only when a button bar exists; without one there are no soft
			// buttons and a choice is made by clicking a locale button.
			addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
			addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
		}
		
		updateSoftButtonEnd();
	}
	
	/**
	 * 
	 * @return the singleton instance of the {@link LocaleForm}
	 */
	public	static	LocaleForm	getInstance()
	{
		// Created on first call and reused afterwards, so the title keeps the language active at
		// creation until a restart.
		if (instance == null) instance = new LocaleForm();
		
		return (instance);
	}
	
	/* (non-Javadoc)
	 * @see com.codename1.ui.events.ActionListener#actionPerformed(com.codename1.ui.events.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (evt == null) return;
		
		Object source = evt.getSource();
		
		if ((source == null) || !(source instanceof DefaultButton)) return;
		
		String str = (String) ((DefaultButton) source).getValue();
		
		if (Utilities.isStringEmpty(str, false)) return;
		
		// If the user selected the same locale... just come back 
		if (Comparator.compare(str, Preferences.getInstance().getLocale()) == Comparator.RESULT_EQUAL) {
			// Picking the locale already saved in the preferences acts like Back, so nothing is
			// saved and no dialog is shown.
			softButtonClicked(-1);
			return;
		}
		
		// Else... Save the selected locale and inform the user
		Preferences.getInstance().setLocale(str);
		// Only the preference changes here; the running locale is not switched, so the new
		// language applies after a restart.
		Application.getInstance().errorDialog_show(Application.getInstance().localization_getValue("WARNING"), Application.getInstance().localization_getValue("CHANGES_RESTART"), null);
	}
	
	/**
	 * Build the form contents (list of locales)
	 */
	private	boolean	refreshContents()
	{
		// Cleanup the contents
		removeAll();		
		// Focus is cleared so that the first button built below receives it and OK has a target.
		setFocused(null);
		
		// Get the list of all locales available in the application
		Vector<String> localeList = Application.getInstance().localization_getLocaleList();
		
		// With no locale list the form stays empty and the active locale is left untouched.
		if (localeList == null) return (false);
		
		// Save the current locale in case we have to switch to some locale to get its "name"
		// If there is no "name" associated to a locale, we will use its string identifier as name
		String currentLocale = Application.getInstance().getLocale();
		
		// For each locale in the list, create a button to toggle to this locale
		Enumeration<String> enumList = localeList.elements();
		while (enumList.hasMoreElements()) {
			String str = enumList.nextElement();
			
			// Switch to the current locale to get its "name"
			Application.getInstance().setLocale(str);
			
			// Get the "name" of this locale and use it as button label
			String name = Application.getInstance().localization_getValue("LOCALE_NAME");
			
			// If there is no "name"... use its string identifier as name
			if (Utilities.isStringEmpty(name, false)) name = str;
			
			DefaultButton defaultButton = new DefaultButton(name);
			defaultButton.setValue(str);
			defaultButton.addActionListener(this);
			
			// The first locale in the list starts focused; OK then acts on whichever button has
			// focus.
			if (getFocused() == null) setFocused(defaultButton);
				
			// Get the icon associated to this locale
			int	index = str.indexOf('-');
			// The icon uses the part before the first '-', e.g. "fr-CA" gives "fr"; index > 0
			// keeps a string that starts with '-' whole.
			if (index > 0) str = str.substring(0, index);
			
			defaultButton.setIcon(str);
			
			addComponent(defaultButton);
		}
		
		// Back to the previous locale
		Application.getInstance().setLocale(currentLocale);
		
		return (true);
	}
	
	/* (non-Javadoc)
	 * @see com.garmeza.mobilauto.FormImplementation#softButtonClicked(int)
	 */
	@Override
	protected	void softButtonClicked(int id)
	{
		super.softButtonClicked(id);

		switch (id) {
		case -1: {
			
			// Come back to the previous form
			showFormBack();
			break;
		}
		
		// OK sends the focused component through actionPerformed, which silently ignores anything
		// that is not a DefaultButton.
		case 1: { // OK
			
			// Just create an event on the current selected button (the same as clicking on this button)
			actionPerformed(new ActionEvent(getFocused()));
			break;
		}
		}
	}

	/* (non-Javadoc)
	 * @see com.codename1.ui.Form#show()
	 */
	@Override
	public void show()
	{
		// Refresh the contents of the form (list of available locales)
		refreshContents();
		
		// The list is rebuilt on every show, before the form is displayed.
		super.show();
	}
}
