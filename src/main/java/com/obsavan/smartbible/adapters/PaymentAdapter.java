/*
 * Lists a fixed set of three billing plans chosen by a mode number and turns a tap on a card into
 * a purchase request through the BillingOwner's billing manager. The constructor fills the product
 * list once. purchasedSkus, given at construction and replaceable through setPurchasedSkus,
 * decides both which rows show as paid and what a tap does. Unpurchased plans go straight to
 * buyProduct with the plan's billing type. Purchased subscriptions only show a toast, while
 * purchased one-off plans open a confirmation that calls consumePurchase for that SKU.
 */
package com.obsavan.smartbible.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.model.BillingOwner;
import com.obsavan.smartbible.model.BillingProduct;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter {

    /**
     * SKUs already bought; contains is called on it at every bind and every tap, so it must not be
     * null.
     */
    private List<String> purchasedSkus;
    private BillingOwner billing;
    private final Context context;
    /**
     * Filled once in the constructor and not changed afterwards; every mode adds three plans, so
     * getItemCount returns 3.
     */
    private List<BillingProduct> products = new ArrayList<>();
    // 1 for subscription plans, 0 for one-off purchases
    private int subscriptionMode;

    /**
     * c is used to build toasts, dialogs and inflaters for taps; resPurchased is kept as given.
     */
    public PaymentAdapter(Context c, int mode, List<String> resPurchased, BillingOwner bilProvider) {
        purchasedSkus = resPurchased;
        billing = bilProvider;

        // mode 1 = monthly plans, 2 = annual plans, anything else = lifetime plans
        switch (mode) {
            case 2:
                subscriptionMode = 1;
                // Each BillingProduct is built from the SKU, title, price text, description and
                // billing type, with "subs" for recurring plans.
                products.add(new BillingProduct("annual_8", "Annual Plan 8", "$8", "Get all smartbible services without ads by giving $8 Annually", "subs"));
                products.add(new BillingProduct("annual_20", "Annual Plan 20", "$20", "Get all smartbible services without ads by giving $20 Annually", "subs"));
                products.add(new BillingProduct("annual_40", "Annual Plan 40", "$40", "Get all smartbible services without ads by giving $40 Annually", "subs"));
                break;
            case 1:
                subscriptionMode = 1;
                products.add(new BillingProduct("monthly_1", "Monthly Plan 1", "$1", "Get all smartbible services without ads by giving $1 monthly", "subs"));
                products.add(new BillingProduct("monthly_5", "Monthly Plan 5", "$5", "Get all smartbible services without ads by giving $5 monthly", "subs"));
                products.add(new BillingProduct("monthly_10", "Monthly Plan 10", "$10", "Get all smartbible services without ads by giving $10 monthly", "subs"));
                break;
            default:
                // These are the only "inapp" products, so only they can reach the repurchase
                // dialog.
                products.add(new BillingProduct("lifetime_10", "Lifetime Plan 10", "$10", "Get all smartbible services without ads by giving  a one off $10", "inapp"));
                products.add(new BillingProduct("lifetime_25", "Lifetime Plan 25", "$25", "Get all smartbible services without ads by giving a one off $25 ", "inapp"));
                products.add(new BillingProduct("lifetime_50", "Lifetime Plan 50", "$50", "Get all smartbible services without ads by giving  a one off $50", "inapp"));
                subscriptionMode = 0;
                break;
        }

        context = c;
    }

    /**
     * Yes in the repurchase dialog asks the billing manager to consume the purchase of this row's
     * SKU rather than to buy it.
     */
    private void confirmRepurchase(int position, DialogInterface dialogInterface, int i) {
        billing.getBillingManager().consumePurchase(products.get(position).getSku());
    }

    private void onPlanClicked(int position, View view) {


        // An unbought plan starts a purchase with its SKU and its "subs" or "inapp" type; a bought
        // one is handled by subscriptionMode below.
        if (purchasedSkus.contains(products.get(position).getSku())) {

            // For subscriptions a second purchase is refused with a toast.
            if (subscriptionMode == 1) {
                Toast.makeText(context, "Subscription already Active", Toast.LENGTH_SHORT).show();

            } else {
                // A bought one-off plan asks for confirmation before paying again.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

                TextView title = dialogView.findViewById(R.id.txtitle);
                TextView body = dialogView.findViewById(R.id.txtbody);

                title.setText(R.string.confirm_purchase);
                body.setText(R.string.already_bought);
                dialog.setView(dialogView);
                dialog.setPositiveButton("Yeah, Pay Again", (dialogInterface, i) -> confirmRepurchase(position, dialogInterface, i));
                dialog.setNegativeButton("Cancel", (dialogInterface, i) -> dismissDialog(dialogInterface, i));

                dialog.show();
            }

        } else
            billing.getBillingManager().buyProduct(products.get(position).getSku(), products.get(position).getBillingType());
    }

    private static void dismissDialog(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself.
     */
    public PaymentHolder createHolder(ViewGroup parent, int viewType) {
        View payment = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_row, parent, false);

        return new PaymentHolder(payment);
    }

    public void bindHolder(final PaymentHolder holder, final int position) {

        // The color is keyed by position + 5, so the same row always gets the same color; the icon
        // numbers rows from 1, e.g. position 0 shows "1".
        int iconColor = ColorGenerator.DEFAULT.getColor(position + 5);
        TextDrawable drawable = TextDrawable.builder().round().build(String.valueOf(position + 1), iconColor);

        holder.icon.setImageDrawable(drawable);
        holder.title.setText(products.get(position).getTitle());
        holder.description.setText(products.get(position).getDescription());
        holder.price.setText(products.get(position).getPrice());

        // Only purchased rows change the state button: its text becomes the paid string on the
        // tag2 background.
        if (purchasedSkus.contains(products.get(position).getSku())) {
            holder.stateButton.setText(R.string.paid);
            holder.stateButton.setBackgroundResource(R.drawable.tag2);
        }

        // The listener captures position, so the tap acts on the plan this row was bound to.
        holder.card.setOnClickListener(view -> onPlanClicked(position, view));
    }

    /**
     * Replaces the purchased list and rebinds every row, so the paid badges and tap behavior
     * follow the new list.
     */
    public void setPurchasedSkus(List<String> purchasedSkus) {
        this.purchasedSkus = purchasedSkus;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared without a holder type, so the generic holder is cast back to
        // PaymentHolder, which createHolder always returns.
        bindHolder((PaymentHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the six views of one payment_row, looked up once when the row is created.
     */
    public static class PaymentHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final CardView card;
        final ImageView icon;
        final TextView price;
        final TextView stateButton;

        PaymentHolder(View payment) {
            super(payment);
            title = payment.findViewById(R.id.txtpaytitle);
            description = payment.findViewById(R.id.txtpaydesc);
            card = payment.findViewById(R.id.card_view_pay);
            icon = payment.findViewById(R.id.sku_icon);
            price = payment.findViewById(R.id.txtpayprice);
            stateButton = payment.findViewById(R.id.state_button);
        }
    }
}
