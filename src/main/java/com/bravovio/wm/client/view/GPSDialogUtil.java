package com.bravovio.wm.client.view;

import android.content.Context;
import android.content.DialogInterface;

import com.bravovio.wm.client.R;

public class GPSDialogUtil {

    public final static int GOTOGPS = 202;
    public final static int GOTOLOCATION = 303;

    private GPSDialogUtil() {

    }

    private static GPSDialogUtil mGPSDialogUtil;

    /**
     * Created on first call; later calls return the same instance.
     */
    public static GPSDialogUtil getInstans() {
        if (mGPSDialogUtil == null) {
            mGPSDialogUtil = new GPSDialogUtil();
        }
        return mGPSDialogUtil;
    }

    /**
     * Returns null when context is null. Each call builds a new dialog and does not keep it.
     * setCancelable(false) means the back key never closes it, so only the two buttons do.
     */
    public CustomDialog getDialog(Context context, DialogInterface.OnClickListener dialogOneListener, DialogInterface.OnClickListener dialogTwoListener) {

        if (context == null) {
            return null;
        }

        CustomDialog.Builder GPSAlertBuilder = new CustomDialog.Builder(context)
                .setTitle(R.string.warn_tips)
                .setMessage(R.string.no_gps);

        //此处只是用来更改你的dialog上button的文字而已
        GPSAlertBuilder.setPositiveButton(R.string.open,
                dialogOneListener);
        GPSAlertBuilder.setNegativeButton(R.string.on_open,
                dialogTwoListener);
        CustomDialog GPSDialog = GPSAlertBuilder.create();
        GPSDialog.setCancelable(false);

        return GPSDialog;
    }


}
