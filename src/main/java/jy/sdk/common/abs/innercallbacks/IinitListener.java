/*
 * Reports a channel init as either a string map or a failure reason.
 */
package jy.sdk.common.abs.innercallbacks;

import java.util.Map;

/**
 * Channel init result.
 */
public interface IinitListener {

    void initSuc(Map<String, String> data);

    void initFailed(String reason);
}
