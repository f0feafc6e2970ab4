/*
 * Shows the login screen, checks the typed email and password, and passes each button press to the
 * host activity through OnFragmentInteractionListener. onAttach binds the host as the listener and
 * throws if the host does not implement the interface, and onDetach clears it again. onCreateView
 * inflates the layout, and init wires every button to onClick, which routes each press by view id.
 * Sign-in is forwarded only after loginValidator accepts both fields. The skip-login button is
 * shown and wired only when the stored basic reseller settings allow it.
 */
package com.garrilin.streannott.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.ViewBackgroundHelper;

public class LoginConnectFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept as fields so onClick can read the typed text and loginValidator can set errors on the
     * same widgets after init has looked them up.
     */
    private EditText etUserEmail;
    private EditText etPassword;

    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null while the fragment is
     * detached.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_connect, container, false);
        return init(view);
    }

    /**
     * Must run before any click, because onClick and loginValidator use the field references it
     * fills in. Every listed button shares this fragment as its click listener.
     */
    private View init(View view) {
        etUserEmail = (EditText) view.findViewById(R.id.email_et);
        etPassword = (EditText) view.findViewById(R.id.password_et);

        view.findViewById(R.id.sign_in_btn).setOnClickListener(this);
        view.findViewById(R.id.sign_in_fb_btn).setOnClickListener(this);
        view.findViewById(R.id.sign_in_google_btn).setOnClickListener(this);
        view.findViewById(R.id.forgot_password).setOnClickListener(this);
        view.findViewById(R.id.sign_up).setOnClickListener(this);
        setImages(view);

        // Otherwise the skip wrapper keeps its layout default visibility and skip_login_btn gets
        // no listener, so the skipLogin case in onClick can only be reached through this branch.
        if (SharedPreferencesHelper.getResellerBasic().isSkipLogin()){
            LinearLayout skipLoginWrapper = view.findViewById(R.id.skip_login_wrapper);
            skipLoginWrapper.setVisibility(View.VISIBLE);

            Button skipLoginBtn = view.findViewById(R.id.skip_login_btn);
            skipLoginBtn.setOnClickListener(this);
            ViewBackgroundHelper.setRoundedBackground(skipLoginBtn, getResources().getColor(R.color.color_login), getActivity());
        }

        return view;
    }

    /**
     * Puts a mail icon and a lock icon at the start of the two fields, built as vector drawables
     * with the application's theme, and leaves the other three sides empty.
     */
    private void setImages(View view) {
            etUserEmail.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_mail_grey_800_24dp, AppController.getInstance().getTheme()), null, null, null);
            etPassword.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_grey_800_24dp, AppController.getInstance().getTheme()), null, null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener){
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            // Fails at attach time, so a host that cannot receive the callbacks is caught before
            // any button can be pressed.
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in_btn:
                String email = etUserEmail.getText().toString();
                String password = etPassword.getText().toString();
                // When the input is invalid, an error is shown on the field and nothing is sent to
                // the host.
                if (loginValidator(email, password)) {
                    mListener.signIn(email, password);
                }
                break;
            case R.id.sign_in_fb_btn:
                if (mListener != null){
                    mListener.signInFb();
                }
                break;
            case R.id.sign_in_google_btn:
                if (mListener != null){
                    mListener.signInGoogle();
                }
                break;
            case R.id.sign_up:
                mListener.register();
                break;
            case R.id.forgot_password:
                mListener.forgotPassword();
                break;
            case R.id.skip_login_btn:
                mListener.skipLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Checks, in this order, an empty email, the email format, an empty password and the password
     * length, and stops at the first failure, so each press sets at most one field error. Example:
     * an email that Helper.isValidEmail accepts, with the password abcd, passes the first three
     * checks, then fails on length 4 < 5 and marks the password field.
     */
    private boolean loginValidator(String emailText, String passText) {
        if (TextUtils.isEmpty(emailText)) {
            etUserEmail.setError(getString(R.string.required_field));
            return false;
        } else if (!Helper.isValidEmail(emailText)) {
            etUserEmail.setError(getString(R.string.invalid_value_for_email));
            return false;
        } else if (TextUtils.isEmpty(passText)) {
            etPassword.setError(getString(R.string.required_field));
            return false;
        } else if (passText.length() < 5) {
            etPassword.setError(getString(R.string.invalid_value_for_password));
            return false;
        }
        return true;
    }

    /**
     * Host callbacks, each matching one button handled in onClick.
     */
    public interface OnFragmentInteractionListener {
        void signIn(String email, String password);
        void signInFb();
        void signInGoogle();
        void register();
        void forgotPassword();
        void skipLogin();
    }
}
