/*
 * Reports a channel payment's success or failure, each with a message string.
 */
package jy.sdk.common.abs.innercallbacks;

/**
 * Channel pay result.
 */
public interface IpayListener {

    void onPaySuc(String msg);

    void onPayFail(String msg);
}
