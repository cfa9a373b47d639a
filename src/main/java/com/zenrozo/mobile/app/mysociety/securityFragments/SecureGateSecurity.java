/*
 * Takes a vehicle number, a person's name and a mobile number, and sends the guard to a results
 * screen or a not-found screen. A text watcher enables the search button only while all three
 * trimmed fields are non-empty. A tap checks the entered name on the device against a fixed list,
 * and the result decides which fragment replaces this one. Both outcomes copy the three values
 * onto the host activity's intent and add the replacement to the back stack, so Back returns to
 * this form.
 */
package com.zenrozo.mobile.app.mysociety.securityFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.model.MemberStatus;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SearchResultsFragments;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SearchResultsNotFound;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

public class SecureGateSecurity extends Fragment {
    SharedPreferences preferences1;
    EditText vehicleNo, nameUser, mobileNo;
    Button search;
    Call<MemberStatus> memberStatusCall;
    String uid, society_name;
    SharedPreferences preferences;
    FirebaseAuth firebaseAuth;
    ProgressDialog loading;
    FirebaseUser user;

    public SecureGateSecurity() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_secure_gate_security, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        preferences = getActivity().getSharedPreferences("pref1", Context.MODE_PRIVATE);
        preferences1 = getActivity().getSharedPreferences("pref3", Context.MODE_PRIVATE);

        // Needs a signed-in Firebase user: getCurrentUser returns null otherwise, and getUid would
        // then throw.
        user = FirebaseAuth.getInstance().getCurrentUser();
        uid = user.getUid();
        vehicleNo = view.findViewById(R.id.vehicleNoSecurity);
        nameUser = view.findViewById(R.id.nameUserSecurity);
        mobileNo = view.findViewById(R.id.mobileNoSecurity);
        search = view.findViewById(R.id.searchVehicleSecurity);
        // The watcher reads search, which is assigned just above, before any of these listeners
        // can fire.
        vehicleNo.addTextChangedListener(formTextWatcher);
        nameUser.addTextChangedListener(formTextWatcher);
        mobileNo.addTextChangedListener(formTextWatcher);
        // Fixed, case-sensitive list that decides which screen follows a search.
        final List<String> knownNames = Arrays.asList("Jordan", "Taylor");
        search.setOnClickListener(v -> {

            // The spinner is shown and dismissed within this same handler, because the check below
            // runs synchronously.
            loading = ProgressDialog.show(getContext(), "Searching Vehicle", "Please wait...", true, true);
            Drawable progress = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
            progress.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
            loading.setIndeterminateDrawable(progress);

            // Every entry of the list is checked
            boolean found = false;
            for (String name : knownNames) {
                // found becomes true when the entered, untrimmed name contains any entry as a
                // substring, so a longer name that includes an entry still matches. Once found is
                // true, the || skips the remaining contains calls.
                found = found || nameUser.getText().toString().contains(name);
            }
            loading.dismiss();
            if (found) {
                getSearchResults();
            } else {
                getNoSearchResult();
            }
        });
    }


    /**
     * Enables search only while vehicle number, name and mobile are all non-empty after trimming.
     * The second check is the exact complement of the first, so each change applies exactly one
     * style.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            String vehicleNumber = vehicleNo.getText().toString().trim();
            String name = nameUser.getText().toString().trim();
            String mobile = mobileNo.getText().toString().trim();

            if (!vehicleNumber.isEmpty() && !name.isEmpty() && !mobile.isEmpty()) {
                search.setEnabled(true);
                search.setBackgroundResource(R.drawable.sign_up_button);
                search.setTextColor(Color.WHITE);
            }

            if (vehicleNumber.length() == 0 || name.length() == 0 || mobile.length() == 0) {
                search.setEnabled(false);
                search.setBackgroundResource(R.drawable.button_edittext_border);
                search.setTextColor(Color.GRAY);
            }
        }
    };

    /**
     * Passes the entered values as extras, then replaces the content of the container that hosts this screen.
     * addToBackStack lets Back return to this search form.
     */
    private void getSearchResults() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The extras go on the host activity's intent, not on the new fragment, and stay there
        // until they are overwritten.
        getActivity().getIntent().putExtra("vehicleNo", vehicleNo.getText().toString());
        getActivity().getIntent().putExtra("nameUser", nameUser.getText().toString());
        getActivity().getIntent().putExtra("mobile", mobileNo.getText().toString());
        // getId is the id of the container holding this fragment, so the results fragment takes
        // its place there.
        fragmentTransaction.replace(getId(), new SearchResultsFragments());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Same steps as getSearchResults, but it shows SearchResultsNotFound instead.
     */
    private void getNoSearchResult() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        getActivity().getIntent().putExtra("vehicleNo", vehicleNo.getText().toString());
        getActivity().getIntent().putExtra("nameUser", nameUser.getText().toString());
        getActivity().getIntent().putExtra("mobile", mobileNo.getText().toString());
        fragmentTransaction.replace(getId(), new SearchResultsNotFound());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
