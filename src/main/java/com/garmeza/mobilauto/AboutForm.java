/*
 * Builds the About screen: a version row, a developer row, a button that opens a web page and a
 * button that composes a support e-mail. Both buttons go through actionPerformed, which tells them
 * apart by comparing the event source with the button fields. The OK soft button sends an action
 * whose source is the focused component, so it acts on whichever button has focus. Back returns to
 * the previous form. The e-mail body is assembled from the platform, the software version, the
 * stored server data list and the stored login.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

public class AboutForm extends FormImplementation implements ActionListener
{
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	protected static AboutForm instance = null;

	protected ContainerValue labelVersion = null;
	protected ContainerValue labelDeveloper = null;
	protected DefaultButton buttonWebpage = null;
	protected DefaultButton buttonEMail = null;
	
	public static AboutForm getInstance()
	{
		if (instance == null)
			instance = new AboutForm();
		return instance;
	}
	
	public AboutForm()
	{
		super();
		setTitle(Application.getInstance().localization_getValue("ABOUT_FORM_TITLE"));
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		updateSoftButtonBegin();
		removeAllSoftButtons();
		// Soft buttons are added only when the platform has a button bar. Their IDs, 1 for OK and
		// -1 for Back, are the cases handled in softButtonClicked.
		if (InterfaceUtilities.hasButtonBar())
		{
			addSoftButton(Application.getInstance().localization_getValue("OK"),
					1, FontImage.MATERIAL_DONE);
			addSoftButton(Application.getInstance().localization_getValue("BACK"),
					-1, FontImage.MATERIAL_ARROW_BACK);
		}
		updateSoftButtonEnd();
		
		if (labelVersion == null)
		{
			labelVersion = new ContainerValue(Application.getInstance().localization_getValue("ABOUT_FORM_VERSION"));
			// Shows the version string alone, without brackets. It is written into slot 0 between
			// the begin and end update calls.
			labelVersion.label.setAddBrackets(false);
			labelVersion.label.valueListBeginUpdate();
			labelVersion.label.setValue(0, PlatformUtilities.getSoftwareVersion());
			labelVersion.label.valueListEndUpdate();
			// The row is made unfocusable and styled as a plain label, so focus, and with it the
			// OK soft button, can only land on the two buttons.
			labelVersion.setFocusable(false);
			labelVersion.setUIID("Label");
		}		
		addComponent(labelVersion);
		// An empty label adds a blank gap between the version row and the developer row.
		addComponent(new Label());
		
		if (labelDeveloper == null)
		{
			labelDeveloper = new ContainerValue(Application.getInstance().localization_getValue("ABOUT_FORM_DEVELOPER"));
			labelDeveloper.label.setAddBrackets(false);
			labelDeveloper.label.valueListBeginUpdate();
			labelDeveloper.label.setValue(0, "Vendor");
			labelDeveloper.label.valueListEndUpdate();
			labelDeveloper.setFocusable(false);
			labelDeveloper.setUIID("Label");
		}
		addComponent(labelDeveloper);

		if (buttonWebpage == null)
		{
			buttonWebpage = new DefaultButton(Application.getInstance().localization_getValue("ABOUT_FORM_WEBPAGE"),
					FontImage.MATERIAL_WEB);
			buttonWebpage.addActionListener(this);
		}
		addComponent(buttonWebpage);

		if (buttonEMail == null)
		{
			buttonEMail = new DefaultButton(Application.getInstance().localization_getValue("ABOUT_FORM_EMAIL"),
					FontImage.MATERIAL_EMAIL);
			buttonEMail.addActionListener(this);
		}
		addComponent(buttonEMail);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// A null event or a null source does nothing, so an OK press with nothing to act on is
		// ignored.
		if (event == null) return;
		Object source = event.getSource();
		if (source == null) return;
		
		if (source == buttonWebpage)
		{
			PlatformUtilities.openURL("https://vendor.example");
		}
		else if (source == buttonEMail)
		{
			Preferences preferences = Preferences.getInstance();
			String recipient = "support@vendor.example";
			String subject = PlatformUtilities.getApplicationName();
			// With no Preferences instance, both the server data list and the login are treated as
			// absent.
			ServerDataList serverDataList = (preferences == null) ? null : preferences.getServerDataList();
			Application application = Application.getInstance();
			// Lines are joined with CRLF. The taxi service line is added only when the stored
			// service ID is positive, and the login line only when the login is non-empty. For
			// example, with ID 0 and an empty login the body holds just the platform and version
			// lines.
			String text = "Platform: " + PlatformUtilities.getSystemPlatform() + "\r\n" +
					application.localization_getValue("ABOUT_FORM_VERSION") + ": " +
					PlatformUtilities.getSoftwareVersion() + 
					(Utilities.isIntegerPositive((serverDataList == null) ? 0 : serverDataList.getTaxiServiceId()) ? (
							"\r\n" + application.localization_getValue("TAXI_SERVICE_FORM_TITLE") + ": " +
							(Utilities.isStringEmpty(serverDataList.getTaxiServiceName(), false) ? "" :
								serverDataList.getTaxiServiceData() + " ") +
							"(ID=" + serverDataList.getTaxiServiceId() + ")") : "") +
							(!Utilities.isStringEmpty((preferences == null) ? null : preferences.getLogin(), false) ?
									("\r\n" + application.localization_getValue("LOGIN_FORM_LOGIN") + ": " +
									preferences.getLogin()) : "");
			PlatformUtilities.sendEMail(recipient, subject, text);
		}
	}

	@Override
	protected void softButtonClicked(int softButtonID)
	{
		super.softButtonClicked(softButtonID);
		switch (softButtonID)
		{
			case 1:
				// OK repeats the action of the focused component, for example the web page button
				// when it holds focus.
				actionPerformed(new ActionEvent(getFocused()));
				break;
				
			case -1:
				showFormBack();
				break;
		}
	}
}
