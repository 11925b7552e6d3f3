// Stand-in for the game's channel framework (com.talvalio.sdk): the host's exit callback.
package com.talvalio.sdk.callback;

public interface ExitListener {
}
