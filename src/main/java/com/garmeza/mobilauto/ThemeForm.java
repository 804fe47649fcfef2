/*
 * Shows one button per available theme, labelled with its localized name and holding the raw name
 * as its value. show rebuilds the list each time and focuses the saved theme's button. A tap on a
 * theme, or OK on the focused one, goes through actionPerformed, which saves the name in
 * Preferences and returns to the previous form; BACK returns without saving.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Lists the themes of InterfaceUtilities.getThemeVector(); picking one applies it at once.
 */
public class ThemeForm extends FormImplementation implements ActionListener {
    /**
     * Created lazily by getInstance and then reused, so the constructor's soft buttons are built
     * once while the theme list is rebuilt on every show.
     */
    protected static ThemeForm instance = null;

    public ThemeForm() {
        super();
        setTitle(Application.getInstance().localization_getValue("THEME_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        updateSoftButtonBegin();
        removeAllSoftButtons();
        // Without a button bar the form gets no OK or BACK soft buttons; ids 1 and -1 are the ones
        // softButtonClicked handles.
        if (InterfaceUtilities.hasButtonBar()) {
            addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
            addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
        }
        updateSoftButtonEnd();
    }

    public static ThemeForm getInstance() {
        if (instance == null) instance = new ThemeForm();
        return instance;
    }

    /**
     * A theme button stores the theme name as its value.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if ((evt == null) || !(evt.getSource() instanceof DefaultButton)) return;
        String themeName = (String) ((DefaultButton) evt.getSource()).getValue();
        // An empty name leaves the preference unchanged and the form open.
        if (Utilities.isStringEmpty(themeName, false)) return;
        Preferences.getInstance().setThemeName(themeName);
        Preferences.getInstance().save();
        showFormBack();
    }

    private void refreshContents() {
        removeAll();
        // Cleared first so the loop below sees no focus and gives it to the first button.
        setFocused(null);
        Vector themeVector = InterfaceUtilities.getThemeVector();
        if (themeVector == null) return;
        Enumeration enumeration = themeVector.elements();
        while (enumeration.hasMoreElements()) {
            String themeName = (String) enumeration.nextElement();
            DefaultButton defaultButton = new DefaultButton(Application.getInstance().localization_getValue(themeName));
            defaultButton.setValue(themeName);
            defaultButton.addActionListener(this);
            // The first button always takes focus, then the saved theme's button takes it over;
            // with themes A, B, C and B saved, focus ends on B, and on A if no name matches.
            if ((getFocused() == null) || (Comparator.compare(themeName, Preferences.getInstance().getThemeName()) == Comparator.RESULT_EQUAL)) setFocused(defaultButton);
            addComponent(defaultButton);
        }
    }

    @Override
    protected void softButtonClicked(int id) {
        super.softButtonClicked(id);
        switch (id) {
            case -1:
                showFormBack();
                break;
            case 1:
                // OK applies the focused theme; with no focused button the event source is null
                // and actionPerformed returns without change.
                actionPerformed(new ActionEvent(getFocused()));
                break;
        }
    }

    @Override
    public void show() {
        refreshContents();
        super.show();
    }
}
