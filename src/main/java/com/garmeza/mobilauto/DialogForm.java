/*
 * Shows confirmation prompts, either as a platform AlertDialog or, when fewer than two button
 * labels are given, as a long Toast, and sends the user's answer to callbacks. Every prompt goes
 * through the twelve-argument showAlert. There the positive button runs its Runnable and may then
 * fall into the negative branch. The negative button, the back key, any dismissal and an optional
 * timeout all end in that same negative branch, which runs the negative Runnable or else re-shows
 * the form passed as formSoftButton. The static show*Dialog helpers fill in localized texts and
 * actions for the quit, memory cleanup, taxi service id, update and danger prompts. The update
 * helper first asks the platform for an update check and calls itself again with the result. An
 * instance is a plain form with a title, two soft buttons and a read-only text.
 */
package com.garmeza.mobilauto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.codename1.impl.android.AndroidNativeUtil;
import com.codename1.ui.Component;
import com.codename1.ui.FontImage;
import com.codename1.ui.TextArea;
import com.codename1.ui.layouts.BoxLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Instances are form-based dialogs, while the static helpers below build native dialogs or toasts
 * and do not create a DialogForm.
 */
public class DialogForm extends FormImplementation {

    public DialogForm() {
        super();
    }

    /**
     * Builds a vertical form with the given title, a positive soft button of id 1 and a negative
     * one of id -1, each with its label and icon, above a non-editable multi-line text that reads
     * as a label.
     */
    public DialogForm(String title, String text,
                      String positiveSoftButtonText, char positiveSoftButtonIcon,
                      String negativeSoftButtonText, char negativeSoftButtonIcon) {

        this();

        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        setTitle(title);

        // Soft button changes are made between updateSoftButtonBegin and updateSoftButtonEnd, and
        // existing buttons are removed before the pair is added.
        updateSoftButtonBegin();
        removeAllSoftButtons();
        addSoftButton(positiveSoftButtonText, 1, positiveSoftButtonIcon);
        addSoftButton(negativeSoftButtonText, -1, negativeSoftButtonIcon);
        updateSoftButtonEnd();

        TextArea dialogText = new TextArea();
        // A null or empty text becomes an empty string instead of being passed through.
        dialogText.setText(Utilities.isStringEmpty(text, false) ? "" : text);
        dialogText.setSingleLineTextArea(false);
        dialogText.setEditable(false);
        // The text is not editable and acts as and is styled like a label, yet it stays focusable
        // and is left-aligned through the style helper.
        dialogText.setActAsLabel(true);
        dialogText.setUIID("Label");
        dialogText.setFocusable(true);
        InterfaceUtilities.componentSetStyle(dialogText, "align", new Integer(Component.LEFT));
        addComponent(dialogText);
    }

    /**
     * Same as the timeout overload with a timeout of 0, so the dialog stays open until the user
     * answers.
     */
    public static void showAlert(final String title, final String text,
                                 String positiveSoftButtonText, char positiveSoftButtonIcon,
                                 String negativeSoftButtonText, char negativeSoftButtonIcon,
                                 final FormImplementation formSoftButton, final boolean showStandard) {
        showAlert(title, text, positiveSoftButtonText, positiveSoftButtonIcon,
                negativeSoftButtonText, negativeSoftButtonIcon,
                formSoftButton, showStandard, 0L);
    }

    /**
     * No Runnables are given and positiveSoftButtonRunNegative is true, so pressing the positive
     * button only leads into the negative branch, which re-shows formSoftButton when that is not
     * null.
     */
    public static void showAlert(final String title, final String text,
                                 String positiveSoftButtonText, char positiveSoftButtonIcon,
                                 String negativeSoftButtonText, char negativeSoftButtonIcon,
                                 final FormImplementation formSoftButton, final boolean showStandard,
                                 long timeout) {
        showAlert(title, text,
                positiveSoftButtonText, positiveSoftButtonIcon, null, true,
                negativeSoftButtonText, negativeSoftButtonIcon, null,
                formSoftButton, showStandard, timeout);
    }

