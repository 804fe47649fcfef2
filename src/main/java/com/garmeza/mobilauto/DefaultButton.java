/*
 * Builds a button-styled row from an optional icon button on the west and a read-only single-line
 * text area in the centre. The icon button is the lead component, so presses on the row reach it.
 * The west pane is shown only while the icon button has an image or text, and each setIcon variant
 * re-checks that. One outside listener is held: the row registers itself on the icon button and
 * forwards each press as a new event whose source is the row. Static helpers remove backgrounds
 * and make text areas label-like for other components, and a value can be attached through a
 * client property.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.FontImage;
import com.codename1.ui.Image;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.plaf.Style;

public class DefaultButton extends Container implements ActionListener {

    /**
     * Client property key under which setValue stores and getValue reads the attached value.
     */
    private final static String PROPERTY_VALUE = "_value_";

    private Container containerWest = null;
    private Button iconWest = null;
    private Container containerCenter = null;
    private TextArea textArea = null;

    /**
     * The only listener that receives forwarded presses; while null the row is not registered on
     * the icon button.
     */
    private ActionListener parentActionListener = null;

    public DefaultButton(String text) {
        this(text, (char)0);
    }

    public DefaultButton(String text, char iconLabel) {
        super();
        setUIID("Button");

        setLayout(new BorderLayout());

        containerCenter = new Container(new BorderLayout());
        removeBackground( containerCenter );
        textArea = new TextArea(text);
        textArea.setSingleLineTextArea(true);
        prepareTextArea(textArea);
        containerWest = new Container(new BorderLayout());
        containerWest.setVisible(false);
        removeBackground( containerWest );
        iconWest = new Button();
        iconWest.setUIID("DefaultButtonIcon");
        removeBackground( iconWest );
        setIcon(iconLabel);

        FormImplementation.checkComponent(true, containerWest, iconWest, BorderLayout.CENTER);

        addComponent(BorderLayout.WEST, containerWest);
        containerCenter.addComponent(BorderLayout.CENTER, textArea);
        addComponent(BorderLayout.CENTER, containerCenter);

        // Making the icon button the lead routes presses on the whole row to it, which drives
        // actionPerformed below.
        setLeadComponent(iconWest);
    }

    public static void removeBackground(Component component) {
        // All four style states are cleared so the component stays transparent when selected,
        // pressed or disabled too.
        Style style = component.getUnselectedStyle();
        removeBackground(style);
        style = component.getSelectedStyle();
        removeBackground(style);
        style = component.getPressedStyle();
        removeBackground(style);
        style = component.getDisabledStyle();
        removeBackground(style);
    }

    private static void removeBackground(Style style) {
        // Background type, image, border and transparency are all reset so no background or border
        // is drawn.
        style.setBackgroundType( Style.BACKGROUND_NONE );
        style.setBgImage(null);
        style.setBorder(null);
        style.setBgTransparency(0);
    }

    public void actionPerformed(ActionEvent evt) {
        if (parentActionListener != null) {
            // The icon button's event is replaced by one whose source is this row, so the listener
            // sees the row, not its inner button.
            parentActionListener.actionPerformed(new ActionEvent(this));
        }
    }

    public void addActionListener(ActionListener al) {
        // Only one listener is kept: the first non-null one registers the row on the icon button,
        // a later one replaces it without registering twice, and null unregisters it.
        if (parentActionListener == null && al != null) {
            iconWest.addActionListener(DefaultButton.this);
        } else if (parentActionListener != null && al == null) {
            iconWest.removeActionListener(DefaultButton.this);
        }
        parentActionListener = al;
    }

    public void removeActionListener(ActionListener al) {
        // Only the listener currently held can be removed; any other argument is ignored.
        if (parentActionListener != null && parentActionListener == al) {
            iconWest.removeActionListener(DefaultButton.this);
            parentActionListener = null;
        }
    }

    public String getText() {
        return textArea.getText();
    }

    public void setText(String text) {
        // Text the helper treats as empty is stored as "".
        textArea.setText(Utilities.isStringEmpty(text, false) ? "" : text);
    }

    public Button getIconWest() {
        return iconWest;
    }

    public TextArea getTextArea() {
        return textArea;
    }

    public Container getContainerCenter() {
        return containerCenter;
    }

    private void updateContainerWestVisibility() {
        // Visibility and UIID change together and only when the state changes: hidden as a plain
        // Container with no image and no text, shown as DefaultButtonWest otherwise.
        if (iconWest.getIcon() == null && Utilities.isStringEmpty(iconWest.getText(), false)) {
            if (containerWest.isVisible()) {
                containerWest.setUIID("Container");
                containerWest.setVisible(false);
            }
        } else {
            if (!containerWest.isVisible()) {
                containerWest.setUIID("DefaultButtonWest");
                containerWest.setVisible(true);
            }
        }
    }

    public void setIcon(String text) {
        iconWest.setText(Utilities.isStringEmpty(text, false) ? "" : text);
        updateContainerWestVisibility();
    }

    public void setIcon(char iconLabel) {
        if (iconLabel == (char)0) {
            // Character 0 clears every icon state through the Image overload.
            setIcon((Image)null);
        } else {
            FontImage.setMaterialIcon(iconWest, iconLabel);
            // setMaterialIcon sets the image directly, so visibility has to be re-checked here.
            updateContainerWestVisibility();
        }
    }

    public void setIcon(Image image) {
        iconWest.setIcon(image);
        iconWest.setRolloverIcon(image);
        iconWest.setPressedIcon(image);
        iconWest.setDisabledIcon(image);
        iconWest.setRolloverPressedIcon(image);
        updateContainerWestVisibility();
    }

    public static void prepareTextArea(TextArea textArea) {
        // The area becomes display-only: not editable, not focusable, acting as a label and with
        // no background.
        textArea.setEditable(false);
        textArea.setActAsLabel(true);
        textArea.setFocusable(false);
        textArea.setUIID("Container");
        removeBackground(textArea);
    }

    public Object getValue() {
        return getClientProperty(PROPERTY_VALUE);
    }

    public void setValue(Object value) {
        putClientProperty(PROPERTY_VALUE, value);
    }

    public void setTextSingleLine(boolean isSingle) {
        textArea.setSingleLineTextArea(isSingle);
    }
}
