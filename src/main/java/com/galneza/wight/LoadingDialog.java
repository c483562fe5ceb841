package com.galneza.wight;

import android.app.Dialog;
import android.content.Context;

/**
 * A waiting popup; LoadingDialogBuilder makes it.
 */
public class LoadingDialog extends Dialog {

    LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
}
