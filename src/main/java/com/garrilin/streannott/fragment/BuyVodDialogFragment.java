/*
 * Shows a dialog offering to rent one featured video item, with its button labelled by the price
 * in the stored reseller's currency. The item travels in the fragment arguments from newInstance
 * to onCreate, where it is kept for init and navigateToBuy to read. Tapping the buy button opens
 * WebViewActivity with the item and purchase details and then closes the dialog, while the close
 * control only closes it.
 */
package com.garrilin.streannott.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class BuyVodDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String ARG_PARAM1 = "param1";

    private FeaturedContentDTO mFeaturedContent;

    /**
     * Create the dialog through this factory so the item is in the arguments, because init and
     * navigateToBuy read its price, id and name without a null check.
     */
    public static BuyVodDialogFragment newInstance(FeaturedContentDTO featuredContentDTO) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, featuredContentDTO);
        BuyVodDialogFragment fragment = new BuyVodDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFeaturedContent = (FeaturedContentDTO) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_vod, container);

        return init(view);
    }

    private View init(View view) {
        Button btn = view.findViewById(R.id.buyBtnVodDialog);
        ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();
        // If no reseller is stored, "USD" is both the currency passed to convertPrice and the code
        // appended after it, so the label ends in " USD".
        String price = Helper.convertPrice(fullReseller != null ? fullReseller.getCurrency() : "USD", mFeaturedContent.getPrice()) + " " +
                (fullReseller != null ? fullReseller.getCurrency() : "USD");

        btn.setText(getString(R.string.rent_for, price));
        btn.setOnClickListener(this);

        view.findViewById(R.id.closeBuyVodDialog).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buyBtnVodDialog:
                navigateToBuy();
                // Dismissing while allowing state loss avoids an exception if the host's state was
                // already saved when the tap arrives.
                dismissAllowingStateLoss();
                break;
            case R.id.closeBuyVodDialog:
                dismissAllowingStateLoss();
                break;
        }
    }

    private void navigateToBuy() {
        ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();
        // The price and currency are worked out here in the same way as for the button label, and
        // passed along with the "vod" type, the item's id and name, and the stored access token.
        startActivity(WebViewActivity.createIntent(getContext(), "vod",  mFeaturedContent.getId(), mFeaturedContent.getName(),
                String.valueOf(Helper.convertPrice(fullReseller != null ? fullReseller.getCurrency() : "USD", mFeaturedContent.getPrice())), SharedPreferencesHelper.getAccessToken(),
                fullReseller != null ? fullReseller.getCurrency() : "USD"));
    }

}
