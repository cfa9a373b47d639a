/*
 * Lists residents with a checkbox each, so a set of residents, or all of them, can be picked for a
 * payment demand. Selection lives in checkedRows and allSelected, and every bind draws the row's
 * checkbox from that state. A select-all broadcast on Constants.allchecks updates the state,
 * redraws every row, and relays the outcome as "residents_paydemand_selectAll" with checkUserAll
 * set to 1 or 0. A single tick or untick sends "residents_paydemand_select" with the row's
 * position, a 1/0 flag and its flat number, under "flatNosRes" on tick and "flatNosResUn" on
 * untick. All messages go through LocalBroadcastManager on the given context.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.PhoneBook;

import java.util.List;

public class ResidentsPayDemandAdapter extends RecyclerView.Adapter<ResidentsPayDemandAdapter.MyViewHolder> {


    /**
     * Rows read the list at bind time; its size is the row count.
     */
    public ResidentsPayDemandAdapter(Context context, List<PhoneBook> phoneBookList) {
        this.context = context;
        this.phoneBookList = phoneBookList;
    }
    Context context;
    List<PhoneBook> phoneBookList;
    // The rows ticked one at a time, and whether select-all has checked and locked every row.
    SparseBooleanArray checkedRows = new SparseBooleanArray();
    /**
     * When true it overrides checkedRows for display: every row shows ticked and disabled.
     */
    boolean allSelected;

    // Handles the Constants.allchecks broadcast for the whole list. A value of 1 checks and locks
    // every row and reports it. A value of 0, which is also the default when the extra is absent,
    // clears and unlocks every row. Any other value is ignored.
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int selectAll = intent.getIntExtra(Constants.checksall,0);
            if (selectAll ==1){
                // checkedRows is kept here. The 0 branch clears it, so after select-all and then
                // deselect-all no earlier single ticks reappear.
                allSelected = true;
                notifyDataSetChanged();
                // Relays the decision so listeners of the per-list message learn that every
                // resident is now selected.
                Intent forResidents = new Intent("residents_paydemand_selectAll");
                forResidents.putExtra("checkUserAll",1);
                LocalBroadcastManager.getInstance(context).sendBroadcast(forResidents);
            }else if(selectAll ==0){
                allSelected = false;
                checkedRows.clear();
                notifyDataSetChanged();
                Intent forResidents = new Intent("residents_paydemand_selectAll");
                forResidents.putExtra("checkUserAll",0);
                LocalBroadcastManager.getInstance(context).sendBroadcast(forResidents);
            }

        }
    };

    // The receiver is registered once while a list shows this adapter, and goes when the list
    // lets it go.
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(Constants.allchecks));
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }


          @NonNull
          @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view= LayoutInflater.from(context).inflate(R.layout.residents_pay_demand_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The full display needs all four fields non-null. The profession view then shows the
        // member type, not the profession.
        if (!(phoneBookList.get(position).getFull_name()==null) && !(phoneBookList.get(position).getProfession()==null) &&
                !(phoneBookList.get(position).getPhone_number()==null) && !(phoneBookList.get(position).getProfile_picture()==null)) {

            holder.fullName.setText(phoneBookList.get(position).getFull_name());

            Glide.with(context)
                    .load(phoneBookList.get(position).getProfile_picture())
                    .into(holder.profileimageViewPayDemand);

            // Member type is shown in the profession slot only in this branch.
            holder.profession.setText(phoneBookList.get(position).getMember_type());
        }else{
            // Whichever field is missing, the name, the profession and the picture are all set,
            // so a reused row keeps nothing of the resident shown before.
            if (phoneBookList.get(position).getFull_name() == null) {
                Glide.with(context)
                        .load(R.drawable.ic_account_circle)
                        .into(holder.profileimageViewPayDemand);
                holder.fullName.setText(R.string.accnt_not_updated);
                holder.profession.setText(R.string.prffs);
            } else if (phoneBookList.get(position).getProfession() == null) {
                Glide.with(context)
                        .load(R.drawable.ic_account_circle)
                        .into(holder.profileimageViewPayDemand);
                holder.fullName.setText(phoneBookList.get(position).getFull_name());
                holder.profession.setText(R.string.prffs);
            } else if (phoneBookList.get(position).getFull_name() == null && phoneBookList.get(position).getProfession() == null) {
                holder.fullName.setText(R.string.accnt_not_updated);
                holder.profession.setText(R.string.prffs);

            } else {
                // Reached when name and profession exist but the phone number or the picture is
                // missing. The row still shows the placeholders instead of the name.
                Glide.with(context)
                        .load(R.drawable.ic_account_circle)
                        .into(holder.profileimageViewPayDemand);
                holder.fullName.setText(R.string.accnt_not_updated);
                holder.profession.setText(R.string.prffs);



            }
        }

        // The flat number is shown whatever the other fields hold.
        holder.flatN.setText(phoneBookList.get(position).getFlat_no());

            // Every bind sets the box from the list's state, so a reused row never shows another
            // resident's tick or lock.
            holder.checkBox.setChecked(allSelected || checkedRows.get(position));
            // While all are selected the box is disabled, so a single row can't be unticked
            // against the select-all state.
            holder.checkBox.setEnabled(!allSelected);

            // A click listener, not a change listener, so the setChecked calls above during
            // binding send no broadcasts.
            holder.checkBox.setOnClickListener(view1->{

                CheckBox checkBox = (CheckBox) view1;
                // The box has already toggled when onClick runs, so isChecked is the new state.
                // E.g. ticking row 3 stores 3 → true and sends positionUser 3, checkUser 1 and
                // that row's flat under flatNosRes.
                checkedRows.put(position, checkBox.isChecked());
                if(checkBox.isChecked()){
                    Intent intent = new Intent("residents_paydemand_select");
                    intent.putExtra("positionUser",position);
                    intent.putExtra("checkUser",1);
                    intent.putExtra("flatNosRes", phoneBookList.get(position).getFlat_no());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                }else if(!checkBox.isChecked()){
                    Intent intent = new Intent("residents_paydemand_select");
                    intent.putExtra("checkUser",0);
                    intent.putExtra("positionUser",position);
                    // The untick message uses its own flat key, flatNosResUn, so receivers can
                    // tell removals from additions.
                    intent.putExtra("flatNosResUn", phoneBookList.get(position).getFlat_no());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

            });

        }

    @Override
    public int getItemCount() {
        return phoneBookList.size();
    }
    /**
     * Finds the row's views once per holder; binds only set their state.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView fullName, profession,flatN, phoneNum;
        ImageView profileimageViewPayDemand;
        CheckBox checkBox;
        ConstraintLayout constraintLayout;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            fullName = itemView.findViewById(R.id.fullNamePayDemand);
            flatN = itemView.findViewById(R.id.flatNumbersPay);
            checkBox = itemView.findViewById(R.id.selectResidentsPayDemand);
            profileimageViewPayDemand = itemView.findViewById(R.id.profileImageViewPayDemand);
            profession = itemView.findViewById(R.id.professionPayDemand);
            constraintLayout=itemView.findViewById(R.id.residentsPayDemandlayout);
        }
    }
}
