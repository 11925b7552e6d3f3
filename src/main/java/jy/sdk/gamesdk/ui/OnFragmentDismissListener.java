package jy.sdk.gamesdk.ui;

/**
 * Told when a BaseDialogFragment closes: TYPE_CLOSE_NORMAL, TYPE_CLOSE_CURRENT or a page's own code.
 */
public interface OnFragmentDismissListener {
    void onFragmentDismiss(int type);
}
