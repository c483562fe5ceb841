/*
 * Maps the checked radio button of the registration-type group to TYPE_PHONE or TYPE_MOBILE. It
 * stores the type in the fragment's regType so that onResume can restore it, and switches the
 * visible form. Ids that match neither button leave type at -1 and change nothing.
 */
package com.galneza.module.login.ui;

import android.widget.RadioGroup;

import com.galneza.utils.ResourceUtils;

class RegisterTypeListener implements RadioGroup.OnCheckedChangeListener {
    final RegisterFragment fragment;

    RegisterTypeListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int type = -1;

        if (checkedId == ResourceUtils.getId(this.fragment.getActivity(), "rbtn_phone_reg", "id")) {
            type = RegisterFragment.TYPE_PHONE;
        } else if (checkedId == ResourceUtils.getId(this.fragment.getActivity(), "rbtn_sj_reg", "id")) {
            type = RegisterFragment.TYPE_MOBILE;
        }

        if (type != -1) {
            this.fragment.regType = type;
            this.fragment.selectType(this.fragment.regType);
        }
    }
}
