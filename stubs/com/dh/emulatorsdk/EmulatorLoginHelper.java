package com.dh.emulatorsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's emulator sign-in SDK (not in this build): the players of an emulator
 * host, of which this build knows none.
 */
public class EmulatorLoginHelper {
    private static final EmulatorLoginHelper INSTANCE = new EmulatorLoginHelper();

    public static EmulatorLoginHelper getInstance() {
        return INSTANCE;
    }

    public void getOnlinePlayer(Context context) {
        Log.w("DHUnion", "no emulator players in this build");
    }

    public void getPlayerSession(Context context, int index) {
        Log.w("DHUnion", "no emulator player " + index + " in this build");
    }
}
