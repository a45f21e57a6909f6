/*
 * Starts the engine at once with the ISAC codec and the current session settings, without
 * requesting credentials first.
 */
package com.zalnolio.framework.voip;

import android.content.Context;

class IsacConnection extends VoipConnection {
    IsacConnection(Context context, Listener listener) {
        super(context, listener);
    }

    @Override
    protected void connect() {
        getEngine().connect(null, null, false, 0, "ISAC", true, false,
                getSessionInfo());
    }
}
