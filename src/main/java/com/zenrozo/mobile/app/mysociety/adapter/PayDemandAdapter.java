/*
 * Lists a member's payment demands, one row per PayDemandMember, showing the date, purpose and
 * amount, plus a button styled by the payment status. On an unpaid row the button opens a pay-mode
 * dialog. Choosing offline there writes the demand's amount, purpose, date and document id to the
 * app's shared preferences under fixed keys, then replaces the fragTr container with
 * OfflinePaymentFragment and dismisses the dialog. The preferences are written before the fragment
 * transaction is committed, so the values are stored before the next screen is created. The
 * context passed in must be a FragmentActivity, because the offline handler casts it to one to
 * reach the fragment manager.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.memberfragments.OfflinePaymentFragment;
import com.zenrozo.mobile.app.mysociety.model.PayDemandMember;

import java.util.List;

public class PayDemandAdapter extends RecyclerView.Adapter<PayDemandAdapter.MyViewHolder>
{
    /**
     * Held by reference and read on every bind, so changes made by the owner show only after the
     * adapter is notified.
     */
    List<PayDemandMember> payDemandMemberList;
    Context context;

    public PayDemandAdapter(Context context,List<PayDemandMember> payDemandMemberList) {
        this.context=context;
        this.payDemandMemberList=payDemandMemberList;
        }

   /**
    * Looks up the row's views once, when the holder is created, so binds don't search the view
    * tree again.
    */
   public  class  MyViewHolder extends RecyclerView.ViewHolder {

        TextView date,month,year,purpose, amnt;
        Button payBtnMmber;

        public MyViewHolder(View itemView) {
            super(itemView);
            date=itemView.findViewById(R.id.dateDemandMember);
            month=itemView.findViewById(R.id.mnthDemandMember);
            year=itemView.findViewById(R.id.yearDemandMember);
            purpose = itemView.findViewById(R.id.purposeDemandMember);
            amnt = itemView.findViewById(R.id.amntDemandMember);
            payBtnMmber = itemView.findViewById(R.id.payDemandMember);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view= LayoutInflater.from(context).inflate(R.layout.pay_demand_list, parent, false);
        return new MyViewHolder(view);
        }

    @Override
    public void onBindViewHolder(@NonNull PayDemandAdapter.MyViewHolder holder, int position) {

        holder.date.setText(payDemandMemberList.get(position).getDate());
        holder.purpose.setText(payDemandMemberList.get(position).getPurpose());
        // The stored amount string gets a currency suffix, so "500" shows as "500 INR".
        holder.amnt.setText(payDemandMemberList.get(position).getAmount()+ " INR");

        // Both branches compare the status by content against fixed literals. A status matching
        // neither leaves the button with the look and listener of its previous bind.
        if("not_paid".contentEquals(payDemandMemberList.get(position).getPaymentStatus())){

            holder.payBtnMmber.setBackgroundResource(R.drawable.button_edittext_border);
            holder.payBtnMmber.setTextColor(Color.BLACK);
            holder.payBtnMmber.setText("Pay");


            // The row's values are read into locals at bind time, and the click lambda captures
            // these.
            String amount = payDemandMemberList.get(position).getAmount();
            String purpose = payDemandMemberList.get(position).getPurpose();
            String date = payDemandMemberList.get(position).getDate();
            String payDemandDocID = payDemandMemberList.get(position).getPayRaiseDemandDocId();

            holder.payBtnMmber.setOnClickListener(checkBtn -> {

                showAlertDialog (amount, purpose, date,payDemandDocID);

            });
        }else if("paid".contentEquals(payDemandMemberList.get(position).getPaymentStatus())){

            holder.payBtnMmber.setBackgroundResource(R.drawable.sign_up_button);
            holder.payBtnMmber.setTextColor(Color.WHITE);
            holder.payBtnMmber.setText("Paid");
            // The empty listener replaces any Pay listener left on a reused view, so tapping a
            // paid row does nothing.
            holder.payBtnMmber.setOnClickListener(checkBtn -> {

            });

        }
    }

    /**
     * Builds the pay-mode dialog for one demand. Its offline button hands the demand's details to
     * the offline payment screen through shared preferences, then opens that screen.
     */
    private void showAlertDialog(String amount, String purpose, String date,String payDemandDocID){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View alertview = inflater.inflate(R.layout.pay_mode,null);
        Button offlineBtn = alertview.findViewById(R.id.btnOffline);
        builder.setView(alertview);

        // The dialog is created before the listener is set so the listener can dismiss it after
        // navigating.
        AlertDialog dialog = builder.create();

        offlineBtn.setOnClickListener(offlinenet -> {

            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("amountNew",amount);
            editor.putString("purposeNew",purpose);
            editor.putString("dateNew",date);
            editor.putString("pay_demand_doc_id",payDemandDocID);
            // commit writes synchronously, so the four values are saved before the fragment
            // transaction below starts.
            editor.commit();

            // Throws ClassCastException if the adapter was built with a context that is not a
            // FragmentActivity.
            FragmentManager fm=   ((FragmentActivity)context).getSupportFragmentManager();
            FragmentTransaction ft= fm.beginTransaction();
            Fragment pfragment= new OfflinePaymentFragment() ;
            ft.replace(R.id.fragTr, pfragment);
            // The back stack entry lets Back return to the demand list instead of leaving the
            // screen.
            ft.addToBackStack(null);
            ft.commit();
            dialog.dismiss();

        });

        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.copyFrom(builder.create().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        builder.create().getWindow().setAttributes(layoutParams);
    }

    private void showPaymentReview(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.account_review_dialog,null);
        Button ok = layout.findViewById(R.id.ok);

        ok.setOnClickListener(okay->{
            Intent gotoMain = new Intent(context, MainActivity.class);
            context.startActivity(gotoMain);

        });

        builder.setView(layout);
        AlertDialog dialog = builder.create();

        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.copyFrom(builder.create().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        builder.create().getWindow().setAttributes(layoutParams);
    }

    @Override
    public int getItemCount() {
        // One row per demand, so an empty list shows no rows.
        return payDemandMemberList.size();
    }
}
