/*
 * Builds a row from three BorderLayout panes: an optional Material icon button on the west, a
 * read-only single-line text field in the centre and a value label on the east, each with its
 * background removed. The icon button is the row's lead component, and listeners added here attach
 * to that button. setUIID switches the row between a Button, Label or TouchCommand look by
 * restyling the inner parts. setForegroundColor and updateFont push style changes down to the
 * children.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.FontImage;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;

public class ContainerValue extends Container {

    protected Container containerIcon = null;
    protected Button button = null;
    protected TextField textField = null;
    protected Container containerMain = null;
    protected Container containerValue = null;
    protected LabelValue label = null;

    public ContainerValue(String text) {
        // Character 0 means no icon, which hides the west pane.
        this(text, (char)0);
    }

    public ContainerValue(String text, char materialIcon) {
        super(new BorderLayout());

        containerValue = new Container(new BorderLayout());
        containerValue.setUIID("DefaultButtonWest");
        DefaultButton.removeBackground(containerValue);
        label = new LabelValue();
        label.setFocusable(false);
        DefaultButton.removeBackground( label );
        containerValue.addComponent(BorderLayout.CENTER, label);
        addComponent(BorderLayout.EAST, containerValue);

        containerMain = new Container(new BorderLayout());
        containerMain.setUIID("DefaultButtonWest");
        DefaultButton.removeBackground(containerMain);
        textField = new TextField(text);
        textField.setSingleLineTextArea(true);
        DefaultButton.prepareTextArea(textField);
        containerMain.addComponent(BorderLayout.CENTER, textField);
        addComponent(BorderLayout.CENTER, containerMain);

        containerIcon = new Container(new BorderLayout());
        containerIcon.setUIID("DefaultButtonWest");
        DefaultButton.removeBackground(containerIcon);
        button = new Button();
        DefaultButton.removeBackground( button );
        setIcon(materialIcon);
        containerIcon.addComponent(BorderLayout.CENTER, button);
        addComponent(BorderLayout.WEST, containerIcon);

        // Called last, once all children exist, so the override below styles them and sets the
        // button as lead.
        setUIID("Button");
    }

    public Button getButton() {
        return button;
    }

    public Container getContainerMain() {
        return containerMain;
    }

    public Container getContainerValue() {
        return containerValue;
    }

    public LabelValue getLabel() {
        return label;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void removeActionListener(ActionListener al) {
        button.removeActionListener(al);
    }

    public void addActionListener(ActionListener al) {
        button.addActionListener(al);
    }

    @Override
    public void setUIID(String newUIID) {
        // Until the constructor has created the children they are null, so only the row's own UIID
        // is set then.
        if (label == null || textField == null || button == null) {
            super.setUIID(newUIID);
            return;
        }

        if (!Utilities.isStringEmpty(newUIID, false)) {
            // The name is trimmed and lower-cased, so " Label " and "LABEL" both select the label
            // look.
            newUIID = newUIID.trim().toLowerCase();
            if (newUIID.equals("label")) {
                label.setUIID("Label");
                button.setUIID("Label");
                super.setUIID("Container");
                // Each branch keeps the icon button as lead, so a press anywhere on the row
                // reaches the button's listeners.
                super.setLeadComponent(button);
                return;
            }
            if (newUIID.equals("touchcommand")) {
                label.setUIID("Container");
                button.setUIID("Container");
                super.setUIID("TouchCommand");
                super.setLeadComponent(button);
                return;
            }
        }

        // Any other value, null or empty included, falls back to the button look, with label, text
        // field and icon button drawn as plain containers.
        label.setUIID("Container");
        textField.setUIID("Container");
        button.setUIID("Container");
        super.setUIID("Button");
        super.setLeadComponent(button);
    }

    public void setIcon(char materialIcon) {
        // Every icon state is cleared so no image is left for the rollover, pressed or disabled
        // states, and the west pane is hidden.
        if (materialIcon == (char)0) {
            button.setIcon(null);
            button.setRolloverIcon(null);
            button.setPressedIcon(null);
            button.setDisabledIcon(null);
            button.setRolloverPressedIcon(null);

            containerIcon.setUIID("Container");
            containerIcon.setVisible(false);
        } else {
            button.setUIID("DefaultButtonIcon");
            FontImage.setMaterialIcon(button, materialIcon);

            containerIcon.setUIID("DefaultButtonWest");
            containerIcon.setVisible(true);
        }
    }

    public void setForegroundColor(int color) {
        // The colour goes only to the label and the text field; the icon button keeps its own
        // colour.
        Integer colorObj = Integer.valueOf(color);
        InterfaceUtilities.componentSetStyle(label, "fgColor", colorObj);
        InterfaceUtilities.componentSetStyle(textField, "fgColor", colorObj);
    }

    private void updateFont(Font font, Component component) {
        InterfaceUtilities.componentSetStyle(component, "font", font, null, false);
    }

    /**
     * The font reaches the text field, icon pane, label and icon button, but not the main or value
     * panes.
     */
    public void updateFont(Font font) {
        updateFont(font, textField);
        updateFont(font, containerIcon);
        updateFont(font, label);
        updateFont(font, button);
    }

}
