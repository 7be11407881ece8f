/*
 * Reports whether the phone has the Octopus card app and what state its NFC is in. The app check
 * asks the PackageManager for every launcher activity and compares package names; the NFC check
 * only writes its finding to the log.
 */
package com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.util.Log;

import java.util.List;

public class PayCheckUtil {
    /**
     * Default package looked for by the no-argument isAppInstalled.
     */
    final public static String packageName = "com.octopuscards.nfc_reader";

    Context mContext;

    public PayCheckUtil(Context mContext) {
        this.mContext = mContext;
    }

    public String isAppInstalled() {
        return isAppInstalled(packageName);
    }

    /**
     * Returns "T" or "F" as strings rather than a boolean; the name match ignores case, an app
     * without a launcher activity counts as absent, and any exception also gives "F".
     */
    public String isAppInstalled(String packageName) {
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
            for (ResolveInfo info : list) {
                if (info.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                    return "T";
                }
            }

            return "F";

        } catch (Exception e) {

            return "F";
        }
    }

    /**
     * A null adapter means the device has no NFC; otherwise isEnabled tells whether it is switched
     * on.
     */
    public void onCheckNFC() {
        NfcManager  manager = (NfcManager) mContext.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter == null) {
            Log.e("OctopusPayActivity","设备没有NFC");
        }else if(adapter.isEnabled()){
            Log.e("OctopusPayActivity","设备有NFC,已开启");
        }else{
            Log.e("OctopusPayActivity","设备有NFC,没开启");
        }
    }

}
