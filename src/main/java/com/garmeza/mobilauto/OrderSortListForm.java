/*
 * Lets the user build an ordered list of order sort criteria from five fixed fields and save it
 * back into a SortList. show copies the given list through an XML round trip, moves the matching
 * buttons into containerCurrent in list order and leaves the rest in containerAdd. Taps then move
 * buttons between the two containers and cycle their direction. Save rebuilds a SortList from
 * containerCurrent in display order and copies it into the list that show stored; Cancel or back
 * leaves that list untouched. The enabled flag lives in isEnabled until save writes it.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.FontImage;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

public class OrderSortListForm extends FormImplementation implements ActionListener {

    /**
     * Default constructor.
     */
    public OrderSortListForm() {

        this.setTitle(Application.getInstance().localization_getValue("ORDER_SORT_LIST_FORM_TITLE"));
        this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        // The OK soft button (id 1) exists only when there is a button bar, while SAVE (id -1) is
        // always added; softButtonClicked dispatches on these two ids.
        this.setBackCommandSoftButton(0);
        this.updateSoftButtonBegin();
        this.removeAllSoftButtons();
        if (InterfaceUtilities.hasButtonBar()) {
            addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
        }
        addSoftButton(Application.getInstance().localization_getValue("SAVE"), -1, FontImage.MATERIAL_SAVE);
        this.updateSoftButtonEnd();

        this.labelCurrent = new Label();
        this.labelCurrent.setUIID("SpinnerRenderer");
        this.labelCurrent.setText(Application.getInstance().localization_getValue("ORDER_SORT_LIST_FORM_CURRENT"));
        this.labelCurrent.setFocusable(false);
        this.addComponent(this.labelCurrent);

        this.containerCurrent = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        this.addComponent(this.containerCurrent);

        this.buttonToggle = new DefaultButton("");
        this.buttonToggle.setFocusable(true);
        this.buttonToggle.addActionListener(this);
        this.addComponent(this.buttonToggle);
        this.buttonClear = new DefaultButton(Application.getInstance().localization_getValue("CLEAR")
                , FontImage.MATERIAL_CLEAR);
        this.buttonClear.setFocusable(true);
        this.buttonClear.addActionListener(this);
        this.addComponent(this.buttonClear);
        this.buttonCancel = new DefaultButton(Application.getInstance().localization_getValue("CANCEL")
                , FontImage.MATERIAL_CANCEL);
        this.buttonCancel.setFocusable(true);
        this.buttonCancel.addActionListener(this);
        this.addComponent(this.buttonCancel);

        this.labelAdd = new Label();
        this.labelAdd.setUIID("SpinnerRenderer");
        this.labelAdd.setText(Application.getInstance().localization_getValue("ADD"));
        this.labelAdd.setFocusable(false);
        this.addComponent(this.labelAdd);

        this.containerAdd = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        this.addComponent(this.containerAdd);

        // vectorPositions decides two things: which fields a loaded SortList may contribute, and
        // the order in which refreshContainerAdd lists the buttons not yet chosen.
        this.insureVectorPositions().removeAllElements();
        this.vectorPositions.addElement("op");
        this.vectorPositions.addElement("oo");
        this.vectorPositions.addElement("kmcost");
        this.vectorPositions.addElement("ol");
        this.vectorPositions.addElement("ordt");

    }
    /**
     * Creates the vector on first use, so callers can add to it without checking for null.
     */
    public Vector<String> insureVectorPositions() {
        if (this.vectorPositions == null) this.vectorPositions = new Vector<String>();
        return this.vectorPositions;
    }
    /**
     * Names are trimmed and lowercased before the lookup, so " Op " matches "op". An empty name,
     * or a missing or empty vector, gives false.
     */
    protected boolean vectorPositionsContains(String fieldName) {
        if (Utilities.isStringEmpty(fieldName, false) || this.vectorPositions == null
                || this.vectorPositions.isEmpty()) return false;
        return this.vectorPositions.contains(fieldName.trim().toLowerCase());
    }
    protected Vector<String> vectorPositions = null;
    protected Label labelCurrent = null;
    protected Container containerCurrent = null;
    protected Label labelAdd = null;
    protected Container containerAdd = null;
    protected DefaultButton buttonToggle = null;
    protected DefaultButton buttonClear = null;
    protected DefaultButton buttonCancel = null;
    /**
     * Each sort button is created by its getter on first request and then cached. actionPerformed
     * and fillSortList accept only these five, compared by identity.
     */
    protected ButtonOrderSort buttonOwn = null;
    protected ButtonOrderSort buttonCost = null;
    protected ButtonOrderSort buttonRouteLength = null;
    protected ButtonOrderSort buttonKilometerCost = null;
    protected ButtonOrderSort buttonReceivedDateTime = null;
    /**
     * Holds the list passed to the last show call; save copies into this list and synchronizes on
     * it.
     */
    protected SortList sortList = null;
    /**
     * Holds the pending enabled state shown by buttonToggle; fillSortList writes it into a
     * SortList only at save.
     */
    private boolean isEnabled = false;

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt == null) return;
        Object source = evt.getSource();
        if (source == null) return;
        if (source == this.buttonToggle) {
            this.isEnabled = !this.isEnabled;
            this.updateButtonToggleText();
        } else if (source == this.buttonClear) {
            this.isEnabled = false;
            this.updateButtonToggleText();
            this.containerCurrent.removeAll();
            this.refreshContainerAdd();
            this.revalidate();
        } else if (source == this.buttonCancel) {
            showFormBack();
        } else {
            // A click may come from a child of a sort button, so the source's parent chain is
            // searched for the enclosing ButtonOrderSort.
            ButtonOrderSort buttonSort = findButtonSort(source);
            if (buttonSort != null) {
                if (buttonSort == this.buttonOwn
                        || buttonSort == this.buttonCost
                        || buttonSort == this.buttonRouteLength
                        || buttonSort == this.buttonKilometerCost
                        || buttonSort == this.buttonReceivedDateTime) {
                    ButtonOrderSort button = buttonSort;
                    ISort sort = button.getSort();
                    // Each tap advances one step of a cycle. A button in containerAdd joins
                    // containerCurrent ascending (1); a current ascending button turns descending
                    // (0); a current button with any other direction is removed and returns to
                    // containerAdd.
                    if (this.containerAdd.contains(button)) {
                        // Added sorts start ascending
                        sort.setDirection(1);
                        button.setIcon(FontImage.MATERIAL_ARROW_UPWARD);
                        processSort(button, true);
                    } else if (sort.getDirection(false) != 1) {
                        processSort(button, false);
                    } else {
                        sort.setDirection(0);
                        button.setIcon(FontImage.MATERIAL_ARROW_DOWNWARD);
                        // Only the icon changed and no container move happened, so revalidate just
                        // redraws the new arrow.
                        this.revalidate();
                    }
                }
            }
        }
    }
    /**
     * A source that is not a Component yields null, so the parent walk only ever starts from a
     * Component.
     */
    private ButtonOrderSort findButtonSort(Object value) {
        return findButtonSort((value instanceof Component) ? (Component)value : null);
    }
    /**
     * Walks up getParent until it finds a ButtonOrderSort, or returns null when the chain ends.
     */
    private ButtonOrderSort findButtonSort(Component component) {
        if (component == null) return null;
        if (component instanceof ButtonOrderSort) return (ButtonOrderSort)component;
        return findButtonSort(component.getParent());
    }
    protected static OrderSortListForm instance = null;
    /**
     * The form is built on the first request and the same instance is reused, so its buttons and
     * vectorPositions persist between shows.
     */
    public static OrderSortListForm getInstance() {
        if (instance == null) {
            instance = new OrderSortListForm();
        }
        return instance;
    }

    @Override
    protected void softButtonClicked(int id) {
        super.softButtonClicked(id);
        // Id 1 (OK) replays a click on the focused component, so OK acts like pressing whatever
        // has focus. Id -1 (Save) builds a new SortList from containerCurrent and hands it to
        // save.
        switch (id) {
            case 1:
                actionPerformed(new ActionEvent(this.getFocused()));
                break;
            case -1:
                SortList sortListClone = new SortList();
                this.fillSortList(sortListClone);
                save(sortListClone);
                showFormBack();
                break;
        }
    }

    @Override
    public void show() {
        // Without arguments the form edits the global SortList instance.
        show(SortList.getInstance(), null);
    }
    /**
     * A null list returns at once, without showing the form.
     */
    public void show(SortList sortList, FormImplementation prevForm) {
        if (sortList == null) return;
        this.containerCurrent.removeAll();
        synchronized(sortList) {
            this.processSortList(sortList);
        }
        // containerCurrent is filled before this call, so the add list receives only the buttons
        // not already chosen.
        this.refreshContainerAdd();
        this.isEnabled = (sortList != null && sortList.isEnabled());
        this.updateButtonToggleText();
        this.revalidate();
        // Stored only after the containers are built; save later locks this list and writes into
        // it.
        this.sortList = sortList;
        super.show();
    }

    /**
     * Maps a field name to its lazily created button, and returns null for empty or unknown names.
     */
    private ButtonOrderSort getButtonSort(final String fieldName) {
        if (Utilities.isStringEmpty(fieldName, false)) return null;
        if (Comparator.compare(fieldName, "op") == Comparator.RESULT_EQUAL) return this.getButtonOwn();
        if (Comparator.compare(fieldName, "oo") == Comparator.RESULT_EQUAL) return this.getButtonCost();
        if (Comparator.compare(fieldName, "ol") == Comparator.RESULT_EQUAL) return this.getButtonRouteLength();
        if (Comparator.compare(fieldName, "kmcost") == Comparator.RESULT_EQUAL) return this.getButtonKilometerCost();
        if (Comparator.compare(fieldName, "ordt") == Comparator.RESULT_EQUAL) return this.getButtonReceivedDateTime();
        return null;
    }

    /**
     * Rebuilds containerAdd from scratch in vectorPositions order, so a removed button returns to
     * its fixed slot rather than the end. Each button placed here gets direction -1 and no icon,
     * which the tap cycle treats as not chosen.
     */
    private void refreshContainerAdd() {
        this.containerAdd.removeAll();
        if (this.vectorPositions != null) {
            for (String fieldName: this.vectorPositions) {
                ButtonOrderSort buttonSort = getButtonSort(fieldName);
                if (buttonSort != null
                        && !this.containerCurrent.contains(buttonSort)
                        && !this.containerAdd.contains(buttonSort)) {
                    buttonSort.getSort().setDirection(-1);
                    buttonSort.setIcon((Image)null);
                    this.checkComponent(true, this.containerAdd, buttonSort, -1);
                }
            }
        }
    }
    /**
     * Acts only when the button's membership in containerCurrent differs from bAdd, so adding a
     * button that is already current changes nothing. Adding takes the button out of containerAdd
     * and into containerCurrent; removing takes it out and rebuilds containerAdd.
     */
    private void processSort(ButtonOrderSort buttonSort, boolean bAdd) {
        if (buttonSort != null) {
            if (this.containerCurrent.contains(buttonSort) != bAdd) {
                if (bAdd) {
                    this.checkComponent(false, this.containerAdd, buttonSort, -1);
                    this.checkComponent(true, this.containerCurrent, buttonSort, -1);
                } else {
                    this.checkComponent(false, this.containerCurrent, buttonSort, -1);
                    this.refreshContainerAdd();
                }
                this.revalidate();
            }
        }
    }
    /**
     * Works on an XML copy, so the buttons hold their own ISort objects and edits do not reach the
     * caller's list before save. Items are applied in list order. processSort runs before setSort,
     * so a field listed twice keeps its first place but takes the later item's sort and icon.
     */
    private void processSortList(SortList sortList) {
        SortList sortListLocal = new SortList();
        if (this.fillSortList(sortList, sortListLocal) && !sortListLocal.isEmpty()) {
            int nCount = sortListLocal.getCount();
            for (int i = 0; i < nCount; i++) {
                ISort sort = sortListLocal.getItem(i);
                if (sort != null) {
                    String fieldName = sort.getFieldName();
                    if (this.vectorPositionsContains(fieldName)) {
                        ButtonOrderSort buttonSort = getButtonSort(fieldName);
                        if (buttonSort != null) {
                            this.processSort(buttonSort, true);
                            buttonSort.setSort(sort);
                        }
                    }
                }
            }
        }
    }

    /**
     * The text names the action a tap will take: while enabled it offers TURN_OFF beside a checked
     * box, otherwise TURN_ON beside an empty one.
     */
    private void updateButtonToggleText() {
        if (this.isEnabled) {
            this.buttonToggle.setText(Application.getInstance().localization_getValue("TURN_OFF"));
            this.buttonToggle.setIcon(FontImage.MATERIAL_CHECK_BOX);
        } else {
            this.buttonToggle.setText(Application.getInstance().localization_getValue("TURN_ON"));
            this.buttonToggle.setIcon(FontImage.MATERIAL_CHECK_BOX_OUTLINE_BLANK);
        }
    }
    /**
     * Copies source into target through an XML round trip.
     */
    private boolean fillSortList(SortList source, SortList target) {
        if (target == null) return false;
        // target is cleared before source is checked, so any false result leaves it without its
        // old items. Serialization, parsing and encoding exceptions are caught and reported as
        // false.
        target.clear();
        if (source == null) return false;
        try {
            String sourceMessage = PlatformUtilities.serializeXML(source.serialize());
            if (Utilities.isStringEmpty(sourceMessage, false)) return false;
            MessageNode nodeMessage = PlatformUtilities.parseXML(sourceMessage.getBytes("UTF-8"), "UTF-8");
            if (nodeMessage == null) return false;
            if (!target.parse(nodeMessage)) return false;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    /**
     * Walks containerCurrent in display order, so the topmost button becomes the first item. The
     * items are the buttons' own ISort objects, which is why save copies them into the stored list
     * through XML instead of sharing them.
     */
    private void fillSortList(SortList sortList) {
        if (sortList == null) return;
        sortList.clear();
        int nCount = this.containerCurrent.getComponentCount();
        for (int i = 0; i < nCount; i++) {
            Component component = this.containerCurrent.getComponentAt(i);
            if (component != null
                    && component instanceof ButtonOrderSort) {
                ButtonOrderSort buttonSort = (ButtonOrderSort)component;
                ISort sort = buttonSort.getSort();
                if (sort != null) {
                    if (buttonSort == this.buttonOwn
                            || buttonSort == this.buttonCost
                            || buttonSort == this.buttonRouteLength
                            || buttonSort == this.buttonKilometerCost
                            || buttonSort == this.buttonReceivedDateTime)
                        sortList.addItem(sort);
                }
            }
        }
        sortList.setEnabled(this.isEnabled);
    }

    private void save(final SortList sortListClone) {
        // Needs a prior show to have set this.sortList, because synchronizing on null throws
        // NullPointerException. It takes the same lock show holds while reading the list.
        synchronized(this.sortList) {
            this.fillSortList(sortListClone, this.sortList);
        }
        // Only the global list triggers sortChanged on OrderListForm's hot instance; any other
        // list passed to show is updated without notice.
        if (this.sortList == SortList.getInstance()) OrderListForm.getInstanceHot().sortChanged();
        showFormBack();
    }
    @Override
    protected void backButtonClicked() {
        // Back is routed through the Cancel branch, so it too leaves the stored list unchanged.
        actionPerformed(new ActionEvent(this.buttonCancel));
    }
    public ButtonOrderSort getButtonOwn() {
        if (this.buttonOwn == null) {
            SortBitMask sort = new SortBitMask();
            sort.setFieldName("op");
            sort.setDirection(1);
            sort.setInvertVisual(true);
            // The mask is the MOBILE_PARAMETER_REHANDLING bit. The initial direction 1 becomes -1 when
            // the button enters the add list.
            sort.setBitMask(OrderData.MOBILE_PARAMETER_REHANDLING);
            this.buttonOwn = new ButtonOrderSort(Application.getInstance().localization_getValue("ORDER_OWN"), sort);
            this.buttonOwn.setFocusable(true);
            this.buttonOwn.addActionListener(this);
        }
        return this.buttonOwn;
    }
    /**
     * The other four fields use SortStandard and start at -1, the same not-chosen direction that
     * refreshContainerAdd assigns.
     */
    public ButtonOrderSort getButtonCost() {
        if (this.buttonCost == null) {
            SortStandard sort = new SortStandard();
            sort.setFieldName("oo");
            sort.setDirection(-1);
            this.buttonCost = new ButtonOrderSort(Application.getInstance().localization_getValue("ORDER_COST"), sort);
            this.buttonCost.setFocusable(true);
            this.buttonCost.addActionListener(this);
        }
        return this.buttonCost;
    }
    public ButtonOrderSort getButtonRouteLength() {
        if (this.buttonRouteLength == null) {
            SortStandard sort = new SortStandard();
            sort.setFieldName("ol");
            sort.setDirection(-1);
            this.buttonRouteLength = new ButtonOrderSort(Application.getInstance().localization_getValue("ORDER_ROUTE_LENGTH"), sort);
            this.buttonRouteLength.setFocusable(true);
            this.buttonRouteLength.addActionListener(this);
        }
        return this.buttonRouteLength;
    }
    public ButtonOrderSort getButtonKilometerCost() {
        if (this.buttonKilometerCost == null) {
            SortStandard sort = new SortStandard();
            sort.setFieldName("kmcost");
            sort.setDirection(-1);
            this.buttonKilometerCost = new ButtonOrderSort(Application.getInstance().localization_getValue("ORDER_KILOMETER_COST"), sort);
            this.buttonKilometerCost.setFocusable(true);
            this.buttonKilometerCost.addActionListener(this);
        }
        return this.buttonKilometerCost;
    }
    public ButtonOrderSort getButtonReceivedDateTime() {
        if (this.buttonReceivedDateTime == null) {
            SortStandard sort = new SortStandard();
            sort.setFieldName("ordt");
            sort.setDirection(-1);
            this.buttonReceivedDateTime = new ButtonOrderSort(Application.getInstance().localization_getValue("ORDER_RECEIVED_DATETIME"), sort);
            this.buttonReceivedDateTime.setFocusable(true);
            this.buttonReceivedDateTime.addActionListener(this);
        }
        return this.buttonReceivedDateTime;
    }
    /**
     * Keeps its ISort in the button's value slot and derives the arrow icon from that sort's
     * direction.
     */
    private class ButtonOrderSort extends DefaultButton {
        private ButtonOrderSort(String text, ISort sort) {
            super(text);
            this.setSort(sort);
        }
        private ISort getSort() {
            return (ISort)super.getValue();
        }
        private void setSort(ISort sort) {
            super.setValue(sort);
            if (sort != null) {
                // Direction 0 shows a down arrow and 1 an up arrow; any other value, such as the
                // -1 of unchosen buttons, clears the icon. A null sort is stored but leaves the
                // current icon unchanged.
                switch (sort.getDirection(false)) {
                    case 0:
                        super.setIcon(FontImage.MATERIAL_ARROW_DOWNWARD);
                        break;
                    case 1:
                        super.setIcon(FontImage.MATERIAL_ARROW_UPWARD);
                        break;
                    default:
                        super.setIcon((Image)null);
                        break;
                }
            }
        }
    }
}
