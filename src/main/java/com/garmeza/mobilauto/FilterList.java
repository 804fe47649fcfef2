/*
 * Keeps an ordered, duplicate-free list of IFilter objects with enabled and visible flags, shared
 * through a lazily created instance and convertible to and from a MessageNode tree. serialize
 * writes a "filter" node that holds the enabled flag and an "e" node with each filter's own node.
 * parse reverses this, creating a filter for each known child name or by reflection, and keeps
 * only the filters whose own parse succeeds. toString gives the localized text shown for the list.
 */
package com.garmeza.mobilauto;

import java.util.Vector;

public class FilterList {

    public static final String FILTER_LIST_ENABLED = "fltlistenb";

    /**
     * Created on the first getInstance call.
     */
    protected static FilterList instance = null;

    /**
     * Stays null until the first addItem, and the readers treat null as empty.
     */
    protected Vector<IFilter> vector;
    protected boolean enabled;
    protected boolean visible;

    public FilterList() {
        super();

        this.vector = null;
        this.enabled = true;
        this.visible = true;
    }

    public static FilterList getInstance() {
        if (instance == null) {
            instance = new FilterList();
        }
        return instance;
    }

    /**
     * Empties the filters and also disables the list, while visible is left unchanged.
     */
    public void clear() {
        if (vector != null) {
            vector.removeAllElements();
        }
        enabled = false;
    }

    public boolean isEmpty() {
        return vector == null || vector.isEmpty();
    }

    public int getCount() {
        return isEmpty() ? 0 : vector.size();
    }

    private Vector<IFilter> insureVector() {
        if (vector == null) {
            vector = new Vector<IFilter>();
        }
        return vector;
    }

    public IFilter getItem(int index) {
        if (!isEmpty()) {
            int count = getCount();

            if (count > 0 && index >= 0 && index < count) {
                return vector.elementAt(index);
            }
        }
        return null;
    }

    /**
     * Null is refused with false. A filter that is already contained, by equals, is not added
     * again but still reports true.
     */
    public boolean addItem(IFilter filter) {
        if (filter == null) {
            return false;
        }
        if (insureVector().contains(filter)) {
            return true;
        }
        insureVector().addElement(filter);
        return true;
    }

    /**
     * Output shape: a "filter" node with an enabled child of "1" or "0", and an "e" child holding
     * one node per non-null filter in list order.
     */
    public MessageNode serialize() {
        MessageNode result, node;
        IFilter filter;

        result = new MessageNode();
        result.setName("filter");
        result.addChild(FILTER_LIST_ENABLED, Integer.toString(isEnabled() ? 1 : 0));
        node = new MessageNode();
        node.setName("e");
        for (int i = 0, n = getCount(); i < n; i++) {
            filter = getItem(i);
            if (filter == null) continue;
            node.addChild(filter.serialize());
        }
        result.addChild(node);
        return result;
    }

    /**
     * Because clear runs first and disables the list, input without an enabled child yields a
     * disabled list. Returns false only for a null node or a name other than "filter".
     */
    public boolean parse(MessageNode node) {
        MessageNode node1;
        MessageNode node2;
        String text;
        IFilter filter;
        Object object;

        clear();
        if (node == null) {
            return false;
        }
        if (!(Comparator.compare(node.getName().trim(), "filter") == Comparator.RESULT_EQUAL)) {
            return false;
        }
        for (int i = 0, n = node.getChildCount(); i < n; i++) {
            node1 = node.getChild(i);
            if (node1 == null) {
                continue;
            }
            text = node1.getName();
            if (Utilities.isStringEmpty(text, false)) {
                continue;
            }
            if (Comparator.compare(text, FILTER_LIST_ENABLED) == Comparator.RESULT_EQUAL) {
                setEnabled(node1.getText());
            } else if (Comparator.compare(text, "e") == Comparator.RESULT_EQUAL) {
                for (int i1 = 0, n1 = node1.getChildCount(); i1 < n1; i1++) {
                    node2 = node1.getChild(i1);
                    if (node2 == null) {
                        continue;
                    }
                    text = node2.getName();
                    if (Utilities.isStringEmpty(text, false)) {
                        continue;
                    }
                    // Short names map to the built-in filters. Any other name that
                    // Utilities.supportsClass accepts is treated as a class name and instantiated
                    // by reflection, and a failed creation is printed and skipped.
                    filter = null;
                    if (Comparator.compare(text, "fod") == Comparator.RESULT_EQUAL) {
                        filter = new FilterOrderDistance();
                    } else if (Comparator.compare(text, "fstd") == Comparator.RESULT_EQUAL) {
                        filter = new FilterStandard();
                    } else if (Comparator.compare(text, FilterBitMask.CLASS_NAME) == Comparator.RESULT_EQUAL) {
                        filter = new FilterBitMask();
                    } else if (Utilities.supportsClass(text)) {
                        object = null;
                        try {
                            object = Class.forName(text).newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Objects that are not IFilter are ignored.
                        if (object == null || !(object instanceof IFilter)) {
                            continue;
                        }
                        filter = (IFilter)object;
                    }
                    // A filter is kept only if it parses its node successfully, and addItem then
                    // leaves out duplicates.
                    if ((filter == null ? false : filter.parse(node2))) {
                        addItem(filter);
                    }
                }
            }
        }
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabled(String str) {
        setEnabled(Utilities.stringToBoolean(str, false));
    }

    @Override
    public String toString() {
        String result;
        IFilter filter;

        // A disabled or hidden list shows the localized disabled text, an empty one shows the
        // empty text, and otherwise the text of each filter is joined by CRLF.
        if (!isEnabled() || !isVisible()) {
            result = Application.getInstance().localization_getValue("ORDER_FILTER_LIST_DISABLED");
        } else if (isEmpty()) {
            result = Application.getInstance().localization_getValue("ORDER_FILTER_LIST_EMPTY");
        } else {
            result = null;
            for (int i = 0, n = getCount(); i < n; i++) {
                filter = getItem(i);
                if (filter == null) continue;
                result = (Utilities.isStringEmpty(result, false) ? "" : result + "\r\n") +
                        OrderFilterListForm.getFilterText(filter);
            }
            return Utilities.isStringEmpty(result, false) ? "" : result;
        }
        return result;
    }

    /**
     * Returns the removed filter, or null when the index is outside the list.
     */
    public IFilter removeItem(int index) {
        IFilter result;

        result = null;
        if (!isEmpty()) {
            int count = getCount();

            if (index >= 0 && index < count) {
                result = getItem(index);
                vector.removeElementAt(index);
            }
        }
        return result;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
