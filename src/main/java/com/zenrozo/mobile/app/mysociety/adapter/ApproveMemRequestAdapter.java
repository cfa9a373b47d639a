/*
 * Lists membership requests and lets the reviewer approve or reject each pending one. Rows whose
 * status is not unapproved stay in the list but are hidden. Each visible row's two buttons send
 * updateMemberStatus through Retrofit, with the row's uid, society name and the new status. On a
 * successful response a toast is shown, and a new ApproveMemberRequest fragment replaces whatever
 * is in the fragmentSecretary container and is pushed on the back stack. The adapter never edits
 * its own list, so the screen is rebuilt rather than a row removed, and the context passed in must
 * be a FragmentActivity for that step.
 */
package com.zenrozo.mobile.app.mysociety.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.UnApprovedUsers;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.ApproveMemberRequest;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the caller's list by reference and never changes it, so getItemCount also counts the rows
 * that onBindViewHolder hides.
 */
public class ApproveMemRequestAdapter extends RecyclerView.Adapter<ApproveMemRequestAdapter.MyViewHolder> {

    Context context;
    List<UnApprovedUsers> unapprovedUsersList;

    public ApproveMemRequestAdapter(Context context, List<UnApprovedUsers> unapprovedUsersList) {
        this.context = context;
        this.unapprovedUsersList = unapprovedUsersList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the RecyclerView for its layout params, but with
        // attachToRoot false, because the RecyclerView attaches rows itself.
        View listItem = LayoutInflater.from(context).inflate(R.layout.approve_member_request_list, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Only rows whose member status equals Constants.unApproved are shown, with text, an image
        // and click listeners; other rows are hidden, so a reused holder never shows or acts for
        // the previous member. getMember_status() must not return null, because contentEquals
        // throws on a null argument.
        if(Constants.unApproved.contentEquals(unapprovedUsersList.get(position).getMember_status())){
            holder.itemView.setVisibility(View.VISIBLE);
            holder.name.setText(unapprovedUsersList.get(position).getFull_name());
            holder.flat.setText("Flat :" + unapprovedUsersList.get(position).getFlat_no());
            holder.type.setText(unapprovedUsersList.get(position).getMember_status());
            // Glide loads the picture asynchronously, and the new request on this target replaces
            // any request left from the holder's previous row.
            Glide.with(context).load(unapprovedUsersList.get(position).getProfile_picture()).into(holder.member_profile_image);

            // The listener is set again on every bind, so a reused holder acts for the member now
            // at this position.
            holder.acceptRequest.setOnClickListener(view -> {
                String modMemberUID = unapprovedUsersList.get(position).getUid();
                // A new service proxy is created from ApiClient's client on each click, and the
                // status sent is Constants.approved.
                Call<ResponseBody> call = ApiClient.getApiClient().create(ApiInterface.class).updateMemberStatus(modMemberUID,
                        unapprovedUsersList.get(position).getSocietyName(), Constants.approved);
                // enqueue runs the request in the background, and Retrofit delivers onResponse or
                // onFailure on the Android main thread, so the toasts and fragment work below run
                // on the UI thread.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // Only a 2xx code counts as success; any other code shows the failure
                        // toast and leaves the screen unchanged.
                        if(response.isSuccessful()){
                            Utility.showToast(context, "Member Approved");

                            // This cast throws ClassCastException if the adapter was built with a
                            // context that is not a FragmentActivity.
                            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = manager.beginTransaction();
                            Fragment frg = new ApproveMemberRequest();
                            fragmentTransaction.replace(R.id.fragmentSecretary, frg);
                            // Each successful decision adds one more back-stack entry, so Back
                            // steps through earlier copies of this screen.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }else{
                            Utility.showToast(context, "Unable to Approve Member");
                        }
                    }

                    // A transport failure ends here with no toast and no screen change.
                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                    }
                });
            });

            holder.rejectRequest.setOnClickListener(view -> {

                String modMemberUID = unapprovedUsersList.get(position).getUid();
                Call<ResponseBody> call = ApiClient.getApiClient().create(ApiInterface.class).updateMemberStatus(modMemberUID,
                        unapprovedUsersList.get(position).getSocietyName(), "rejected");
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if(response.isSuccessful()){
                            Utility.showToast(context, "Member Rejected");

                            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = manager.beginTransaction();
                            Fragment frg = new ApproveMemberRequest();
                            fragmentTransaction.replace(R.id.fragmentSecretary, frg);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }else{
                            Utility.showToast(context, "Unable to Reject Member");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                    }
                });
            });
        }else{
            // GONE hides the row and frees its space, but the position still exists in the
            // adapter.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return unapprovedUsersList.size();
    }

    /**
     * Finds the row's views once, when the holder is created, so that each bind only sets their
     * content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name,flat,type;
        ImageView acceptRequest,rejectRequest,member_profile_image;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.member_name);
            flat = itemView.findViewById(R.id.flatMemberR);
            type = itemView.findViewById(R.id.typeMember);

            acceptRequest = itemView.findViewById(R.id.approveRequest);
            rejectRequest = itemView.findViewById(R.id.rejectRequest);
            member_profile_image = itemView.findViewById(R.id.member_profile_image);
        }
    }
}
