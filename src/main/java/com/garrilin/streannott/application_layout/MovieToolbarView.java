/*
 * Builds the movie detail header from a VideoOnDemandDTO. showView re-inflates the layout, looks
 * up the child views and stores the vod and fragment manager, then fills the title, a collapsible
 * description, the info lines, artwork, vote state, listeners, and the play and access badges.
 * Clicks return through onClick, which toggles the vote and playlist icons or sends playback to
 * the player, a voucher alert or a purchase dialog. The static makeTextViewResizable and
 * addClickablePartTextViewResizable pair trims a TextView to a line limit with a tappable
 * more/less suffix, keeping the untrimmed text in the view's tag. showView must run before any
 * click, because the handlers read mVod and the view fields it sets.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.fragment.BuyVodDialogFragment;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.CategoryInfoDTO;
import com.garrilin.streannott.model.content.NameDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LikesManager;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.VodUitls;

public class MovieToolbarView extends FrameLayout implements View.OnClickListener{

	private TextView mTitleView;
	private TextView mDescView;
	private ImageView mPlaylistView;
	private ImageView mUpView;
	private ImageView mDownView;
	private ImageView mShareView;
	private ImageView mArtworkView;
	private ImageView movieHasAccess;
	/**
	 * Set by showView and read by the vote and play handlers; it stays null until showView runs.
	 */
	private VideoOnDemandDTO mVod;
	private View mPlayBtn;
	private View moviePlay;
	private FrameLayout mMoviePlayWrapper;
	private TextView movieInfoDirectorView;
	private TextView movieInfoStarringView;
	private TextView movieInfoGenreView;
	private TextView movieYearRatingDurationView;
	/**
	 * Used only to show the purchase dialog from playMovie.
	 */
	private FragmentManager mFragmentManager;

	private static final String TAG = MovieToolbarView.class.getSimpleName();

	public MovieToolbarView(@NonNull Context context) {
		super(context);
	}

	public MovieToolbarView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public MovieToolbarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	/**
	 * A maxLine of 0 keeps one line, a positive value collapses to that many lines, and a negative
	 * value shows the full text with the "less" suffix. The work waits for the next global layout
	 * pass because it needs line positions from tv.getLayout().
	 */
	public static void makeTextViewResizable(final TextView tv, final int maxLine,final String expandableText, final String  simplyText, final boolean isFirstDraw) {

		// The tag is written only once, so it keeps the untrimmed text across repeated calls, and
		// every more/less tap reloads from it.
		if (tv.getTag() == null) {
			tv.setTag(tv.getText());
		}
		tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first callback, so each call trims the text
				// once, even though the setText calls below cause another layout.
				tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				

					// On the first draw, only collapse text longer than three lines
					if (isFirstDraw && !(isFirstDraw && tv.getLayout().getLineCount() > 3)) {

						// The condition reduces to a first draw with three lines or fewer; that
						// text stays as it is, with no suffix and no link.
						return;

					}


				// This keeps the first line minus the suffix length plus one. For example, a line
				// ending at 40 with a 7-char suffix keeps 34 chars, and adding the space and
				// suffix gives 42.
				if (maxLine == 0) {
					int lineEndIndex = tv.getLayout().getLineEnd(0);
					String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandableText.length() + 1)) + " " + expandableText;

					tv.setText(text);
					// Without LinkMovementMethod the ClickableSpan added below would not receive
					// taps.
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					// The trimmed string is parsed with Html.fromHtml, so HTML markup in it is
					// interpreted before the link span is attached.
					tv.setText(
							addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandableText,simplyText),
							TextView.BufferType.SPANNABLE);
				}
				else if (maxLine > 0 && tv.getLineCount() > maxLine) {
					// This cuts at the end of line maxLine. It drops the suffix length plus one
					// for the space. For example, a line ending at 120 with "...more" (7 chars)
					// keeps 112 chars, and " ...more" brings it back to 120. Lines shorter than the
					// suffix keep nothing rather than a negative length.
					int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
					String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandableText.length() - 1)) + " " + expandableText;

					tv.setText(text);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setText(
							addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandableText,simplyText),
							TextView.BufferType.SPANNABLE);
				} else {
					// This branch runs when maxLine is negative, or when the text already fits in
					// maxLine lines. It keeps all the text and appends simplyText with no space.
					int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
					String text = tv.getText().subSequence(0, lineEndIndex) + simplyText;

					tv.setText(text);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setText(
							addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandableText,simplyText),
							TextView.BufferType.SPANNABLE);
				}

			}
		});

	}

	/**
	 * The "more" suffix is checked before "less", and only its first occurrence becomes clickable.
	 * If neither suffix is present, the text comes back with no span.
	 */
	private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
																			final int maxLine, final String spanableTextMore,final String spanableTextLess) {

		String str = strSpanned.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

		if (str.contains(spanableTextMore)) {


			ssb.setSpan(new MySpannable(false) {
				@Override
				public void onClick(View widget) {
					// The tap restores the original text from the tag, then reruns with -1, which
					// reaches the expanded branch and adds the "less" link.
					tv.setLayoutParams(tv.getLayoutParams());
					tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
					tv.invalidate();
					makeTextViewResizable(tv, -1, spanableTextMore,spanableTextLess, false);
				}
			}, str.indexOf(spanableTextMore), str.indexOf(spanableTextMore) + spanableTextMore.length(), 0);

		}else if (str.contains(spanableTextLess)) {


			ssb.setSpan(new MySpannable(false) {
				@Override
				public void onClick(View widget) {
					tv.setLayoutParams(tv.getLayoutParams());
					tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
					tv.invalidate();
					// The rerun with 3 collapses the text back to three lines with the "more"
					// link.
					makeTextViewResizable(tv, 3, spanableTextMore,spanableTextLess, false);
				}
			}, str.indexOf(spanableTextLess), str.indexOf(spanableTextLess) + spanableTextLess.length(), 0);

		}

		return ssb;

	}

	/**
	 * This span colours the link text and underlines it only when the flag is set. Its onClick
	 * does nothing, so the anonymous subclasses above supply the tap behaviour.
	 */
	public static class MySpannable extends ClickableSpan {

		private boolean isUnderline = true;

		public MySpannable(boolean isUnderline) {
			this.isUnderline = isUnderline;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(isUnderline);
			ds.setColor(Color.parseColor("#eda128"));
		}

		@Override
		public void onClick(View widget) {

		}
	}

	/**
	 * The annotation is required because setInfo carries the same API requirement.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	public void showView(VideoOnDemandDTO vod, FragmentManager fragmentManager, boolean isVodPurchased) {
		mFragmentManager = fragmentManager;
		// Clearing the views before inflating lets showView be called again for another vod
		// without stacking a second layout.
		removeAllViews();
		
		LayoutInflater.from(getContext()).inflate(R.layout.part_movie_toolbar, this);
		
		mTitleView = findViewById(R.id.movieTitle);

		movieYearRatingDurationView = findViewById(R.id.movieYearRatingDurationInfo);

		mDescView = findViewById(R.id.movieDesc);
		movieInfoDirectorView = findViewById(R.id.movieInfoDirector);
		movieInfoStarringView = findViewById(R.id.movieInfoStarring);
		movieInfoGenreView = findViewById(R.id.movieInfoGenre);

		mPlaylistView = findViewById(R.id.moviePlaylist);
		mUpView = findViewById(R.id.movieUp);
		mDownView = findViewById(R.id.movieDown);
		mShareView = findViewById(R.id.movieShare);
		mArtworkView = findViewById(R.id.movieArtwork);
		mMoviePlayWrapper = findViewById(R.id.moviePlay);
		mPlayBtn = findViewById(R.id.playButton);
		// moviePlay and mMoviePlayWrapper are looked up with the same id, so both refer to one
		// view.
		moviePlay = findViewById(R.id.moviePlay);

		movieHasAccess = findViewById(R.id.movieHasAccess);

		mShareView.setVisibility(View.GONE);
		movieHasAccess.setVisibility(View.GONE);
		
		// mVod must be set before setPlayButton and setMovieHasAccess, which read the field rather
		// than the parameter.
		mVod = vod;

		Log.d(TAG, "showView: test123 rating " + mVod.getContentRating());
		Log.d(TAG, "showView: test123 year " + mVod.getYear());
		Log.d(TAG, "showView: test123 duration " + mVod.getDuration());

		setTitle(vod);
		setDescription(vod);
		setInfo(vod);
		setArtwork(vod);
		setLikes(vod);
		setClickListeners();
		setPlayButton();
		setMovieHasAccess(isVodPurchased);
	}

	private void setPlayButton() {
		// This only ever shows the wrapper; when the flag is false, the layout's own visibility
		// stays.
		if (mVod.isShowPlayButton()){
			mMoviePlayWrapper.setVisibility(View.VISIBLE);
		} 
	}

	private void setLikes(VideoOnDemandDTO vod) {
		// The like flag is checked first, so if both flags are set, the thumb-up state wins.
		if (vod.isLikedByUser()){
			upVote();
		} else if (vod.isDislikedByUser()){
			downVote();
		}
	}

	private void setArtwork(VideoOnDemandDTO vod) {
		// Artwork falls back from the main image to the poster, and the view is hidden when both
		// are empty.
		if (!TextUtils.isEmpty(vod.getImage())){
			Picasso.get()
					.load(vod.getImage())
					.into(mArtworkView);
		} else if (!TextUtils.isEmpty(vod.getPosterImage())){
			Picasso.get()
					.load(vod.getPosterImage())
					.into(mArtworkView);
		}else {
			mArtworkView.setVisibility(View.GONE);
		}
	}

	private void setMovieHasAccess(boolean isPurchased) {
		// The badge shows only for a playable vod the user has not purchased.
		movieHasAccess.setVisibility(mVod != null && !isPurchased && mVod.isShowPlayButton() ? View.VISIBLE : View.GONE);
	}

	private void setClickListeners() {
		mPlaylistView.setOnClickListener(this);
		mUpView.setOnClickListener(this);
		mDownView.setOnClickListener(this);
		mShareView.setOnClickListener(this);
		mArtworkView.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		moviePlay.setOnClickListener(this);
	}
	
	private void setTitle(VideoOnDemandDTO video){
		// The title and the description are both taken from the entry that
		// VodUitls.findVideoOnDemandInfo picks from the same info list.
		mTitleView.setText(VodUitls.findVideoOnDemandInfo(video.getVideoOnDemandInfos()).getTitle());
	}
	
	/**
	 * The selected state of the two thumb views is the only record of the vote. A second tap on
	 * the same thumb clears it, and switching from down to up reports only toggleLike(true).
	 */
	private void rateClicked(boolean up){
		if (up){
			if (!mUpView.isSelected()){
				upVote();
				LikesManager.toggleLike(mVod.getId(), true);
			} else {
				removeVote();
				LikesManager.toggleLike(mVod.getId(), false);
			}
		} else {
			if (!mDownView.isSelected()){
				downVote();
				LikesManager.toggleDislike(mVod.getId(), true);
			} else {
				removeVote();
				LikesManager.toggleDislike(mVod.getId(), false);
			}
		}
	}
	
	private void removeVote() {
		mDownView.setSelected(false);
		mDownView.setImageResource(R.drawable.ic_outline_thumb_down_36dp);
		mUpView.setImageResource(R.drawable.ic_outline_thumb_up_36dp);
		mUpView.setSelected(false);
	}
	
	private void downVote() {
		mDownView.setSelected(true);
		mDownView.setImageResource(R.drawable.ic_thumb_down_white_36dp);
		mUpView.setImageResource(R.drawable.ic_outline_thumb_up_36dp);
		mUpView.setSelected(false);
	}
	
	private void upVote() {
		mUpView.setSelected(true);
		mUpView.setImageResource(R.drawable.ic_thumb_up_white_36dp);
		mDownView.setImageResource(R.drawable.ic_outline_thumb_down_36dp);
		mDownView.setSelected(false);
	}
	
	/**
	 * Only the icon and selected state change here; nothing is stored or sent.
	 */
	private void playlistClicked(){
		if (mPlaylistView.isSelected()){
			mPlaylistView.setSelected(false);
			mPlaylistView.setImageResource(R.drawable.ic_playlist_add_36dp);
		} else {
			mPlaylistView.setSelected(true);
			mPlaylistView.setImageResource(R.drawable.ic_playlist_add_check_36dp);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both play ids lead to playMovie. Any other id, including the artwork, reaches the
		// default branch and does nothing.
		switch (v.getId()) {
			case R.id.movieUp:
				rateClicked(true);
				break;
			case R.id.movieDown:
				rateClicked(false);
				break;
			case R.id.moviePlaylist:
				playlistClicked();
				break;
			case R.id.movieShare:
				shareClicked();
				break;
			case R.id.moviePlay:
			case R.id.playButton:
				playMovie();
				break;
			default:
				break;
		}
	}

	/**
	 * Whether the vod is purchased is read again from SharedPreferencesHelper by id, not from the
	 * flag passed to showView. Without a purchase, a vod available in a package plan goes to the
	 * voucher alert, and any other vod opens the buy dialog.
	 */
	private void playMovie(){
		if (SharedPreferencesHelper.contentIsPurchased(mVod.getId())) {
			Intent intent = new Intent(getContext(), LivePlayerWithAdsActivity.class);
			intent.putExtra("from", "fromVod");
			intent.putExtra("intentVod", new VideoOnDemand(mVod, null, false));
			intent.putExtra("URL", ConnectionHelper.getVodURL(mVod.getId()));
			getContext().startActivity(intent);
		} else if (mVod.isAvailableAsPackagePlan()) {
			prepareVoucherCode();
		}else {
			showBuyVodDialog(mVod);
		}
	}

	private void prepareVoucherCode() {
		// With no stored reseller or no shop settings, the tap does nothing and shows no message.
		if (SharedPreferencesHelper.getFullReseller() == null) {
			return;
		}

		if (!SharedPreferencesHelper.haveShopSettings()) {
			return;
		}

		String message = getResources().getString(R.string.no_access_title);

		Helper.showAlertNoAccess(getContext(), message,
				SharedPreferencesHelper.getFullReseller().isShowMessageForVaucher());
	}

	private void showBuyVodDialog(VideoOnDemandDTO videoOnDemandDTO) {
		// This needs the manager stored by showView, because it is not set before then.
		BuyVodDialogFragment.newInstance(new FeaturedContentDTO(videoOnDemandDTO)).show(mFragmentManager, BuyVodDialogFragment.class.getSimpleName());
	}

	private void shareClicked() {

	}

	private void setDescription(VideoOnDemandDTO videoOnDemandDTO) {
		mDescView.setText(VodUitls.findVideoOnDemandInfo(videoOnDemandDTO.getVideoOnDemandInfos()).getDescription());
		// The suffixes are "..." plus the lowercased "more" and "less" strings. With a limit of 3
		// and the first-draw flag set, descriptions of three lines or fewer get no suffix.
		makeTextViewResizable(mDescView, 3, "..." + getResources().getString(R.string.more).toLowerCase(), "..." + getResources().getString(R.string.less).toLowerCase(), true);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void setInfo(VideoOnDemandDTO videoOnDemandDTO) {
		// Each label is reset to "Label : " and hidden. The trailing ": " later marks that no
		// value has been added yet.
		movieInfoDirectorView.setTextColor(Color.parseColor("#a8a8a8"));
		movieInfoDirectorView.setText(String.format("%s : ", getResources().getString(R.string.director)));
		movieInfoDirectorView.setVisibility(GONE);

		movieInfoStarringView.setTextColor(Color.parseColor("#a8a8a8"));
		movieInfoStarringView.setText(String.format("%s : ", getResources().getString(R.string.starring)));
		movieInfoStarringView.setVisibility(GONE);

		movieInfoGenreView.setTextColor(Color.parseColor("#a8a8a8"));
		movieInfoGenreView.setText(String.format("%s : ", getResources().getString(R.string.genre)));
		movieInfoGenreView.setVisibility(GONE);

		// Each present part is appended with " | ". For example, year 2010, rating "PG" and a
		// nonzero duration give "2010 | PG | " followed by the converted duration; any part that
		// is zero or empty is skipped.
		if (videoOnDemandDTO.getYear() != 0) {
			movieYearRatingDurationView.setText(videoOnDemandDTO.getYear() + " | ");
		}

		if (!TextUtils.isEmpty(videoOnDemandDTO.getContentRating())) {
			movieYearRatingDurationView.setText(movieYearRatingDurationView.getText() + videoOnDemandDTO.getContentRating() + " | ");
		}

		if (videoOnDemandDTO.getDuration() != 0) {
			// The duration is multiplied by 1000 before it is passed to
			// Helper.convertTimeForMovie.
			String duration = Helper.convertTimeForMovie(videoOnDemandDTO.getDuration() * 1000);
			movieYearRatingDurationView.setText(movieYearRatingDurationView.getText() + duration);
		}

		if (videoOnDemandDTO != null) {

			if (videoOnDemandDTO.getCategories() != null) {
				for (CategoryDTO category : videoOnDemandDTO.getCategories()) {
					if (category.getCategoryInfos() != null) {
						for (CategoryInfoDTO categoryInfo : category.getCategoryInfos()) {
							if (categoryInfo.getName() != null) {
								// Only the first name goes straight after the ": " marker, and
								// later names get a comma. For example, "Genre : " plus Drama and
								// Comedy gives "Genre : Drama, Comedy".
								movieInfoGenreView.append(movieInfoGenreView.getText().toString().endsWith(": ") ? categoryInfo.getName() : String.format(", %s", categoryInfo.getName()));
							}
						}
					}
				}
				// The genre line is shown only if at least one category name was appended.
				movieInfoGenreView.setVisibility(movieInfoGenreView.getText().toString().endsWith(": ") ? GONE : VISIBLE);
			}

			if (videoOnDemandDTO.getNames() != null) {
				for (NameDTO names : videoOnDemandDTO.getNames()) {
					if (!names.getFullName().isEmpty()) {
						if (names.getRole() != null) {
							// Roles must match "cast" or "director" exactly; names with any other
							// role, or with an empty full name, are ignored.
							if (names.getRole().equals("cast")) {
								movieInfoStarringView.append(movieInfoStarringView.getText().toString().endsWith(": ") ? names.getFullName() : String.format(", %s", names.getFullName()));
							} else if (names.getRole().equals("director")) {
								movieInfoDirectorView.append(movieInfoDirectorView.getText().toString().endsWith(": ") ? names.getFullName() : String.format(", %s", names.getFullName()));
							}
						}
					}
				}
				// Starring and director lines are shown only when a name was appended after their
				// marker.
				movieInfoStarringView.setVisibility(movieInfoStarringView.getText().toString().endsWith(": ") ? GONE : VISIBLE);
				movieInfoDirectorView.setVisibility(movieInfoDirectorView.getText().toString().endsWith(": ") ? GONE : VISIBLE);
			}
		}
	}
}
