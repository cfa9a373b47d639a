/*
 * Supplies RecyclerView with one users_list row per string in paidList. The list is kept by
 * reference, so its size at each layout pass decides how many rows appear.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.mobile.app.mysociety.R;

import java.util.ArrayList;

public class UsersByDate extends RecyclerView.Adapter<UsersByDate.MyViewHolder> {

    Context context;
    ArrayList<String> paidList;

    public UsersByDate(Context context, ArrayList<String> paidList) {
        this.context = context;
        this.paidList = paidList;
    }

    @Override
    public MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds each row to the list itself.
        View view = LayoutInflater.from(context).inflate(R.layout.users_list,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( MyViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The row count is read from paidList, so a null list from the constructor throws here
        // when RecyclerView asks for the count.
        return paidList.size();
    }

    public  class MyViewHolder extends RecyclerView.ViewHolder {
        TextView flatNumber;


        public MyViewHolder(View itemView) {
            super(itemView);

        }
    }
}
