/*
 * Arranges the player and an inside-chat panel within one main FrameLayout, splitting the space by
 * orientation and reacting to the soft keyboard and to system UI visibility. After the first
 * global layout it sizes the views, then puts a layout listener on the chat view that checks
 * whether the keyboard is open. Sizing and the keyboard check run as cached Runnables posted with
 * a delay, so repeated triggers restart one pending job instead of stacking. The host is told
 * through InsideChatWrapperCallback to hide or enable its controller and to hide ads and channels.
 * release removes the posted work and the chat view listener.
 */
package com.garrilin.streannott.activity.players;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zalvomex.insidechat.InsideChatView;
import com.garrilin.streannott.R;

public class InsideChatWrapper {

    /**
     * Debounce window in ms for both the size job and the keyboard check. Each new trigger inside
     * it pushes the job back.
     */
    private final static long REFRESH_DELAY = 301;
    /**
     * Delay in ms before phones resize the player after the system UI reports fullscreen.
     */
    private static final long DEFAULT_DELAY = 11;
    /**
     * Animation length in ms, so height changes apply almost at once.
     */
    private static final long ANIM_DURATION = 1;

    private final Context context;

    private final FrameLayout activity_player_main_wrapper;
    private final FrameLayout activity_player_wrapper;
    private final FrameLayout inside_chat_wrapper;
    private final InsideChatView insideChatView;

    /**
     * True while a keyboard check is posted and has not run yet. It tells the layout listener to
     * cancel the pending check before posting again.
     */
    private boolean globalLayoutChanging;
    /**
     * Set on the first global layout so that the initial sizing is requested only once.
     */
    private boolean sizeSet;
    /**
     * True while a size job is pending, and cleared at the end of that job.
     */
    private boolean isSettingSize;

    private final InsideChatWrapperCallback callback;
    private Runnable insideChatSizeRunnable;
    private Runnable globalLayoutChangeRunnable;
    private ViewTreeObserver.OnGlobalLayoutListener treeListener;

    public InsideChatWrapper(Context context, FrameLayout activity_player_main_wrapper, InsideChatView insideChatView, InsideChatWrapperCallback callback) {
        this.context = context;
        this.activity_player_main_wrapper = activity_player_main_wrapper;
        this.insideChatView = insideChatView;
        this.callback = callback;

        // Both child containers are looked up inside the main wrapper, so the layout passed in
        // must contain these ids.
        activity_player_wrapper = activity_player_main_wrapper.findViewById(R.id.activity_player_wrapper);
        inside_chat_wrapper = activity_player_main_wrapper.findViewById(R.id.inside_chat_wrapper);

        load();
    }

