package com.galneza.module;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.widget.Toast;

/**
 * Base of the SDK's pages inside UserActicity.
 */
public class BaseFragment extends Fragment {

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the page in this one's place; back returns here when it is added to the back stack.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(getId(), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void closePage() {
        getActivity().finish();
    }
}
