package com.garrilin.streannott.thumbview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.ShopActivity;

/**
 * Frame that animates its layout height when visibility changes, instead of switching instantly.
 */
public class ShopThumbView extends FrameLayout {

    private int height = 0;
    private static final long ANIM_DURATION = 250;
    // The pending measuring retry and the running height animation, which a newer request replaces.
    private Runnable mRetry;
    private ValueAnimator mAnimator;


    public ShopThumbView(@NonNull Context context) {
        super(context);
    }

    public ShopThumbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopThumbView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructors inflate nothing, so this must run before shop_btn exists.
     */
    public void init(Context context) {

        inflate(context, R.layout.shop_thumbview, this);

        findViewById(R.id.shop_btn).setOnClickListener(v -> {
            Intent shopActivity = new Intent(context, ShopActivity.class);
            context.startActivity(shopActivity);
        });
    }

    @Override
    public void setVisibility(final int visibility) {
        removeCallbacks(mRetry);
        // A height under 30 px counts as not yet measured. The view is forced visible, its
        // measured height is captured, and the call is retried after 500 ms; if the view still
        // measures under 30 then, the requested visibility is applied without animation.
        if (height < 30) {
            height = getMeasuredHeight();
            setVisibilitySuper(View.VISIBLE);
            postDelayed(mRetry = () -> {
                if (getMeasuredHeight() < 30) setVisibilitySuper(visibility);
                else setVisibility(visibility);
            }, 500);
            return;
        }
        if (visibility == View.VISIBLE) {
            animateHeight(visibility, height);
        } else {
            animateHeight(visibility, 0);
        }
    }

    /**
     * The parameter shadows the field; the field keeps the full height.
     */
    private void animateHeight(final int visibility, int height) {
        // An earlier animation stops where it is, without its listeners, and this one goes on
        // from there.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        ValueAnimator valueAnimator = mAnimator = ValueAnimator.ofInt(getMeasuredHeight(), height);
        valueAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Written every frame, so after a hide the layout params keep height 0.
            layoutParams.height = value;
            setLayoutParams(layoutParams);
            requestLayout();
        });
        valueAnimator.setDuration(ANIM_DURATION);
        // Shown before growing so the growth is visible; when hiding, visibility changes only once
        // the shrink ends.
        if (visibility == View.VISIBLE) {
            setVisibilitySuper(visibility);
        } else {
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setVisibilitySuper(visibility);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A hide cancelled other than by a newer request grows back to the stored full
                    // height and stays visible.
                    animateHeight(View.VISIBLE, ShopThumbView.this.height);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        valueAnimator.start();
    }

    private void setVisibilitySuper(int visibility) {
        super.setVisibility(visibility);
    }
}
