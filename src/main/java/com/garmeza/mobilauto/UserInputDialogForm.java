package com.garmeza.mobilauto;

import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.TextField;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

/**
 * Class declaring an input dialog
 */
public class UserInputDialogForm extends DialogForm
{
	/**
	 * Text field for input
	 */
	private TextField textField = null;

	/**
	 * Label component
	 */
	private Label labelCaption = null;

	/**
	 * Label component
	 */
	private Label label = null;
	
	/**
	 * Constructor
	 * @param sTitle dialog title
	 * @param sCaption dialog caption
	 * @param sHint hint text
	 * @param sValue initial value
	 * @param nConstraint text field constraint
	 * @param sInputMode input mode
	 * @param sYesButtonText Yes button caption
	 * @param cYesButtonIcon Yes button material icon
	 * @param sNoButtonText No button caption
	 * @param cNoButtonIcon No button material icon
	 * @param formImplementation parent form implementation (unused)
	 * @param bInvisibleToParent unused
	 */
	public UserInputDialogForm(
			final String sTitle, final String sCaption, final String sHint, 
			final String sValue, final int nConstraint, final String sInputMode, 
			final String sYesButtonText, final char cYesButtonIcon, 
			final String sNoButtonText, final char cNoButtonIcon,
			final FormImplementation formImplementation, 
			final boolean bInvisibleToParent)
	{
		// A null or empty title becomes "", so setTitle never receives null.
		final String sNewTitle = Utilities.isStringEmpty(sTitle, false) ? "" : sTitle;

		Container containerInput = null;
		
		this.labelCaption = null;
		this.label = null;
		this.textField = null;
		
		this.setLayout(BoxLayout.y());

		this.setTitle(sNewTitle);

		// The soft buttons are rebuilt from scratch between updateSoftButtonBegin and
		// updateSoftButtonEnd. Id 1 means Yes and -1 means No, matching the cases in
		// softButtonClicked.
		this.updateSoftButtonBegin();
		this.removeAllSoftButtons();
		if (!Utilities.isStringEmpty(sYesButtonText, false))
		{
			// 1 is the positive (Yes) button
			this.addSoftButton(sYesButtonText, 1, cYesButtonIcon);
		}
		
		// Without a button bar only the Yes button is added. The dialog is then left through other
		// means than a No soft button.
		if (InterfaceUtilities.hasButtonBar())
		{
			if (!Utilities.isStringEmpty(sNoButtonText, false))
			{
				// -1 is the negative (No) button
				this.addSoftButton(sNoButtonText, -1, cNoButtonIcon);
			}
		}
		
		this.updateSoftButtonEnd();
		
		if (!Utilities.isStringEmpty(sCaption, false))
		{
			this.labelCaption = new Label();
			this.labelCaption.setText(sCaption);
			this.labelCaption.setFocusable(false);
			this.addComponent(this.labelCaption);
		}
		
		// A hint is shown to the right of the field, in a BorderLayout row. Without a hint the
		// field is added straight to the form.
		if (!Utilities.isStringEmpty(sHint, false))
		{
			containerInput = new Container(new BorderLayout());
			
			this.label = new Label();
			this.label.setText(sHint);
			this.label.setFocusable(false);
			
			containerInput.add(BorderLayout.EAST, this.label);
		}
		
		this.textField = new TextField();
		
		this.textField.setText(sValue);
		this.textField.setSingleLineTextArea(true);
		this.textField.setConstraint(nConstraint);
		this.textField.setEditable(true);
		this.textField.setFocusable(true);
		if (this.label != null)
		{
			this.textField.setLabelForComponent(this.label);
		}
		// The field adds no soft-key commands of its own, so only the dialog's Yes and No buttons
		// are offered.
		this.textField.setUseSoftkeys(false);
		this.textField.setInputMode(sInputMode);
		
		// The caption is linked as the field's label only when there is no hint. Otherwise the
		// hint label linked above stays.
		if (containerInput == null)
		{
			if (this.labelCaption != null)
			{
				this.textField.setLabelForComponent(this.labelCaption);
			}
			
			this.addComponent(this.textField);
		}
		else
		{
			containerInput.add(BorderLayout.CENTER, this.textField);

			this.addComponent(containerInput);
		}
	}

	/**
	 * Processes soft button clicks 
	 * @param nSoftButtonId clicked soft button id
	 */
	@Override
	protected void softButtonClicked(final int nSoftButtonId)
	{
		// Base handling runs before this dialog's own reaction to the button.
		super.softButtonClicked(nSoftButtonId);

		switch (nSoftButtonId)
		{
			case -1:
				this.showFormBack();
				break;
				
			case 1:
				final String sValue = this.textField.getText();
				// Subclasses always receive a non-null value; empty input arrives as "".
				this.userInputValue(Utilities.isStringEmpty(sValue, false) ? "" : sValue);
				break;
		}
	}

	/**
	 * Performs dialog tasks after user input
	 * @param sValue user input value 
	 */
	public void userInputValue(final String sValue)
	{
	}
}
