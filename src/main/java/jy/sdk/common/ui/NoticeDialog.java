package jy.sdk.common.ui;

import android.app.Activity;
import android.app.AlertDialog;

import jy.sdk.common.abs.innercallbacks.IDialogListener;

/**
 * A plain system dialog (no SDK layout, so it also works before init).
 */
public class NoticeDialog {

    /** show() flag: the btnA ("continue") button, which calls clickCancel. */
    private static final int BTN_A = 1;
    /** show() flag: the btnB ("exit") button, which calls clickConfirm. */
    private static final int BTN_B = 2;

    private Activity activity;
    private String title, btnA, btnB;
    private IDialogListener listener;

    public NoticeDialog(Activity activity, String title, String btnA, String btnB,
                        IDialogListener listener) {
        this.activity = activity;
        this.title = title;
        this.btnA = btnA;
        this.btnB = btnB;
        this.listener = listener;
    }

    /**
     * @param buttons BTN_A and/or BTN_B (3 = both)
     */
    public void show(int buttons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        if ((buttons & BTN_A) != 0) {
            builder.setNegativeButton(btnA, (dialog, which) -> listener.clickCancel());
        }
        if ((buttons & BTN_B) != 0) {
            builder.setPositiveButton(btnB, (dialog, which) -> listener.clickConfirm());
        }
        builder.setOnDismissListener(dialog -> listener.onDismiss());
        builder.create().show();
    }
}
