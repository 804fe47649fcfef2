/*
 * Builds the form that onCreate shows when no login has succeeded: a log-in button, a settings
 * button, a driver row with the saved login and, when the taxi-service id is not positive, a
 * taxi-service button with its data. Taps route through actionPerformed, and the OK soft button
 * replays the focused component through the same method. Logging in shows a cancelable wait
 * dialog, then starts the service where needed and the socket with the stored server data and
 * StatusForm. One lazily built instance is reused, and show and showOverride refresh the
 * taxi-service text and the driver login each time.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

public class MainForm extends FormImplementation implements ActionListener {
    /**
     * Lazily created by getInstance and reused afterwards.
     */
    protected static MainForm instance = null;

    protected DefaultButton buttonLogin = null;

    protected DefaultButton buttonSettings = null;

    protected ContainerValue containerDriver = null;

    protected DefaultButton buttonTaxiService = null;
    /**
     * Text area with the taxi-service data placed inside the button; like the button, it stays
     * null when the taxi-service id is positive.
     */
    protected TextArea buttonTaxiServiceValue = null;

    public MainForm() {
        Application application = Application.getInstance();
        setTitle(application.localization_getValue("MAIN_FORM_TITLE"));

        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        setScrollableY(true);

        updateSoftButtonBegin();
        removeAllSoftButtons();
        // Soft buttons exist only with a button bar. Id 1 acts on the focused component and -1
        // opens the quit dialog.
        if (InterfaceUtilities.hasButtonBar()) {
            addSoftButton(application.localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
            addSoftButton(application.localization_getValue("EXIT_FORM_TITLE"), -1, FontImage.MATERIAL_EXIT_TO_APP);
        }
        updateSoftButtonEnd();

        buttonLogin = new DefaultButton(application.localization_getValue("MAIN_FORM_LOG_IN"), FontImage.MATERIAL_LOCK_OPEN);
        buttonLogin.addActionListener(this);
        addComponent(buttonLogin);

        buttonSettings = new DefaultButton(application.localization_getValue("SETTINGS_FORM_TITLE"), FontImage.MATERIAL_BUILD);
        buttonSettings.addActionListener(this);
        addComponent(buttonSettings);

        containerDriver = new ContainerValue(application.localization_getValue("MAIN_FORM_DRIVER"), FontImage.MATERIAL_PERSON);
        containerDriver.addActionListener(this);
        containerDriver.getLabel().setAddBrackets(false);
        addComponent(containerDriver);

        // Only a non-positive taxi-service id builds the button and its text; a positive id leaves
        // both fields null.
        if (!Utilities.isIntegerPositive(application.getTaxiServiceId())) {
            buttonTaxiService = new DefaultButton(application.localization_getValue("TAXI_SERVICE_FORM_TITLE"), FontImage.MATERIAL_LOCAL_TAXI);
            buttonTaxiServiceValue = new TextArea();
            buttonTaxiServiceValue.setSingleLineTextArea(false);
            DefaultButton.prepareTextArea(buttonTaxiServiceValue);
            buttonTaxiService.addActionListener(this);
            addComponent(buttonTaxiService);

            refreshTaxiServiceData();
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event == null)
            return;

        Object object = event.getSource();
        if (object == null)
            return;

        if (object == buttonLogin) {
            Application application = Application.getInstance();
            // The only button is cancel (id -1). It stops the socket and the service and
            // returns to this form.
            DialogForm connectionWaitForm = new DialogForm(application.localization_getValue("CONNECTION_WAIT_FORM_TITLE"), application.localization_getValue("CONNECTION_WAIT_FORM_MESSAGE"), null, (char)0, application.localization_getValue("CANCEL"), FontImage.MATERIAL_CANCEL) {
                @Override
                protected void softButtonClicked(int id) {
                    super.softButtonClicked(id);

                    if (id == -1) {
                        Application.getSocketInterface().stop(true);

                        if (PlatformUtilities.isServiceNeeded()) {
                            Service.stop();
                        }

                        MainForm.getInstance().show();
                    }
                }
            };
            // The wait dialog appears before the service and socket start, so its cancel button is
            // available while connecting.
            connectionWaitForm.show();

            if (PlatformUtilities.isServiceNeeded()) {
                Service.start();
            }
            Application.getSocketInterface().start(Preferences.getInstance().getServerDataList(), StatusForm.getInstance());

        } else if (object == buttonSettings) {
            SettingsForm.getInstance().show();
        } else if ((object == containerDriver) || (object == containerDriver.getButton())) {
            LoginForm.getInstance().show();
        } else if (!Utilities.isIntegerPositive(Application.getInstance().getTaxiServiceId())) {
            if (object == buttonTaxiService) {
                DialogForm.showTaxiServiceDialog(null, false);
            }
        }
    }

    public static MainForm getInstance() {
        if (instance == null) {
            instance = new MainForm();
        }
        return instance;
    }

    @Override
    protected void softButtonClicked(int id) {
        super.softButtonClicked(id);

        switch (id) {
            case 1:
                // OK acts as a tap on the focused component and passes through the same branches
                // as a real tap.
                actionPerformed(new ActionEvent(getFocused()));
                break;
            case -1:
                DialogForm.showQuitDialog(null, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        doShowStatus = false;

        if (!Utilities.isIntegerPositive(Application.getInstance().getTaxiServiceId())) {
            refreshTaxiServiceData();
        }

        super.show();
    }

    @Override
    public void showOverride(boolean showStandard) {
        super.showOverride(showStandard);

        String login = Preferences.getInstance().getLogin();
        // An empty saved login clears the value instead of showing an empty string.
        containerDriver.getLabel().setValue(0, Utilities.isStringEmpty(login, false) ? null : login);
    }

    /**
     * Requires the taxi-service button to exist, which both callers ensure by checking for a
     * non-positive id. Empty data passes false and no position to checkComponent; other data is
     * set as the text and passed with true and BorderLayout.SOUTH.
     */
    public void refreshTaxiServiceData() {
        String taxiServiceData = Preferences.getInstance().getServerDataList().getTaxiServiceData();
        if (Utilities.isStringEmpty(taxiServiceData, false)) {
            checkComponent(false, buttonTaxiService.getContainerCenter(), buttonTaxiServiceValue, null);
        } else {
            buttonTaxiServiceValue.setText(taxiServiceData);
            checkComponent(true, buttonTaxiService.getContainerCenter(), buttonTaxiServiceValue, BorderLayout.SOUTH);
        }
    }
}