    /**
     * positiveSoftButtonRunNegative makes the positive path continue into the negative one after
     * its Runnable. A negativeSoftButtonRunnable, when set, replaces the default of showing
     * formSoftButton with showStandard. A timeout above zero, in milliseconds, answers negative
     * automatically. The method returns at once, and all the work happens later on the activity's
     * UI thread.
     */
    public static void showAlert(final String title, final String text,
                                 final String positiveSoftButtonText, char positiveSoftButtonIcon,
                                 final Runnable positiveSoftButtonRunnable, final boolean positiveSoftButtonRunNegative,
                                 final String negativeSoftButtonText, char negativeSoftButtonIcon,
                                 final Runnable negativeSoftButtonRunnable,
                                 final FormImplementation formSoftButton, final boolean showStandard,
                                 final long timeout) {
        // Toast and AlertDialog are created from the Android UI thread, so the whole body is
        // posted there.
        AndroidNativeUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // True unless both labels are non-empty. With zero labels or one label there is no
                // two-button choice, so a Toast is shown and the answer is decided immediately.
                if ((Utilities.isStringEmpty(positiveSoftButtonText, false) &&
                        Utilities.isStringEmpty(negativeSoftButtonText, false)) ||
                        Utilities.isStringEmpty(positiveSoftButtonText, false) !=
                                Utilities.isStringEmpty(negativeSoftButtonText, false)) {
                    // The message is the title, then a CRLF only when both title and text are
                    // present, then the text; for title "Exit" and text "Sure?" it reads
                    // "Exit\r\nSure?", and with an empty title it is just "Sure?".
                    Toast.makeText(PlatformUtilities.getContext(),
                            (Utilities.isStringEmpty(title, false) ? "" : (title +
                                    (Utilities.isStringEmpty(text, false) ? "" : "\r\n"))) +
                                    (!Utilities.isStringEmpty(text, false) ? text : ""),
                            Toast.LENGTH_LONG).
                            show();
                    // With a positive label the positive action counts as chosen: its Runnable
                    // runs, and unless positiveSoftButtonRunNegative is set nothing else happens.
                    if (!Utilities.isStringEmpty(positiveSoftButtonText, false)) {
                        if (positiveSoftButtonRunnable != null) {
                            positiveSoftButtonRunnable.run();
                        }
                        if (!positiveSoftButtonRunNegative) {
                            return;
                        }
                    }
                    // Reached with only a negative label, with no labels, or after a positive run
                    // that continues to the negative path. The negative Runnable takes precedence
                    // over re-showing formSoftButton.
                    if (negativeSoftButtonRunnable != null) {
                        negativeSoftButtonRunnable.run();
                    } else {
                        if (formSoftButton != null) {
                            formSoftButton.showOverride(showStandard);
                        }
                    }
                    return;
                }

                // One listener serves both buttons, the dismiss listener and the timer, so every
                // way out of the dialog meets the same guard.
                final DialogInterface.OnClickListener dialogListener =
                        new DialogInterface.OnClickListener() {

                            // Set once an answer has been handled. The dialog's own dismissal
                            // after a button press calls back here as a negative answer, and this
                            // flag turns that second call into a no-op.
                            private boolean isButtonClicked = false;

                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {

                                if (isButtonClicked) return;
                                // Timer and dismiss callbacks can arrive off the thread
                                // InterfaceUtilities treats as main, so the call is reposted there
                                // with the same arguments, and the guard is checked again when it
                                // runs.
                                if (!InterfaceUtilities.isMainThread()) {
                                    InterfaceUtilities.runOnMainThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    onClick(dialog, id);
                                                }
                                            });

                                    return;
                                }

