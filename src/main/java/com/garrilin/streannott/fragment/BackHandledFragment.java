package com.garrilin.streannott.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragment that can take the Back press before its host. When it starts, it registers itself with
 * a host implementing BackHandlerInterface, and the host asks onBackPressed() first.
 */
public abstract class BackHandledFragment extends Fragment {

    protected BackHandlerInterface backHandlerInterface;

    public abstract String getTagText();

    /**
     * @return true when the fragment consumed the Back press
     */
    public abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof BackHandlerInterface) {
            backHandlerInterface = (BackHandlerInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mark this fragment as the one the host asks first on Back
        if (backHandlerInterface != null) {
            backHandlerInterface.setSelectedFragment(this);
        }
    }

    public interface BackHandlerInterface {
        void setSelectedFragment(BackHandledFragment backHandledFragment);
    }
}
