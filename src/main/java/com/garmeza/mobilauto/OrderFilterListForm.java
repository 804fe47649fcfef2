/*
 * Lets the driver edit the shared order filter list. show builds one editor per allowed field into
 * containerFields and then loads each saved filter into its field's editor; save turns each editor
 * back into a filter with createFilter and replaces the list's contents. editors maps field names
 * to the built components, and loadEditor and createFilter rely on the exact layout addEditor
 * builds: in a comparison row, child 0 is the radio grid and child 1 the number. isEnabled is a
 * working copy of the list's on/off flag, written back only on save, and every access to
 * FilterList's items is made inside a block synchronized on that list.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.ButtonGroup;
import com.codename1.ui.CheckBox;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.FontImage;
import com.codename1.ui.Label;
import com.codename1.ui.RadioButton;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.GridLayout;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Edits the order filters (FilterList) over the fields the server allows (Preferences section f,
 * in its order). Each field has its editor: "op" a check box (own orders: op bit 4), "oo",
 * "kmcost" and "ol" a comparison (more, less, equal) with a number, "radius" a distance in km,
 * "os", "nearsct" and "ok" a check box per sector. The top shows the saved filters' texts. Save
 * (soft button 1) writes the list and tells the status and the hot list; Back leaves it as it
 * was.
 */
public class OrderFilterListForm extends FormImplementation implements ActionListener {
    /**
     * Created by getInstance on first call and reused, so the allowed fields survive between
     * shows.
     */
    protected static OrderFilterListForm instance = null;

    protected Vector<String> vectorPositions = null;

    /**
     * Read-only, label-like text describing the saved list; it reflects FilterList, not the
     * unsaved editors.
     */
    protected TextArea textAreaCurrent = null;
    protected DefaultButton buttonToggle = null;
    protected DefaultButton buttonClear = null;
    protected Container containerFields = null;

    /**
     * Working copy of the list's enabled flag: show loads it, the toggle and Clear change it, and
     * only save writes it back.
     */
    protected boolean isEnabled = false;

    /**
     * The editor of each shown field, by field name: a CheckBox, a comparison row, a TextField or
     * a Container of sector CheckBoxes.
     */
    protected Hashtable<String, Component> editors = new Hashtable<String, Component>();

