package jy.sdk.shell.callback;

/**
 * Callback handed to the welcome activity proxy's onCreate.
 */
public interface ICommonCallBack {
}
