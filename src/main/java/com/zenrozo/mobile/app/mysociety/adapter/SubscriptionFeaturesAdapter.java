/*
 * Shows subscription features as checkable rows and reports the user's choices through
 * LocalBroadcastManager, for a receiver elsewhere to total. Row 0 is the basic plan: it is forced
 * on and disabled, and each time it is bound it broadcasts its price and name on
 * Constants.message. Other rows keep their ticked state in checkedRows, keyed by position. Each
 * tick or untick broadcasts on Constants.message_subject_Intent with a checked flag of 1 or 0,
 * plus name, price and position under keys that differ between the two cases.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.Features;

import java.util.ArrayList;

public class SubscriptionFeaturesAdapter extends RecyclerView.Adapter<SubscriptionFeaturesAdapter.MyViewHolder> {

    Context context;
    ArrayList<Features> featuresList;
    public int mSelectedItem=-1;
    /**
     * The ticked state of each row other than the basic plan, so a recycled holder shows its own row's.
     */
    SparseBooleanArray checkedRows = new SparseBooleanArray();
    public SubscriptionFeaturesAdapter(Context context, ArrayList<Features> list){

        this.context = context;
        featuresList = list;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = LayoutInflater.from(context).inflate(R.layout.feature_list,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,final int position) {
        holder.subName.setText(featuresList.get(position).getSubscriptionName());
        holder.subDetails.setText(featuresList.get(position).getSubscriptionDetails());
        // The raw price has " INR" appended, so a price of 499 shows as "499 INR".
        holder.subPrice.setText(featuresList.get(position).getSubscriptionPrice()+" INR");

        // The first feature is the basic plan: always selected and announced up front
        if(position==0)
        {
            holder.checkBox.setChecked(true);
            // Disabled so the basic plan cannot be unticked by the user.
            holder.checkBox.setEnabled(false);
            Intent intent = new Intent(Constants.message);
            intent.putExtra(Constants.basic,featuresList.get(0).getSubscriptionPrice());
            intent.putExtra(Constants.featureName,featuresList.get(position).getSubscriptionName());
            // Sent on every bind of row 0, so scrolling that row back into view sends it again and
            // the receiver can get it more than once.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        else
        {
            // SparseBooleanArray returns false for a key never stored, so a row that was never
            // ticked shows unticked.
            holder.checkBox.setChecked(checkedRows.get(position));
            // Re-enabled because a recycled holder may come from row 0, where the box was
            // disabled.
            holder.checkBox.setEnabled(true);
        }

        holder.checkBox.setOnClickListener(view -> {

            CheckBox cb = (CheckBox) view;
            // Saved before broadcasting, so the ticked state survives when this holder is recycled
            // and the row is bound again.
            checkedRows.put(position, cb.isChecked());
            if (cb.isChecked()) {

                // A tick sends the price under Constants.prices and the position under
                // Constants.position, with checked set to 1.
                Intent intent = new Intent(Constants.message_subject_Intent);
                intent.putExtra(Constants.prices,featuresList.get(position).getSubscriptionPrice());
                intent.putExtra(Constants.position,position);
                intent.putExtra(Constants.checked,1);
                intent.putExtra(Constants.featureName,featuresList.get(position).getSubscriptionName());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            } else if (!cb.isChecked()) {
                // An untick sends checked set to 0 with the price under Constants.pricesUn and the
                // position under the literal key "positionUn", so receivers read different keys
                // than for a tick.
                Intent intent = new Intent(Constants.message_subject_Intent);

                intent.putExtra(Constants.checked,0);
                intent.putExtra(Constants.featureName,featuresList.get(position).getSubscriptionName());
                intent.putExtra(Constants.pricesUn,featuresList.get(position).getSubscriptionPrice());
                intent.putExtra("positionUn",position);

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return featuresList.size();
    }

    public  class MyViewHolder extends RecyclerView.ViewHolder {
         TextView subName;
         TextView subDetails;
         TextView subPrice;
         CheckBox checkBox;
        public MyViewHolder(View itemView) {
            super(itemView);

            subName=itemView.findViewById(R.id.featureName);
            subDetails=itemView.findViewById(R.id.featureDetails);
            subPrice=itemView.findViewById(R.id.featurePrice);
            checkBox=itemView.findViewById(R.id.check);

        }
    }
}
