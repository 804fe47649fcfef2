/*
 * Shows a Label whose text is built from a sparse list of values. Each change rebuilds the text,
 * and begin/end update calls can group several changes into one rebuild. Values appear in reverse
 * index order, joined by "/", with nulls skipped and in brackets by default.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Container;
import com.codename1.ui.Label;

import java.util.Vector;

public class LabelValue extends Label {

    protected Vector<Object> valueList = null;

    public LabelValue() {
        // Field initializers have already run, so a new label shows "()".
        valueListChanged();
    }

    protected Vector<Object> getValueList() {
        if (valueList == null) valueList = new Vector<Object>();
        return valueList;
    }

    public void clearValueList() {
        if (valueList == null) return;
        // The displayed text stays as it was until the next change rebuilds it.
        valueList.removeAllElements();
    }

    public boolean setValue(int valueIndex, Object newValue) {
        if (valueIndex < 0) return false;
        getValueList().ensureCapacity(valueIndex + 1);
        // The list grows with null slots. For example, setValue(2, "x") on an empty list gives
        // [null, null, "x"].
        if (getValueList().size() <= valueIndex) getValueList().setSize(valueIndex + 1);
        getValueList().setElementAt(newValue, valueIndex);
        valueListChanged();
        return true;
    }

    public int getValueListSize() {
        if (valueList == null) return 0;
        return valueList.size();
    }

    public Object getValue(int valueIndex) {
        if (valueIndex < 0) return null;
        if (valueIndex >= getValueListSize()) return null;
        return getValueList().elementAt(valueIndex);
    }

    protected boolean valueListUpdating = false;

    public void valueListBeginUpdate() {
        valueListUpdating = true;
    }

    public void valueListEndUpdate() {
        if (!valueListUpdating) return;
        valueListUpdating = false;
        valueListChanged();
    }

    protected void valueListChanged() {
        // While an update is open, changes are only stored, and the text is rebuilt once in
        // valueListEndUpdate.
        if (valueListUpdating) return;
        setCellRenderer(true);
        setText(getValueListText());
        setCellRenderer(false);
        Container container = getParent();
        if (container != null) {
            container.invalidate();
            container.repaint();
        }
        repaint();
    }

    protected boolean addBrackets = true;

    protected String getValueListText() {
        StringBuffer sb = new StringBuffer();
        for (int valueIndex = 0, valueSize = getValueListSize();
             valueIndex < valueSize; ++valueIndex) {
            Object valueElement = getValue(valueIndex);
            if (valueElement != null) {
                // Each value is put at the front, so [a, b, c] becomes "c/b/a", and "(c/b/a)" with
                // brackets.
                if (sb.length() > 0) sb.insert(0, '/');
                sb.insert(0, valueElement);
            }
        }
        if (addBrackets) {
            sb.insert(0, '(');
            sb.append(')');
        }
        return sb.toString();
    }

    public boolean doAddBrackets() {
        return addBrackets;
    }

    public void setAddBrackets(boolean add) {
        // Takes effect at the next rebuild of the text.
        addBrackets = add;
    }
}
