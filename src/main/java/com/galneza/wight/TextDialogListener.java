/*
 * Receives the tapped button, told apart by its resource id, with its TextDialog.
 */
package com.galneza.wight;

import android.view.View;

public interface TextDialogListener {

    void onClick(TextDialog dialog, View v);
}
