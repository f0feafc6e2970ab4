/*
 * Shows a register prompt whose button logs the user out, closes the dialog and opens
 * LoginConnectActivity. onCreateView swaps in the favorites message unless the argument
 * "registerDialogForSkipUserInsideChat" is true; otherwise the layout's own text stays.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class RegisterDialogFragment extends DialogFragment {

    public static RegisterDialogFragment getInstance() {
        RegisterDialogFragment fragment = new RegisterDialogFragment();
        // An empty Bundle keeps getArguments() non-null in onCreateView; since the flag is then
        // missing, it reads false and the favorites message is shown.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        boolean skipUser = getArguments().getBoolean("registerDialogForSkipUserInsideChat", false);

        View view = inflater.inflate(R.layout.dialog_fragment_register, container, false);
        if (!skipUser) {
            TextView legend = view.findViewById(R.id.dialog_register_tv);
            legend.setText(getResources().getString(R.string.you_need_register_to_use_favorites));
        }
        view.findViewById(R.id.dialog_register_btn).setOnClickListener(v ->{
            // The stored login is cleared before the dialog closes and the login screen starts.
            SharedPreferencesHelper.logOut();
            dismiss();
            startActivity(new Intent(getContext(), LoginConnectActivity.class));
        });
        return view;
    }

}
