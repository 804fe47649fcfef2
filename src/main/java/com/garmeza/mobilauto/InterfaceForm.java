package com.garmeza.mobilauto;

import com.codename1.ui.ButtonGroup;
import com.codename1.ui.CheckBox;
import com.codename1.ui.FontImage;
import com.codename1.ui.Label;
import com.codename1.ui.RadioButton;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

/**
 * Settings form for order mode, full screen mode bits and per-list line cut counts. Each show()
 * reloads every control from storage; Save writes them back and returns.
 */
public class InterfaceForm extends FormImplementation implements ActionListener {

	protected static InterfaceForm instance = null;
	
	// 1. variable declarations of components
	
	// radio buttons "Show and take orders"
	private ButtonGroup buttonGroup_OrderMode = null;
	private RadioButton radioButton_OrderMode_Separate = null;
	private RadioButton radioButton_OrderMode_Mixed = null;
	// checkbox "Allow taking of preliminary orders"
	private CheckBox checkBox_OrderMode_AllowPreliminary = null;

	// checkbox "Show status in title";
	private CheckBox checkBoxTitleTime = null;

	// checkbox "Show TAKE button in my orders list"
	private CheckBox checkBoxOrderListTakeButton = null;

	// checkbox "Cut lines in my orders list";
	private CheckBox checkBoxOrderListLineCut = null;
	// label "Count of text lines";
	private Label labelOrderListLineCutCount = null;
	// TextField - contains count of text lines in order list description;
	private TextField textFieldOrderListLineCutCount = null;

	// checkbox "Cut lines in sector lists";
	private CheckBox checkBoxSectorListLineCut = null;
	// label "Count of text lines";
	private Label labelSectorListLineCutCount = null;
	// TextField - contains count of text lines in sector list description;
	private TextField textFieldSectorListLineCutCount = null;

	// checkbox "Cut lines in message lists";
	private CheckBox checkBoxMessageListLineCut = null;
	// label "Count of text lines";
	private Label labelMessageListLineCutCount = null;
	// TextField - contains count of text lines in message list description;
	private TextField textFieldMessageListLineCutCount = null;

	// checkbox "Two columns for send and take buttons layout"
	private CheckBox checkBoxButtonLayout2Columns = null;
	
	// checkbox "Allow order taking on map"
	private CheckBox checkBoxOrderTakeMap = null;
	
	// 2. constructor
		
