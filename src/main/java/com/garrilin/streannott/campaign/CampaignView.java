package com.garrilin.streannott.campaign;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.inside_ad.AdPlayerView;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.inside_poll.PollView;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * This view is responsible for displaying {@link InsideAd} or {@link Poll} campaigns
 */
public class CampaignView extends FrameLayout {

	// Poll view serves for 'Poll' campaign type
	private PollView mPollView;
	// Ad player view serves for 'Inside Ad' campaign type, a WebView based ad player
	private AdPlayerView mAdPlayerView;
	// Holds the delayed ad start, so that tearing the ad player down cancels it
	private final Handler mAdHandler = new Handler();

	/**
	 * Constructor
	 * @param context context
	 */
	public CampaignView(@NonNull final Context context) {
		super(context);
		mAdPlayerView = null;
		mPollView = null;
		init(context);
	}

	/**
	 * Constructor
	 * @param context context
	 * @param attrs attribute set
	 */
	public CampaignView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
		mAdPlayerView = null;
		mPollView = null;
		init(context);
	}

	/**
	 * Constructor
	 * @param context context
	 * @param attrs attribute set
	 * @param defStyleAttr style attribute related to a theme attribute
	 */
	public CampaignView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mAdPlayerView = null;
		mPollView = null;
		init(context);
	}

	/**
	 * Initializes campaign container view
	 * @param context context
	 */
	private void init(final Context context) {
		setForegroundGravity(Gravity.CENTER);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Displays poll campaign
	 * @param poll provided from remote, poll data
	 */
	public void showPoll(Poll poll) {
		// Tearing down the ad player and any earlier poll first means a poll and an ad are never
		// shown together. The teardown may also set this view GONE.
		destroyAdPlayer();
		destroyPoll();
		// With no user, the view is hidden and no poll view is created.
		if (SharedPreferencesHelper.getUser() == null) {
			setVisibility(GONE);
			return;
		}
		// Any earlier poll view was removed above, so a fresh one loads this poll.
		if(mPollView == null) {
			mPollView = new PollView(getContext());
			mPollView.loadPoll(poll);
		}
		addView(mPollView);
		setVisibility(VISIBLE);
	}

	/**
	 * Unloads this poll campaign and performs corresponding view operations, like hiding
	 */
	public void destroyPoll() {
		// Does nothing when no poll is shown. Uses INVISIBLE, which keeps layout space, whereas
		// destroyAdPlayer uses GONE.
		if (mPollView != null) {
			removeView(mPollView);
			mPollView.removeAllViews();
			mPollView = null;
			setVisibility(INVISIBLE);
		}
	}

	/**
	 * Starts a delayed display of 'Inside Ad' campaign
	 * @param url ad campaign URL
	 * @param delay delay before playing the ad, in milliseconds
	 */
	private void playAd(final String url, int delay) {
		// mAdHandler is bound to the looper of the thread that built this view, the main thread.
		// The delay is in milliseconds.
		mAdHandler.postDelayed(() -> playAd(url), delay);
	}

	/**
	 * Displays an 'Inside Ad' campaign
	 * @param url ad campaign URL
	 */
	private void playAd(String url) {
		// getAdPlayerView creates the player on demand; destroyAdPlayer cancels a start still
		// waiting for its delay.
		getAdPlayerView().loadUrl(url);
	}

	/**
	 * Getter ad player view
	 * @return ad player view, initialized if previously null
	 */
	public WebView getAdPlayerView() {
		// Any shown poll is removed, even when the caller only wants the layout params. The player
		// is added at index 0, beneath other children.
		destroyPoll();
		if (mAdPlayerView == null) {
			mAdPlayerView = new AdPlayerView(getContext());
			addView(mAdPlayerView, 0);
		}
		return mAdPlayerView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// When no poll exists, this centers the ad player and creates it as a side effect.
		if (mPollView != null) {
			((LayoutParams) mPollView.getLayoutParams()).gravity = Gravity.CENTER;
		} else {
			((LayoutParams) getAdPlayerView().getLayoutParams()).gravity = Gravity.CENTER;
		}
	}

	/**
	 * Unloads this 'Inside Ad' campaign, if loaded, and hides this view
	 */
	public void destroyAdPlayer() {
		mAdHandler.removeCallbacksAndMessages(null);
		if (mAdPlayerView != null) {
			// The WebView is destroyed before it is detached, and the reference is cleared so the
			// next getAdPlayerView builds a new one.
			mAdPlayerView.destroy();
			removeView(mAdPlayerView);
			mAdPlayerView = null;
			setVisibility(View.GONE);
		}
	}

	/**
	 * Displays an 'Inside Ad' campaign, according to its type, provided from remote
	 * @param ad info for ad campaign to be played
	 */
	public void showAd(InsideAd ad){
		setVisibility(View.VISIBLE);

		// Until the first measure, the width is 0 and no height could be derived. Retry once after
		// layout; the listener removes itself so it fires only once.
		if (getMeasuredWidth() == 0) {
			ViewTreeObserver vto = getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
					showAd(ad);
				}
			});
			return;
		}
		if(ad.getShowInsideAdsInFullScreen()){
			getAdPlayerView().getLayoutParams().height = LayoutParams.MATCH_PARENT;
		}else {
			// Integer division runs first. For example, width 1080 gives 1080 / 16 = 67, then 67 *
			// 9 = 603, not 607.
			getAdPlayerView().getLayoutParams().height = getMeasuredWidth() / 16 * 9;
		}
		getAdPlayerView().invalidate();
		getAdPlayerView().requestLayout();

		if(ad.getType().equals("vast")
				|| ad.getType().equals("local_video")
				|| ad.getType().equals("selfie_ad")
				|| ad.getType().equals("local_image")) {
			if(ad.getType().equals("local_image")){
				// Image size is fetched off the main thread and applied on it. Errors are ignored
				// and the 16:9 height stays.
				Observable.fromCallable(()-> AdPlayerView.getImageDimensions(ad.getUrl()))
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer<int[]>() {
							@Override
							public void onSubscribe(Disposable disposable) {

							}

							@Override
							public void onNext(int[] integers) {
								try {
									// keep the image aspect ratio: height = width * imageHeight / imageWidth;
									// an ad player torn down meanwhile is neither sized nor built again
									if (mAdPlayerView != null) {
										mAdPlayerView.getLayoutParams().height = (CampaignView.this.getMeasuredWidth()) * integers[1] / integers[0];
									}
								} catch (Exception e) {
								}
							}

							@Override
							public void onError(Throwable throwable) {

							}

							@Override
							public void onComplete() {

							}
						});
			}
			String url = Helper.prepareWebViewAdURL(getContext(), ad);
			Log.d("Campaign", "showAd with url: " + url);
			// startAfterSeconds is converted to milliseconds. A value of 0 plays on the next
			// looper pass.
			playAd(url, ad.getStartAfterSeconds() * 1000);
		} else if(ad.getType().equals("affiliate_banners")) {
			// The impression is recorded right away, before the delayed load runs.
			playAd(ad.getUrl(), ad.getStartAfterSeconds() * 1000);
			RetrofitTasks.putInsideAdImpression(ad.getId());
		}
	}
}
