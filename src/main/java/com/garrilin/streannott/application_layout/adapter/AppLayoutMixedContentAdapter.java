/*
 * Renders a list of mixed element types, where each element's runtime type picks its row type. A
 * nested List of CategoryDTO becomes a horizontal profile-category row, and a CategoryDTO is
 * handed to HorizontalCategoryItemView. Any other element is a featured item: a poll, or a
 * thumbnail or gif with counters, title and play icon. Position 0 can instead show a
 * continue-watching view. Clicks on categories play an explode transition on the attached
 * RecyclerView, clear its adapter and pass a FeaturedContentDTO to
 * OnAdapterInteractionListener.populateCategory; all other clicks go to the OnItemClickListener.
 * onAttachedToRecyclerView stores the RecyclerView that getItemViewType and the click transitions
 * read, and it installs D-pad navigation over selectedItem.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalvomex.gif.GifImageView;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.ContinueWatchingThumbviewSingleton;
import com.garrilin.streannott.application_layout.HorizontalCategoryItemView;
import com.garrilin.streannott.campaign.inside_poll.PollView;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.CategoryUtil;
import com.garrilin.streannott.util.ImageUtil;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class AppLayoutMixedContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_CONTINUE_WATCHING = 0;
    private static final int TYPE_PROFILE_CATEGORIES = 1;
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_FEATURED_CONTENT = 3;
    private final AppLayout appLayout;
    private final OnItemClickListener onItemClickListener;
    private final OnAdapterInteractionListener mListener;
    private Context mContext;
    /**
     * Elements may be FeaturedContentDTO, CategoryDTO or List; anything else is bound as featured
     * content and hidden.
     */
    private List<?> data;
    private int selectedItem = 0;

    /**
     * Set in onAttachedToRecyclerView. getItemViewType reads its layout manager, and category
     * clicks animate and clear it.
     */
    private RecyclerView mRecyclerView;

    public AppLayoutMixedContentAdapter(Context context, List<?> data, AppLayout appLayout, OnItemClickListener onItemClickListener, OnAdapterInteractionListener mListener) {
        this.onItemClickListener = onItemClickListener;
        this.mContext = context;
        this.data = data;
        this.appLayout = appLayout;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CONTINUE_WATCHING) {
            // The continue-watching view comes from a shared singleton and is wrapped in the
            // featured ViewHolder. That holder's constructor null-checks the thumbnail, and
            // binding does nothing for this type.
            return new ViewHolder(ContinueWatchingThumbviewSingleton.getInstance().getView(mContext));
        } else if (viewType == TYPE_PROFILE_CATEGORIES) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_layout_profile_category_content, parent, false);
            return new ProfileCategoryViewHolder(view);
        } else if (viewType == TYPE_CATEGORY) {
            return HorizontalCategoryItemView.inflateViewHolder(parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_layout_mixed_content, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        //adding continue watching first position if it exists
        if (appLayout != null && appLayout.getContinueWatching() && position == 0 && !(mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) && SharedPreferencesHelper.getLastPlayedChannel(SharedPreferencesHelper.getLastPlayedType()) != null) {
            return TYPE_CONTINUE_WATCHING;
        } else if (data.get(position) instanceof List) {
            return TYPE_PROFILE_CATEGORIES;
        } else if(data.get(position) instanceof CategoryDTO){
            return TYPE_CATEGORY;
        }else {
            return TYPE_FEATURED_CONTENT;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int boundPosition) {
        // The data index comes from the holder's adapter position, while the view type comes from
        // the bound position. During a normal bind the two are equal.
        int position = holder.getAdapterPosition();
        int itemViewType = getItemViewType(boundPosition);

        // A holder that hideView hid for an earlier item gets its visibility and size back.
        if (holder.itemView.getTag() instanceof ViewGroup.LayoutParams) {
            holder.itemView.setLayoutParams((ViewGroup.LayoutParams) holder.itemView.getTag());
            holder.itemView.setTag(null);
            holder.itemView.setVisibility(View.VISIBLE);
        }

        switch (itemViewType) {
            case TYPE_CONTINUE_WATCHING:
                break;
            case TYPE_PROFILE_CATEGORIES:
                // Only the first element is checked before the unchecked cast to
                // List<CategoryDTO>. An empty list, or one whose first element is not a
                // CategoryDTO, hides the row.
                if(data.get(position) instanceof List && ((List<?>)data.get(position)).size() > 0 && ((List<?>)data.get(position)).get(0) instanceof CategoryDTO) {
                    populateProfileCategoryViewHolder((List<CategoryDTO>) data.get(position), (ProfileCategoryViewHolder) holder);
                } else {
                    hideView(holder);
                }
                break;

            case TYPE_CATEGORY:

                if(data.get(position) instanceof CategoryDTO) {
                    HorizontalCategoryItemView.populateViewHolder(mContext, appLayout, onItemClickListener, (HorizontalCategoryItemView.ViewHolder)holder, (CategoryDTO) data.get(position));
                } else {
                    hideView(holder);
                }
                break;

            case TYPE_FEATURED_CONTENT:

                if(data.get(position) instanceof FeaturedContentDTO) {
                    populateFeaturedContentViewHolder((ViewHolder) holder, (FeaturedContentDTO) data.get(position), position);
                } else {
                    hideView(holder);
                }
                break;
        }
    }

    /**
     * Replacing the layout params with 0x0 makes an element of an unexpected type take no space in
     * the list. The holder's own params are kept in its tag, for when it is bound to a valid item.
     */
    private void hideView(RecyclerView.ViewHolder holder) {
        holder.itemView.setTag(holder.itemView.getLayoutParams());
        holder.itemView.setVisibility(View.GONE);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
    }

    private void populateProfileCategoryViewHolder(List<CategoryDTO> data, ProfileCategoryViewHolder holder) {

        // Each bind creates a new horizontal layout manager and ProfileCategoryAdapter for the
        // nested row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(new ProfileCategoryAdapter(mContext, data, new OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int position, List<?> items, AppLayout appLayout) {
                // A category tapped in the nested row is turned into a FeaturedContentDTO carrying
                // its id, localized title, image, type and detail image, then takes the same
                // transition path as a category thumbnail. Anything else goes unchanged to the
                // outer listener.
                if (item instanceof CategoryDTO) {
                    CategoryDTO categoryDTO = (CategoryDTO) item;
                    FeaturedContentDTO featuredContentDTO = new FeaturedContentDTO();
                    featuredContentDTO.setId(categoryDTO.getId());
                    featuredContentDTO.setName(CategoryUtil.getTitle(mContext, categoryDTO));
                    featuredContentDTO.setImage(categoryDTO.getImage());
                    featuredContentDTO.setType(categoryDTO.getType());
                    featuredContentDTO.setDetailScreenImage(categoryDTO.getDetailScreenImage());

                    // The explode spreads out from the nested row's on-screen rectangle, captured
                    // at click time.
                    Rect viewRect = new Rect();
                    holder.recyclerView.getGlobalVisibleRect(viewRect);

                    Transition explode = new Explode();
                    explode.setEpicenterCallback(new Transition.EpicenterCallback() {
                        @Override
                        public Rect onGetEpicenter(Transition transition) {
                            return viewRect;
                        }
                    });
                    explode.setDuration(mContext.getResources().getInteger(R.integer.explode_duration));
                    // The transition must begin before the adapter is cleared, so that removing
                    // every child is animated as the explode. Clearing the adapter detaches this
                    // adapter from mRecyclerView before populateCategory runs.
                    TransitionManager.beginDelayedTransition(mRecyclerView, explode);
                    mRecyclerView.setAdapter(null);

                    mListener.populateCategory(featuredContentDTO);
                } else {
                    onItemClickListener.onItemClick(item, position, items, appLayout);
                }

            }

            @Override
            public void refresh() {
                onItemClickListener.refresh();
            }
        }, appLayout));
    }

    private void populateFeaturedContentViewHolder(ViewHolder holder, FeaturedContentDTO featuredContentDTO, int position) {

        // A poll item shows only the PollView and hides the thumbnail wrapper. Counters, title and
        // click listener are left as they were.
        if(featuredContentDTO != null && featuredContentDTO.getType() != null && featuredContentDTO.getType().equals("inside_poll")) {
            holder.pollView.setVisibility(View.VISIBLE);
            holder.itemWrapper.setVisibility(View.GONE);
            holder.pollView.loadPoll(featuredContentDTO.getPoll());
        } else {

            holder.pollView.setVisibility(View.GONE);
            holder.itemWrapper.setVisibility(View.VISIBLE);

            //THUMBS
            if (featuredContentDTO != null && TextUtils.isEmpty(featuredContentDTO.getImage())) {
                Picasso.get().load(R.mipmap.default_channel_logo).into(holder.contentIv);
            } else {
                if (MimeTypeMap.getFileExtensionFromUrl(featuredContentDTO.getImage()).equals("gif")) {
                    holder.contentIv.continueRendering();
                    holder.contentIv.load(featuredContentDTO.getImage());
                } else {
                    holder.contentIv.stopRendering();
                    ImageUtil.setImage(holder.contentIv, featuredContentDTO.getImage());
                }
            }
            // The counters follow the same rules as in AppLayoutContentAdapter. Here the
            // active-user count is shown or hidden through its wrapper, and the like state is
            // shown by a separate heart ImageView.
            if (appLayout.getShowInfoForActiveUsers() || appLayout.getShowInfoForLikes()) {
                if ("channel".equals(featuredContentDTO.getType()) || "radio".equals(featuredContentDTO.getType()) || "vod".equals(featuredContentDTO.getType()) || "show".equals(featuredContentDTO.getType()) || "news".equals(featuredContentDTO.getType())) {
                    if (appLayout.getShowInfoForActiveUsers() && featuredContentDTO.getActiveUsers() > 0) {
                        holder.item_main_info_wrapper.setVisibility(View.VISIBLE);
                        holder.item_main_views.setText(String.valueOf(featuredContentDTO.getActiveUsers()));
                    } else {
                        holder.item_main_info_wrapper.setVisibility(View.GONE);
                    }
                    if (appLayout.getShowInfoForLikes() && featuredContentDTO.getLikes() > 0) {
                        holder.item_like_wrapper.setVisibility(View.VISIBLE);
                        holder.item_main_likes.setText(String.valueOf(featuredContentDTO.getLikes()));
                        if (featuredContentDTO.isLikedByUser())
                            holder.item_main_like_img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.heart_full));
                        else
                            holder.item_main_like_img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.heart));
                    } else
                        holder.item_like_wrapper.setVisibility(View.GONE);
                } else {
                    holder.item_like_wrapper.setVisibility(View.GONE);
                    holder.item_main_info_wrapper.setVisibility(View.GONE);
                }
            } else {
                holder.item_like_wrapper.setVisibility(View.GONE);
                holder.item_main_info_wrapper.setVisibility(View.GONE);
            }

            if (appLayout.getShowTitles()) {
                holder.contentTv.setVisibility(View.VISIBLE);
                holder.contentTv.setText(featuredContentDTO.getName());
                // Colours are applied only when the string is non-empty, and parse failures are
                // ignored. A recycled TextView keeps its last colour when the layout gives none.
                if (!TextUtils.isEmpty(appLayout.getTitleBackgroundColor()))
                    try {
                        holder.contentTv.setBackgroundColor(Color.parseColor(appLayout.getTitleBackgroundColor()));
                    } catch (Exception ignored) {
                    }
                if (!TextUtils.isEmpty(appLayout.getTitleColor()))
                    try {
                        holder.contentTv.setTextColor(Color.parseColor(appLayout.getTitleColor()));
                    } catch (Exception ignored) {
                    }
            } else {
                holder.contentTv.setVisibility(View.GONE);
            }

            //CLICK
            holder.contentIv.setOnClickListener((v) -> {
                // These three types open a category in place with the explode transition. Any
                // other type is forwarded with the position captured at bind time and a null item
                // list.
                if ("channel_category".equals(featuredContentDTO.getType()) || "youtube_category".equals(featuredContentDTO.getType()) || "category".equals(featuredContentDTO.getType())) {

                    Rect viewRect = new Rect();
                    holder.contentIv.getGlobalVisibleRect(viewRect);

                    Transition explode = new Explode();
                    explode.setEpicenterCallback(new Transition.EpicenterCallback() {
                        @Override
                        public Rect onGetEpicenter(Transition transition) {
                            return viewRect;
                        }
                    });
                    explode.setDuration(mContext.getResources().getInteger(R.integer.explode_duration));
                    TransitionManager.beginDelayedTransition(mRecyclerView, explode);
                    mRecyclerView.setAdapter(null);

                    mListener.populateCategory(featuredContentDTO);
                } else {
                    onItemClickListener.onItemClick(featuredContentDTO, position, null, appLayout);
                }
            });

            holder.playIcon.setVisibility(featuredContentDTO.isShowPlayerIcon() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Receives the FeaturedContentDTO for a category chosen in this list, after the list's adapter
     * has been cleared.
     */
    public interface OnAdapterInteractionListener {
        void populateCategory(FeaturedContentDTO featuredContentDTO);
    }

    private void itemClick(int position) {
        selectedItem = position % data.size();
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty.
        return data == null ? 0 : data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final GifImageView contentIv;
        private final PollView pollView;
        public final TextView item_main_views;
        public final TextView item_main_likes;
        public final ImageView item_main_like_img;
        public final LinearLayout item_like_wrapper;
        private final RelativeLayout item_main_info_wrapper;
        private final TextView contentTv;
        private final ImageView playIcon;
        private final View itemWrapper;

        public ViewHolder(View view) {
            super(view);
            pollView = view.findViewById(R.id.pollView);
            contentIv = view.findViewById(R.id.item_app_layout_mixed_content_iv);
            item_main_like_img = view.findViewById(R.id.item_main_like_img);
            contentTv = view.findViewById(R.id.item_app_layout_mixed_content_tv);
            item_main_views = view.findViewById(R.id.item_main_views);
            item_main_likes = view.findViewById(R.id.item_main_likes);
            item_like_wrapper = view.findViewById(R.id.item_like_wrapper);
            item_main_info_wrapper = view.findViewById(R.id.item_main_info_wrapper);
            itemWrapper = view.findViewById(R.id.item_wrapper);
            playIcon = view.findViewById(R.id.item_app_layout_mixed_content_play_icon);
            if (contentIv != null) {
                contentIv.setFocusable(true);
                contentIv.setFocusableInTouchMode(false);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;

        // Right and down both add 1, and left and up both subtract 1, so either axis walks the
        // same linear index whatever the list orientation. At either end the key is not consumed
        // and normal focus handling takes it.
        recyclerView.setOnKeyListener((v, keyCode, event) -> {

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return tryMoveSelection(layoutManager, 1);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return tryMoveSelection(layoutManager, -1);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return tryMoveSelection(layoutManager, 1);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return tryMoveSelection(layoutManager, -1);
                }
            }

            return false;
        });
    }

    /**
     * Moves the selection by one step when the result stays within 0 to getItemCount()-1. From
     * selectedItem 0, a step of -1 gives -1, so it returns false and the selection does not move.
     * Only the new row is rebound before scrolling to it.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager layoutManager, int direction) {
        int tryFocusItem = selectedItem + direction;

        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            selectedItem = tryFocusItem;
            notifyItemChanged(selectedItem);
            layoutManager.scrollToPosition(selectedItem);
            return true;
        }

        return false;
    }

    /**
     * Loads the fall-down animation and sets it on the view with setAnimation, without calling
     * startAnimation.
     */
    private void setAnimation(View viewToAnimate) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.item_fall_down);
        viewToAnimate.setAnimation(animation);
    }
}
