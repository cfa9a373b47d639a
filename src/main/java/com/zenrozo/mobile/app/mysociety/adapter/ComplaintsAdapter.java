/*
 * Lists every complaint it is given, with the author or flat, the title, the body text, the date
 * and an attachment image. No row is filtered, and nothing is sent to a server. Two buttons switch
 * the body text between a limit of fifteen lines and one of five, and tapping the attachment opens
 * it larger in a dialog with a close button. The listeners are set again on each bind, so they
 * refer to the complaint at the bound position.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.model.Complaints;

import java.util.List;

/**
 * Keeps the caller's list by reference and only reads it.
 */
public class ComplaintsAdapter extends RecyclerView.Adapter<ComplaintsAdapter.MyViewHolder> {

    Context context;
    List<Complaints> complaintsList;

    public ComplaintsAdapter(Context context, List<Complaints> complaintsList) {
        this.context = context;
        this.complaintsList = complaintsList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself, while the parent
        // still supplies their layout params.
        View listItem = LayoutInflater.from(context).inflate(R.layout.complaints_list, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Without a user name the flat number is shown in its place
        if(complaintsList.get(position).getUsername() == null){
            holder.nameflat.setText("Flat No: " + complaintsList.get(position).getFlat_no());
        }else{
            holder.nameflat.setText(complaintsList.get(position).getUsername());
        }
        // The flat number always has its own view, so for a complaint without a user name it
        // appears twice.
        holder.flatCom.setText("Flat No: " + complaintsList.get(position).getFlat_no());
        holder.title.setText(complaintsList.get(position).getTitle());
        holder.content.setText(complaintsList.get(position).getContent());
        // The date string is shown exactly as stored, with no formatting.
        holder.date.setText(complaintsList.get(position).getDate());
        // Glide loads the attachment asynchronously, and the new request replaces any request left
        // on the reused view.
        Glide.with(context)
                .load(complaintsList.get(position).getImgURL())
                .into(holder.attachmentC);

        // Pressing hide raises the limit to 15 lines and swaps in show, and pressing show brings
        // it back to 5 lines and brings back hide.
        holder.hide.setOnClickListener(view -> {
            holder.hide.setVisibility(View.INVISIBLE);
            holder.show.setVisibility(View.VISIBLE);
            // setMaxLines limits only the displayed height, so the complaint's full text is still
            // set on the view.
            holder.content.setMaxLines(15);
        });

        holder.show.setOnClickListener(view -> {
            holder.hide.setVisibility(View.VISIBLE);
            holder.show.setVisibility(View.INVISIBLE);
            holder.content.setMaxLines(5);
        });

        // Tapping the attachment loads the same URL again into a larger image in a dialog.
        holder.attachmentC.setOnClickListener(view -> {

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View myView = inflater.inflate(R.layout.alert_dialog, null, false);
            View viewDialog = View.inflate(context, R.layout.alert_dialog, null);
            // The dialog shows viewDialog, so the image and close views must be found in it and
            // not in myView.
            alert.setView(viewDialog);

            ImageView images = viewDialog.findViewById(R.id.thumbnailImage);
            ImageView imageViewClose = viewDialog.findViewById(R.id.close);

            Glide.with(context)
                    .load(complaintsList.get(position).getImgURL())
                    .into(images);

            // The dialog is created before its close listener is set, because that lambda must
            // refer to the dialog instance.
            AlertDialog alertDialog = alert.create();

            imageViewClose.setOnClickListener(view1 -> alertDialog.dismiss());

            alertDialog.show();
        });

    }

    @Override
    public int getItemCount() {
        return complaintsList.size();
    }

    /**
     * Resolves the row's views by id once per holder, so that binds only set their content and
     * listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView flatCom,nameflat,title,content,date;
        ImageView attchmageView,attachmentC;
        ImageButton show,hide;
        ScrollView scrollView;
        CardView cardViewNotice;
        ConstraintLayout constraintLayout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            flatCom = itemView.findViewById(R.id.fltCom);
            attachmentC = itemView.findViewById(R.id.imageView4);
            nameflat = itemView.findViewById(R.id.nameflat);
            title = itemView.findViewById(R.id.complaintTitle);
            content = itemView.findViewById(R.id.contentComplaint);
            date = itemView.findViewById(R.id.dateComplaint1);
            hide = itemView.findViewById(R.id.hideCom);
            show = itemView.findViewById(R.id.showCom);
            scrollView = itemView.findViewById(R.id.scrlllls);
            cardViewNotice = itemView.findViewById(R.id.cardssMNotice);
            constraintLayout = itemView.findViewById(R.id.noticelayout);
        }
    }
}
