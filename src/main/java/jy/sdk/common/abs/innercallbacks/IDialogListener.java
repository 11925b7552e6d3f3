/*
 * Reports a dialog's confirm click, cancel click and dismissal as separate calls.
 */
package jy.sdk.common.abs.innercallbacks;

/**
 * Exit dialog callbacks.
 */
public interface IDialogListener {

    void clickConfirm();

    void clickCancel();

    void onDismiss();
}
