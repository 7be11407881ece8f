// Stand-in for AMap's com.amap.api.maps.MapsInitializer: the stand-in map needs no native set-up; it keeps the
// application context. RemoteException is declared because the callers catch it.
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public class MapsInitializer {
    static Context context;

    public static void initialize(Context context) throws RemoteException {
        MapsInitializer.context = context.getApplicationContext();
    }
}
