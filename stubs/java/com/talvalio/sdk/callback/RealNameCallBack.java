// Stand-in for the game's channel framework (com.talvalio.sdk): the host's real-name check callback.
package com.talvalio.sdk.callback;

public interface RealNameCallBack {
}
