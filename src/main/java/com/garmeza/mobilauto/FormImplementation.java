/*
 * Base form that keeps its soft buttons as a list of commands, mirrors that list into a button bar
 * under the title, and turns presses and the Back key into softButtonClicked calls. Static fields
 * shared by all forms track which form was shown last, and showOverride uses them to give each
 * forward-shown form a back form, which showFormBack and timedOut later return to. Soft button
 * changes made between updateSoftButtonBegin and updateSoftButtonEnd are applied once, when the
 * outermost End brings the level back to 0. A form timeout runs on a java.util.Timer and is
 * cancelled by any soft button press or return.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.GridLayout;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Base of every application form. Soft buttons are Codename One commands with the soft button id
 * as command id (1 is OK/Save and -1 is Back/Cancel), shown as a button bar under the title. A
 * press reaches softButtonClicked(id), the Back key reaches backButtonClicked(). Each form remembers the form shown before it, so
 * showFormBack returns there.
 */
public abstract class FormImplementation extends Form {

    /**
     * The form that showOverride last showed, forwards or back; it can differ from the Display's
     * current form, which isShown reads instead.
     */
    protected static FormImplementation current = null;

    protected static FormImplementation currentUninitialized = null;

    protected static FormImplementation formApplicationShow = null;

    /**
     * Set by forms that show no status, such as MainForm, before they are shown.
     */
    protected boolean doShowStatus = true;

    /**
     * Set only by showOverride(true); null makes checkFormBack fall back to the status or main
     * form.
     */
    protected FormImplementation formBack = null;

    private final Vector<Command> softButtons = new Vector<Command>();

    private Container softButtonBar = null;

    /**
     * Nesting depth of Begin/End pairs; applySoftButtons does nothing while it is above 0.
     */
    private int softButtonUpdateLevel = 0;

    /**
     * Defaults to -1, so the Back key acts as a press of the Back soft button even on a form that
     * shows none.
     */
    private int backCommandSoftButton = -1;

    /**
     * The timer of the latest setTimeOut; its task compares itself with this field, so a replaced
     * or stopped timer does not time the form out.
     */
    private Timer timer = null;

    public FormImplementation() {
        super();
        // Codename One runs the form's back command on the device Back key, which lands in
        // backButtonClicked; this command is not in the soft button list, so actionCommand does
        // not pass it to softButtonClicked.
        setBackCommand(new Command("") {
            @Override
            public void actionPerformed(ActionEvent evt) {
                backButtonClicked();
            }
        });
    }

    public static FormImplementation getCurrent() {
        return current;
    }

    public static void setCurrent(FormImplementation form) {
        current = form;
    }

    /**
     * The form whose show was asked for before the display was initialised; it is handed out
     * once.
     */
    public static FormImplementation getCurrentUninitialized() {
        FormImplementation form = currentUninitialized;
        // Cleared so that a second call returns null until another early show.
        currentUninitialized = null;
        return form;
    }

    /**
     * Marks the form that the activity shows again; its back form is kept.
     */
    public static void setFormApplicationShow(FormImplementation form) {
        formApplicationShow = form;
    }

    /**
     * A dialog form on screen is modal: pop-ups must not cover it.
     */
    public static boolean isModalFormShowing() {
        return (current instanceof DialogForm) && current.isShown();
    }

    /**
     * Adds component to parent with the constraint when add is true and it is not there yet;
     * removes it when add is false and it is there.
     */
    public static void checkComponent(boolean add, Container parent, Component component, Object constraint) {
        if ((parent == null) || (component == null))
            return;
        if (add) {
            if (!parent.contains(component)) {
                if (constraint == null) {
                    parent.addComponent(component);
                } else {
                    parent.addComponent(constraint, component);
                }
                // Laid out again only when the child set actually changed.
                parent.revalidate();
            }
        } else if (parent.contains(component)) {
            parent.removeComponent(component);
            parent.revalidate();
        }
    }

