/*
 * Base for screens that wrap their layout in a shared frame with an in-app live notification
 * banner, and that stay bound to InsideLiveService while visible. setContentView inflates the
 * frame, puts the subclass layout and then the banner view into its container, and sets the frame
 * as the content. onStart starts the service if it is not running and binds to it. Once connected,
 * the activity registers itself as a callback and calls needToShowView; onStop or onDestroy
 * unregister and unbind. The banner is shown and hidden through showNotificationView and hideView,
 * and its removal and follow changes go to the service only while a service reference is held.
 */
package com.garrilin.streannott.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.garrilin.streannott.R;
import com.garrilin.streannott.services.InsideLiveService;
import com.garrilin.streannott.thumbview.InsideLiveNotificationView;
import com.garrilin.streannott.util.Helper;

public class BaseActivity2 extends Activity implements InsideLiveService.InsideLiveServiceCallback, InsideLiveNotificationView.InsideLiveCallback {

    private static final String TAG = "BaseActivity2";
    private InsideLiveService mService;

    private boolean mBound = false;
    private ViewGroup mContainer;
    private InsideLiveNotificationView insideLiveNotificationView;

    @Override
    public void setContentView(int layoutResID) {
        // The frame is inflated with no parent, so its root's layout params are not resolved
        // against a parent; the subclass layout is then inflated directly into the container.
        View container = getLayoutInflater().inflate(R.layout.activity_base2, null);
        try {
            mContainer = container.findViewById(R.id.container);
            getLayoutInflater().inflate(layoutResID, mContainer);
            // Created once per activity instance and reused by later calls.
            if (insideLiveNotificationView == null) {
                insideLiveNotificationView = new InsideLiveNotificationView(this);
            }
            // Added after the subclass views, so it is the container's last child.
            mContainer.addView(insideLiveNotificationView);
        } catch (Exception e) {
            // A failure here is only logged; the frame is still set as content below, possibly
            // without the subclass layout or banner.
            Log.e(TAG, "setContentView: ", e);
        }
        super.setContentView(container);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent, and the URI forwarding in startActivity,
        // see the newest launch data.
        setIntent(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from here without a data URI of its own (not the store page)
        // inherits the current intent's data URI and its openExternalUrl flag (default false); one
        // already given that URI, as the splash does, still gets the flag.
        if(getIntent() != null && getIntent().getData() != null
                && (intent.getData() == null || intent.getData().equals(getIntent().getData()))) {
            intent.setData(getIntent().getData());
            intent.putExtra("openExternalUrl", getIntent().getBooleanExtra("openExternalUrl", false));
        }
        super.startActivity(intent);
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to InsideLiveService, cast the IBinder and get the service instance
            InsideLiveService.LocalBinder binder = (InsideLiveService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            // The callback is registered before needToShowView, so any reply the service makes
            // through the callbacks can already reach this activity.
            mService.addCallback(BaseActivity2.this);
            mService.needToShowView();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
            mService.removeCallback(BaseActivity2.this);
            mService = null;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Start if needed and bind to InsideLiveService
        Intent intent = new Intent(this, InsideLiveService.class);
        // Starting the service as well as binding keeps it alive after unbinding; with
        // BIND_AUTO_CREATE alone its life would follow the bindings.
        if(!Helper.isServiceRunning(InsideLiveService.class, this)){
            startService(intent);
        }
        try{
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbind from the service
        if (mBound) {
            mService.removeCallback(this);
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbind from the service
        if (mBound) {
            mService.removeCallback(this);
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    @Override
    public void showNotificationView(String id, String text, String imgUrl, boolean fromSystemNotification) {
        if(insideLiveNotificationView != null) {
            insideLiveNotificationView.showNotification(id, text, imgUrl, fromSystemNotification);
        }
    }

    @Override
    public void hideView() {
        if(insideLiveNotificationView != null) {
            insideLiveNotificationView.hideView();
        }
    }

    @Override
    public void onRemoved() {
        // Null while not connected, so removals reported then are dropped.
        if(mService != null) {
            mService.viewRemoved();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onFollowStatusChanged(boolean following, String streamingId) {
        if(mService !=null){
            mService.setFollowedStatus(following, streamingId);
        }
    }


    @Override
    public void onBackPressed() {
        // On the last activity of the task, back asks for confirmation first. Setting the positive
        // button's listener replaces the dialog's automatic dismiss, and the listener finishes the
        // activity.
        if (isTaskRoot()) {
            AlertDialog alertDialog = Helper.showAreYouSureDialog(
                    this,
                    getString(R.string.are_you_sure_exit_title),
                    getString(R.string.are_you_sure_exit_text));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> finish());
        } else {
            finish();
        }
    }

    public void showSnackbarMessageWithAction(int message, int action) {
        // Anchored on the container set up in setContentView; this must run after setContentView,
        // because mContainer is null before then.
        Snackbar snackbar = Snackbar.make(mContainer, message, Snackbar.LENGTH_INDEFINITE);
        // LENGTH_INDEFINITE never times out, so the bar stays until its action is tapped.
        snackbar.setAction(action, view -> snackbar.dismiss()).show();
    }

}
