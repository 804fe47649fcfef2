/*
 * Lets the user pick the application's default font by face, size and style, and previews each
 * choice in the option's own label before it is saved. show loads the current default font from
 * InterfaceUtilities into the radio groups and checkboxes. Every control change runs
 * actionPerformed, which builds a font from the selections with getFont() and restyles the options
 * through updateComponentStyle. Save passes that font to InterfaceUtilities.setDefaultFont and
 * then goes back. The form is one shared instance, and each show re-reads the default font, so
 * unsaved choices are dropped on the next visit.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.ButtonGroup;
import com.codename1.ui.CheckBox;
import com.codename1.ui.Font;
import com.codename1.ui.FontImage;
import com.codename1.ui.Label;
import com.codename1.ui.RadioButton;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

public class FontForm extends FormImplementation implements ActionListener {
	
	/**
	 * Single shared form, created lazily by getInstance.
	 */
	protected static FontForm instance;
	
	protected Label labelFace = null;
	/**
	 * The group makes the three face options mutually exclusive; getFont() finds the pick by
	 * comparing the group's selected button with the three fields.
	 */
	protected ButtonGroup buttonGroupFace = null;
	protected RadioButton radioButtonFaceSystem = null;
	protected RadioButton radioButtonFaceMonospace = null;
	protected RadioButton radioButtonFaceProportional = null;

	protected Label labelSize = null;
	protected ButtonGroup buttonGroupSize = null;
	protected RadioButton radioButtonSizeSmall = null;
	protected RadioButton radioButtonSizeMedium = null;
	protected RadioButton radioButtonSizeLarge = null;
	
	protected Label labelStyle = null;
	/**
	 * Style options are independent checkboxes because style bits combine, unlike face and size.
	 */
	protected CheckBox checkBoxStyleBold = null;
	protected CheckBox checkBoxStyleItalic = null;
	protected CheckBox checkBoxStyleUnderlined = null;

	public FontForm() {
		super();
		setTitle(Application.getInstance().localization_getValue("FONT_FORM_TITLE"));
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		updateSoftButtonBegin();
		removeAllSoftButtons();
		// Id 1 is Save and -1 is Cancel. softButtonClicked dispatches on these numbers, so
		// they must stay in step.
		addSoftButton(
			Application.getInstance().localization_getValue("SAVE"),
			1,
			FontImage.MATERIAL_SAVE);
		// Cancel is added only when a button bar exists.
		if(InterfaceUtilities.hasButtonBar()) {
			addSoftButton(
				Application.getInstance().localization_getValue("CANCEL"),
				-1,
				FontImage.MATERIAL_CANCEL);
		}
		updateSoftButtonEnd();
		
		labelFace = new com.codename1.ui.Label();
		labelFace.setText(Application.getInstance().localization_getValue("FONT_FORM_FACE"));
		labelFace.setFocusable(false);
		// Section headings reuse the SpinnerRenderer theme style and are not focusable, so focus
		// moves only among the options.
		labelFace.setUIID("SpinnerRenderer");
		addComponent(labelFace);
		
		buttonGroupFace = new com.codename1.ui.ButtonGroup();
		radioButtonFaceSystem = new com.codename1.ui.RadioButton();
		radioButtonFaceSystem.setText(Application.getInstance().localization_getValue("FONT_FORM_FACE_SYSTEM"));
		radioButtonFaceSystem.setFocusable(true);
		// Every option reports to this form, so any change restyles the previews through
		// actionPerformed.
		radioButtonFaceSystem.addActionListener(this);
		buttonGroupFace.add(radioButtonFaceSystem);
		addComponent(radioButtonFaceSystem);
		radioButtonFaceMonospace = new com.codename1.ui.RadioButton();
		radioButtonFaceMonospace.setText(Application.getInstance().localization_getValue("FONT_FORM_FACE_MONOSPACE"));
		radioButtonFaceMonospace.setFocusable(true);
		radioButtonFaceMonospace.addActionListener(this);
		buttonGroupFace.add(radioButtonFaceMonospace);
		addComponent(radioButtonFaceMonospace);
		radioButtonFaceProportional = new com.codename1.ui.RadioButton();
		radioButtonFaceProportional.setText(Application.getInstance().localization_getValue("FONT_FORM_FACE_PROPORTIONAL"));
		radioButtonFaceProportional.setFocusable(true);
		radioButtonFaceProportional.addActionListener(this);
		buttonGroupFace.add(radioButtonFaceProportional);
		addComponent(radioButtonFaceProportional);
		
		labelSize = new com.codename1.ui.Label();
		labelSize.setText(Application.getInstance().localization_getValue("FONT_FORM_SIZE"));
		labelSize.setFocusable(false);
		labelSize.setUIID("SpinnerRenderer");
		addComponent(labelSize);
		
		buttonGroupSize = new com.codename1.ui.ButtonGroup();
		radioButtonSizeSmall = new com.codename1.ui.RadioButton();
		radioButtonSizeSmall.setText(Application.getInstance().localization_getValue("FONT_FORM_SIZE_SMALL"));
		radioButtonSizeSmall.setFocusable(true);
		radioButtonSizeSmall.addActionListener(this);
		buttonGroupSize.add(radioButtonSizeSmall);
		addComponent(radioButtonSizeSmall);
		radioButtonSizeMedium = new com.codename1.ui.RadioButton();
		radioButtonSizeMedium.setText(Application.getInstance().localization_getValue("FONT_FORM_SIZE_MEDIUM"));
		radioButtonSizeMedium.setFocusable(true);
		radioButtonSizeMedium.addActionListener(this);
		buttonGroupSize.add(radioButtonSizeMedium);
		addComponent(radioButtonSizeMedium);
		radioButtonSizeLarge = new com.codename1.ui.RadioButton();
		radioButtonSizeLarge.setText(Application.getInstance().localization_getValue("FONT_FORM_SIZE_LARGE"));
		radioButtonSizeLarge.setFocusable(true);
		radioButtonSizeLarge.addActionListener(this);
		buttonGroupSize.add(radioButtonSizeLarge);
		addComponent(radioButtonSizeLarge);
		
		labelStyle = new com.codename1.ui.Label();
		labelStyle.setText(Application.getInstance().localization_getValue("FONT_FORM_STYLE"));
		labelStyle.setFocusable(false);
		labelStyle.setUIID("SpinnerRenderer");
		addComponent(labelStyle);

		checkBoxStyleBold = new com.codename1.ui.CheckBox();
		checkBoxStyleBold.setText(Application.getInstance().localization_getValue("FONT_FORM_STYLE_BOLD"));
		checkBoxStyleBold.setFocusable(true);
		checkBoxStyleBold.addActionListener(this);
		// Starts clear; show sets the real state from the default font.
		checkBoxStyleBold.setSelected(false);
		addComponent(checkBoxStyleBold);
		checkBoxStyleItalic = new com.codename1.ui.CheckBox();
		checkBoxStyleItalic.setText(Application.getInstance().localization_getValue("FONT_FORM_STYLE_ITALIC"));
		checkBoxStyleItalic.setFocusable(true);
		checkBoxStyleItalic.addActionListener(this);
		checkBoxStyleItalic.setSelected(false);
		addComponent(checkBoxStyleItalic);
		checkBoxStyleUnderlined = new com.codename1.ui.CheckBox();
		checkBoxStyleUnderlined.setText(Application.getInstance().localization_getValue("FONT_FORM_STYLE_UNDERLINED"));
		checkBoxStyleUnderlined.setFocusable(true);
		checkBoxStyleUnderlined.addActionListener(this);
		checkBoxStyleUnderlined.setSelected(false);
		addComponent(checkBoxStyleUnderlined);
}

	@Override
	public void show() {
		// Face, size and style stay 0 unless InterfaceUtilities.isNativeFont accepts the current
		// default font; the switches below map any value they do not recognise to the system face
		// and the medium size.
		Font font = InterfaceUtilities.getDefaultFont();
		int flags = 0;
		int face = 0;
		int size = 0;
		if(InterfaceUtilities.isNativeFont(font)) {
			face = font.getFace();
			size = font.getSize();
			flags = font.getStyle();
		}
		
		switch(face) {
		case Font.FACE_MONOSPACE:
			buttonGroupFace.setSelected(radioButtonFaceMonospace);
			break;
		case Font.FACE_PROPORTIONAL:
			buttonGroupFace.setSelected(radioButtonFaceProportional);
			break;
		case Font.FACE_SYSTEM:
		default:
			buttonGroupFace.setSelected(radioButtonFaceSystem);
			// Normalises face so the preview font built below uses the same face the selected
			// radio button shows.
			face = Font.FACE_SYSTEM;
			break;
		}
		
		switch(size) {
		case Font.SIZE_SMALL:
			buttonGroupSize.setSelected(radioButtonSizeSmall);
			break;
		case Font.SIZE_LARGE:
			buttonGroupSize.setSelected(radioButtonSizeLarge);
			break;
		case Font.SIZE_MEDIUM:
		default:
			buttonGroupSize.setSelected(radioButtonSizeMedium);
			size = Font.SIZE_MEDIUM;
			break;
		}

		// Each style bit is tested on its own; for example, a font with the bold and underline
		// bits set ticks those two boxes and leaves italic clear.
		checkBoxStyleBold.setSelected((flags & Font.STYLE_BOLD) > 0);
		checkBoxStyleItalic.setSelected((flags & Font.STYLE_ITALIC) > 0);
		checkBoxStyleUnderlined.setSelected((flags & Font.STYLE_UNDERLINED) > 0);
		
		// Styling happens before super.show, so the form appears with its previews already in
		// place.
		font = getFont(face, size, flags);
		updateComponentStyle(font);

		super.show();
	}
	
	public static FontForm getInstance() {
		if(instance == null)
			instance = new FontForm();
		return instance;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Ignores which control fired: the font is rebuilt from all current selections each time.
		Font font = getFont();
		if(font != null)
			updateComponentStyle(font);
	}

	/**
	 * Renders each option as a sample of itself. Face options use their own face at the current
	 * size, size options use the current face at their own size, and style options use the current
	 * face and size with only their own style. For example, with monospace and large chosen, the
	 * Small button shows monospace small and the Bold box shows monospace large bold. The face and
	 * size samples use style 0, so the chosen styles do not carry into them.
	 */
	private void updateComponentStyle(Font font) {
		if(font == null)
			return;
		int face = 0;
		int size = 0;
		if(InterfaceUtilities.isNativeFont(font)) {
			face = font.getFace();
			size = font.getSize();
		}
		InterfaceUtilities.componentSetStyle(radioButtonFaceSystem, "font", getFont(Font.FACE_SYSTEM, size, 0));
		InterfaceUtilities.componentSetStyle(radioButtonFaceMonospace, "font", getFont(Font.FACE_MONOSPACE, size, 0));
		InterfaceUtilities.componentSetStyle(radioButtonFaceProportional, "font", getFont(Font.FACE_PROPORTIONAL, size, 0));

		InterfaceUtilities.componentSetStyle(radioButtonSizeSmall, "font", getFont(face, Font.SIZE_SMALL, 0));
		InterfaceUtilities.componentSetStyle(radioButtonSizeMedium, "font", getFont(face, Font.SIZE_MEDIUM, 0));
		InterfaceUtilities.componentSetStyle(radioButtonSizeLarge, "font", getFont(face, Font.SIZE_LARGE, 0));

		InterfaceUtilities.componentSetStyle(checkBoxStyleBold, "font", getFont(face, size, Font.STYLE_BOLD));
		InterfaceUtilities.componentSetStyle(checkBoxStyleItalic, "font", getFont(face, size, Font.STYLE_ITALIC));
		InterfaceUtilities.componentSetStyle(checkBoxStyleUnderlined, "font", getFont(face, size, Font.STYLE_UNDERLINED));
	}

	private Font getFont(int face, int size, int flags) {
		// The argument order differs: createSystemFont takes face, style, size.
		return Font.createSystemFont(face, flags, size);
	}

	/**
	 * Starts from system face, medium size and plain style, then overrides them from the
	 * selections; a selection that matches no listed button keeps the default.
	 */
	private Font getFont() {
		int face = com.codename1.ui.Font.FACE_SYSTEM;
		int size = com.codename1.ui.Font.SIZE_MEDIUM;
		int style = com.codename1.ui.Font.STYLE_PLAIN;

		RadioButton radioButtonFace = buttonGroupFace.getRadioButton(buttonGroupFace.getSelectedIndex());
		if(radioButtonFace == radioButtonFaceMonospace)
			face = com.codename1.ui.Font.FACE_MONOSPACE;
		else if(radioButtonFace == radioButtonFaceProportional)
			face = com.codename1.ui.Font.FACE_PROPORTIONAL;

		RadioButton radioButtonSize = buttonGroupSize.getRadioButton(buttonGroupSize.getSelectedIndex());
		if(radioButtonSize == radioButtonSizeSmall)
			size = com.codename1.ui.Font.SIZE_SMALL;
		else if(radioButtonSize == radioButtonSizeLarge)
			size = com.codename1.ui.Font.SIZE_LARGE;

		// Style bits are OR-ed together, so Bold plus Italic yields STYLE_BOLD | STYLE_ITALIC.
		if(checkBoxStyleBold.isSelected())
			style |= com.codename1.ui.Font.STYLE_BOLD;
		if(checkBoxStyleItalic.isSelected())
			style |= com.codename1.ui.Font.STYLE_ITALIC;
		if(checkBoxStyleUnderlined.isSelected())
			style |= com.codename1.ui.Font.STYLE_UNDERLINED;
		
		return getFont(face, size, style);
	}
	
	@Override
	protected void softButtonClicked(int id) {
		// The base handler runs before the form's own action.
		super.softButtonClicked(id);
		switch(id) {
		case 1:
			Font font = getFont();
			if(font != null) {
				InterfaceUtilities.setDefaultFont(font);
			}
			// Save ends by re-entering with -1, so it leaves the form the same way Cancel does,
			// and the base handler runs a second time with -1.
			softButtonClicked(-1);
			break;
		case -1:
			showFormBack();
			break;
		}
	}

}