	public InterfaceForm() {
		// 2a. form properties
		setTitle(Application.getInstance().localization_getValue("INTERFACE_FORM_TITLE"));
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		// 2b. form command list: 1 - save, -1 - cancel
		updateSoftButtonBegin();
		removeAllSoftButtons();
		// Id 1 is Save; softButtonClicked relies on these ids.
		addSoftButton(Application.getInstance().localization_getValue("SAVE"), 1, FontImage.MATERIAL_SAVE);
		// Cancel exists only with a button bar; id -1 is also used internally after Save.
		if (InterfaceUtilities.hasButtonBar()) {
			addSoftButton(Application.getInstance().localization_getValue("CANCEL"), -1, 
					FontImage.MATERIAL_CANCEL);
		}
		updateSoftButtonEnd();

		// 2c. form components

		// radio buttons "Show and take orders"
		radioButton_OrderMode_Separate = new RadioButton();
		radioButton_OrderMode_Separate.setText(Application.getInstance().localization_getValue("ORDER_MODE_FORM_SEPARATE"));
		radioButton_OrderMode_Separate.setFocusable(true);
		buttonGroup_OrderMode = new ButtonGroup();
		buttonGroup_OrderMode.add(radioButton_OrderMode_Separate);
		addComponent(radioButton_OrderMode_Separate);
		radioButton_OrderMode_Mixed = new RadioButton();
		radioButton_OrderMode_Mixed.setText(Application.getInstance().localization_getValue("ORDER_MODE_FORM_MIXED"));
		radioButton_OrderMode_Mixed.setFocusable(true);
		buttonGroup_OrderMode.add(radioButton_OrderMode_Mixed);
		addComponent(radioButton_OrderMode_Mixed);
		// checkbox "Allow taking of preliminary orders"
		checkBox_OrderMode_AllowPreliminary = new CheckBox();
		checkBox_OrderMode_AllowPreliminary.setText(Application.getInstance().localization_getValue("ORDER_MODE_FORM_ALLOW_PRELIMINARY"));
		checkBox_OrderMode_AllowPreliminary.setFocusable(true);
		addComponent(checkBox_OrderMode_AllowPreliminary);
	
		// checkbox "Show status in title";
		checkBoxTitleTime = new CheckBox(Application.getInstance().localization_getValue("INTERFACE_FORM_TITLE_TIME"));
		checkBoxTitleTime.setFocusable(true);
		addComponent(checkBoxTitleTime);

		// checkbox "Show TAKE button in my orders list"
		checkBoxOrderListTakeButton = new CheckBox(Application.getInstance().localization_getValue("INTERFACE_FORM_ORDER_LIST_TAKE_BUTTON"));
		checkBoxOrderListTakeButton.setFocusable(true);
		addComponent(checkBoxOrderListTakeButton);

		// checkbox "Cut lines in my orders list";
		checkBoxOrderListLineCut = new CheckBox(Application.getInstance().localization_getValue("INTERFACE_FORM_ORDER_LIST_LINE_CUT"));
		checkBoxOrderListLineCut.setFocusable(true);
		// This listener shows or hides the line count label and field when the box is toggled.
		checkBoxOrderListLineCut.addActionListener(this);
		addComponent(checkBoxOrderListLineCut);
		// label "Count of text lines";
		labelOrderListLineCutCount = new Label();
		labelOrderListLineCutCount.setText(Application.getInstance().localization_getValue("INTERFACE_FORM_LINE_COUNT"));
		labelOrderListLineCutCount.setFocusable(false);
		// TextField - contains count of text lines in order list description;
		textFieldOrderListLineCutCount = new TextField("");
		// The count fields take digits only; their text is parsed on Save.
		textFieldOrderListLineCutCount.setConstraint(TextArea.NUMERIC);
		textFieldOrderListLineCutCount.setInputMode("123");
		textFieldOrderListLineCutCount.setSingleLineTextArea(true);
		textFieldOrderListLineCutCount.setFocusable(true);
		textFieldOrderListLineCutCount.setEditable(true);
		textFieldOrderListLineCutCount.setUseSoftkeys(false);
		textFieldOrderListLineCutCount.setLabelForComponent(labelOrderListLineCutCount);

		// checkbox "Cut lines in sector lists";
		checkBoxSectorListLineCut = new CheckBox(Application.getInstance().localization_getValue("INTERFACE_FORM_SECTOR_LIST_LINE_CUT"));
		checkBoxSectorListLineCut.setFocusable(true);
		checkBoxSectorListLineCut.addActionListener(this);
		addComponent(checkBoxSectorListLineCut);
		// label "Count of text lines";
		labelSectorListLineCutCount = new Label();
		labelSectorListLineCutCount.setText(Application.getInstance().localization_getValue("INTERFACE_FORM_LINE_COUNT"));
		labelSectorListLineCutCount.setFocusable(false);
		// TextField - contains count of text lines in sector list description;
		textFieldSectorListLineCutCount = new TextField("");
		textFieldSectorListLineCutCount.setConstraint(TextArea.NUMERIC);
		textFieldSectorListLineCutCount.setInputMode("123");
		textFieldSectorListLineCutCount.setSingleLineTextArea(true);
		textFieldSectorListLineCutCount.setFocusable(true);
		textFieldSectorListLineCutCount.setEditable(true);
		textFieldSectorListLineCutCount.setUseSoftkeys(false);
		textFieldSectorListLineCutCount.setLabelForComponent(labelSectorListLineCutCount);

		// checkbox "Cut lines in message lists";
		checkBoxMessageListLineCut = new CheckBox(Application.getInstance().localization_getValue("INTERFACE_FORM_MESSAGE_LIST_LINE_CUT"));
		checkBoxMessageListLineCut.setFocusable(true);
		checkBoxMessageListLineCut.addActionListener(this);
		addComponent(checkBoxMessageListLineCut);
		// label "Count of text lines";
		labelMessageListLineCutCount = new Label();
		labelMessageListLineCutCount.setText(Application.getInstance().localization_getValue("INTERFACE_FORM_LINE_COUNT"));
		labelMessageListLineCutCount.setFocusable(false);
		// TextField - contains count of text lines in message list description;
		textFieldMessageListLineCutCount = new TextField("");
		textFieldMessageListLineCutCount.setConstraint(TextArea.NUMERIC);
		textFieldMessageListLineCutCount.setInputMode("123");
		textFieldMessageListLineCutCount.setSingleLineTextArea(true);
		textFieldMessageListLineCutCount.setFocusable(true);
		textFieldMessageListLineCutCount.setEditable(true);
		textFieldMessageListLineCutCount.setUseSoftkeys(false);
		textFieldMessageListLineCutCount.setLabelForComponent(labelMessageListLineCutCount);
		
		// checkbox "Two columns for send and take buttons layout";
		checkBoxButtonLayout2Columns = new CheckBox(Application.getInstance().localization_getValue("INTERFACE_FORM_BUTTON_LAYOUT_2_COLUMNS"));
		checkBoxButtonLayout2Columns.setFocusable(true);
		checkBoxButtonLayout2Columns.addActionListener(this);
		addComponent(checkBoxButtonLayout2Columns);
		
		// checkbox "Allow order taking on map"
		checkBoxOrderTakeMap = new CheckBox(Application.getInstance().localization_getValue("INTERFACE_FORM_ORDER_TAKE_MAP"));
		checkBoxOrderTakeMap.setFocusable(true);
		checkBoxOrderTakeMap.addActionListener(this);
		addComponent(checkBoxOrderTakeMap);
	}
			
