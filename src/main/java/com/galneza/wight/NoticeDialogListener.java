/*
 * Receives the tapped view together with its NoticeDialog; closing the dialog is the implementer's
 * job.
 */
package com.galneza.wight;

import android.view.View;

public interface NoticeDialogListener {

    void onClick(NoticeDialog dialog, View v);
}
