/*
 * Builds a titled form of vertically scrolling rows with a single Back soft button, and answers
 * that button, or the Back key through the base class default, by returning to the recorded back
 * form.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.layouts.BoxLayout;

/**
 * A form whose rows scroll in one column and whose only soft button is Back (-1, also the Back
 * key), which shows the form before it.
 */
public class BackForm extends FormImplementation {

    protected BackForm(String titleKey) {
        super();
        Application application = Application.getInstance();
        setTitle(application.localization_getValue(titleKey));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        setScrollableY(true);

        // The Begin/End pair builds the bar once, after the list holds its final button.
        updateSoftButtonBegin();
        removeAllSoftButtons();
        if (InterfaceUtilities.hasButtonBar()) {
            addSoftButton(application.localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
        }
        updateSoftButtonEnd();
    }

    @Override
    protected void softButtonClicked(int id) {
        super.softButtonClicked(id);
        if (id == -1) {
            showFormBack();
        }
    }
}
