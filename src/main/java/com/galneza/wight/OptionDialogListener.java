/*
 * Callbacks for OptionDialog's cancel button, its confirm button with trimmed inputs, and its
 * close mark.
 */
package com.galneza.wight;

public interface OptionDialogListener {

    void onCancel(OptionDialog dialog);

    void onConfirm(OptionDialog dialog, String captcha, String securePwd);

    void onClose(OptionDialog dialog);
}
