/*
 * Help menu form with three buttons: one opens a manual document and one a privacy policy page,
 * both through PlatformUtilities.openURL, and the third opens the About form. All three report to
 * actionPerformed, which dispatches by comparing the event source with each field. With a button
 * bar, OK replays that dispatch for the focused component and BACK returns to the previous form.
 * getInstance creates one shared instance.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

public class HelpForm extends FormImplementation implements ActionListener {
	
	protected static HelpForm instance;
	
	protected DefaultButton buttonManual = null;
	protected DefaultButton buttonAbout = null;
	protected DefaultButton buttonPrivacyPolicy = null;

	public HelpForm() {
		super();
		setTitle(Application.getInstance().localization_getValue("HELP_FORM_TITLE"));
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		updateSoftButtonBegin();
		removeAllSoftButtons();
		// Both soft buttons exist only with a button bar; ids 1 and -1 must match the cases in
		// softButtonClicked.
		if(InterfaceUtilities.hasButtonBar()) {
			addSoftButton(
				Application.getInstance().localization_getValue("OK"),
				1,
				FontImage.MATERIAL_DONE);
			addSoftButton(
				Application.getInstance().localization_getValue("BACK"),
				-1,
				FontImage.MATERIAL_ARROW_BACK);
		}
		updateSoftButtonEnd();

		if(buttonManual == null) {
			buttonManual = new DefaultButton(
				Application.getInstance().localization_getValue("HELP_FORM_MANUAL"),
				FontImage.MATERIAL_BOOK);
			buttonManual.setFocusable(true);
			buttonManual.addActionListener(this);
		}
		addComponent(buttonManual);

		if(buttonAbout == null) {
			buttonAbout = new DefaultButton(
				Application.getInstance().localization_getValue("ABOUT_FORM_TITLE"),
				FontImage.MATERIAL_INFO);
			buttonAbout.setFocusable(true);
			buttonAbout.addActionListener(this);
		}
		addComponent(buttonAbout);

		if(buttonPrivacyPolicy == null) {
			buttonPrivacyPolicy = new DefaultButton(
				Application.getInstance().localization_getValue("HELP_FORM_PRIVACY_POLICY"),
				FontImage.MATERIAL_VERIFIED_USER);
			buttonPrivacyPolicy.setFocusable(true);
			buttonPrivacyPolicy.addActionListener(this);
		}
		addComponent(buttonPrivacyPolicy);
	}
	
	public static HelpForm getInstance() {
		if(instance == null)
			instance = new HelpForm();
		return instance;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Events from other sources do nothing, and so does OK when no component has focus,
		// because the event source is then null.
		if(event == null)
			return;
		Object eventSource = event.getSource();
		if(eventSource == null)
			return;
		if(eventSource == buttonManual) {
			PlatformUtilities.openURL("https://vendor.example/mobile/mobile.pdf");
		} else if(eventSource == buttonAbout) {
			AboutForm.getInstance().show();
		} else if(eventSource == buttonPrivacyPolicy) {
			// The user's locale from Preferences is appended as the lang query parameter.
			PlatformUtilities.openURL("https://vendor.example/mobile/privacy_policy.driver.html?lang=" + Preferences.getInstance().getLocale());
		}
	}

	@Override
	protected void softButtonClicked(int id) {
		super.softButtonClicked(id);
		switch(id) {
		case 1:
			// Activates whatever has focus as if it had been tapped.
			actionPerformed(new ActionEvent(getFocused()));
			break;
		case -1:
			showFormBack();
			break;
		}
	}

}