    /**
     * As above with an index; an index below 0 or past the end appends.
     */
    public static void checkComponent(boolean add, Container parent, Component component, int index) {
        if ((parent == null) || (component == null))
            return;
        if (add) {
            if (!parent.contains(component)) {
                // An index equal to the count is valid for insertion: with 3 children, index 3
                // goes through addComponent(3, c) while index 4 appends through addComponent(c).
                if ((index < 0) || (index > parent.getComponentCount())) {
                    parent.addComponent(component);
                } else {
                    parent.addComponent(index, component);
                }
                parent.revalidate();
            }
        } else if (parent.contains(component)) {
            parent.removeComponent(component);
            parent.revalidate();
        }
    }

    public void checkComponent(boolean add, Component component, int index) {
        checkComponent(add, getContentPane(), component, index);
    }

    public void updateSoftButtonBegin() {
        softButtonUpdateLevel++;
    }

    public void updateSoftButtonEnd() {
        // The guard keeps the level from going negative on an unmatched End; applying always runs,
        // but returns early while an outer pair is still open.
        if (softButtonUpdateLevel > 0) {
            softButtonUpdateLevel--;
        }
        applySoftButtons();
    }

    public void removeAllSoftButtons() {
        softButtons.removeAllElements();
        applySoftButtons();
    }

    /**
     * A null or empty text adds no button. A button with the same id is replaced.
     */
    public void addSoftButton(String text, int id, char materialIcon) {
        if (Utilities.isStringEmpty(text, false))
            return;
        Command command = new Command(text, id);
        if (materialIcon != (char)0) {
            command.setMaterialIcon(materialIcon);
        }
        // Replacing in place keeps the button's position: with ids [1, -1], adding id 1 again
        // leaves 1 first.
        int index = getSoftButtonIndex(id);
        if (index < 0) {
            softButtons.addElement(command);
        } else {
            softButtons.setElementAt(command, index);
        }
        applySoftButtons();
    }

    public void removeSoftButton(int id) {
        int index = getSoftButtonIndex(id);
        if (index >= 0) {
            softButtons.removeElementAt(index);
            applySoftButtons();
        }
    }

    private int getSoftButtonIndex(int id) {
        for (int i = 0; i < softButtons.size(); i++) {
            if (softButtons.elementAt(i).getId() == id)
                return i;
        }
        return -1;
    }

    /**
     * Outside a Begin/End pair the bar follows the soft button list at once. There is no bar
     * without soft buttons or where InterfaceUtilities.hasButtonBar() says so.
     */
    private void applySoftButtons() {
        if (softButtonUpdateLevel > 0)
            return;
        if (softButtonBar == null) {
            // One bar is created per form and refilled on every apply.
            softButtonBar = new Container();
            softButtonBar.setUIID("SoftkeyBar");
        }
        softButtonBar.removeAll();
        boolean show = InterfaceUtilities.hasButtonBar() && !softButtons.isEmpty();
        if (show) {
            // One row with one equal cell per button; two buttons give GridLayout(1, 2).
            softButtonBar.setLayout(new GridLayout(1, softButtons.size()));
            for (int i = 0; i < softButtons.size(); i++) {
                // The button wraps the list's own Command object, so its press reaches
                // actionCommand as a command that softButtons.contains recognises.
                Button button = new Button(softButtons.elementAt(i));
                button.setUIID("SoftButton");
                softButtonBar.addComponent(button);
            }
        }
        // The bar sits in the south of the title area and is taken out of it when there is nothing
        // to show.
        checkComponent(show, getTitleArea(), softButtonBar, BorderLayout.SOUTH);
        revalidate();
    }

    /**
     * The soft button whose press the Back key repeats; 0 leaves Back to backButtonClicked alone.
     */
    public void setBackCommandSoftButton(int id) {
        backCommandSoftButton = id;
    }

    @Override
    protected void actionCommand(Command command) {
        super.actionCommand(command);
        // Other commands, including the back command, get only the base class handling.
        if (softButtons.contains(command)) {
            softButtonClicked(command.getId());
        }
    }

