/*
 * List adapter for the plan shop. Each PackagePlan row shows its title and description, plus
 * either a current-plan label or a price; a null entry is drawn as a coupon code input row
 * instead. The currency is chosen once in the constructor from stored reseller data. The two row
 * layouts are told apart by their tag's holder type. A submitted code goes to the API, and the
 * reply is shown through the BaseActivity that the context is cast to.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.interfaces.ShopAdapterInteracted;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopAdapter extends ArrayAdapter<PackagePlan> {
    final Context context;
    /**
     * Fixed at construction, so a later change to the stored reseller data is not picked up until
     * a new adapter is built.
     */
    private String currency;
    private final ShopAdapterInteracted shopAdapterInteracted;

    public ShopAdapter(Context context, ShopAdapterInteracted shopAdapterInteracted) {
        super(context, 0);
        this.context = context;
        this.shopAdapterInteracted = shopAdapterInteracted;

        // Falls back from the full reseller to the basic one, then to "USD". Example: a full
        // reseller with a null currency and a basic one with "eur" gives "EUR".
        ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();
        BasicResellerDTO basicReseller = SharedPreferencesHelper.getResellerBasic();

        if (fullReseller != null && fullReseller.getCurrency() != null) {
            currency = fullReseller.getCurrency().toUpperCase();
        } else if (basicReseller != null && basicReseller.getCurrency() != null) {
            currency = basicReseller.getCurrency().toUpperCase();
        } else {
            currency = "USD";
        }

    }

    @NonNull
    @Override
    public View getView(final int position, View view, @NonNull ViewGroup parent) {
        PackagePlan item = getItem(position);
        ViewHolder viewHolder;

        // A null entry marks where the coupon code row goes.
        if (item == null) {
            return setEnterCode(view, parent);
        } else {
            // A recycled code row has a CodeViewHolder tag, so it is replaced by a freshly
            // inflated plan row instead of being cast.
            if (view == null || !(view.getTag() instanceof ViewHolder)) {
                view = LayoutInflater.from(context).inflate(R.layout.item_shop, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The "other plans" label is hidden by default and shown below only at the start of
            // the non-purchased plans.
            viewHolder.item_shop_other.setVisibility(View.GONE);
            // A recycled row drops the price listener of the plan it showed before. The row itself
            // is not clickable, so a tap on a paid row reaches only the list's item click (the
            // buy or code dialog).
            viewHolder.item_shop_price.setOnClickListener(null);
            viewHolder.item_shop_price.setClickable(false);

            if (item.getPackagePlanInfo() != null) {
                if (viewHolder.item_shop_title != null && item.getPackagePlanInfo().getName() != null) {
                    viewHolder.item_shop_title.setText(item.getPackagePlanInfo().getName());
                }
                if (viewHolder.item_shop_description != null && item.getPackagePlanInfo().getDescription() != null) {
                    viewHolder.item_shop_description.setText(item.getPackagePlanInfo().getDescription());
                }
            }
            // A purchased plan shows the current-plan label and hides its price.
            if (item.isPurchased()) {
                viewHolder.item_shop_actualPlan.setVisibility(View.VISIBLE);
                viewHolder.item_shop_price.setVisibility(View.GONE);
            } else {
                viewHolder.item_shop_actualPlan.setVisibility(View.GONE);
                // Example: for plans [A purchased, B, C], B shows the label and C does not; an
                // unpurchased plan at position 0 also shows it. A code row just before a plan is
                // null, so the label stays hidden.
                if (position == 0 || (getItem(position - 1) != null && getItem(position - 1).isPurchased())) {
                    viewHolder.item_shop_other.setVisibility(View.VISIBLE);
                }
                viewHolder.item_shop_price.setVisibility(View.VISIBLE);
                // A zero price shows the localized "free" text instead of an amount.
                if (item.getPrice().longValue() == 0L) {
                    viewHolder.item_shop_price.setText(context.getString(R.string.free));
                    // A free plan is also claimed by tapping the price label.
                    viewHolder.item_shop_price.setOnClickListener(v -> RetrofitTasks.buyFreePlan(context, item.getId(), "package_plan"));
                } else {
                    // The text is the currency code, a space, then the amount as formatted by
                    // Helper.convertPrice for that currency.
                    String finalPrice = currency.toUpperCase() + " " + Helper.convertPrice(currency.toUpperCase(), item.getPrice());
                    viewHolder.item_shop_price.setText(finalPrice);
                }
            }
        }
        return view;
    }


    /**
     * Holds the plan row's views, found once when the row is inflated.
     */
    public static class ViewHolder {
        public final TextView item_shop_title;
        public final TextView item_shop_description;
        final TextView item_shop_actualPlan;
        final TextView item_shop_price;
        final TextView item_shop_other;
        final View item_shop_wrapper;

        public ViewHolder(View view) {
            item_shop_title = view.findViewById(R.id.item_shop_title);
            item_shop_description = view.findViewById(R.id.item_shop_description);
            item_shop_actualPlan = view.findViewById(R.id.item_shop_actualPlan);
            item_shop_price = view.findViewById(R.id.item_shop_price);
            item_shop_other = view.findViewById(R.id.item_shop_other);
            item_shop_wrapper = view.findViewById(R.id.item_shop_wrapper);
        }
    }

    /**
     * Holds the code row's input field, kept apart from the plan holder so the tag type identifies
     * the layout.
     */
    public static class CodeViewHolder {
        private final EditText shop_code_edit_text;

        CodeViewHolder(View view) {
            shop_code_edit_text = view.findViewById(R.id.shop_code_edit_text);
        }
    }

    /**
     * Builds or reuses the coupon code row and attaches a send handler to its input field.
     */
    private View setEnterCode(View view, ViewGroup parent) {
        CodeViewHolder viewHolder;
        if (view == null || !(view.getTag() instanceof CodeViewHolder)) {
            view = LayoutInflater.from(context).inflate(R.layout.item_code, parent, false);
            viewHolder = new CodeViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CodeViewHolder) view.getTag();
        }
        // The listener is replaced on every bind. It acts only on the keyboard's send action with
        // non-blank text; the text is sent untrimmed, with an empty last argument.
        viewHolder.shop_code_edit_text.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND && viewHolder.shop_code_edit_text.getText().toString().trim().length() > 0) {
                AppController.getInstance().getApiInterface().setCouponCode(
                        SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(),
                        viewHolder.shop_code_edit_text.getText().toString(), "").enqueue(new Callback<UserServicesDTO>() {
                    @Override
                    public void onResponse(@NonNull Call<UserServicesDTO> call, @NonNull Response<UserServicesDTO> response) {
                        Logger.log("setCouponCode response ");
                        // On success the returned services are stored and the activity recreated.
                        // Any other reply that has an error body shows the wrong code message, and
                        // a network failure shows the server error message.
                        if (response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.putUserServices(response.body());
                            ((BaseActivity) context).recreate();
                            ((BaseActivity) context).showSnackbarMessageWithAction(R.string.plan_purchased, R.string.ok);
                        } else if (response.errorBody() != null) {
                            ((BaseActivity) context).showSnackbarMessageWithAction(R.string.wrong_access_code, R.string.ok);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserServicesDTO> call, @NonNull Throwable t) {
                        ((BaseActivity) context).showSnackbarMessageWithAction(R.string.server_error, R.string.ok);
                    }
                });
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the request is sent.
            return false;
        });
        return view;
    }
}