                                switch (id) {
                                    case AlertDialog.BUTTON_POSITIVE:
                                        // With no positive label there is no positive button, so
                                        // nothing happens.
                                        if (!Utilities.isStringEmpty(positiveSoftButtonText, false)) {
                                            if (positiveSoftButtonRunnable != null) {
                                                positiveSoftButtonRunnable.run();
                                                // With runNegative the negative branch runs next and
                                                // sets the flag itself; otherwise the flag is set
                                                // here so that the coming dismissal does not also
                                                // run the negative path.
                                                if (positiveSoftButtonRunNegative) {
                                                    onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
                                                } else {
                                                    isButtonClicked = true;
                                                }
                                            } else {
                                                // A positive button without a Runnable only gets
                                                // this listener when runNegative is true, so such a
                                                // button goes straight to the negative branch.
                                                if (positiveSoftButtonRunNegative) {
                                                    onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
                                                }
                                            }
                                        }
                                        break;

                                    case AlertDialog.BUTTON_NEGATIVE:
                                        // Set before any callback runs, so the dismissal that
                                        // follows, or a later timer task, is ignored.
                                        isButtonClicked = true;
                                        // A negative Runnable only runs when a negative label
                                        // exists. Otherwise, as with a one-button prompt,
                                        // formSoftButton is re-shown and the dialog is closed
                                        // here.
                                        if (!Utilities.isStringEmpty(negativeSoftButtonText, false) &&
                                                negativeSoftButtonRunnable != null) {
                                            negativeSoftButtonRunnable.run();
                                        } else {
                                            if (formSoftButton != null) {
                                                formSoftButton.showOverride(showStandard);
                                            }
                                            // An AlertDialog is dismissed only while it is
                                            // showing, because this branch is also reached from
                                            // onDismiss and from the timer after the dialog may
                                            // already be gone.
                                            if ((dialog instanceof AlertDialog)) {
                                                if (((AlertDialog) dialog).isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            } else {
                                                dialog.dismiss();
                                            }
                                        }
                                        break;
                                }
                            }
                        };
                // A back-key cancel, a button's automatic dismissal and a dismissal by this code
                // all arrive here as a negative answer, which the flag suppresses when an answer
                // was already handled.
                final DialogInterface.OnDismissListener dialogDismissListener =
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogListener.onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
                            }
                        };

                // Cancelable, so the back key closes the dialog; that goes through the dismiss
                // listener as a negative answer.
                AlertDialog.Builder builder = new AlertDialog.Builder(PlatformUtilities.getContext()).
                        setCancelable(true);
                if (!Utilities.isStringEmpty(title, false)) {
                    builder = builder.setTitle(title);
                }
                if (!Utilities.isStringEmpty(text, false)) {
                    builder = builder.setMessage(text);
                }
                if (!Utilities.isStringEmpty(positiveSoftButtonText, false)) {
                    // With neither a Runnable nor runNegative the button gets no listener and just
                    // closes the dialog, which still reaches the negative path through the dismiss
                    // listener.
                    builder = builder.setPositiveButton(
                            positiveSoftButtonText,
                            (positiveSoftButtonRunnable == null && !positiveSoftButtonRunNegative) ?
                                    null : dialogListener);
                }
                if (!Utilities.isStringEmpty(negativeSoftButtonText, false)) {
                    builder = builder.setNegativeButton(
                            negativeSoftButtonText,
                            dialogListener);
                }
                // The dismiss listener is set on the created dialog right after show, and from
                // then on every dismissal is routed into dialogListener.
                final AlertDialog dlg = builder.create();
                dlg.show();
                dlg.setOnDismissListener(dialogDismissListener);
                // A positive timeout schedules one negative answer after that many milliseconds;
                // if the user has already answered, the flag makes it a no-op.
                if (timeout > 0) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling the one-shot Timer ends its background thread once the
                            // task has fired.
                            timer.cancel();
                            dialogListener.onClick(dlg, AlertDialog.BUTTON_NEGATIVE);
                        }
                    }, timeout);
                }
            }
        });
    }

    /**
     * YES tears the session down and exits, and because runNegative is false formSoftButton is not
     * re-shown after that. NO, the back key or a dismissal re-show formSoftButton. Returns true
     * before the user answers.
     */
    public static boolean showQuitDialog(FormImplementation formSoftButton, boolean showStandard) {

        showAlert(
                Application.getInstance().localization_getValue("EXIT_FORM_TITLE"),
                Application.getInstance().localization_getValue("EXIT_FORM_CONFIRMATION"),
                Application.getInstance().localization_getValue("YES"),
                FontImage.MATERIAL_DONE,
                new Runnable() {
                    @Override
                    public void run() {
                        // The exit message is sent only after a successful login, and before the
                        // socket is stopped, since it is written to that socket.
                        if (Preferences.getInstance().getLoginSuccess()) {
                            Message message = Message.createMessage(Message.OperationID.MS_AirNumber_Exit);
                            Application.getSocketInterface().write(message);
                        }
                        Application.getSocketInterface().stop(true);
                        if (PlatformUtilities.isServiceNeeded()) {
                            Service.stop();
                        }
                        Application.getInstance().exit();
                    }
                },
                false,
                Application.getInstance().localization_getValue("NO"),
                FontImage.MATERIAL_CLOSE,
                null,
                formSoftButton,
                showStandard,
                0L
        );
        return true;
    }

    /**
     * YES clears the data, and because runNegative is true the negative branch then re-shows
     * formSoftButton, just as NO does. Returns true before the user answers.
     */
    public static boolean showMemoryCleanDialog(FormImplementation formSoftButton, boolean showStandard) {

        showAlert(
                Application.getInstance().localization_getValue("MEMORY_CLEAN_FORM_TITLE"),
                Application.getInstance().localization_getValue("MEMORY_CLEAN_FORM_CONFIRMATION"),
                Application.getInstance().localization_getValue("YES"),
                FontImage.MATERIAL_DONE,
                new Runnable() {
                    @Override
                    public void run() {
                        OrderDataList.getInstance().removeOwnItems();
                        MessageDataList.getInstance().clear();
                    }
                },
                true,
                Application.getInstance().localization_getValue("NO"),
                FontImage.MATERIAL_CLOSE,
                null,
                formSoftButton,
                showStandard,
                0L
        );
        return true;
    }

    /**
     * Asks for a taxi service id, prefilled with the current id when it is positive and empty
     * otherwise. On save the id is stored, dependent server data is reset when the id changed, and
     * server data is reloaded for a positive id. Returns true once the form is shown.
     */
    public static boolean showTaxiServiceDialog(final FormImplementation formSoftButton, final boolean showStandard) {
        final UserInputDialogForm form = new UserInputDialogForm(
                Application.getInstance().localization_getValue("TAXI_SERVICE_FORM_TITLE"),
                Application.getInstance().localization_getValue("TAXI_SERVICE_FORM_ID"),
                null,
                Utilities.isIntegerPositive(Preferences.getInstance().getServerDataList().
                        getTaxiServiceId()) ?
                        Integer.toString(
                                Preferences.getInstance().getServerDataList().getTaxiServiceId()) :
                        "",
                2,
                "123",
                Application.getInstance().localization_getValue("SAVE"),
                FontImage.MATERIAL_SAVE,
                Application.getInstance().localization_getValue("CANCEL"),
                FontImage.MATERIAL_CANCEL,
                formSoftButton,
                showStandard) {
            @Override
            public void userInputValue(String inputValue) {
                // Only a non-null input is acted on.
                if (inputValue != null) {
                    // The old id is kept to detect whether setTaxiServiceId, which takes the text,
                    // changed the stored value.
                    int taxiServiceId = Preferences.getInstance().getServerDataList().
                            getTaxiServiceId();
                    Preferences.getInstance().getServerDataList().setTaxiServiceId(inputValue);
                    if (taxiServiceId != Preferences.getInstance().getServerDataList().
                            getTaxiServiceId()) {
                        // A changed id clears the server data list. When there was no positive id
                        // before and the new one is 16, the ORDER_LIST_TAKE_BUTTON bit is cleared
                        // from the full-screen mode while the other bits are kept.
                        Preferences.getInstance().getServerDataList().clear();
                        if (!Utilities.isIntegerPositive(taxiServiceId)) {
                            if (Preferences.getInstance().getServerDataList().getTaxiServiceId() ==
                                    16) {
                                ImplementationFactoryFullScreen.getInstanceFullScreen().
                                        setMode(ImplementationFactoryFullScreen.
                                                getInstanceFullScreen().getMode() &
                                                ~ImplementationFactoryFullScreen.Mode.ORDER_LIST_TAKE_BUTTON);
                            }
                        }
                    }
                    MainForm.getInstance().refreshTaxiServiceData();

                    // A positive id triggers a server data update. Otherwise the form is driven
                    // through soft button -1, the same id DialogForm gives its negative button.
                    if (Utilities.isIntegerPositive(Preferences.getInstance().getServerDataList().
                            getTaxiServiceId())) {
                        Application.getInstance().updateServerDataList();
                    } else {
                        softButtonClicked(-1);
                    }
                }
            }
        };
        form.show();
        return true;
    }

    /**
     * Receives the result of the platform update check and decides which prompt follows.
     */
    private static void processUpdateCheck(final FormImplementation formSoftButton, final boolean showStandard, final boolean isAvailable, final AppUpdateInfo info) {
        // The result may arrive on another thread, so the call is reposted to the main thread with
        // the same arguments before anything is shown.
        if (!InterfaceUtilities.isMainThread()) {
            InterfaceUtilities.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    processUpdateCheck(formSoftButton, showStandard, isAvailable, info);
                }
            });

            return;
        }

        // The store answered that it has no update for the app: say so (one button gives a toast).
        if (!isAvailable && (info != null) && (info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE)) {
            showAlert(Application.getInstance().localization_getValue("UPDATE_FORM_TITLE"),
                    Application.getInstance().localization_getValue("UPDATE_FORM_NO_UPDATE"),
                    Application.getInstance().localization_getValue("OK"), FontImage.MATERIAL_DONE, null, (char) 0,
                    formSoftButton, showStandard);
            return;
        }
        // allowUpdateCheck is false so no second check starts. When the check failed, info is null
        // and YES falls back to PlatformUtilities.update().
        showUpdateDialog(formSoftButton, showStandard, false,
                isAvailable ? info : null);
    }

    /**
     * The two-argument form allows an update check, and the three-argument form passes no
     * AppUpdateInfo.
     */
    public static boolean showUpdateDialog(final FormImplementation formSoftButton,
                                           final boolean showStandard) {
        return showUpdateDialog(formSoftButton, showStandard, true);
    }

    public static boolean showUpdateDialog(final FormImplementation formSoftButton,
                                           final boolean showStandard, boolean allowUpdateCheck) {
        return showUpdateDialog(formSoftButton, showStandard, allowUpdateCheck, null);
    }

    public static boolean showUpdateDialog(final FormImplementation formSoftButton,
                                           final boolean showStandard,
                                           boolean allowUpdateCheck,
                                           final AppUpdateInfo info) {

        // Only when the check is allowed, no info is known yet and the platform supports checking
        // does it start an asynchronous check. The result comes back through processUpdateCheck,
        // which calls again with allowUpdateCheck false, so the check is not repeated.
        if (allowUpdateCheck && info == null && PlatformUtilities.isUpdateCheckAvailable()) {
            PlatformUtilities.updateCheck(true,
                    new PlatformUtilities.IUpdateCheckCallback() {
                        @Override
                        public void onResult(boolean isAvailable, boolean secondaryResult, AppUpdateInfo updateInfo) {
                            processUpdateCheck(formSoftButton, showStandard, isAvailable, updateInfo);
                        }
                    });
            // Returns before any dialog is shown, and the prompt appears when the check answers.
            return true;
        }
        showAlert(
                Application.getInstance().localization_getValue("UPDATE_FORM_TITLE"),
                Application.getInstance().localization_getValue("UPDATE_FORM_CONFIRMATION"),
                Application.getInstance().localization_getValue("YES"),
                FontImage.MATERIAL_DONE,
                new Runnable() {
                    @Override
                    public void run() {
                        // Without AppUpdateInfo the generic platform update is used, and otherwise
                        // the activity's update with that info. runNegative is true, so
                        // formSoftButton is re-shown afterwards.
                        if (info == null) {
                            PlatformUtilities.update();
                        } else {
                            MainActivity.getInstance().update(true, info);
                        }
                    }
                },
                true,
                Application.getInstance().localization_getValue("NO"),
                FontImage.MATERIAL_CLOSE,
                null,
                formSoftButton,
                showStandard,
                0L
        );
        return true;
    }

    /**
     * YES sends the danger message over the socket and opens StatusForm, and because runNegative
     * is false formSoftButton is not re-shown over it. Returns true before the user answers.
     */
    public static boolean showDangerDialog(FormImplementation formSoftButton, boolean showStandard) {

        showAlert(
                Application.getInstance().localization_getValue("DANGER_FORM_TITLE"),
                Application.getInstance().localization_getValue("DANGER_FORM_CONFIRMATION"),
                Application.getInstance().localization_getValue("YES"),
                FontImage.MATERIAL_DONE,
                new Runnable() {
                    @Override
                    public void run() {
                        Message message = Message.createMessage(Message.OperationID.MS_Message_Danger);
                        Application.getSocketInterface().write(message);
                        StatusForm.getInstance().show();
                    }
                },
                false,
                Application.getInstance().localization_getValue("NO"),
                FontImage.MATERIAL_CLOSE,
                null,
                formSoftButton,
                showStandard,
                0L
        );
        return true;
    }

    /**
     * Forwards to the base handler, but always with relayout false, whatever the caller passed.
     */
    @Override
    public void timedOut(boolean relayout) {
        super.timedOut(false);
    }

}