	// 3. methods
		
	@Override
	public void show() {
		// order mode bits: 1 - mixed, 2 - allow preliminary
		int order_mode = Preferences.getInstance().getOrderMode();
		// Bit 1 set selects mixed mode, otherwise separate; bit 2 drives the preliminary checkbox.
		if ((order_mode & Preferences.ORDER_MODE_MIXED) > 0) {
			buttonGroup_OrderMode.setSelected(radioButton_OrderMode_Mixed);
		} else {
			buttonGroup_OrderMode.setSelected(radioButton_OrderMode_Separate);
		}
		checkBox_OrderMode_AllowPreliminary.setSelected(
				(order_mode & Preferences.ORDER_MODE_ALLOW_PRELIMINARY) > 0);
	
		// full screen mode bits: 4 - title time, 8 - order list take button,
		// 0x80 - two button columns, 0x100 - order taking on map
		int mode = ImplementationFactoryFullScreen.getInstanceFullScreen().getMode();
		// Each checkbox reflects one full screen mode bit: 4 title time, 8 take button.
		checkBoxTitleTime.setSelected(
				(mode & ImplementationFactoryFullScreen.Mode.TITLE_TIME) > 0);
		checkBoxOrderListTakeButton.setSelected(
				(mode & ImplementationFactoryFullScreen.Mode.ORDER_LIST_TAKE_BUTTON) > 0);

		int order_list_line_cut_count = Preferences.getInstance().getOrderListLineCutCount();
		// A negative stored count is treated as 0, so the checkbox starts cleared and the field
		// shows "0".
		if (order_list_line_cut_count < 0) {
			order_list_line_cut_count = 0;
		}
		checkBoxOrderListLineCut.setSelected(order_list_line_cut_count > 0);
		textFieldOrderListLineCutCount.setText(Integer.toString(order_list_line_cut_count));
		// Calls the handler directly so the label and count field follow the checkbox state just
		// set from preferences, both on first show and on every reopen.
		actionPerformed(new ActionEvent(checkBoxOrderListLineCut));

		int sector_list_line_cut_count = Preferences.getInstance().getSectorListLineCutCount();
		if (sector_list_line_cut_count < 0) {
			sector_list_line_cut_count = 0;
		}
		checkBoxSectorListLineCut.setSelected(sector_list_line_cut_count > 0);
		textFieldSectorListLineCutCount.setText(Integer.toString(sector_list_line_cut_count));
		actionPerformed(new ActionEvent(checkBoxSectorListLineCut));

		int message_list_line_cut_count = Preferences.getInstance().getMessageListLineCutCount();
		if (message_list_line_cut_count < 0) {
			message_list_line_cut_count = 0;
		}
		checkBoxMessageListLineCut.setSelected(message_list_line_cut_count > 0);
		textFieldMessageListLineCutCount.setText(Integer.toString(message_list_line_cut_count));
		actionPerformed(new ActionEvent(checkBoxMessageListLineCut));

		checkBoxButtonLayout2Columns.setSelected(
				(mode & ImplementationFactoryFullScreen.Mode.BUTTON_LAYOUT_2_COLUMNS) > 0);

		checkBoxOrderTakeMap.setSelected(
				(mode & ImplementationFactoryFullScreen.Mode.ORDER_TAKE_MAP) > 0);

		// Controls are filled before the form is displayed, so no stale values show.
		super.show();
	}

