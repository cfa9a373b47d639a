/*
 * Shows the secretary's transactions as expandable cards, but only for entries whose verification
 * status equals Constants.approved. Any other entry still takes a position and is bound with its
 * card and details hidden. Each approved card shows a summary line: date, month, year, flat, and
 * an amount coloured by debit or credit. When expanded, it also shows purpose, approver, payment
 * and approval dates, amount and an attachment. Tapping a card flips the expanded flag on its
 * Transactions object and rebinds that row, so expansion state lives in the model objects and
 * survives view recycling. Both attachment images open a dialog that loads the image with Glide
 * and closes from its close button.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.Transactions;

import java.util.ArrayList;

public class SecretaryTransactionAdapter  extends RecyclerView.Adapter<SecretaryTransactionAdapter.MyViewHolder> {

    public SecretaryTransactionAdapter(Context context, ArrayList<Transactions> transactionsList) {
        this.context = context;
        this.transactionsList = transactionsList;
    }
    Context context;
    /**
     * Row state, including the expanded flag, is read from these objects at each bind.
     */
    ArrayList<Transactions> transactionsList;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(context).inflate(R.layout.sec_transaction_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Only an exact content match with Constants.approved shows the card; any other status
        // goes to the hidden branch.
        if (Constants.approved.contentEquals(transactionsList.get(position).getVerificationStatus())) {
            holder.cardView.setVisibility(View.VISIBLE);

            // Month and year get "/" separators in the details, with two trailing spaces after the
            // year.
            holder.monthPaid.setText("/" + transactionsList.get(position).getMonth());
            holder.yearPaid.setText("/" + transactionsList.get(position).getYear() + "  ");
            holder.flat.setText(transactionsList.get(position).getFlat_no());
            holder.purpose1.setText(transactionsList.get(position).getPurpose());
            // The approver label is the fixed Constants.approvedByAcc value, not a field of the
            // transaction.
            holder.approvedBy.setText(Constants.approvedByAcc);

            Glide.with(context)
                    .load(transactionsList.get(position).getImageURL())
                    .into(holder.attchmentdown);
            // Builds a new dialog on each tap, loading the same image URL full-size.
            holder.attchmentdown.setOnClickListener(click -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View alertview = inflater.inflate(R.layout.alert_dialog, null, false);

                View view = View.inflate(context, R.layout.alert_dialog, null);
                builder.setView(view);

                ImageView img = view.findViewById(R.id.thumbnailImage);
                ImageView close = view.findViewById(R.id.close);

                Glide.with(context)
                        .load(transactionsList.get(position).getImageURL())
                        .into(img);

                // The dialog is created before the close listener so the listener can dismiss it.
                final AlertDialog dialog = builder.create();
                close.setOnClickListener(view1 -> {
                    dialog.dismiss();
                });

                dialog.show();
            });



            holder.approvedOn.setText(transactionsList.get(position).getApprovedOn());
            // ".00" is appended to the stored amount, so "1500" shows as "1500.00".
            holder.amount.setText(transactionsList.get(position).getAmount() + ".00");
            holder.paymentOn.setText(transactionsList.get(position).getDate());



            holder.date.setText(transactionsList.get(position).getDate());
            // The summary line uses "-" separators where the details use "/".
            holder.mnth.setText("-" + transactionsList.get(position).getMonth());
            holder.years.setText("-" + transactionsList.get(position).getYear() + "  ");
            holder.flatNumSECC.setText(transactionsList.get(position).getFlat_no());

            // The summary amount gets two leading spaces and an " INR" suffix, e.g. "  1500 INR".
            holder.price.setText("  " + transactionsList.get(position).getAmount() + " INR");

            // "Dr" is red and "Cr" blue. Any other type keeps the text colour the view had from
            // its previous bind.
            if ("Dr".contentEquals(transactionsList.get(position).getType())) {
                holder.price.setTextColor(Color.RED);
            } else if ("Cr".contentEquals(transactionsList.get(position).getType())) {
                holder.price.setTextColor(Color.BLUE);
            }

            // The summary thumbnail is loaded only when an image URL exists; otherwise it is
            // cleared, so a reused view never shows another transaction's attachment.
            if (!(transactionsList.get(position).getImageURL() == null)) {

                Glide.with(context)
                        .load(transactionsList.get(position).getImageURL())
                        .into(holder.attchImageView);
          } else {
                Glide.with(context).clear(holder.attchImageView);
          }
            holder.attchImageView.setOnClickListener(click ->{

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View alertview = inflater.inflate(R.layout.alert_dialog, null, false);

                View view = View.inflate(context, R.layout.alert_dialog, null);
                builder.setView(view);

                ImageView img = view.findViewById(R.id.thumbnailImage);
                ImageView close = view.findViewById(R.id.close);

                Glide.with(context)
                        .load(transactionsList.get(position).getImageURL())
                        .into(img);

                final AlertDialog dialog = builder.create();
                close.setOnClickListener(view1->{
                    dialog.dismiss();
                });

                dialog.show();
            });

            // The flag comes from the model, so the row reopens in the same state when scrolled
            // back into view.
            final boolean isExpanded = transactionsList.get(position).isExpanded();
            holder.expandableLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

            // Exactly one of the two arrows is visible, matching the expanded state.
            if (isExpanded) {

                holder.expandmore.setVisibility(View.GONE);
                holder.expandless.setVisibility(View.VISIBLE);
            } else {

                holder.expandmore.setVisibility(View.VISIBLE);
                holder.expandless.setVisibility(View.GONE);
            }

        }else{
            // The row stays in the adapter but collapses to no visible content; the details are
            // hidden as well.
            holder.cardView.setVisibility(View.GONE);
            holder.expandableLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every transaction, approved or not, because the unapproved ones are bound as
        // hidden rows.
        return transactionsList.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView datePaid, purpose, type;
        LinearLayout linr;
        ImageView expandmore, expandless, attchmentdown;
        TextView purpose1, monthPaid, yearPaid, approvedBy, paymentOn, approvedOn, amount,flat,flatNumSECC;
        LinearLayout expandableLayout;

        TextView date, mnth, years, price;
        ImageView attchImageView;
        CardView cardView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);


            linr = itemView.findViewById(R.id.linr);
            expandmore = itemView.findViewById(R.id.cb1);
            expandless = itemView.findViewById(R.id.el2);
            attchmentdown = itemView.findViewById(R.id.attchDown);

            purpose1 = itemView.findViewById(R.id.prposeshow);
            monthPaid = itemView.findViewById(R.id.mnthSecpaid);
            yearPaid = itemView.findViewById(R.id.yearsSecpaid);
            approvedBy = itemView.findViewById(R.id.appby);
            paymentOn = itemView.findViewById(R.id.pyon);
            approvedOn = itemView.findViewById(R.id.appon);
            amount = itemView.findViewById(R.id.amntseccc);
            flat  = itemView.findViewById(R.id.flt);
            flatNumSECC = itemView.findViewById(R.id.flatPSecc);

            expandableLayout = itemView.findViewById(R.id.newexpandableLayout1);

            date = itemView.findViewById(R.id.dateSec);
            mnth = itemView.findViewById(R.id.mnth);
            years = itemView.findViewById(R.id.years);
            price = itemView.findViewById(R.id.amntSec);
            attchImageView = itemView.findViewById(R.id.imgSec);

            cardView = itemView.findViewById(R.id.cardViewTSec);
            // Set once per holder. It uses getAdapterPosition at click time, so it acts on
            // whichever transaction the holder currently shows.
            cardView.setOnClickListener(v -> {
                Transactions transactions = transactionsList.get(getAdapterPosition());
                transactions.setExpanded(!transactions.isExpanded());
                // Rebinding just this row applies the new expanded flag to the details and arrows.
                notifyItemChanged(getAdapterPosition());

            });
        }
    }

}
