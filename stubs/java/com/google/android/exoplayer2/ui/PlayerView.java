// Stand-in for ExoPlayer 2.x PlayerView. Nothing is rendered: a black shutter stands for the video,
// the default artwork is shown while artwork is in use, an overlay frame sits on top, and a
// PlayerControlView given as a child in the layout is the controller (a tap toggles it).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final ImageView artworkView;
    private final FrameLayout overlayFrameLayout;
    private PlayerControlView controller;
    private Player player;
    private boolean useController = true;
    private boolean useArtwork = true;
    private Bitmap defaultArtwork;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFrame = new AspectRatioFrameLayout(context);
        View shutter = new View(context);
        shutter.setBackgroundColor(Color.BLACK);
        contentFrame.addView(shutter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        artworkView = new ImageView(context);
        artworkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        artworkView.setVisibility(GONE);
        contentFrame.addView(artworkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayFrameLayout = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PlayerControlView) {
                controller = (PlayerControlView) getChildAt(i);
            }
        }
        if (controller != null) {
            controller.bringToFront();
            controller.setPlayer(player);
        }
    }

    public void setPlayer(Player player) {
        this.player = player;
        if (controller != null) controller.setPlayer(player);
    }

    public Player getPlayer() {
        return player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (controller == null) return;
        if (useController) {
            controller.show();
        } else {
            controller.hide();
        }
    }

    public boolean getUseController() {
        return useController;
    }

    public void showController() {
        if (useController && controller != null) controller.show();
    }

    public void hideController() {
        if (controller != null) controller.hide();
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        if (controller != null) controller.setVisibilityListener(listener);
    }

    public void setUseArtwork(boolean useArtwork) {
        this.useArtwork = useArtwork;
        updateArtwork();
    }

    public void setDefaultArtwork(Bitmap defaultArtwork) {
        this.defaultArtwork = defaultArtwork;
        updateArtwork();
    }

    private void updateArtwork() {
        artworkView.setImageBitmap(defaultArtwork);
        artworkView.setVisibility(useArtwork && defaultArtwork != null ? VISIBLE : GONE);
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || controller == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controller.isVisible()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }
}