    private void load() {
        // Measured sizes are non-zero only after the first layout pass, and setInsideChatSize does
        // nothing while they are 0.
        activity_player_main_wrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (!sizeSet) {
                    sizeSet = true;
                    setInsideChatSize();
                }

                // One-shot listener: it removes itself after the first call and hands over to the
                // chat view listener added in setTreeObserver.
                activity_player_main_wrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                setTreeObserver();
            }
        });

        // With the fullscreen flag cleared in landscape, the controller is hidden and disabled.
        // With the flag set, phones (isTablet false) clear the padding. After DEFAULT_DELAY they
        // give the player the chat view's height when chat is shown, or the full wrapper height
        // otherwise, and then re-enable the controller.
        insideChatView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if (insideChatView != null && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    callback.hideController();
                    callback.useController(false);
                }
            } else {
                if (!context.getResources().getBoolean(R.bool.isTablet)) {
                    activity_player_main_wrapper.setPadding(0, 0, 0, 0);
                    activity_player_wrapper.postDelayed(() -> {

                        if (insideChatView != null) {
                            if (insideChatView.isChatVisible()) {
                                activity_player_wrapper.getLayoutParams().height = insideChatView.getHeight();
                            } else {
                                activity_player_wrapper.getLayoutParams().height = getHeight();
                            }
                        }

                        activity_player_wrapper.requestLayout();
                    }, DEFAULT_DELAY);

                    callback.useController(true);
                }
            }
        });

        callback.onWindoiwFocusChanged();
    }

    private void setTreeObserver() {
        // Every layout event cancels the pending keyboard check and posts it again, so the check
        // runs REFRESH_DELAY ms after the last event. globalLayoutChange returns the same Runnable
        // each time, which is what lets removeCallbacks find the pending one.
        insideChatView.getViewTreeObserver().addOnGlobalLayoutListener(treeListener = () -> {
            if (globalLayoutChanging) {
                insideChatView.removeCallbacks(globalLayoutChange());
            } else {
                globalLayoutChanging = true;
            }

            insideChatView.postDelayed(globalLayoutChange(), REFRESH_DELAY);
        });
    }

    /**
     * Removes both pending jobs and the chat view's layout listener.
     */
    public void release() {
        activity_player_main_wrapper.removeCallbacks(insideChatSizeRunnable);
        insideChatView.removeCallbacks(globalLayoutChangeRunnable);
        insideChatView.getViewTreeObserver().removeOnGlobalLayoutListener(treeListener);
    }

    /**
     * Creates the keyboard check the first time it is needed and returns that same instance after
     * that.
     */
    private Runnable globalLayoutChange() {
        if (globalLayoutChangeRunnable != null) {
            return globalLayoutChangeRunnable;
        }

        globalLayoutChangeRunnable = () -> {
            Rect rect = new Rect();
            insideChatView.getWindowVisibleDisplayFrame(rect);

            int screenHeight = insideChatView.getRootView().getHeight();

            // The keyboard height is taken as the part of the root view below the visible window
            // frame. Example: a root height of 2000 and a frame bottom of 1200 give 800, which is
            // above the threshold of 300 (15%), so the keyboard counts as open.
            int keypadHeight = screenHeight - rect.bottom;

            if (keypadHeight > screenHeight * 0.15) {
                insideChatView.minimiseView();

                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Starts from the chat view's measured height and switches to the space below
                    // the focused view if that view can be measured. A null focus, or a context
                    // that is not an Activity, ends in the catch and keeps the starting value.
                    int height = insideChatView.getMeasuredHeight();

                    try {
                        Rect rectangle = new Rect();
                        View view = ((Activity) context).getCurrentFocus();
                        view.getGlobalVisibleRect(rectangle);
                        height = getHeight() - rectangle.bottom;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If more than 201 px remain below the focused view, the padding is cleared;
                    // otherwise the player is padded down by keypadHeight.
                    if (height > 201) {
                        activity_player_wrapper.setPadding(0, 0, 0, 0);
                    } else {
                        activity_player_wrapper.setPadding(0, keypadHeight, 0, 0);
                    }

                    if (activity_player_wrapper.getLayoutParams() != null) {
                        // Example: a wrapper height of 2000, a chat view height of 1000 and a
                        // height of 800 give a target of 1800.
                        int h = getHeight() - insideChatView.getMeasuredHeight() + height;
                        animateHeight(activity_player_wrapper, h);
                    }
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the player is always padded by the keyboard height and keeps
                    // the full wrapper height.
                    activity_player_wrapper.setPadding(0, keypadHeight, 0, 0);

                    if (activity_player_wrapper.getLayoutParams() != null) {
                        animateHeight(activity_player_wrapper, getHeight());
                    }
                }
                // While the keyboard is open, the controller is hidden and disabled in both
                // orientations.
                callback.hideController();
                callback.useController(false);
            } else {
                // Keyboard closed: the chat view is restored, the player gets the chat view's
                // height when chat is shown or the full height otherwise, and the padding is
                // cleared.
                insideChatView.optimiseView();

                if (activity_player_wrapper != null && activity_player_wrapper.getLayoutParams() != null) {

                    if (insideChatView.isChatVisible()) {
                        animateHeight(activity_player_wrapper, insideChatView.getHeight());
                    } else {
                        animateHeight(activity_player_wrapper, getHeight());
                    }
                    activity_player_wrapper.setPadding(0, 0, 0, 0);
                }
                callback.onWindoiwFocusChanged();
                callback.useController(true);
            }

            callback.onWindoiwFocusChanged();

            // Cleared last, so the next layout event starts a new wait instead of cancelling a
            // pending check.
            globalLayoutChanging = false;
        };

        return globalLayoutChangeRunnable;
    }

    /**
     * Entry point for sizing. It does nothing until the main wrapper has a non-zero measured size,
     * and calls made within REFRESH_DELAY of each other keep only the last posting.
     */
    public void setInsideChatSize() {
        if (insideChatView != null && getHeight() != 0 && getWidth() != 0) {
            if (isSettingSize) {
                activity_player_main_wrapper.removeCallbacks(getSetInsideChatSizeRunnable());
            } else {
                isSettingSize = true;
            }

            activity_player_main_wrapper.postDelayed(getSetInsideChatSizeRunnable(), REFRESH_DELAY);
        }
    }

    /**
     * Cached like the keyboard check, so removeCallbacks can find the posted instance.
     */
    private Runnable getSetInsideChatSizeRunnable() {
        if (insideChatSizeRunnable != null) {
            return insideChatSizeRunnable;
        }

        insideChatSizeRunnable = () -> {
            // divider is 2 while chat is visible, so the player shares the space with the chat; 1
            // gives the player all of it.
            int divider = insideChatView.isChatVisible() ? 2 : 1;

            // Landscape: the chat wrapper takes the right half at full height. The player takes
            // the left half, or the full width centred when divider is 1. Example: a width of 1920
            // gives the player 960 with chat visible and 1920 otherwise.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (insideChatView.getLayoutParams() == null) {
                    insideChatView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                insideChatView.setHeight(getHeight());
                insideChatView.setWidth((getWidth() / 2));

                inside_chat_wrapper.getLayoutParams().height = getHeight();
                inside_chat_wrapper.getLayoutParams().width = (getWidth() / 2);

                activity_player_wrapper.getLayoutParams().height = getHeight();
                activity_player_wrapper.getLayoutParams().width = (getWidth() / divider);

                if (divider == 1) {
                    ((FrameLayout.LayoutParams) activity_player_wrapper.getLayoutParams()).gravity = Gravity.CENTER;
                } else {
                    ((FrameLayout.LayoutParams) activity_player_wrapper.getLayoutParams()).gravity = Gravity.START;
                }
                ((FrameLayout.LayoutParams) inside_chat_wrapper.getLayoutParams()).gravity = Gravity.TOP | Gravity.END;
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait: the chat takes the bottom half at full width. The player takes the top
                // half with chat visible, or the whole height centred otherwise. Example: a height
                // of 2000 gives the player 1000 or 2000.
                if (insideChatView.getLayoutParams() == null) {
                    insideChatView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                insideChatView.setHeight((getHeight() / 2));
                insideChatView.setWidth(getWidth());

                insideChatView.getLayoutParams().height = (getHeight() / 2);
                insideChatView.getLayoutParams().width = getWidth();

                inside_chat_wrapper.getLayoutParams().height = (getHeight() / 2);
                inside_chat_wrapper.getLayoutParams().width = getWidth();

                if (divider == 1) {
                    activity_player_wrapper.getLayoutParams().height = getHeight();
                } else {
                    activity_player_wrapper.getLayoutParams().height = (getHeight() / divider);
                }
                activity_player_wrapper.getLayoutParams().width = getWidth();

                if (divider == 1) {
                    ((FrameLayout.LayoutParams) activity_player_wrapper.getLayoutParams()).gravity = Gravity.CENTER;
                } else {
                    ((FrameLayout.LayoutParams) activity_player_wrapper.getLayoutParams()).gravity = Gravity.TOP;
                }
                ((FrameLayout.LayoutParams) inside_chat_wrapper.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.START;
            }

            // The layout params were changed in place, so each view needs requestLayout before
            // they apply.
            activity_player_wrapper.requestLayout();
            insideChatView.requestLayout();
            inside_chat_wrapper.requestLayout();
            activity_player_main_wrapper.requestLayout();
            insideChatView.requestLayout();
            // The host hides ads and channels after every resize. isSettingSize is cleared last so
            // that a later call posts afresh.
            callback.hideAds();
            callback.hideChannels();
            isSettingSize = false;
        };

        return insideChatSizeRunnable;
    }

    /**
     * Measured sizes of the main wrapper, which are 0 before its first measure pass.
     */
    private int getHeight() {
        return activity_player_main_wrapper.getMeasuredHeight();
    }

    private int getWidth() {
        return activity_player_main_wrapper.getMeasuredWidth();
    }

    /**
     * Works like animateHeight but on the width.
     */
    private void animateWidth(final View view, int newWidth) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getMeasuredWidth(), newWidth);

        animator.addUpdateListener(valueAnimator -> {
            int animatedValue = (int) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = animatedValue;
            view.setLayoutParams(layoutParams);
            view.requestLayout();
        });

        animator.setDuration(ANIM_DURATION);
        animator.start();
    }

    /**
     * Animates from the current measured height to newHeight, writing each frame into the layout
     * params and requesting a layout.
     */
    private void animateHeight(final View view, int newHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getMeasuredHeight(), newHeight);

        animator.addUpdateListener(valueAnimator -> {
            int animatedValue = (int) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = animatedValue;
            view.setLayoutParams(layoutParams);
            view.requestLayout();
        });

        animator.setDuration(ANIM_DURATION);
        animator.start();
    }

    /**
     * Implemented by the host screen. The wrapper calls it to hide or enable the player
     * controller, to notify the host after layout changes, and to hide ads and channels after a
     * resize.
     */
    public interface InsideChatWrapperCallback {
        void hideController();

        void useController(boolean enable);

        void onWindoiwFocusChanged();

        void showController();

        void hideAds();

        void hideChannels();
    }
}
