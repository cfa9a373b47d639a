/*
 * Shows the society phone book, one row per PhoneBook entry, with name, flat number, profession
 * and a call icon. When name, profession and phone number are all present, the row shows them.
 * Otherwise it shows placeholder strings and tints the icon grey. The icon's click depends only on
 * the phone number: with a number it opens the dialer with the number filled in, and without one
 * it shows a long toast.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.model.PhoneBook;

import java.util.List;

public class PhoneBookAdapter  extends RecyclerView.Adapter<PhoneBookAdapter.MyViewHolder>{

    public PhoneBookAdapter(Context context, String floor, List<PhoneBook> phoneBookList) {
        this.context = context;
        this.phoneBookList = phoneBookList;
        this.floor=floor;
    }
    Context context;
    String floor;
    /**
     * Rows read the list at each bind; its size is the row count.
     */
    List<PhoneBook> phoneBookList;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(context).inflate(R.layout.phone_book_list, parent, false);
        return new MyViewHolder(view);
        }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // All three fields must be non-null for the full display. The flat number is shown in both
        // branches.
        if (!(phoneBookList.get(position).getFull_name()==null) &&  !(phoneBookList.get(position).getProfession()==null) && !(phoneBookList.get(position).getPhone_number()==null)) {

            holder.fullName.setText(phoneBookList.get(position).getFull_name());
            holder.flatN.setText(phoneBookList.get(position).getFlat_no());
            holder.flatN.setBackgroundResource(R.drawable.navheader_flat);
            holder.profession.setText(phoneBookList.get(position).getProfession());
            // Clears the grey tint a recycled view may still carry from an entry with missing
            // details.
            holder.callPhone.clearColorFilter();
        }else {

            // Name, profession or phone number is not updated
            holder.fullName.setText(R.string.accnt_not_updated);
            holder.profession.setText(R.string.prffs);
            holder.flatN.setText(phoneBookList.get(position).getFlat_no());
            holder.callPhone.setColorFilter(Color.GRAY);
        }

        // Click behaviour is chosen by the phone number alone, apart from the display branch
        // above. An entry with a number but no name still gets a working dialer.
        if(!(phoneBookList.get(position).getPhone_number()==null))
        {
            holder.callPhone.setOnClickListener(view -> {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call. The data is "tel:" plus the stored number, e.g.
                        // "tel:12345".
                        Intent callphn = new Intent(Intent.ACTION_DIAL);
                        callphn.setData(Uri.parse("tel:" + phoneBookList.get(position).getPhone_number()));
                        context.startActivity(callphn);
                    }
            );
        }else if (phoneBookList.get(position).getPhone_number()==null) {
            // Phone number is not updated
            holder.callPhone.setColorFilter(Color.GRAY);
            // With no number the icon stays tappable but only shows the not-updated message.
            holder.callPhone.setOnClickListener(view -> Toast.makeText(context, R.string.phne_not_upated, Toast.LENGTH_LONG).show());
        } else if (phoneBookList.get(position).getFull_name() == null) {
            holder.fullName.setText(R.string.accnt_not_updated);
        } else if (phoneBookList.get(position).getProfession() == null) {
            holder.profession.setText("Profession Not Updated");
        } else if (phoneBookList.get(position).getFull_name() == null && phoneBookList.get(position).getProfession() == null) {
            holder.fullName.setText(R.string.accnt_not_updated);
            holder.profession.setText("Profession Not Updated");
        }
        }


    @Override
    public int getItemCount() {
        return phoneBookList.size();

    }

      /**
       * Caches the row's views once per holder so binds only set their contents.
       */
      public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView fullName, profession,flatN, phoneNum;
        ImageView callPhone;
        ConstraintLayout constraintLayout;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            fullName = itemView.findViewById(R.id.fullName);
            profession = itemView.findViewById(R.id.profession);
            flatN = itemView.findViewById(R.id.flatP);
            callPhone = itemView.findViewById(R.id.imageView3);
            constraintLayout=itemView.findViewById(R.id.phnebooklayout);
        }

    }

}