    /**
     * Called with the id of the pressed soft button. Subclasses call this first.
     */
    protected void softButtonClicked(int id) {
        // Any soft button press cancels a pending timeout.
        stopTimeOut();
    }

    protected void backButtonClicked() {
        if (backCommandSoftButton != 0) {
            softButtonClicked(backCommandSoftButton);
        }
    }

    @Override
    public void show() {
        showOverride(true);
    }

    /**
     * Shows this form. showStandard shows it forwards and records the current form as its back
     * form; false shows it as a return. A dialog form is never recorded as a back form.
     */
    public void showOverride(boolean showStandard) {
        if (!Display.isInitialized()) {
            currentUninitialized = this;
            return;
        }
        FormImplementation previous = current;
        // Only a forward show of a form other than formApplicationShow and other than the form
        // already current records a back form.
        if (showStandard && (formApplicationShow != this) && (previous != null) && (previous != this)) {
            // A dialog is skipped: showing X from a dialog opened over Main gives X the back form
            // Main.
            if (previous instanceof DialogForm) {
                previous = previous.formBack;
            }
            // The last test avoids a two-form loop: if A already has B as back form, showing B
            // forwards from A does not make A the back of B, so Back cannot bounce between them.
            if ((previous != null) && (previous != this) && (previous.formBack != this)) {
                formBack = previous;
            }
        }
        // Both directions update current; only the forward one touches formBack.
        current = this;
        if (showStandard) {
            super.show();
        } else {
            super.showBack();
        }
    }

    /**
     * The recorded back form; without one, the status form after login and the main form before.
     */
    public FormImplementation checkFormBack() {
        if (formBack != null)
            return formBack;
        if (Preferences.getInstance().getLoginSuccess())
            return StatusForm.getInstance();
        return MainForm.getInstance();
    }

    public void showFormBack() {
        showFormBack(checkFormBack());
    }

    public void showFormBack(FormImplementation form) {
        stopTimeOut();
        // A null or self target does nothing, but the timer is stopped either way.
        if ((form != null) && (form != this)) {
            form.showOverride(false);
        }
    }

    public boolean isShown() {
        return Display.isInitialized() && (Display.getInstance().getCurrent() == this);
    }

    /**
     * True for the forms of the running taximeter.
     */
    public boolean isTaximeterForm() {
        return false;
    }

    public void scrollToBegin() {
        Container contentPane = getContentPane();
        // An empty content pane leaves the scroll position alone.
        if (contentPane.getComponentCount() > 0) {
            contentPane.scrollComponentToVisible(contentPane.getComponentAt(0));
        }
    }

    /**
     * Called when the activity comes back to the front with this form current.
     */
    public void onShowResumed() {
        revalidate();
    }

    /**
     * After timeout milliseconds on screen the form times out; 0 or less sets no timer.
     */
    public void setTimeOut(long timeout) {
        stopTimeOut();
        if (timeout <= 0)
            return;
        // The local reference lets the task recognise its own timer after the field has moved on.
        final Timer formTimer = new Timer();
        timer = formTimer;
        formTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A java.util.Timer keeps its thread until cancelled; the one-shot task ends it
                // itself.
                formTimer.cancel();
                // The timer thread is not the event dispatch thread, so the check and the return
                // run on the main thread.
                InterfaceUtilities.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both tests matter: a later setTimeOut or stopTimeOut replaces or clears
                        // the field, and a form no longer on screen does not jump back.
                        if ((timer == formTimer) && isShown()) {
                            // Cleared first, so the form holds no timer once timedOut runs.
                            timer = null;
                            timedOut(true);
                        }
                    }
                });
            }
        }, timeout);
    }

    private void stopTimeOut() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The time set with setTimeOut has passed: the form returns to its back form, laid out again
     * when relayout is true.
     */
    public void timedOut(boolean relayout) {
        FormImplementation form = checkFormBack();
        if (relayout && (form != null)) {
            // With relayout false this is skipped and the target is shown with its existing
            // layout.
            form.revalidate();
        }
        showFormBack(form);
    }
}
