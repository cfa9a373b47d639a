/*
 * Shows a list of Transactions records as cards, where only approved records with role member get
 * their fields filled in. Every other record still takes a position but binds as a GONE card.
 * onCreateViewHolder inflates income_payment_list, and MyViewHolder looks up its views once.
 * onBindViewHolder then writes amounts, dates and flat numbers into those views and wires two
 * image taps that open the attachment in a dialog. Tapping a card flips the record's expanded flag
 * and calls notifyItemChanged, which reruns onBindViewHolder to show or hide expandableLayout and
 * swap the expand icons. Because the flag lives on the model, it follows the record rather than
 * the recycled view.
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

public class IncomeAdapter extends RecyclerView.Adapter<IncomeAdapter.MyViewHolder> {
    /**
     * Used for inflation, for every Glide request and for the AlertDialog.Builder of the
     * attachment dialogs.
     */
    Context context;
    /**
     * The adapter keeps this reference and reads records from it by position; getItemCount counts
     * every record in it, including the ones bound as hidden cards.
     */
    ArrayList<Transactions> transactionsList;

    public IncomeAdapter(Context context, ArrayList<Transactions> transactionsList) {
        this.context = context;
        this.transactionsList = transactionsList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; parent is
        // passed only so the root's layout params are resolved.
        View v = LayoutInflater.from(context).inflate(R.layout.income_payment_list,parent,false);

        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Only approved member payments are shown; everything else is hidden
        if ((Constants.approved).contentEquals(transactionsList.get(position).getVerificationStatus()) && ("member").contentEquals(transactionsList.get(position).getRole())){
            // Visibility is set here as well as in the else branch because holders are recycled,
            // so a card hidden for one record must be shown again when it binds an approved one.
            // Both contentEquals calls throw on a null argument, so status and role must be
            // non-null.
            holder.cardView.setVisibility(View.VISIBLE);
            // monthPaid and yearPaid get a leading slash, while mnth and years below get a leading
            // hyphen; each year is followed by two spaces.
            holder.monthPaid.setText("/"+ transactionsList.get(position).getMonth());
            holder.yearPaid.setText("/"+ transactionsList.get(position).getYear()+"  ");
            holder.flat.setText(transactionsList.get(position).getFlat_no());
            holder.purpose1.setText(transactionsList.get(position).getPurpose());
            // Constants.approvedBySec is a fixed text and is not read from the record, so every
            // shown card names the same approver.
            holder.approvedBy.setText(Constants.approvedBySec);
            // The same URL is loaded again into attchImageView further down, where a null URL
            // clears the view instead.
            Glide.with(context).load(transactionsList.get(position).getImageURL()).into(holder.attchmentdown);
            // The listener captures the position of this bind and reads the record again at tap
            // time to get the image URL for the dialog.
            holder.attchmentdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    LayoutInflater inflater = LayoutInflater.from(context);
                    v = inflater.inflate(R.layout.alert_dialog,null,false);
                    // This is the view given to the builder, so thumbnailImage and close are
                    // looked up in it to belong to the dialog that is shown.
                    View view = View.inflate(context, R.layout.alert_dialog,null);

                    builder.setView(view);

                    final ImageView thumbnailImage = view.findViewById(R.id.thumbnailImage);
                    final ImageView close = view.findViewById(R.id.close);

                    Glide.with(context).load(transactionsList.get(position).getImageURL()).into(thumbnailImage);
                    // The dialog is created before the close listener is set because that listener
                    // needs the alertDialog reference to dismiss it.
                    final AlertDialog alertDialog = builder.create();

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            });
            holder.approvedOn.setText(transactionsList.get(position).getApprovedOn());
            // Example: an amount of 500 shows as 500.00 here and as "  500 INR" in price below.
            holder.amount.setText(transactionsList.get(position).getAmount()+".00");
            holder.paymentOn.setText(transactionsList.get(position).getDate());
            // paymentOn and date both show the record's date field.
            holder.date.setText(transactionsList.get(position).getDate());
            holder.mnth.setText("-"+transactionsList.get(position).getMonth());
            holder.years.setText("-"+transactionsList.get(position).getYear()+"  ");
            holder.flatNumSECC.setText(transactionsList.get(position).getFlat_no());
            holder.price.setText("  "+transactionsList.get(position).getAmount()+" INR");

            // Dr colours the price red and Cr colours it blue; a type other than these two sets no
            // colour here.
            if (("Dr").contentEquals(transactionsList.get(position).getType())){
                holder.price.setTextColor(Color.RED);

            }else if (("Cr").contentEquals(transactionsList.get(position).getType())){
                holder.price.setTextColor(Color.BLUE);
            }
            // A null URL skips the Glide load and clears attchImageView, so a reused view never
            // shows another transaction's attachment.
            if (transactionsList.get(position).getImageURL()!= null) {
                Glide.with(context).load(transactionsList.get(position).getImageURL()).into(holder.attchImageView);
            } else {
                Glide.with(context).clear(holder.attchImageView);
            }
            // Opens the same full-image dialog as the attchmentdown listener, this time from the
            // other thumbnail.
            holder.attchImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    LayoutInflater inflater = LayoutInflater.from(context);
                    v = inflater.inflate(R.layout.alert_dialog,null,false);
                    View view = View.inflate(context, R.layout.alert_dialog,null);

                    builder.setView(view);

                    final ImageView thumbnailImage = view.findViewById(R.id.thumbnailImage);
                    final ImageView close = view.findViewById(R.id.close);

                    Glide.with(context).load(transactionsList.get(position).getImageURL()).into(thumbnailImage);
                    final AlertDialog alertDialog = builder.create();

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            });
            // Read from the model, which the card click listener in MyViewHolder toggles;
            // expandmore is shown while collapsed and expandless while expanded.
            final boolean isExpanded = transactionsList.get(position).isExpanded();
            holder.expandableLayout.setVisibility(isExpanded?View.VISIBLE:View.GONE);
            if (isExpanded) {
                holder.expandmore.setVisibility(View.GONE);
                holder.expandless.setVisibility(View.VISIBLE);
            } else {
                holder.expandmore.setVisibility(View.VISIBLE);
                holder.expandless.setVisibility(View.GONE);
            }
        }else {
            // expandableLayout is hidden too, so a holder that was expanded for an approved record
            // leaves no detail section visible on a hidden card.
            holder.cardView.setVisibility(View.GONE);
            holder.expandableLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Counts the records that bind as hidden cards as well, so this can exceed the number of
        // visible rows.
        return transactionsList.size();
    }

    /**
     * Holds the views of one inflated income_payment_list item; the findViewById lookups run once
     * per created view, not on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView expandmore,expandless,attchmentdown;
        TextView monthPaid, yearPaid, purpose1,approvedBy, paymentOn, approvedOn, amount;
        TextView flat,flatNumSECC;
        ImageView attchImageView;
        TextView price,date,mnth,years,type,datePaid,purpose;
        LinearLayout linr;
        LinearLayout expandableLayout;
        CardView cardView;



        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            linr = itemView.findViewById(R.id.linrIncome);
            expandmore = itemView.findViewById(R.id.cb1Income);
            expandless = itemView.findViewById(R.id.el2Income);
            attchmentdown = itemView.findViewById(R.id.attchDownIncome);
            purpose1 = itemView.findViewById(R.id.prposeshowIncome);
            monthPaid = itemView.findViewById(R.id.mnthSecpaidIncome);
            yearPaid = itemView.findViewById(R.id.yearsSecpaidIncome);
            approvedBy = itemView.findViewById(R.id.appbyIncome);
            paymentOn = itemView.findViewById(R.id.pyonIncome);
            approvedOn = itemView.findViewById(R.id.apponIncome);
            amount = itemView.findViewById(R.id.amntsecccIncome);
            flat = itemView.findViewById(R.id.fltIncome);
            flatNumSECC = itemView.findViewById(R.id.flatPSeccIncome);
            expandableLayout = itemView.findViewById(R.id.newexpandableLayout1Income);

            date = itemView.findViewById(R.id.dateSecIncome);
            mnth = itemView.findViewById(R.id.mnthIncome);
            years = itemView.findViewById(R.id.yearsIncome);
            price = itemView.findViewById(R.id.amntSecIncome);
            attchImageView = itemView.findViewById(R.id.imgSecIncome);
            cardView = itemView.findViewById(R.id.cardViewTSecIncome);

            // Toggle the expanded state of the tapped item
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the holder's position at tap time, so the toggle
                    // applies to the record this card currently shows.
                    Transactions transactions = transactionsList.get(getAdapterPosition());
                    transactions.setExpanded(!transactions.isExpanded());
                    // notifyItemChanged makes RecyclerView rebind this position, and that rebind
                    // is where onBindViewHolder applies the new expanded state to the views.
                    notifyItemChanged(getAdapterPosition());

                }
            });

        }

    }
}
