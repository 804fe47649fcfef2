package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.layouts.BoxLayout;

/**
 * Form to edit the login / password used to authenticate to the server
 * 
 */
public class LoginForm extends FormImplementation {

	/**
	 * Singleton instance of the {@link LoginForm}
	 */
	protected	static	LoginForm		instance = null;
	
	/**
	 * Text field to type the login
	 */
	protected	Label		labelLogin = null;
	protected	TextField	textFieldLogin = null;
	
	/**
	 * Text field to type the password
	 */
	protected	Label		labelPassword = null;
	protected	TextField	textFieldPassword = null;
	
	/**
	 * Constructor, normally called by the {@link #getInstance()} method
	 */
	public	LoginForm()
	{
		super();

		// Set the title
		setTitle(Application.getInstance().localization_getValue("LOGIN_FORM_TITLE"));
		
		// Set the Layout of the form
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		// Menu...
		updateSoftButtonBegin();
		removeAllSoftButtons();

		addSoftButton(Application.getInstance().localization_getValue("SAVE"), 1, FontImage.MATERIAL_SAVE);
		
		// Save is always present; Cancel is added only when a button bar exists.
		if (InterfaceUtilities.hasButtonBar()) addSoftButton(Application.getInstance().localization_getValue("CANCEL"), -1, FontImage.MATERIAL_CANCEL);
		
		updateSoftButtonEnd();
		
		// Create and add the user name component
		labelLogin = new Label();
		
		labelLogin.setText(Application.getInstance().localization_getValue("LOGIN_FORM_LOGIN"));
		labelLogin.setFocusable(false);
		addComponent(labelLogin);
		
		textFieldLogin = new TextField();
		
		textFieldLogin.setSingleLineTextArea(true);
		textFieldLogin.setLabelForComponent(labelLogin);
		// The login field accepts numeric input only.
		textFieldLogin.setConstraint(TextArea.NUMERIC);
		textFieldLogin.setInputMode("123");
		textFieldLogin.setUseSoftkeys(false);
		
		addComponent(textFieldLogin);

		// Create and add the password component
		labelPassword = new Label();
		
		labelPassword.setText(Application.getInstance().localization_getValue("LOGIN_FORM_PASSWORD"));
		labelPassword.setFocusable(false);
		addComponent(labelPassword);
		
		textFieldPassword = new TextField();
		
		textFieldPassword.setSingleLineTextArea(true);
		textFieldPassword.setLabelForComponent(labelPassword);
		// The password is masked and limited to numeric input.
		textFieldPassword.setConstraint(TextArea.NUMERIC | TextArea.PASSWORD);
		// The numeric input mode is offered first, then the alphabetic one.
		textFieldPassword.setInputModeOrder(new String[] {"123", "abc"});
		textFieldPassword.setUseSoftkeys(false);
		
		addComponent(textFieldPassword);
		
	}
	
	/* (non-Javadoc)
	 * @see com.codename1.ui.Form#show()
	 */
	@Override
	public void show()
	{
		// Initialize the text fields content
		textFieldLogin.setText(Preferences.getInstance().getLogin());
		// Fields are reloaded from the preferences on every show, dropping edits left unsaved from
		// a previous visit.
		textFieldPassword.setText(Preferences.getInstance().getPassword());
		
		super.show();
	}
	
	/**
	 * 
	 * @return the singleton instance of the {@link LoginForm}
	 */
	public	static	LoginForm	getInstance()
	{
		if (instance == null) instance = new LoginForm();
		
		return (instance);
	}
	
	/* (non-Javadoc)
	 * @see com.garmeza.mobilauto.FormImplementation#softButtonClicked(int)
	 */
	@Override
	protected	void softButtonClicked(int id)
	{
		// The base class handles the click before this form's own actions.
		super.softButtonClicked(id);

		switch (id) {
		case -1: {
			
			// Come back to the previous form
			showFormBack();
			break;
		}
		
		// Both values are trimmed before saving, then the Back path returns to the previous form.
		case 1: { // OK
			
			// Save the user name and the password.
			Preferences.getInstance().setLogin(textFieldLogin.getText().trim());
			Preferences.getInstance().setPassword(textFieldPassword.getText().trim());
			
			// Come back to the previous form
			softButtonClicked(-1);
			
			break;
		}
		}
	}

}