	/**
	 * One shared form is created on first request and reused afterwards.
	 */
	public static InterfaceForm getInstance() {	
		if (instance == null) {
			instance = new InterfaceForm();
		}
		return instance;
	} 

	@Override
	protected void softButtonClicked(int id) { 
		// The base class sees every soft button id before this form handles save or cancel.
		super.softButtonClicked(id);

		// -1 - cancel, 1 - save
		if (id == -1) {
			showFormBack();
		} else if (id == 1) {
			// The full screen mode is rebuilt from zero, so saving keeps only bits 4, 8, 0x80 and
			// 0x100, and only those whose boxes are ticked.
			int mode = 0, order_mode = 0, order_list_line_cut_count, sector_list_line_cut_count, message_list_line_cut_count;
			RadioButton radioButton;
			
			if (checkBoxTitleTime.isSelected()) {
				mode |= ImplementationFactoryFullScreen.Mode.TITLE_TIME;
			}
			if (checkBoxOrderListTakeButton.isSelected()) {
				mode |= ImplementationFactoryFullScreen.Mode.ORDER_LIST_TAKE_BUTTON;
			}

			order_list_line_cut_count = 0;
			if (checkBoxOrderListLineCut.isSelected()) {
				// A cleared checkbox always stores 0, whatever the field holds; 0 is also the
				// fallback passed for text that is not a number.
				order_list_line_cut_count = Utilities.stringToInteger(textFieldOrderListLineCutCount.getText(), 0);
			}
			Preferences.getInstance().setOrderListLineCutCount(order_list_line_cut_count);

			sector_list_line_cut_count = 0;
			if (checkBoxSectorListLineCut.isSelected()) {
				sector_list_line_cut_count = Utilities.stringToInteger(textFieldSectorListLineCutCount.getText(), 0);
			}
			Preferences.getInstance().setSectorListLineCutCount(sector_list_line_cut_count);

			message_list_line_cut_count = 0;
			if (checkBoxMessageListLineCut.isSelected()) {
				message_list_line_cut_count = Utilities.stringToInteger(textFieldMessageListLineCutCount.getText(), 0);
			}
			Preferences.getInstance().setMessageListLineCutCount(message_list_line_cut_count);

			if (checkBoxButtonLayout2Columns.isSelected()) {
				mode |= ImplementationFactoryFullScreen.Mode.BUTTON_LAYOUT_2_COLUMNS;
			}
			
			if (checkBoxOrderTakeMap.isSelected()) {
				mode |= ImplementationFactoryFullScreen.Mode.ORDER_TAKE_MAP;
			}

			// send messages to order forms to update buttons layout
			if (Preferences.getInstance().getLoginSuccess()) {
				OrderListForm instance_order_list_form = OrderListForm.getInstanceHot();
				if (instance_order_list_form != null) {
					// The hot list shows TAKE only when bit 8 is set and at least one take vector
					// exists; its first item is passed, or 0 when there are none.
					boolean no_take_vector = (Preferences.getInstance().getTakeVectorCount() <= 0);
					instance_order_list_form.setButtonTakeParameters(
							((mode & ImplementationFactoryFullScreen.Mode.ORDER_LIST_TAKE_BUTTON) > 0) 
								&& !no_take_vector,
							no_take_vector ? 0 : Preferences.getInstance().getTakeVectorItem(0));
				}
				// The preliminary list follows bit 8 alone and always gets -1 as its second value.
				instance_order_list_form = OrderListForm.getInstancePreliminary();
				if (instance_order_list_form != null) {
					instance_order_list_form.setButtonTakeParameters(
							((mode & ImplementationFactoryFullScreen.Mode.ORDER_LIST_TAKE_BUTTON) > 0),
							-1);
				}
			}

			// Any selection other than the mixed button leaves bit 1 clear, which means separate
			// mode.
			radioButton = buttonGroup_OrderMode.getRadioButton(buttonGroup_OrderMode.getSelectedIndex());
			if (radioButton != null) {
				if (radioButton == radioButton_OrderMode_Mixed) {
					order_mode |= Preferences.ORDER_MODE_MIXED;
				}
			}
			if (checkBox_OrderMode_AllowPreliminary.isSelected()) {
				order_mode |= Preferences.ORDER_MODE_ALLOW_PRELIMINARY;
			}
			Preferences.getInstance().setOrderMode(order_mode);
			// A changed mode re-shows this form, which reloads its controls from the stored values,
			// so it is set after the order mode is read and stored.
			ImplementationFactoryFullScreen.getInstanceFullScreen().setMode(mode);
			// The status form is notified only when logged in, and after the new order mode is
			// stored.
			if (Preferences.getInstance().getLoginSuccess()) {
				StatusForm.getInstance().valueChanged(null);
			}
			// After saving, the cancel path is reused to leave the form.
			softButtonClicked(-1);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Null events are ignored so direct calls cannot fail here.
		if (ev == null) {
			return;
		}
		
		Object sourceObj = ev.getSource();
		// Only the three line cut checkboxes change the layout; other sources are ignored.
		if (sourceObj == checkBoxOrderListLineCut) {
			boolean enable = checkBoxOrderListLineCut.isSelected();
			// The label and field are never added in the constructor; checkComponent is given the
			// slots right after the checkbox, so the layout stays checkbox, label, field. Adding
			// any component between them would shift these offsets.
			checkComponent(enable, labelOrderListLineCutCount, getComponentIndex(checkBoxOrderListLineCut) + 1);
			checkComponent(enable, textFieldOrderListLineCutCount, getComponentIndex(checkBoxOrderListLineCut) + 2);
		} else if (sourceObj == checkBoxSectorListLineCut) {
			boolean enable = checkBoxSectorListLineCut.isSelected();
			checkComponent(enable, labelSectorListLineCutCount, getComponentIndex(checkBoxSectorListLineCut) + 1);
			checkComponent(enable, textFieldSectorListLineCutCount, getComponentIndex(checkBoxSectorListLineCut) + 2);
		} else if (sourceObj == checkBoxMessageListLineCut) {
			boolean enable = checkBoxMessageListLineCut.isSelected();
			checkComponent(enable, labelMessageListLineCutCount, getComponentIndex(checkBoxMessageListLineCut) + 1);
			checkComponent(enable, textFieldMessageListLineCutCount, getComponentIndex(checkBoxMessageListLineCut) + 2);
		}
	}
}
