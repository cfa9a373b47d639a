/*
 * Shows one cell per UsersSocietyMaintenance record with its flat number. The background marks
 * whether that flat number appears in paidList. The four lists passed to the constructor are
 * stored by reference.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.model.UsersSocietyMaintenance;

import java.util.ArrayList;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.MyViewHolder> {

    Context context;
    ArrayList<String> paidList;
    ArrayList<String> totalflats;
    ArrayList<String> unpaidFlats;
    ArrayList<UsersSocietyMaintenance> usersSocietyMaintenanceArrayList;

    public UsersAdapter(Context context, ArrayList<String> paidList ,ArrayList<String> totalflats ,ArrayList<String> unpaidFlats,ArrayList<UsersSocietyMaintenance> list){

        this.context = context;
        this.paidList = paidList;
        this.totalflats = totalflats;
        this.unpaidFlats = unpaidFlats;
        usersSocietyMaintenanceArrayList = list;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The users_list layout is inflated without attaching it, because RecyclerView adds the
        // cell itself.
        View view = LayoutInflater.from(context).inflate(R.layout.users_list,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.flatNumber.setText(usersSocietyMaintenanceArrayList.get(position).getFlatNo());

        // Paid flats get a distinct background
        for (int j = 0; j < totalflats.size(); j++) {
            // The check is repeated totalflats.size() times with the same result, so only paidList
            // decides the background. If totalflats is empty, no background is set and a recycled
            // cell keeps its previous one. contains uses String.equals, so "A-101" and "a-101" do
            // not match.
            if(paidList.contains(usersSocietyMaintenanceArrayList.get(position).getFlatNo()))
            {
                holder.flatNumber.setBackgroundResource(R.drawable.users_paid_flats);
            }
            else {
                holder.flatNumber.setBackgroundResource(R.drawable.users_flat);
            }
        }



    }

    @Override
    public int getItemCount() {
        // The count comes from the maintenance records, not from paidList or totalflats.
        return usersSocietyMaintenanceArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base class, which returns RecyclerView.NO_ID because stable ids are not
        // enabled here.
        return super.getItemId(position);
    }

    public  class MyViewHolder extends RecyclerView.ViewHolder {
        TextView flatNumber;


        public MyViewHolder(View itemView) {
            super(itemView);

            flatNumber=itemView.findViewById(R.id.flatNumberUsers);


        }
    }
}