    public OrderFilterListForm() {
        super();
        Application application = Application.getInstance();
        setTitle(application.localization_getValue("ORDER_FILTER_LIST_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        setScrollableY(true);

        // Soft buttons are replaced between the begin and end calls; Save gets id 1 and Back -1,
        // the ids softButtonClicked switches on. Without a button bar none are added.
        updateSoftButtonBegin();
        removeAllSoftButtons();
        if (InterfaceUtilities.hasButtonBar()) {
            addSoftButton(application.localization_getValue("SAVE"), 1, FontImage.MATERIAL_SAVE);
            addSoftButton(application.localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
        }
        updateSoftButtonEnd();

        textAreaCurrent = new TextArea();
        textAreaCurrent.setSingleLineTextArea(false);
        textAreaCurrent.setGrowByContent(true);
        textAreaCurrent.setEditable(false);
        textAreaCurrent.setActAsLabel(true);
        textAreaCurrent.setFocusable(false);
        addComponent(textAreaCurrent);

        // Its text and icon are set by updateTexts, since they follow isEnabled.
        buttonToggle = new DefaultButton("");
        buttonToggle.addActionListener(this);
        addComponent(buttonToggle);
        buttonClear = new DefaultButton(application.localization_getValue("CLEAR"), FontImage.MATERIAL_CLEAR);
        buttonClear.addActionListener(this);
        addComponent(buttonClear);

        containerFields = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        addComponent(containerFields);
    }

    public static OrderFilterListForm getInstance() {
        if (instance == null) {
            instance = new OrderFilterListForm();
        }
        return instance;
    }

    /**
     * The fields the server allows, in its order; Preferences fills it.
     */
    public Vector<String> insureVectorPositions() {
        if (vectorPositions == null) {
            vectorPositions = new Vector<String>();
        }
        return vectorPositions;
    }

    /**
     * The text of one filter: its field's name and what it keeps, e.g. "Стоимость: > 100".
     */
    public static String getFilterText(IFilter filter) {
        // A null filter gives empty text, a bit-mask filter formats itself, and any other filter
        // that is not a FilterStandard shows only the field's title.
        if (filter == null)
            return "";
        Application application = Application.getInstance();
        String fieldName = filter.getFieldName();
        String description = application.localization_getValue("ORDER_FILTER_" + Utilities.stringToUpperCase(fieldName));
        if (filter instanceof FilterBitMask)
            return ((FilterBitMask)filter).toString(description);
        if (!(filter instanceof FilterStandard))
            return description;
        FilterStandard filterStandard = (FilterStandard)filter;
        Object value = filterStandard.getValue();
        String strValue = null;
        // A Vector value holds sector ids: each becomes the sector's name, or its own text when
        // the id is not in the sector list, so ids 3 and 7 named North and Port give "North,
        // Port".
        if (value instanceof Vector) {
            for (Object item : (Vector<?>)value) {
                SectorData sectorData = SectorDataList.getInstance().getItem(Utilities.objectToInteger(item, 0));
                String name = (sectorData == null) ? Utilities.objectToString(item) : sectorData.getName();
                strValue = (strValue == null) ? name : strValue + ", " + name;
            }
        } else if (value != null) {
            // A single value is read as a double, with 0.0 for an unreadable one.
            strValue = Utilities.doubleToString(Utilities.objectToDouble(value, 0.0));
        }
        // Only distance fields carry the km unit; the second argument tells toString whether the
        // value is a single number rather than a sector list.
        boolean isKilometer = "ol".equals(fieldName) || "radius".equals(fieldName);
        return filterStandard.toString(description, !(value instanceof Vector), strValue,
                isKilometer ? application.localization_getValue("KILOMETER_SHORT") : null);
    }

    /**
     * Shows the editors of the allowed fields, set from the shared filter list.
     */
    @Override
    public void show() {
        // Editors are rebuilt at each show, so a changed field list or sector list is picked up
        // and unsaved edits from an earlier visit are dropped.
        FilterList filterList = FilterList.getInstance();
        containerFields.removeAll();
        editors.clear();
        Vector<String> positions = insureVectorPositions();
        for (int i = 0; i < positions.size(); i++) {
            addEditor(positions.elementAt(i));
        }
        // Holding the list's lock keeps the count and the items read in the loop consistent with
        // each other.
        synchronized (filterList) {
            for (int i = 0; i < filterList.getCount(); i++) {
                loadEditor(filterList.getItem(i));
            }
        }
        isEnabled = filterList.isEnabled();
        updateTexts();
        super.show();
    }

    /**
     * The field's title and its editor.
     */
    protected void addEditor(String fieldName) {
        Application application = Application.getInstance();
        // The title's key is ORDER_FILTER_ plus the upper-cased field name, e.g. ORDER_FILTER_OP,
        // the same key getFilterText uses.
        String description = application.localization_getValue("ORDER_FILTER_" + Utilities.stringToUpperCase(fieldName));
        Component editor;
        // op is the only field without a separate label: its check box carries the title.
        if ("op".equals(fieldName)) {
            editor = new CheckBox(description);
            containerFields.addComponent(editor);
            editors.put(fieldName, editor);
            return;
        }
        Label label = new Label(description);
        label.setUIID("SpinnerRenderer");
        containerFields.addComponent(label);
        if (isSectorField(fieldName)) {
            Container sectors = new Container(new BoxLayout(BoxLayout.Y_AXIS));
            // One check box per sector now in the list, each tagged with its id as an Integer
            // under the client property "sector", which loadEditor and createFilter match on; an
            // empty sector list gives an empty container.
            Enumeration<SectorData> elements = SectorDataList.getInstance().elements();
            while ((elements != null) && elements.hasMoreElements()) {
                SectorData sectorData = elements.nextElement();
                CheckBox checkBox = new CheckBox(sectorData.getName());
                checkBox.putClientProperty("sector", new Integer(sectorData.getId()));
                sectors.addComponent(checkBox);
            }
            editor = sectors;
        } else {
            // The DECIMAL constraint asks for numeric input; radius uses the bare text field, the
            // other numeric fields get a comparison row around it.
            TextField textField = new TextField();
            textField.setConstraint(TextArea.DECIMAL);
            textField.setSingleLineTextArea(true);
            textField.setLabelForComponent(label);
            if ("radius".equals(fieldName)) {
                editor = textField;
            } else {
                // more, less, equal and the number
                Container row = new Container(new BorderLayout());
                // Child order matters: the radio grid is added first (index 0) and the text field
                // second (index 1), and loadEditor and createFilter read them by those indexes.
                Container results = new Container(new GridLayout(1, 3));
                row.addComponent(BorderLayout.WEST, results);
                row.addComponent(BorderLayout.CENTER, textField);
                ButtonGroup group = new ButtonGroup();
                String[] keys = {"ORDER_FILTER_FORM_COMPARISON_RESULT_MORE", "ORDER_FILTER_FORM_COMPARISON_RESULT_LESS", "ORDER_FILTER_FORM_COMPARISON_RESULT_EQUAL"};
                for (int i = 0; i < keys.length; i++) {
                    RadioButton radioButton = new RadioButton(application.localization_getValue(keys[i]));
                    group.add(radioButton);
                    results.addComponent(radioButton);
                }
                // More is preselected, so a fresh row compares as greater than.
                group.setSelected(0);
                editor = row;
            }
        }
        containerFields.addComponent(editor);
        editors.put(fieldName, editor);
    }

    /**
     * True for the fields filtered by sector: the start, near and end sectors.
     */
    protected static boolean isSectorField(String fieldName) {
        return "os".equals(fieldName) || "nearsct".equals(fieldName) || "ok".equals(fieldName);
    }

    /**
     * Sets the editor of the filter's field from the filter.
     */
    protected void loadEditor(IFilter filter) {
        // A null filter, or one whose field has no editor because it is not allowed now, is
        // skipped.
        String fieldName = (filter == null) ? null : filter.getFieldName();
        Component editor = (fieldName == null) ? null : editors.get(fieldName);
        if (editor == null)
            return;
        // Any saved op filter ticks the box; its mask and value are not read back, since
        // createFilter always writes the same ones.
        if ("op".equals(fieldName)) {
            ((CheckBox)editor).setSelected(true);
            return;
        }
        if (!(filter instanceof FilterStandard))
            return;
        Object value = ((FilterStandard)filter).getValue();
        if ("radius".equals(fieldName)) {
            ((TextField)editor).setText(Utilities.doubleToString(Utilities.objectToDouble(value, 0.0)));
        } else if (isSectorField(fieldName)) {
            Container sectors = (Container)editor;
            for (int i = 0; i < sectors.getComponentCount(); i++) {
                CheckBox checkBox = (CheckBox)sectors.getComponentAt(i);
                checkBox.setSelected((value instanceof Vector) && ((Vector<?>)value).contains(checkBox.getClientProperty("sector")));
            }
        } else {
            // the row: the results (more 4, less 2, equal 1), then the number
            Container row = (Container)editor;
            int result = ((FilterStandard)filter).getResult();
            Container results = (Container)row.getComponentAt(0);
            // Radio i matches bit 4 >> i, so a result of 4 ticks more, 2 ticks less and 1 ticks
            // equal.
            for (int i = 0; i < 3; i++) {
                ((RadioButton)results.getComponentAt(i)).setSelected((result & (4 >> i)) > 0);
            }
            ((TextField)row.getComponentAt(1)).setText(Utilities.doubleToString(Utilities.objectToDouble(value, 0.0)));
        }
    }

    /**
     * The filter an editor holds, or null when it holds none.
     */
    protected IFilter createFilter(String fieldName, Component editor) {
        // A ticked box gives a bit-mask filter that keeps orders whose rehandling bit is set; an
        // unticked box gives no filter.
        if ("op".equals(fieldName)) {
            if (!((CheckBox)editor).isSelected())
                return null;
            FilterBitMask filter = new FilterBitMask();
            filter.setFieldName(fieldName);
            filter.setBitMask(OrderData.MOBILE_PARAMETER_REHANDLING);
            filter.setValue(OrderData.MOBILE_PARAMETER_REHANDLING);
            filter.setResult(Comparator.RESULT_EQUAL);
            return filter;
        }
        FilterStandard filter;
        // Zero, negative or unreadable text gives no filter, since stringToDouble falls back to
        // 0.0.
        if ("radius".equals(fieldName)) {
            double radius = Utilities.stringToDouble(((TextField)editor).getText(), 0.0);
            if (radius <= 0)
                return null;
            filter = new FilterOrderDistance();
            filter.setValue(new Double(radius));
        } else if (isSectorField(fieldName)) {
            Vector<Integer> sectorIds = new Vector<Integer>();
            Container sectors = (Container)editor;
            for (int i = 0; i < sectors.getComponentCount(); i++) {
                CheckBox checkBox = (CheckBox)sectors.getComponentAt(i);
                if (checkBox.isSelected())
                    sectorIds.addElement((Integer)checkBox.getClientProperty("sector"));
            }
            // With no sector ticked the field gets no filter.
            if (sectorIds.isEmpty())
                return null;
            filter = new FilterStandard();
            filter.setValue(sectorIds);
            filter.setResult(Comparator.RESULT_EQUAL);
        } else {
            Container row = (Container)editor;
            String text = ((TextField)row.getComponentAt(1)).getText();
            // Blank text gives no filter; text that does not parse becomes 0.0 with the chosen
            // comparison.
            if (Utilities.isStringEmpty(text, true))
                return null;
            filter = new FilterStandard();
            filter.setValue(new Double(Utilities.stringToDouble(text, 0.0)));
            Container results = (Container)row.getComponentAt(0);
            int result = 0;
            // Ticked radios become bits the same way loadEditor reads them: more alone gives 4,
            // less 2, equal 1.
            for (int i = 0; i < 3; i++) {
                if (((RadioButton)results.getComponentAt(i)).isSelected())
                    result |= 4 >> i;
            }
            filter.setResult(result);
        }
        // The field name ties the filter back to its editor on the next show; each standard filter
        // is stored as filled and active.
        filter.setFieldName(fieldName);
        filter.setFilled(true);
        filter.setActive(true);
        return filter;
    }

    /**
     * Writes the editors into the shared list and tells the status and the hot list.
     */
    protected void save() {
        FilterList filterList = FilterList.getInstance();
        synchronized (filterList) {
            // The list is cleared and refilled in the allowed fields' order while locked, so saved
            // filters for fields no longer allowed are dropped on save.
            filterList.clear();
            Vector<String> positions = insureVectorPositions();
            for (int i = 0; i < positions.size(); i++) {
                String fieldName = positions.elementAt(i);
                Component editor = editors.get(fieldName);
                if (editor != null)
                    filterList.addItem(createFilter(fieldName, editor));
            }
            filterList.setEnabled(isEnabled);
        }
        // The status form is told after the lock is released, and the hot list only when it
        // exists.
        StatusForm.getInstance().filterChanged();
        OrderListForm orderListForm = OrderListForm.getInstanceHot();
        if (orderListForm != null)
            orderListForm.processChanges(null);
    }

    private void updateTexts() {
        // The top text shows the list as saved, so it changes only after a save.
        textAreaCurrent.setText(FilterList.getInstance().toString());
        buttonToggle.setText(Application.getInstance().localization_getValue(isEnabled ? "TURN_OFF" : "TURN_ON"));
        buttonToggle.setIcon(isEnabled ? FontImage.MATERIAL_CHECK_BOX : FontImage.MATERIAL_CHECK_BOX_OUTLINE_BLANK);
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == buttonToggle) {
            // The toggle changes only the working flag; the list itself follows on save.
            isEnabled = !isEnabled;
            updateTexts();
        } else if (source == buttonClear) {
            // Every editor empty: the fields are built again without the list's filters.
            isEnabled = false;
            // Clear resets only the editors and the working flag; the shared list keeps its
            // filters until Save.
            containerFields.removeAll();
            editors.clear();
            Vector<String> positions = insureVectorPositions();
            for (int i = 0; i < positions.size(); i++) {
                addEditor(positions.elementAt(i));
            }
            updateTexts();
            // The form is already shown, so the rebuilt fields need a new layout.
            revalidate();
        }
    }

    @Override
    protected void softButtonClicked(int id) {
        // The base handling runs first; then Save writes and goes back, Back goes back without
        // writing, and other ids do nothing here.
        super.softButtonClicked(id);
        switch (id) {
            case 1:
                save();
                showFormBack();
                break;
            case -1:
                showFormBack();
                break;
        }
    }
}
