/*
 * Shows payment transactions that are under review, each with approve and reject buttons and a
 * tap-to-enlarge preview of its attached image. Each button builds a DocStatus from the row's id,
 * society name and demand document id, with the new verification status and approvedBy set to
 * Constants.approvedByAcc. It sends this through updateDocStatus asynchronously. On success a new
 * ApprovePaymentsFragment replaces the content of the hosting activity's container, and the
 * container is picked by whether the context is AssociationSecretary. Other rows are hidden, not
 * removed, and getItemCount writes the full list size to shared preferences on every call.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.AssociationSecretary;
import com.zenrozo.mobile.app.mysociety.accountant.ApprovePaymentsFragment;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.DocStatus;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the caller's ArrayList by reference without changing it, and the context must be a
 * FragmentActivity for the success callbacks to cast it.
 */
public class ApprovePaymentsAdapter extends RecyclerView.Adapter<ApprovePaymentsAdapter.MyViewHolder> {

    Context context;
    ArrayList<Transactions> transactionsList;

    public ApprovePaymentsAdapter(Context context, ArrayList<Transactions> transactionsList) {
        this.context = context;
        this.transactionsList = transactionsList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(context).
                inflate(R.layout.approve_payments_list, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Content and listeners are set only when the verification status equals
        // Constants.under_review, and the card is shown again on a reused holder. A null status
        // throws, because contentEquals rejects a null argument.
        if (Constants.under_review.contentEquals(transactionsList.get(position).getVerificationStatus())) {
            // noReview is cleared because a recycled holder may still carry "No Review" from a
            // hidden row.
            holder.noReview.setText("");
            holder.cardView.setVisibility(View.VISIBLE);
            // getDate() must not be null, and the text before the first space is kept: "day time"
            // shows "day", a value with no space is kept whole, and a leading space gives empty
            // text.
            holder.date.setText(transactionsList.get(position).getDate().split(" ")[0]);
            // Month and year each get a leading dash so that the three views read as one joined
            // date, and the year is padded with two spaces.
            holder.month.setText("-"+transactionsList.get(position).getMonth());
            holder.year.setText("-"+transactionsList.get(position).getYear() +"  ");
            holder.purpose.setText(transactionsList.get(position).getPurpose());
            holder.flatNo.setText("Flat No: "+transactionsList.get(position).getFlat_no());
            holder.price.setText(transactionsList.get(position).getAmount() + " INR");
            holder.approvePayments.setOnClickListener(view -> {
                // A new DocStatus is filled from the row at click time, so the request names the
                // transaction at this position.
                DocStatus docStatus = new DocStatus();
                docStatus.id = transactionsList.get(position).getId();
                docStatus.verificationStatus = Constants.approved;
                // approvedBy gets the same value whichever activity hosts the adapter.
                docStatus.approvedBy = Constants.approvedByAcc;
                docStatus.society_name = transactionsList.get(position).getSocietyName();
                docStatus.payRaiseDemandDocId = transactionsList.get(position).getPayRaiseDemandDocId();
                Call<ResponseBody> call = ApiClient.getApiClient().create(ApiInterface.class).updateDocStatus(docStatus);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // Approval needs only a 2xx code here, while rejection below also needs a
                        // non-null body.
                        if(response.isSuccessful()){
                            Utility.showToast(context, Constants.paymentApproved);
                            Fragment mainFragment = new ApprovePaymentsFragment();
                            // The adapter's context is the hosting home (accountant or secretary). A
                            // new ApprovePaymentsFragment replaces the current one in that home's
                            // container and is pushed on the back stack.
                            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = manager.beginTransaction();
                            // The container depends on the host: R.id.fragmentSecretary under
                            // AssociationSecretary, and R.id.fragAccountant for any other
                            // FragmentActivity.
                            fragmentTransaction.replace(context instanceof AssociationSecretary ? R.id.fragmentSecretary : R.id.fragAccountant, mainFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }else{
                            // A non-2xx code shows the notapprove string resource and leaves the
                            // list unchanged.
                            Toast.makeText(context, R.string.notapprove, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // A transport failure shows the throwable's message, and the screen stays
                        // as it is.
                        Toast.makeText(context,t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

            });
            holder.rejectPayments.setOnClickListener(view -> {
                DocStatus docStatus = new DocStatus();
                docStatus.id = transactionsList.get(position).getId();
                // The body differs from approval only in its status, Constants.rejected.
                docStatus.verificationStatus = Constants.rejected;
                docStatus.approvedBy = Constants.approvedByAcc;
                docStatus.society_name = transactionsList.get(position).getSocietyName();
                docStatus.payRaiseDemandDocId = transactionsList.get(position).getPayRaiseDemandDocId();
                Call<ResponseBody> call = ApiClient.getApiClient().create(ApiInterface.class).updateDocStatus(docStatus);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // A 2xx response with no body, such as 204, for which Retrofit gives a
                        // null body, counts here as a failure and shows npreject.
                        if(response.isSuccessful() && response.body() != null){
                            Utility.showToast(context, Constants.paymentRejected);
                            Fragment mainFragment = new ApprovePaymentsFragment();
                            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = manager.beginTransaction();
                            fragmentTransaction.replace(context instanceof AssociationSecretary ? R.id.fragmentSecretary : R.id.fragAccountant, mainFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }else{
                            Toast.makeText(context, R.string.npreject, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            });

            // The thumbnail is loaded only for rows under review, and each new request on the view
            // replaces any earlier one.
            Glide.with(context)
                    .load(transactionsList.get(position).getImageURL())
                    .into(holder.attchmageView);

            // A tap opens a dialog that loads the same image URL again into a larger view, and its
            // close button dismisses it.
            holder.attchmageView.setOnClickListener(view -> {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View myView = inflater.inflate(R.layout.alert_dialog, null, false);
                View viewDialog = View.inflate(context, R.layout.alert_dialog, null);
                // Of the two inflated copies, only viewDialog becomes the dialog's content, so the
                // later lookups must read from it.
                alert.setView(viewDialog);

                ImageView images = viewDialog.findViewById(R.id.thumbnailImage);
                ImageView imageViewClose = viewDialog.findViewById(R.id.close);

                Glide.with(context)
                        .load(transactionsList.get(position).getImageURL())
                        .into(images);

                // The dialog is created before the close listener is set, because that listener's
                // lambda needs the dialog instance.
                AlertDialog alertDialog = alert.create();
                imageViewClose.setOnClickListener(view1 -> alertDialog.dismiss());
                alertDialog.show();
            });
        }else{
            // For any other status the card is hidden and noReview is given its text, while the
            // row keeps its place in the count.
            holder.noReview.setText("No Review");
            holder.cardView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes rows that are not under review, and it is saved as "count" in "pref2"
        // each time RecyclerView asks.
        int size = transactionsList.size();
        SharedPreferences.Editor editor = context.getSharedPreferences("pref2", Context.MODE_PRIVATE).edit();
        editor.putInt("count",size);
        // commit() writes synchronously, on the thread that calls getItemCount, and that thread is
        // the main thread during layout.
        editor.commit();
        return size;
    }

    /**
     * Looks up the card's views once, when the holder is created, and binds reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date,month,year,purpose,flatNo,price,noReview;
        ImageView attchmageView,approvePayments,rejectPayments;
        CardView cardView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.dateApprve);
            month = itemView.findViewById(R.id.mnthSecAppr);
            year = itemView.findViewById(R.id.yearsSecAppr);
            purpose = itemView.findViewById(R.id.purposeApprve);
            price = itemView.findViewById(R.id.amntApprve);
            attchmageView = itemView.findViewById(R.id.PaymentsImge);
            approvePayments = itemView.findViewById(R.id.approvePayments);
            rejectPayments = itemView.findViewById(R.id.rejectPayments);
            flatNo = itemView.findViewById(R.id.flatNoApprve);
            cardView = itemView.findViewById(R.id.cardViewTApprve);
            noReview = itemView.findViewById(R.id.noReview);
        }
    }
}
