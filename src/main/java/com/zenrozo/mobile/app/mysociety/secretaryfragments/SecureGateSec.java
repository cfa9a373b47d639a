/*
 * Collects a vehicle number, a name and a mobile number, then opens one of two result screens in
 * the host activity's fragmentSecretary container. One shared text watcher enables the search
 * button only while all three trimmed fields are non-empty. On click, the name text is matched
 * against a fixed in-memory list of names, with no network call. Either branch writes the three
 * field values onto the activity's intent and pushes the chosen result fragment onto the back
 * stack.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.model.MemberStatus;

import java.util.Arrays;
import java.util.Iterator;

import retrofit2.Call;

public class SecureGateSec extends Fragment {

    Button search;
    EditText vehicleNo;
    EditText nameUser;
    EditText mobileNo;
    FirebaseAuth firebaseAuth;
    FirebaseUser user;
    String uid;
    ProgressDialog loading;
    Call<MemberStatus> memberStatusCall;
    LinearLayout linearLayoutsecuregate;
    SharedPreferences preferences;
    SharedPreferences preferences1;
    String society_name;

    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_secure_gate_sec, container, false);
        initView(view);
        return view;
    }

    /**
     * Called once from onCreateView. FirebaseAuth.getCurrentUser must return a signed-in user
     * here, because getUid is called on the result without a check.
     */
    private void initView(View view) {
        preferences = getActivity().getSharedPreferences("pref1", Context.MODE_PRIVATE);
        preferences1 = getActivity().getSharedPreferences("pref3", Context.MODE_PRIVATE);
        user = FirebaseAuth.getInstance().getCurrentUser();
        uid = user.getUid();
        vehicleNo = view.findViewById(R.id.vehicleNo);
        nameUser = view.findViewById(R.id.nameUser);
        mobileNo = view.findViewById(R.id.mobileNo);
        search = view.findViewById(R.id.searchVehicle);
        linearLayoutsecuregate = view.findViewById(R.id.securegateId);

        linearLayoutsecuregate.setOnClickListener(v -> {
            closeKeyboard();
        });
        // One watcher serves all three fields because its decision depends on every field, not
        // only on the field that changed.
        vehicleNo.addTextChangedListener(formTextWatcher);
        nameUser.addTextChangedListener(formTextWatcher);
        mobileNo.addTextChangedListener(formTextWatcher);

        String[] knownNames = {"Rohan","Vikram"};
        search.setOnClickListener(v -> {
            // The match below runs synchronously on the UI thread, so this dialog is dismissed
            // within the same click, before navigation.
            loading = ProgressDialog.show(getContext(),
                    "Searching Vehicle", "Please wait...", true, true);
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // progress drawables that share the cached one.
            Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
            drawable.setColorFilter(ContextCompat.getColor(getContext(),R.color.monogreen), PorterDuff.Mode.SRC_IN);
            loading.setIndeterminateDrawable(drawable);
            // Every known name is checked
            Iterator<String> iterator = Arrays.asList(knownNames).iterator();
            boolean known = false;
            // The !known condition ends the loop at the first matching entry, so later entries are
            // tested only while nothing has matched.
            while (iterator.hasNext() && !known) {
                // This is a case-sensitive substring test on the untrimmed name text, so any input
                // containing an array entry counts as a match.
                known = nameUser.getText().toString().contains(iterator.next());
            }
            if(known){
                loading.dismiss();
                getSearchResults();
            }
            else {
                loading.dismiss();
                getNoSearchResult();
            }
        });
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to pass to
     * hideSoftInputFromWindow.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /*******************************
     * If vehicle no found in society
     ******************************/
    private void getSearchResults() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The values are kept untrimmed on the host activity's intent under the keys vehicleNo,
        // nameUser and mobile, not in fragment arguments, so they stay there after this fragment
        // is replaced.
        getActivity().getIntent().putExtra("vehicleNo",vehicleNo.getText().toString());
        getActivity().getIntent().putExtra("nameUser",nameUser.getText().toString());
        getActivity().getIntent().putExtra("mobile",mobileNo.getText().toString());
        ft.replace(R.id.fragmentSecretary, new SearchResultsFragments());
        // Adding to the back stack lets the back button return from the results to this form.
        ft.addToBackStack(null);
        ft.commit();
    }

    /*******************************
     * If vehicleno not match
      *******************************/
    private void getNoSearchResult(){
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Identical to getSearchResults except for the fragment shown, so both branches leave the
        // same three extras on the intent.
        getActivity().getIntent().putExtra("vehicleNo",vehicleNo.getText().toString());
        getActivity().getIntent().putExtra("nameUser",nameUser.getText().toString());
        getActivity().getIntent().putExtra("mobile",mobileNo.getText().toString());
        ft.replace(R.id.fragmentSecretary, new SearchResultsNotFound());
        ft.addToBackStack(null);
        ft.commit();
    }



    /**
     * Initialised as a field, so it already exists when initView attaches it during onCreateView.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Trimming makes a field of only spaces count as empty: a name of three spaces trims
            // to length 0, so the second block disables the button.
            final String vehicleno = vehicleNo.getText().toString().trim();
            final String name = nameUser.getText().toString().trim();
            final String mobile = mobileNo.getText().toString().trim();
            if (!vehicleno.isEmpty() && !name.isEmpty() && !mobile.isEmpty()) {
                search.setEnabled(true);
                search.setBackgroundResource(R.drawable.sign_up_button);
                search.setTextColor(Color.WHITE);
            }

            // This test is the exact negation of the one above, so on each keystroke exactly one
            // of the two blocks runs.
            if (vehicleno.length() == 0 || name.length() == 0 || mobile.length() == 0) {
                search.setEnabled(false);
                search.setBackgroundResource(R.drawable.button_edittext_border);
                search.setTextColor(Color.GRAY);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


}
