/*
 * Binds a list of PhoneBook entries to society_commitee_list rows, one row per element. Each bind
 * checks name, profession, phone number and picture. If all four are set, the row shows the
 * profile; if any is null, the row shows a placeholder. The bind then makes the call icon open the
 * dialer or show a toast, depending only on the phone number. It also makes the update button open
 * a dialog prefilled with the name. The list given to the constructor is read by position on every
 * bind, so the caller must notify the adapter after changing it.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.model.PhoneBook;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.List;

public class SocietyCommiteeAdapter extends RecyclerView.Adapter<SocietyCommiteeAdapter.MyViewHolder> {

    /**
     * Used to inflate rows, load pictures with Glide, show toasts and dialogs, and start the
     * dialer. The dial intent carries no new-task flag, so startActivity needs an Activity context
     * here.
     */
    Context context;
    List<PhoneBook> phoneBookList;
    public SocietyCommiteeAdapter(Context context,List<PhoneBook> list) {
        this.context=context;
        phoneBookList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row gets its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.society_commitee_list,parent,false);
        return new SocietyCommiteeAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // All four fields must be non-null for the full view. A row with name, profession and
        // phone but a null picture still takes the placeholder branch.
        if(phoneBookList.get(position).getFull_name()!=null &&
                phoneBookList.get(position).getProfession()!=null && phoneBookList.get(position).getPhone_number()!=null
                 && phoneBookList.get(position).getProfile_picture()!=null)
        {

            holder.fullName.setText(phoneBookList.get(position).getFull_name());
            Glide.with(context).load(phoneBookList.get(position).getProfile_picture()).into(holder.imageViewCommitee);
            // Shows the member type, not the profession that the check above tested.
            holder.profession.setText(phoneBookList.get(position).getMember_type());
            // These steps undo what a placeholder bind may have left on a recycled holder: they
            // hide the flat number and remove the grey tint from the call icon.
            holder.flatN.setBackgroundResource(R.drawable.navheader_flat);
            holder.flatN.setVisibility(View.GONE);
            holder.callPhone.clearColorFilter();
        }
        else
        {
            // Placeholder branch: the flat number is made visible here so the row still identifies
            // whose entry it is, and the picture goes back to the default one.
            holder.fullName.setText(R.string.accnt_not_updated);
            Glide.with(context).load(R.drawable.ic_account_circle).into(holder.imageViewCommitee);
            holder.profession.setText(R.string.prffs);
            holder.flatN.setVisibility(View.VISIBLE);
            holder.flatN.setText(phoneBookList.get(position).getFlat_no());
            holder.callPhone.setColorFilter(Color.GRAY);

        }


                           // Only the phone number decides what a tap on the call icon does,
                           // separately from the branch above. A row with a phone number but no
                           // picture is drawn as a placeholder yet still dials.
                           if(phoneBookList.get(position).getPhone_number()!=null )
                           {
                     holder.callPhone.setOnClickListener(view -> {

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The tel: URI opens the dialer with the number filled in. ACTION_DIAL does
                    // not place the call itself, so no call permission is used.
                    intent.setData(Uri.parse("tel:" + phoneBookList.get(position).getPhone_number()));
                    context.startActivity(intent);

                        });

                    }
             else if(phoneBookList.get(position).getPhone_number()==null)
                    {
                        // Tints the icon grey and turns a tap into a long toast instead of a dial.
                        // The listener is replaced on every bind, so a recycled holder never dials
                        // a previous row's number.
                        holder.callPhone.setColorFilter(Color.GRAY);
                        holder.callPhone.setOnClickListener(view -> Toast.makeText(context, R.string.phne_not_upated, Toast.LENGTH_LONG).show());


                     }
              else if(phoneBookList.get(position).getFull_name()==null){
            holder.fullName.setText(R.string.accnt_not_updated);
         }
         else if(phoneBookList.get(position).getProfession()==null){
            holder.profession.setText("Profession Not Updated");
        }
        else if(phoneBookList.get(position).getFull_name()==null && phoneBookList.get(position).getProfession()==null)
        {
            holder.fullName.setText(R.string.accnt_not_updated);
            holder.profession.setText("Profession Not Updated");
        }
                  // A new listener is set on each bind and reads the list at the position captured
                  // when the row was bound, not at tap time.
                  holder.update.setOnClickListener(view -> {

                   if(phoneBookList.get(position).getFull_name()!=null) {
                       Utility.showToast(context, phoneBookList.get(position).getFull_name());
                       EditText namesSec;
                       final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                       LayoutInflater inflater = LayoutInflater.from(context);
                       final View dialogLayout = inflater.inflate(R.layout.society_commitee_update, null, false);
                       // This second inflated view is the one handed to the builder, so the name
                       // must be written into its namesSecAd field before the dialog is created
                       // and shown.
                       final View v = View.inflate(context, R.layout.society_commitee_update, null);
                       namesSec = v.findViewById(R.id.namesSecAd);
                       namesSec.setText(phoneBookList.get(position).getFull_name());
                       builder.setView(v);

                       final AlertDialog dialog = builder.create();
                       dialog.show();
                   }
                   else {
                       Utility.showToast(context ,"User Profile Not Updated");
                   }
                  });

    }

    @Override
    public int getItemCount() {
        return phoneBookList.size();
    }

    /**
     * Looks up the row's views once per holder, so a bind does not search the layout again.
     */
    public  class MyViewHolder extends RecyclerView.ViewHolder {
        TextView fullName;
        TextView profession;
        ImageView callPhone;
        TextView flatN;
        ImageView imageViewCommitee;
        ConstraintLayout constraintLayout;
        TextView phoneNum;
        Button update;

        public MyViewHolder(View itemView) {
            super(itemView);

            update=itemView.findViewById(R.id.updte);
            fullName=itemView.findViewById(R.id.fullNameCommitee);
            imageViewCommitee=itemView.findViewById(R.id.profileImageViewCommitee);
            profession=itemView.findViewById(R.id.professionCommitee);
            flatN=itemView.findViewById(R.id.flatPCommitee);
            callPhone=itemView.findViewById(R.id.imageView3Commitee);
            constraintLayout=itemView.findViewById(R.id.sctyCommiteelayout);
        }
    }
}
