/*
 * Renders payment transactions as expandable cards whose contents depend on the verification
 * status. onBindViewHolder matches the status against three Constants values and fills the same
 * views with that status's labels, icon and approval date. It loads the attached image with Glide
 * and sets a tap handler that shows the image larger in a dialog. Any other status hides the card.
 * The expanded state lives on each Transactions object: the holder's card click flips it and
 * requests a rebind of that row, and the rebind shows or hides the details section and swaps the
 * more and less arrows.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.Transactions;

import java.util.ArrayList;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.MyViewHolder> {

    Context context;
    /**
     * Held by reference; the card click writes the expanded flag into these same objects, so the
     * state survives recycling.
     */
    ArrayList<Transactions> transactionsList;

    public TransactionsAdapter(Context context, ArrayList<Transactions> list) {

        this.context = context;
        transactionsList = list;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent supplies the
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.transactions_list, parent, false);
        return new TransactionsAdapter.MyViewHolder(view);
    }

    @Override

    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Status is tested against under_review, then approved, then rejected. contentEquals on a
        // null status throws NullPointerException, so every record needs a status. The card is
        // shown first, as a reused holder may have hidden it for an unknown status.
        holder.cardView.setVisibility(View.VISIBLE);
        if (Constants.under_review.contentEquals(transactionsList.get(position).getVerificationStatus())) {

            // Under review there is no approver yet, so the acted-by label, acted-on label and
            // approver text are overwritten with blanks. This clears text left by a recycled
            // approved or rejected row.
            holder.actedByLabel.setText("    ");
            holder.actedOnLabel.setText(" ");
            // Shows approvedOn as is, with no split, so unlike the other two branches a null value
            // is accepted here and shows as empty text.
            holder.appOn.setText(transactionsList.get(position).getApprovedOn());
            holder.appby.setText(" ");
            holder.purpose1.setText(transactionsList.get(position).getCategory());

            // ".00" is appended to the raw amount, so 1500 shows as "1500.00" here and as "1500
            // INR" in price below.
            holder.amount.setText(transactionsList.get(position).getAmount() + ".00");
            holder.flat.setText(transactionsList.get(position).getFlat_no());

            holder.statusImage.setImageResource(R.drawable.review);
            // Keeps the text before the first space, so a value "A B" shows "A" while paymentOn
            // shows the whole value. A null date throws NullPointerException at this split.
            holder.date.setText(transactionsList.get(position).getDate().split(" ")[0]);
            holder.mnth.setText("-" + transactionsList.get(position).getMonth());
            holder.year.setText("- " + transactionsList.get(position).getYear());

            holder.paymentOn.setText(transactionsList.get(position).getDate());
            holder.monthPaid.setText("-" + transactionsList.get(position).getMonth());
            holder.yearPaid.setText("-" + transactionsList.get(position).getYear());
            holder.price.setText(transactionsList.get(position).getAmount() + " INR");

            // The image is loaded only when a URL exists. Otherwise the view is cleared, so a
            // recycled row never keeps what it showed before.
            if (transactionsList.get(position).getImageURL() != null) {
                Glide.with(context).load(transactionsList.get(position).getImageURL()).into(holder.attchmageView);

            } else {
                Glide.with(context).clear(holder.attchmageView);
            }
            // Every tap builds a new dialog from alert_dialog and loads the image URL at the
            // position captured at bind time into its thumbnail.
            holder.attchmageView.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogLayout = inflater.inflate(R.layout.alert_dialog, null, false);
                // The builder is given this second inflated view, so the thumbnail and close views
                // are looked up in it.
                View v = View.inflate(context, R.layout.alert_dialog, null);
                builder.setView(v);

                ImageView imageViewThumbnail = v.findViewById(R.id.thumbnailImage);
                ImageView imageClose = v.findViewById(R.id.close);

                Glide.with(context).load(transactionsList.get(position).getImageURL()).into(imageViewThumbnail);
                AlertDialog dialog = builder.create();

                // The close icon dismisses the dialog that is created just above.
                imageClose.setOnClickListener(v1 -> {
                    dialog.dismiss();
                });
                dialog.show();
            });

            // Both arrows and the details section are set on every bind, so a recycled holder
            // never shows both arrows or a stale details section.
            final boolean expanded = transactionsList.get(position).isExpanded();
            holder.expandableLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);

            if(expanded)
            {

                holder.expandmore.setVisibility(View.GONE);
                holder.expandless.setVisibility(View.VISIBLE);

            }
            else {
                holder.expandmore.setVisibility(View.VISIBLE);
                holder.expandless.setVisibility(View.GONE);
            }
        } else if (Constants.approved.contentEquals(transactionsList.get(position).getVerificationStatus())) {
            // Approved rows fill the label views with the approver labels taken from
            // Constants. approvedOn is split here, so a null value throws.
            holder.actedByLabel.setText(Constants.approvedBy);
            holder.actedOnLabel.setText(Constants.approvedOn);
            // Keeps only the part of approvedOn before the first space, so "A B" shows "A".
            holder.appOn.setText(transactionsList.get(position).getApprovedOn().split(" ")[0]);
            // The approver text is a fixed Constants value, not a field of the transaction.
            holder.appby.setText(Constants.approvedByAcc);
            holder.purpose1.setText(transactionsList.get(position).getCategory());

            holder.amount.setText(transactionsList.get(position).getAmount() + ".00");
            holder.flat.setText(transactionsList.get(position).getFlat_no());

            // The thumbs-up icon marks an approved payment; the other branches set their own icon,
            // so a recycled holder never keeps this one.
            holder.statusImage.setImageResource(R.drawable.thumbsup);

            holder.paymentOn.setText(transactionsList.get(position).getDate());
            holder.monthPaid.setText("-" + transactionsList.get(position).getMonth());
            holder.yearPaid.setText("-" + transactionsList.get(position).getYear());

            holder.date.setText(transactionsList.get(position).getDate().split(" ")[0]);
            holder.mnth.setText("-" + transactionsList.get(position).getMonth());
            holder.year.setText("-" + transactionsList.get(position).getYear());

            holder.price.setText(transactionsList.get(position).getAmount() + " INR");

            // Same image loading and clearing as the under-review branch, so a recycled row never
            // shows the previous row's attachment.
            if (transactionsList.get(position).getImageURL() != null) {
                Glide.with(context).load(transactionsList.get(position).getImageURL()).into(holder.attchmageView);

            } else {
                Glide.with(context).clear(holder.attchmageView);
            }
            holder.attchmageView.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogLayout = inflater.inflate(R.layout.alert_dialog, null, false);
                View v = View.inflate(context, R.layout.alert_dialog, null);
                builder.setView(v);

                ImageView imageViewThumbnail = v.findViewById(R.id.thumbnailImage);
                ImageView imageClose = v.findViewById(R.id.close);

                Glide.with(context).load(transactionsList.get(position).getImageURL()).into(imageViewThumbnail);
                AlertDialog dialog = builder.create();

                imageClose.setOnClickListener(v1 -> {
                    dialog.dismiss();
                });
                dialog.show();
            });


            final boolean expanded = transactionsList.get(position).isExpanded();
            holder.expandableLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);

            if(expanded)
            {

                holder.expandmore.setVisibility(View.GONE);
                holder.expandless.setVisibility(View.VISIBLE);

            }
            else {
                holder.expandmore.setVisibility(View.VISIBLE);
                holder.expandless.setVisibility(View.GONE);
            }
        } else if (Constants.rejected.contentEquals(transactionsList.get(position).getVerificationStatus())) {
            // Rejected rows use their own labels but read the same approvedOn field and show the
            // same fixed approver text as approved rows. approvedOn is split here too, so a null
            // value throws.
            holder.actedByLabel.setText(Constants.rejectedBy);
            holder.actedOnLabel.setText(Constants.rejectedOn);
            holder.appOn.setText(transactionsList.get(position).getApprovedOn().split(" ")[0]);
            holder.appby.setText(Constants.approvedByAcc);
            holder.purpose1.setText(transactionsList.get(position).getCategory());

            holder.amount.setText(transactionsList.get(position).getAmount() + ".00");
            holder.flat.setText(transactionsList.get(position).getFlat_no());

            // The thumbs-down icon marks a rejected payment.
            holder.statusImage.setImageResource(R.drawable.thumbsdown);
            holder.date.setText(transactionsList.get(position).getDate().split(" ")[0]);
            holder.mnth.setText("-" + transactionsList.get(position).getMonth());
            holder.year.setText("- " + transactionsList.get(position).getYear());

            holder.paymentOn.setText(transactionsList.get(position).getDate());
            holder.monthPaid.setText("-" + transactionsList.get(position).getMonth());
            holder.yearPaid.setText("-" + transactionsList.get(position).getYear());
            // Unlike the other branches, two leading spaces come before the amount, so 1500 shows
            // as "  1500 INR".
            holder.price.setText("  " + transactionsList.get(position).getAmount() + " INR");

            if (transactionsList.get(position).getImageURL() != null) {
                Glide.with(context).load(transactionsList.get(position).getImageURL()).into(holder.attchmageView);

            } else {
                Glide.with(context).clear(holder.attchmageView);
            }
            holder.attchmageView.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogLayout = inflater.inflate(R.layout.alert_dialog, null, false);
                View v = View.inflate(context, R.layout.alert_dialog, null);
                builder.setView(v);

                ImageView imageViewThumbnail = v.findViewById(R.id.thumbnailImage);
                ImageView imageClose = v.findViewById(R.id.close);

                Glide.with(context).load(transactionsList.get(position).getImageURL()).into(imageViewThumbnail);
                AlertDialog dialog = builder.create();

                imageClose.setOnClickListener(v1 -> {
                    dialog.dismiss();
                });
                dialog.show();
            });


            final boolean expanded = transactionsList.get(position).isExpanded();
            holder.expandableLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);

            if(expanded)
            {

                holder.expandmore.setVisibility(View.GONE);
                holder.expandless.setVisibility(View.VISIBLE);

            }
            else {
                holder.expandmore.setVisibility(View.VISIBLE);
                holder.expandless.setVisibility(View.GONE);
            }
        }
        else
        {
            // For a status that matches none of the three values, only the card's visibility
            // changes, and the views inside it keep what they held before.
            holder.cardView.setVisibility(View.GONE);
        }



    }

    @Override
    public int getItemCount() {
        return transactionsList.size();
    }

    /**
     * Finds every view once per holder. The card click listener is installed here rather than in
     * bind, so each holder has exactly one listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView attchmageView;
        TextView price;
        TextView paymentOn;
        TextView monthPaid;
        TextView yearPaid;
        TextView date;
        TextView mnth;
        TextView year;
        ImageView statusImage;
        ImageView expandmore;
        ImageView expandless;
        TextView amount;
        TextView purpose1;
        LinearLayout expandableLayout;
        TextView flat;
        TextView appby;
        TextView appOn;
        TextView actedOnLabel;
        TextView actedByLabel;

        public MyViewHolder(View itemView) {
            super(itemView);

            expandmore = itemView.findViewById(R.id.cb);
            expandless = itemView.findViewById(R.id.el);
            purpose1 = itemView.findViewById(R.id.prposeshowMem);
            paymentOn = itemView.findViewById(R.id.pyonDate);
            monthPaid = itemView.findViewById(R.id.mnthMempaid);
            yearPaid = itemView.findViewById(R.id.yearsMempaid);
            amount = itemView.findViewById(R.id.amntMemmm);
            date = itemView.findViewById(R.id.date);
            mnth = itemView.findViewById(R.id.mnthMem);
            year = itemView.findViewById(R.id.yearsMem);
            price = itemView.findViewById(R.id.amnt);
            attchmageView = itemView.findViewById(R.id.img);
            statusImage = itemView.findViewById(R.id.imageView2);
            cardView = itemView.findViewById(R.id.cardViewTMEM);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            flat = itemView.findViewById(R.id.flt);
            appby = itemView.findViewById(R.id.appbyXtxtt);
            appOn = itemView.findViewById(R.id.apponTxtxt);
            actedOnLabel = itemView.findViewById(R.id.appontxtRR);
            actedByLabel = itemView.findViewById(R.id.appbyshw);

            // Tapping the card toggles its expanded details
            cardView.setOnClickListener(view -> {
                // getAdapterPosition gives the row's current position, not the one at bind time.
                // It returns NO_POSITION (-1) while the item is being removed or before layout,
                // and get(-1) would then throw.
                Transactions transactions = transactionsList.get(getAdapterPosition());
                transactions.setExpanded(!transactions.isExpanded());
                // Requests a rebind of only this row, which reads the flipped flag and shows or
                // hides the details.
                notifyItemChanged(getAdapterPosition());
            });

        }
    }
}
