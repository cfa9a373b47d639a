/*
 * Shows Notice records as cards on the secretary screen, each with a title, date, content text and
 * an attachment image. onBindViewHolder fills these views and wires four taps. Two buttons switch
 * the content between 100 and 5 lines. The attachment opens the image in a dialog. joinMeeting
 * swaps the fragmentSecretary container to VideoConferenceSec. Whether the text is expanded is
 * held only in the holder's views, not in the Notice.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.AssociationSecretary;
import com.zenrozo.mobile.app.mysociety.model.Notice;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.VideoConferenceSec;

import java.util.List;

public class NoticeBoardAdapter extends RecyclerView.Adapter<NoticeBoardAdapter.MyViewHolder> {
    /**
     * The joinMeeting listener casts this to FragmentActivity and to AssociationSecretary, so it
     * must be an AssociationSecretary whose layout has fragmentSecretary.
     */
    Context context;
    List<Notice> noticeList;

    public NoticeBoardAdapter(Context context, List<Notice> noticeList) {
        this.context = context;
        this.noticeList = noticeList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent only
        // supplies the layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.notice_board_list, parent, false);

        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        if (!noticeList.isEmpty()) {

            holder.title.setText(noticeList.get(position).getTitle());
            holder.date.setText((noticeList.get(position)).getDate());
            holder.content.setText(noticeList.get(position).getContent());
            // Glide loads asynchronously and ties the request to the attachment view, so a later
            // bind of this holder replaces the earlier request.
            Glide.with(context).load(noticeList.get(position).getImgURL()).into(holder.attachment);
        }
        // Tapping hide lifts the content limit to 100 lines and swaps in show. INVISIBLE rather
        // than GONE keeps each button's space, so the row layout does not shift.
        holder.hide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.hide.setVisibility(View.INVISIBLE);
                holder.show.setVisibility(View.VISIBLE);
                holder.content.setMaxLines(100);
            }
        });

        // Tapping show reverses this: hide comes back and the content is cut back to 5 lines.
        holder.show.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.hide.setVisibility(View.VISIBLE);
                holder.show.setVisibility(View.INVISIBLE);
                holder.content.setMaxLines(5);
            }
        });

        // Builds a dialog from alert_dialog, loads the notice image into its thumbnailImage and
        // lets close dismiss it; position is the one captured at this bind.
        holder.attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.alert_dialog, null, false);
                View view = View.inflate(context, R.layout.alert_dialog, null);

                builder.setView(view);

                final ImageView thumbnailImage = view.findViewById(R.id.thumbnailImage);
                final ImageView close = view.findViewById(R.id.close);


                Glide.with(context).load(noticeList.get(position).getImgURL()).into(thumbnailImage);
                // Created before the close listener is set because that listener needs this
                // reference to dismiss the dialog.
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

        // Replaces the contents of fragmentSecretary with a new VideoConferenceSec and puts the
        // transaction on the back stack, so Back returns to the notice list. The title is changed
        // right after commit, which itself runs asynchronously.
        holder.joinMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((FragmentActivity)context).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentSecretary, new VideoConferenceSec())
                        .addToBackStack(null)
                        .commit();
                ((AssociationSecretary)context).getSupportActionBar().setTitle(R.string.video_conference);

            }
        });
    }

    @Override
    public int getItemCount() {
        return noticeList.size();
    }

    /**
     * Holds the views of one inflated notice_board_list item, found once by id and reused on every
     * rebind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date, content, noNotice, title;
        ImageView attachment, attchmageView;
        ImageButton hide, show;
        ScrollView scrollView;
        CardView cardViewNotice;
        ConstraintLayout constraintLayout;
        Button joinMeeting;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.datesN);
            attachment = itemView.findViewById(R.id.ntceSecAttachment);
            content = itemView.findViewById(R.id.contentNotice);
            noNotice = itemView.findViewById(R.id.noNotice);
            title = itemView.findViewById(R.id.ttlntce);
            hide = itemView.findViewById(R.id.hide);
            show = itemView.findViewById(R.id.show);
            scrollView = itemView.findViewById(R.id.scrlllls);
            cardViewNotice = itemView.findViewById(R.id.cardssMNotice);
            constraintLayout = itemView.findViewById(R.id.noticelayout);
            joinMeeting = itemView.findViewById(R.id.joinMeeting);
        }
    }
}
