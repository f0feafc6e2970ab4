/*
 * Shows a header for one featured content item, filled from a DTO passed through the fragment
 * arguments, and collapses or expands its bottom text block as a list owned by the parent fragment
 * scrolls. The parent fragment supplies that list and the close handling through the nested
 * interface; onAttach takes it as the listener, and init then reads the list from it, so the
 * fragment is meant to sit inside such a parent. A scroll listener records a pending hide or show
 * action while scrolling and carries it out at the next drag or settle state change by animating
 * the text block's height. The close view and the Back key both hand the header wrapper to the
 * parent's destroy callback.
 */
package com.garrilin.streannott.application_layout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PartAppLayoutCategoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PartAppLayoutCategoryFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "PartAppLayoutCategoryFragment";
    private static final String ARG_PARAM1 = "param1";
    /**
     * Length in milliseconds of each height animation of the bottom text block.
     */
    private static final long DURATION = 99;
    private FeaturedContentDTO mFeaturedContentDTO;
    private OnFragmentInteractionListener mListener;
    private ViewGroup mCategoryHeaderWrapper;
    private RecyclerView mRecyclerView;
    private ViewGroup mBottomWrapper;
    private Context mContext;
    /**
     * True once a collapse has been started; it decides whether a pending hide or a pending show
     * may be recorded.
     */
    private boolean mIsTextsHidden;
    /**
     * Largest measured height of the bottom text block seen so far, used as the target height when
     * the texts are shown again.
     */
    private int mTextHeight;
    /**
     * Only one height animation exists at a time; starting a new one cancels the one still
     * running.
     */
    private ValueAnimator anim;
    /**
     * Summed height of the list's children, computed at most once while it is still zero and then
     * reused by every later hide.
     */
    private int mRecyclerTotalHeight;
    /**
     * Kept in a field so onDestroyView can remove exactly this listener from the parent's list.
     */
    private RecyclerView.OnScrollListener mScrollListener;


    public PartAppLayoutCategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PartAppLayoutCategoryFragment.
     */
    public static Fragment newInstance(FeaturedContentDTO featuredContentDTO) {
        PartAppLayoutCategoryFragment fragment = new PartAppLayoutCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, featuredContentDTO);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFeaturedContentDTO = (FeaturedContentDTO) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return init(inflater.inflate(R.layout.fragment_part_app_layout_category, container, false));
    }

    /**
     * Header views must be looked up before populateLayout, which fills them, and the list must be
     * taken from the listener before setScrollAnimations attaches to it.
     */
    private View init(View view) {

        mCategoryHeaderWrapper = view.findViewById(R.id.category_header_wrapper);
        view.findViewById(R.id.category_header_close).setOnClickListener(this);
        mBottomWrapper = view.findViewById(R.id.cat_text_wrapper);
        mRecyclerView = mListener.getRecyclerView();
        populateLayout();

        setScrollAnimations();

        return view;
    }

    private void setScrollAnimations() {
        // When the parent returns no list, no scroll behaviour is attached and the texts stay
        // expanded.
        if (mRecyclerView != null)
            mRecyclerView.addOnScrollListener(mScrollListener = new RecyclerView.OnScrollListener() {
                // Thresholds in pixels: a scroll step counts only when both the current dy and the
                // previous dy pass them in the same direction. For example, dy 5 after a previous
                // 3 records a hide, while dy 5 after a previous 1 records nothing.
                final double diff = 2;
                final double distance = 1;
                int previous;
                // Pending action: 0 none, 1 hide, 2 show.
                int mAction;

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // A recorded action runs only when the list next enters dragging or settling,
                    // such as a fling that follows the drag that recorded it, and is then cleared.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                            || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        switch (mAction) {
                            case 1:
                                hideTexts();
                                break;
                            case 2:
                                showTexts();
                                break;
                        }
                        mAction = 0;

                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Positive dy means the list is moving toward its end, which collapses the
                    // texts; negative dy toward the start expands them.
                    if (dy > distance && previous > diff) {
                        if (!mIsTextsHidden) {
                            mAction = 1;
                        }
                    } else if (dy < -distance && previous < -diff) {
                        if (mIsTextsHidden) {
                            mAction = 2;
                        }
                    }
                    // Saved so the next callback can require two consecutive steps in the same
                    // direction.
                    previous = dy;

                }
            });
    }

    private void showTexts() {
        // Only ever grows, so showing after a partial collapse still returns to the full height.
        if (mBottomWrapper.getMeasuredHeight() > mTextHeight) {
            mTextHeight = mBottomWrapper.getMeasuredHeight();
        }
        setHeightAnimation(mBottomWrapper, mTextHeight);
        mIsTextsHidden = false;
    }

    private void hideTexts() {
        // In landscape the texts are never collapsed; a hide request expands them instead.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showTexts();
            return;
        }
        //remember how much was the text height
        if (mBottomWrapper.getMeasuredHeight() > mTextHeight) {
            mTextHeight = mBottomWrapper.getMeasuredHeight();
        }

       //calculate how much the recycler view needs to be
        if(mRecyclerTotalHeight == 0 && mRecyclerView.getChildCount() > 0) {
            Log.d(TAG, "hideTexts: " + mRecyclerView.getChildCount());
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                mRecyclerTotalHeight += mRecyclerView.getChildAt(i).getMeasuredHeight();
                if (mRecyclerTotalHeight > mRecyclerView.getMeasuredHeight() + mTextHeight)
                    break;
            }

        }
        Log.d(TAG, "hideTexts: " + mRecyclerTotalHeight);

        // The texts are collapsed only when the list content is taller than the text block;
        // otherwise the request does nothing.
        if (mRecyclerTotalHeight > mTextHeight) {
            setHeightAnimation(mBottomWrapper, 0);
            mIsTextsHidden = true;
        }
    }

    /**
     * Animates the layout height from the view's current measured height to toValue, writing it
     * into the layout params on each frame.
     */
    private void setHeightAnimation(View view, int toValue) {
        // Cancelling first stops two animators from writing the same layout params at once.
        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }
        anim = ValueAnimator.ofInt(view.getMeasuredHeight(), toValue);
        anim.addUpdateListener(valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = val;
            // Reassigning the params makes the view request a new layout with the animated height.
            view.setLayoutParams(layoutParams);
            Log.d(TAG, "onAnimationUpdate: " + view.getMeasuredHeight());
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // An expanding view becomes visible when the animation starts. A collapsing view
                // is set GONE only at the end, so the shrink stays visible.
                if (toValue != 0) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (toValue == 0) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setDuration(DURATION);
        anim.start();

    }

    /**
     * The image comes first, then the title, description and additional rows, all read from the
     * DTO into views under the header wrapper.
     */
    private void populateLayout() {
        setImage();
        setTitle();
        setDescription();
        setAdditionalDescription();
    }

    private void setDescription() {
        // An empty or null description removes its view from the layout.
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getDescription())) {
            ((TextView) mCategoryHeaderWrapper.findViewById(R.id.cat_desc))
                    .setText(mFeaturedContentDTO.getDescription());
        } else {
            mCategoryHeaderWrapper.findViewById(R.id.cat_desc).setVisibility(View.GONE);
        }
    }

    private void setAdditionalDescription() {
        // Both additional rows must be non-empty; if either is missing, the wrapper and separator
        // are both hidden.
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getAdditionalDescriptionRow1())
                && !TextUtils.isEmpty(mFeaturedContentDTO.getAdditionalDescriptionRow2())) {
            mCategoryHeaderWrapper.findViewById(R.id.cat_additional_desc_wrapper)
                    .setVisibility(View.VISIBLE);
            mCategoryHeaderWrapper.findViewById(R.id.cat_desc_separator)
                    .setVisibility(View.VISIBLE);
            ((TextView) mCategoryHeaderWrapper.findViewById(R.id.cat_desc2))
                    .setText(mFeaturedContentDTO.getAdditionalDescriptionRow1());
            ((TextView) mCategoryHeaderWrapper.findViewById(R.id.cat_desc3))
                    .setText(mFeaturedContentDTO.getAdditionalDescriptionRow2());
        } else {
            mCategoryHeaderWrapper.findViewById(R.id.cat_additional_desc_wrapper)
                    .setVisibility(View.GONE);
            mCategoryHeaderWrapper.findViewById(R.id.cat_desc_separator)
                    .setVisibility(View.GONE);
        }
    }

    private void setTitle() {
        // With an empty name, the title keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getName())) {
            mCategoryHeaderWrapper.findViewById(R.id.cat_title).setVisibility(View.VISIBLE);
            ((TextView) mCategoryHeaderWrapper.findViewById(R.id.cat_title)).setText(mFeaturedContentDTO.getName());
        }
    }

    private void setImage() {
        ImageView image = mCategoryHeaderWrapper.findViewById(R.id.category_header_image);
        // Loads the first non-empty of four image fields, in this order; when all are empty, the
        // image view is left as it is.
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getDetailScreenImage())) {
            Picasso.get().load(mFeaturedContentDTO.getDetailScreenImage()).into(image);
        } else if (!TextUtils.isEmpty(mFeaturedContentDTO.getImagePlayer())) {
            Picasso.get().load(mFeaturedContentDTO.getImagePlayer()).into(image);
        } else if (!TextUtils.isEmpty(mFeaturedContentDTO.getTitleImage())) {
            Picasso.get().load(mFeaturedContentDTO.getTitleImage()).into(image);
        } else if (!TextUtils.isEmpty(mFeaturedContentDTO.getImage())) {
            Picasso.get().load(mFeaturedContentDTO.getImage()).into(image);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Only a parent fragment can become the listener; the host activity is never used.
        if (getParentFragment() != null && getParentFragment() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getParentFragment();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The parent's list outlives this header, so the scroll listener and animation end with
        // the header's view.
        if (mRecyclerView != null) mRecyclerView.removeOnScrollListener(mScrollListener);
        if (anim != null) anim.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to its parent.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.category_header_close) {
            // The close view is disabled before destroy is called, so further clicks cannot
            // trigger it again.
            view.setFocusable(false);
            view.setClickable(false);
            mListener.destroy(mCategoryHeaderWrapper, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new key listener is set on every resume. The centre key colours the focused view blue
        // and logs its focusability without consuming the event.
        if (getView() != null && getActivity() != null)
            getView().setOnKeyListener((v, keyCode, event) -> {
                if (getActivity().getCurrentFocus() != null && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    View currentFocus = getActivity().getCurrentFocus();
                    currentFocus.setBackgroundColor(Color.BLUE);
                    Log.d(TAG, "onKey: " + currentFocus.isFocusable());
                }

                // Only key-up of Back is consumed, so destroy runs once per press; the key-down
                // event returns false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    mListener.destroy(mCategoryHeaderWrapper, this);
                    return true;
                }
                return false;
            });
    }

    /**
     * Contract for the parent: destroy removes this header and its view, and getRecyclerView
     * supplies the list whose scrolling drives the collapse.
     */
    public interface OnFragmentInteractionListener {
        void destroy(View view, Fragment fragment);

        RecyclerView getRecyclerView();
    }
}
