/*
 * Shows playable items as rows with a title, a description joined to a formatted date, a duration
 * and an image. Clicking a row calls the listener's play with the item and the whole list, but
 * only when shared preferences mark that item's id as purchased. Otherwise a no-access alert is
 * shown, provided a reseller and shop settings are stored. D-pad keys on the RecyclerView move a
 * tracked index forward with right and down and back with left and up, then scroll to it. Each row
 * shows its focus overlay only while it holds focus.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.FocusView;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.ImageUtil;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AppLayoutPlayAdapter extends RecyclerView.Adapter<AppLayoutPlayAdapter.ViewHolder> {

    /**
     * The same list instance is handed to play, so the listener receives every item, not just the
     * clicked one.
     */
    private final List<FeaturedContentDTO> mData;
    private final OnAdapterInteractionListener mListener;
    private final Context mContext;
    /**
     * Index moved by tryMoveSelection; starts at 0 whichever row actually has focus.
     */
    private int mSelectedItem;

    public interface OnAdapterInteractionListener {
        void play(FeaturedContentDTO item, List<FeaturedContentDTO> items);
    }

    /**
     * The appLayout argument is accepted but not kept.
     */
    public AppLayoutPlayAdapter(Context context, List<FeaturedContentDTO> data, AppLayout appLayout, OnAdapterInteractionListener listener) {
        mContext = context;
        mData = data;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_layout_play_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FeaturedContentDTO item = mData.get(position);

        holder.title.setText(item.getName());

        // String concatenation turns a null description into the text "null" before the bullet.
        String text = item.getDescription() + " \u2022 " + getDate(item);
        holder.desc.setText(text);
        setDuration(holder.duration, item);
        setImage(holder.image, item);

    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(FeaturedContentDTO item) {
        // Uses the default time zone and locale; the pattern gives the full month name, a
        // two-digit day and a four-digit year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.getDate());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
        return formatter.format(calendar.getTime());
    }

    private void setDuration(TextView duration, FeaturedContentDTO item) {
        long seconds = item.getDuration();
        duration.setText(convertSecondsToHMmSs(seconds));
    }

    private void setImage(ImageView iv, FeaturedContentDTO item) {
        // Image priority is player image, then title image, then plain image; when all are empty
        // nothing is set, so a recycled row keeps its previous picture.
        if (!TextUtils.isEmpty(item.getImagePlayer())) {
            ImageUtil.setImage(iv, item.getImagePlayer());
        } else if (!TextUtils.isEmpty(item.getTitleImage())) {
            ImageUtil.setImage(iv, item.getTitleImage());
        } else  if (!TextUtils.isEmpty(item.getImage())) {
            ImageUtil.setImage(iv, item.getImage());
        }
    }

    @SuppressLint("DefaultLocale")
    private String convertSecondsToHMmSs(long seconds) {
        // Zero seconds is shown as "00:00", with no hour part.
        if(seconds == 0){
            return "00:00";
        }
        // Worked example: 3725 s gives s=5, m=62%60=2 and h=1, which becomes "01:02:05". Hours
        // wrap at 24, so 90000 s gives "01:00:00". 125 s has h=0 and becomes "02:05".
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        String ssString = String.valueOf(s);
        String mmString = String.valueOf(m);
        String hhString = h + ":";
        if (ssString.length() == 1) {
            ssString = "0" + ssString;
        }
        if (mmString.length() == 1) {
            mmString = "0" + mmString;
        }
        if (h > 0) {
            // A length of 2 means a single-digit hour plus the colon, so it is zero-padded.
            if (hhString.length() == 2) {
                hhString = "0" + hhString;
            }
        } else {
            hhString = "";
        }
        return hhString + mmString + ":" + ssString;
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Both axes map to the same one-step moves, so the list can be walked with either pair of
        // keys.
        recyclerView.setOnKeyListener((v, keyCode, event) -> {
            final RecyclerView.LayoutManager recyclerViewLayoutManager = recyclerView.getLayoutManager();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return tryMoveSelection(recyclerViewLayoutManager, 1);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return tryMoveSelection(recyclerViewLayoutManager, -1);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return tryMoveSelection(recyclerViewLayoutManager, 1);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return tryMoveSelection(recyclerViewLayoutManager, -1);
                }
            }

            return false;
        });
    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int tryFocusItem = mSelectedItem + direction;

        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            mSelectedItem = tryFocusItem;
            notifyItemChanged(mSelectedItem);
            lm.scrollToPosition(mSelectedItem);
            return true;
        }

        return false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final ImageView playIcon;
        final FocusView focusView;
        final TextView title;
        final TextView desc;
        final TextView duration;

        public ViewHolder(final View itemView) {
            super(itemView);
            itemView.setClickable(true);
            // The default background is cleared because focus is shown by the FocusView overlay
            // instead.
            itemView.setBackground(null);
            image = itemView.findViewById(R.id.item_play_img);
            playIcon = itemView.findViewById(R.id.item_play_icon);
            focusView = itemView.findViewById(R.id.item_play_focus);
            title = itemView.findViewById(R.id.item_play_title);
            desc = itemView.findViewById(R.id.item_play_desc);
            duration = itemView.findViewById(R.id.item_play_duration);

            itemView.setFocusable(true);
            // Not focusable in touch mode, so a tap triggers the click straight away instead of
            // first taking focus.
            itemView.setFocusableInTouchMode(false);

            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    focusView.setVisibility(View.VISIBLE);
                } else {
                    focusView.setVisibility(View.GONE);
                }
            });
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The purchase check and the played item both use the row's layout position to index
            // mData.
            if(SharedPreferencesHelper.contentIsPurchased(mData.get(getLayoutPosition()).getId()))
                mListener.play(mData.get(getLayoutPosition()), mData);
            else{
                prepareVoucherCode();
            }
        }
    }

    /**
     * Returns silently when no reseller or no shop settings are stored; the reseller's flag
     * decides whether the alert includes the voucher message.
     */
    private void prepareVoucherCode() {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        if(reseller == null){
            return;
        }
        if(!SharedPreferencesHelper.haveShopSettings()){
            return;
        }
        Helper.showAlertNoAccess(mContext, mContext.getString(R.string.no_access_title), reseller.isShowMessageForVaucher());
    }
}
