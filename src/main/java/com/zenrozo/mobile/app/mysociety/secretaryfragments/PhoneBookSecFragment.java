/*
 * Shows a secretary the phone book of their society. onCreateView runs initView, which binds the
 * list and a floor spinner and then calls getAllUserInfo. getAllUserInfo fetches every user of the
 * stored society name and hands them to a PhoneBookAdapter together with a value derived from the
 * floor picked in the spinner. A pull-to-refresh reruns all of initView, so the spinner adapter
 * and the request are rebuilt each time. The callbacks check isAdded before using the context, so
 * a response that arrives after the fragment is detached changes nothing on screen.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.adapter.PhoneBookAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.PhoneBook;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneBookSecFragment extends Fragment {
    /**
     * Assigned anew by each getAllUserInfo call; the callbacks dismiss whichever dialog this field
     * holds when they run.
     */
    ProgressDialog loading;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    PhoneBookAdapter phoneBookAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView phneICon;
    TextView society_name, role, flat_no;
    SharedPreferences preferences;
    FirebaseAuth firebaseAuth;
    FirebaseUser user;
    /**
     * Set by the spinner listener and read when the phone book adapter is created; it stays null
     * until the spinner reports a selection.
     */
    String floors, floor1="A";

    public PhoneBookSecFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_phone_book_sec, container, false);
        initView(view);
        getSwipDown(view);
        return view;
    }
    /**
     * The refresh indicator is cleared after a fixed 1000 ms whether or not the reload has
     * finished, while the progress dialog follows the real request.
     */
    private void getSwipDown(View view) {
        swipeRefreshLayout=view.findViewById(R.id.refreshPhonebooklayoutSec);
        swipeRefreshLayout.setOnRefreshListener(()->{
            initView(view);
            // The no-argument Handler binds to the looper of the calling thread, here the main
            // thread that delivers the refresh callback, so the delayed task may touch the view.
            new Handler().postDelayed(()->{
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            },1000);
        });
    }

    /**
     * Runs once from onCreateView and again on every refresh, so each run creates a new spinner
     * adapter and sends a new request.
     */
    private void initView(View view) {
        preferences=getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        recyclerView=view.findViewById(R.id.phoneBookSecRecyclerView);
        firebaseAuth=FirebaseAuth.getInstance();
        user=FirebaseAuth.getInstance().getCurrentUser();
        String[] floorNames=getResources().getStringArray(R.array.floors);
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, floorNames);
        arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        Spinner floorSpinner=view.findViewById(R.id.floorsec);
        floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the selection is recorded here and the list is not reloaded, so the choice
                // takes effect the next time getAllUserInfo builds an adapter.
                floors = parent.getItemAtPosition(position).toString().split("")[0];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        floorSpinner.setAdapter(arrayAdapter);
        getAllUserInfo();
    }

    /**
     * Shows a cancelable indeterminate dialog, sets up a vertical layout and requests the users
     * asynchronously; the adapter is only built in the callback.
     */
    private void getAllUserInfo() {
        loading = ProgressDialog.show(getContext(), "Loading PhoneBook", "Please wait...", true, true);
        // mutate gives this drawable its own state, so the green tint does not spread to other
        // progress bars that share the same drawable resource.
        Drawable mDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        mDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(mDrawable);
        linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Preferences are read on every load, so a society name changed since the last load is
        // picked up by the next refresh.
        String society_Name=preferences.getString(Constants.society_Name, "");
        ApiClient.getApiClient().create(ApiInterface.class)
                .getAllUsers(society_Name)
                .enqueue(new Callback<List<PhoneBook>>() {
                    @Override
                    public void onResponse(Call<List<PhoneBook>> call, Response<List<PhoneBook>> response) {
                        // Returns before touching the context once the fragment is detached; in
                        // that case the dialog is left as it is.
                        if (!isAdded()) return;
                        if (response.isSuccessful() && response.body()!=null){
                            loading.dismiss();
                            // The adapter receives floors as it stands at this moment, together
                            // with the full list of users.
                            phoneBookAdapter=new PhoneBookAdapter(getContext(), floors, response.body());
                            phoneBookAdapter.notifyDataSetChanged();
                            recyclerView.setAdapter(phoneBookAdapter);
                        }else {
                            loading.dismiss();
                            // Non-2xx statuses and missing bodies share this branch; the HTTP
                            // status code is appended so the two cases can be told apart.
                            Toast.makeText(getContext(), "No Data :"+response.code(), Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<List<PhoneBook>> call, Throwable t) {
                        // The dialog is dismissed before the isAdded check, so it closes even when
                        // the fragment is gone.
                        loading.dismiss();
                        if (!isAdded()) return;
                        Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }
}
