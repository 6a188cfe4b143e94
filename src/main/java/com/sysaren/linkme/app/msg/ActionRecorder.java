package com.sysaren.linkme.app.msg;

import com.sysaren.linkme.immutable.log.Lg;

/**
 * Records user actions as log lines; sending them to a server is not this module's part.
 */
public class ActionRecorder {

    /**
     * Records the action with its key and value pairs, e.g. "CLICK_MSG_ITEM typeID=1 msgID=7".
     */
    public static void recordAction(String action, String... keyValues) {
        StringBuilder line = new StringBuilder(action);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            line.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        Lg.d(line.toString());
    }
}
