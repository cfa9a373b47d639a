/*
 * Lets the accountant raise a payment demand on either every resident of the society or a
 * hand-picked set. initView loads the resident list into a RecyclerView and registers
 * local-broadcast receivers that follow the adapter's tick, untick and select-all messages,
 * keeping checkedFlatNos and the two mode flags current. The pay button is enabled or disabled
 * both by those receivers and by a text watcher on the amount and purpose fields. In all mode a
 * second user fetch fills allFlatNos; raisePayDemand picks the list by the flags, uploads it with
 * the amount, purpose and society name, and reopens AccountantActivity on success.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.AccountantActivity;
import com.zenrozo.mobile.app.mysociety.adapter.ResidentsPayDemandAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.PhoneBook;
import com.zenrozo.mobile.app.mysociety.model.RaiseDemand;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RaisePayDemand extends Fragment implements View.OnClickListener {

    EditText amountPay, purposePayDemand;
    /**
     * Label beside the select-all checkbox, switched between the unselect and select texts by the
     * select-all reply.
     */
    TextView selectAllRes;
    BottomNavigationView bottomNavigationView;
    Button payBtn;
    CheckBox checkBox;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    ProgressDialog loading;
    ResidentsPayDemandAdapter residentsPayDemandAdapter;
    Call<List<PhoneBook>> phoneBookCall;
    SharedPreferences preferences;
    /**
     * checkedFlatNos holds flat numbers checked one at a time. allFlatNos holds every flat number, filled
     * only after a select-all is confirmed.
     */
    ArrayList<String> checkedFlatNos,residentsAll,allFlatNos;
    /**
     * raisePayDemand uses allFlatNos only for all=true, custom=false and checkedFlatNos only for
     * all=false, custom=true.
     */
    boolean isAllResidentSelected, isCustomSelected;
    /**
     * pos and checked keep the values of the most recent tick broadcast; checked is 1 for a tick
     * and 0 for an untick.
     */
    int pos,enableButtonCheck,checked;
    /**
     * Flat number ticked and flat number unticked, as carried by the most recent tick broadcast.
     */
    String flatNoList,flatnoListUn;
    // Registered once for this view and unregistered in onDestroyView.
    BroadcastReceiver residentsReceiver, customReceiver, allReceiver, selectAllReceiver;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_raise_pay_demand, container, false);
        initView(view);

        return view;
    }

    /**
     * The receivers go with the view they update; letting the list go unregisters the adapter's.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.unregisterReceiver(residentsReceiver);
        manager.unregisterReceiver(customReceiver);
        manager.unregisterReceiver(allReceiver);
        if (selectAllReceiver != null) manager.unregisterReceiver(selectAllReceiver);
        recyclerView.setAdapter(null);
    }

    /**
     * preferences must be set before getResidentsPage reads the society name. checkedFlatNos must
     * exist before getResidentsListForPay registers the receiver that adds to it, and that
     * receiver must come before the validation ones, which read checkedFlatNos.
     */
    private void initView(View view) {

        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);

        checkedFlatNos = new ArrayList<>();

        isAllResidentSelected = false;
        isCustomSelected = true;


        amountPay = view.findViewById(R.id.amountAccPay);
        payBtn = view.findViewById(R.id.makeRaisePayDemand);
        purposePayDemand = view.findViewById(R.id.purposePayDemandAcc);
        selectAllRes = view.findViewById(R.id.selectAllRes);
        recyclerView = view.findViewById(R.id.residentsPayRaiseDemand);


        checkBox = view.findViewById(R.id.selectResidents);
        checkBox.setOnClickListener(this);


        getResidentsPage();
        getResidentsListForPay();
        validationForAllSelection();
        validationforCustomSelection();
        getBottomNavigationView(view);

        payBtn.setOnClickListener(this);
        // Both fields share one watcher, so an edit in either one sets the button the same way.
        amountPay.addTextChangedListener(formTextWatcher);
        purposePayDemand.addTextChangedListener(formTextWatcher);


    }

    private void getResidentsPage() {

        // The dialog opens before the request, so both callbacks below have a loading to dismiss.
        showProgressDialog();

        linearLayoutManager = new LinearLayoutManager(getContext());

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // An empty string is sent when no society name has been saved.
        String name = preferences.getString(Constants.society_Name, "");

        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

            Call<List<PhoneBook>> usersCall = apiInterface.getAllUsers(name);

            usersCall.enqueue(new Callback<List<PhoneBook>>() {
                @Override
                public void onResponse(Call<List<PhoneBook>> call, Response<List<PhoneBook>> response) {
                    // A reply that arrives after the fragment is detached is dropped before
                    // getContext or any view is touched.
                    if (!isAdded()) return;

                    if (response.isSuccessful() && response.body() != null) {

                        loading.dismiss();

                        setUpView(response.body());

                    } else {

                        loading.dismiss();
                        Utility.showToast(getContext(), "No Data" + response.code());
                    }
                }

                @Override
                public void onFailure(Call<List<PhoneBook>> call, Throwable t) {

                    // Dismissed before the isAdded check, so the dialog closes even after the
                    // fragment has been detached.
                    loading.dismiss();
                    if (!isAdded()) return;
                    Utility.showToast(getContext(), t.getMessage());

                }
            });
        }


    // Enables the pay button when a single resident is checked and both fields are filled
    private void validationforCustomSelection(){
        customReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "checkUser" extra reads as 0, the untick case.
                int checksingle = intent.getIntExtra("checkUser",0);
                // On a tick the button follows the fields alone: enabled when amount and purpose
                // both hold non-blank text, disabled when either is blank. status is always "1" in
                // this branch, so that test never changes the outcome.
                if (checksingle == 1) {
                    String amount = amountPay.getText().toString().trim();
                    String purpose = purposePayDemand.getText().toString().trim();
                    String status = String.valueOf(checksingle);

                    if (!amount.isEmpty() && !purpose.isEmpty() && "1".contentEquals(status)) {
                        payBtn.setEnabled(true);
                        payBtn.setBackgroundResource(R.drawable.sign_up_button);
                        payBtn.setTextColor(Color.WHITE);

                    }
                    if (amount.length() == 0 || purpose.length() == 0) {
                        payBtn.setEnabled(false);
                        payBtn.setBackgroundResource(R.drawable.button_edittext_border);
                        payBtn.setTextColor(Color.GRAY);

                    }
                }
                else if(checksingle == 0){
                    // On an untick the button is only ever disabled, never enabled: when a field
                    // is blank, or when both are filled and checkedFlatNos is now empty. If both
                    // are filled and flats remain ticked, the button keeps the state an earlier
                    // tick set. For example, ticking A and B and then unticking B leaves [A], and
                    // the button is not touched.
                    String amount = amountPay.getText().toString().trim();
                    String purpose = purposePayDemand.getText().toString().trim();
                    String status = String.valueOf(checksingle);

                    // residentsReceiver runs first on this action, so a size of 0 here means the
                    // last ticked flat was just removed.
                    if (!amount.isEmpty() && !purpose.isEmpty() && checkedFlatNos.size() == 0) {
                        payBtn.setEnabled(false);
                        payBtn.setBackgroundResource(R.drawable.button_edittext_border);
                        payBtn.setTextColor(Color.GRAY);

                    }

                    if (amount.length() == 0 || purpose.length() == 0) {
                        payBtn.setEnabled(false);
                        payBtn.setBackgroundResource(R.drawable.button_edittext_border);
                        payBtn.setTextColor(Color.GRAY);

                    }

                }


            }
        };
        // Same action as residentsReceiver, registered after it, so this receiver runs second for
        // each tick or untick.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(customReceiver,new IntentFilter("residents_paydemand_select"));
    }



    // Enables the pay button when all residents are checked and both fields are filled
    private void validationForAllSelection(){
        allReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Constants.allchecks is also the action that the fragment's own select and
                // unselect clicks send, so those broadcasts reach this receiver with 1 or 0.
                int allchecks = intent.getIntExtra(Constants.checksall,0);
                // With 1 the button is enabled when both fields hold non-blank text and disabled
                // otherwise; the "0" test cannot match inside this branch.
                if (allchecks == 1) {
                    String amount = amountPay.getText().toString().trim();
                    String purpose = purposePayDemand.getText().toString().trim();
                    String status = String.valueOf(allchecks);

                    if (!amount.isEmpty() && !purpose.isEmpty() && "1".contentEquals(status)) {
                        payBtn.setEnabled(true);
                        payBtn.setBackgroundResource(R.drawable.sign_up_button);
                        payBtn.setTextColor(Color.WHITE);

                    }
                    if (amount.length() == 0 || purpose.length() == 0 || "0".contentEquals(status)) {
                        payBtn.setEnabled(false);
                        payBtn.setBackgroundResource(R.drawable.button_edittext_border);
                        payBtn.setTextColor(Color.GRAY);

                    }
                }
                else if(allchecks == 0){
                    // With 0 the two tests together disable the button whatever the fields hold:
                    // filled fields meet the first test and a blank field meets the second. Values
                    // other than 0 and 1 leave the button as it is.
                    String amount = amountPay.getText().toString().trim();
                    String purpose = purposePayDemand.getText().toString().trim();
                    String status = String.valueOf(allchecks);

                    if (!amount.isEmpty() && !purpose.isEmpty() && "0".contentEquals(status)) {
                        payBtn.setEnabled(false);
                        payBtn.setBackgroundResource(R.drawable.button_edittext_border);
                        payBtn.setTextColor(Color.GRAY);

                    }

                    if (amount.length() == 0 || purpose.length() == 0) {
                        payBtn.setEnabled(false);
                        payBtn.setBackgroundResource(R.drawable.button_edittext_border);
                        payBtn.setTextColor(Color.GRAY);

                    }


                }

            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(allReceiver,new IntentFilter(Constants.allchecks));
    }

    /**
     * Runs on every keystroke in amount or purpose and sets the button at once: enabled when both
     * fields are filled and all residents or at least one resident is selected.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // For example, amount "500", purpose "Water" and checkedFlatNos [A101] give ready
            // true. Clearing purpose, or having no ticked flat outside all mode, gives false.
            // Whitespace-only text counts as empty because of trim. isAllResidentSelected turns
            // true as soon as select-all is clicked, before the adapter replies.
            boolean ready = !amountPay.getText().toString().trim().isEmpty() && !purposePayDemand.getText().toString().trim().isEmpty()
                    && (isAllResidentSelected || !checkedFlatNos.isEmpty());
            payBtn.setEnabled(ready);
            payBtn.setBackgroundResource(ready ? R.drawable.sign_up_button : R.drawable.button_edittext_border);
            payBtn.setTextColor(ready ? Color.WHITE : Color.GRAY);


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private void  setUpView(List<PhoneBook>residentsAllList){

        // A new adapter on each call replaces any earlier one on the list.
        residentsPayDemandAdapter = new ResidentsPayDemandAdapter(getContext(),residentsAllList);
        residentsPayDemandAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(residentsPayDemandAdapter);


    }

    private void showProgressDialog() {

        // The dialog is indeterminate and cancelable. The loading field is shared with
        // raisePayDemand, which stores its own upload dialog in it.
        loading = ProgressDialog.show(getContext(), "Loading Residents", "Please wait...", true, true);

        ProgressBar progressBar = new ProgressBar(getContext());
        // mutate gives this drawable its own state, so tinting it green leaves other progress bars
        // untouched.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(),
                R.color.monogreen),
                PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);
    }

    private void getBottomNavigationView(View view){

        bottomNavigationView = view.findViewById(R.id.nav_viewAccRaisePayDemand);
        // The toolbar belongs to the activity, so a title set here stays after this fragment is
        // replaced.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_idAccountant);
        // The current tab is selected before the listener is attached, so this call does not
        // itself switch fragments.
        bottomNavigationView.setSelectedItemId(R.id.raisepayDem);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Fragment fragment = null;
            switch (item.getItemId()) {
                case R.id.demandhistry:
                    DemandHistory demandHistory = new DemandHistory();
                    toolbar.setTitle(R.string.demand_history);
                    fragment = demandHistory;
                    break;
                case R.id.raisepayDem:
                    // Choosing this tab again replaces the screen with a fresh instance, which
                    // clears every selection and registers its receivers again through its own
                    // initView.
                    fragment = new RaisePayDemand();
                    break;

            }
            changeFrag(fragment);
            // Returning true marks the tapped item as selected.
            return true;
        });


    }

    // Tracks the flat numbers of residents checked or unchecked in the list
    private void getResidentsListForPay(){

        // A value of 1 in "checkUser" appends the flat number. A value of 0 removes the unticked
        // flat number "flatNosResUn".
        residentsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                pos = intent.getIntExtra("positionUser",0);
                flatNoList = intent.getStringExtra("flatNosRes");
                flatnoListUn = intent.getStringExtra("flatNosResUn");
                // All four extras are read on every broadcast, but only the flat number that
                // matches "checkUser" is used.
                checked = intent.getIntExtra("checkUser",0);

                if(checked == 1){
                    // Adding does not check for duplicates: a flat ticked twice is stored twice,
                    // and one untick removes only its first copy.
                    checkedFlatNos.add(flatNoList);
                }
                else if(checked == 0){
                    // Removal by value drops the first equal entry and does nothing when the flat
                    // is not in the list.
                    checkedFlatNos.remove(flatnoListUn);
                }

            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(residentsReceiver, new IntentFilter("residents_paydemand_select"));

    }


    private void unselectAllResidents() {

        // This only broadcasts 0 on the select-all action. The flags, label and checkedFlatNos
        // change only if a "checkUserAll" reply reaches selectAllReceiver, which stays registered
        // from the last select and is null if select-all was never ticked.
        Intent intent = new Intent(Constants.allchecks);
        intent.putExtra(Constants.checksall, 0);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    }

    /**
     * Sends the select-all request first, then registers for the adapter's reply in place of the
     * receiver of an earlier tick. A reply of 1 switches to all mode and fetches every flat number;
     * a reply of 0 switches back to custom mode.
     */
    private void selectAllResidents() {

        // Set before any reply arrives, while isCustomSelected stays true until a reply of 1; a
        // pay click in that gap matches neither case in raisePayDemand.
        isAllResidentSelected = true;
        Intent intent = new Intent(Constants.allchecks);
        intent.putExtra(Constants.checksall,1);
        // LocalBroadcastManager delivers asynchronously on the main thread, so a receiver
        // registered just after sending still catches a reply sent while this broadcast is
        // handled.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        // Removing the previous reply receiver keeps a reply from being handled once for every
        // earlier tick.
        if (selectAllReceiver != null) LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(selectAllReceiver);
        selectAllReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                int checkedAllCount = intent.getIntExtra("checkUserAll",0);

                if(checkedAllCount == 1){
                    isAllResidentSelected = true;
                    isCustomSelected = false;
                    selectAllRes.setText(R.string.unselect_all);
                    // This starts an asynchronous fetch; until it completes allFlatNos is null and
                    // raisePayDemand refuses to send.
                    selectAllUsersforRaisePay();
                }
                else if(checkedAllCount == 0){
                    // Every row is unticked, so no flat stays selected.
                    checkedFlatNos.clear();
                    isCustomSelected = true;
                    isAllResidentSelected = false;
                    selectAllRes.setText(getString(R.string.select_residents));

                }

            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(selectAllReceiver, new IntentFilter("residents_paydemand_selectAll"));


    }

    /**
     * Rebuilds allFlatNos from a fresh user list. Until that list arrives, or if the response is empty
     * or fails, allFlatNos stays null.
     */
    private void selectAllUsersforRaisePay(){

        allFlatNos = null;

        String name = preferences.getString(Constants.society_Name,"");

        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

            Call<List<PhoneBook>> call = apiInterface.getAllUsers(name);

            call.enqueue(new Callback<List<PhoneBook>>() {
                @Override
                public void onResponse(Call<List<PhoneBook>> call, Response<List<PhoneBook>> response) {

                    if (response.isSuccessful() && response.body()!=null){
                        // A list of three users with flats A1, A2 and B1 yields allFlatNos [A1,
                        // A2, B1] in response order; add(i, …) appends because i always equals the
                        // current size.
                        if(response.body().size()>0){
                            allFlatNos = new ArrayList<>();
                            int l  = response.body().size();
                            for(int i = 0;i<l;i++){

                                allFlatNos.add(i,response.body().get(i).getFlat_no());

                            }

                        }

                    }

                }

                @Override
                public void onFailure(Call<List<PhoneBook>> call, Throwable t) {
                    // On failure allFlatNos stays null, and the error message shows only while the
                    // fragment is attached.
                    if (!isAdded()) return;

                    Utility.showToast(getContext(),t.getMessage());
                }
            });

    }

    /**
     * In all mode the list sent is allFlatNos; while selectAllUsersforRaisePay has not filled it, no
     * demand is sent. If the flags match neither case, an empty list is sent.
     */
    private void raisePayDemand(){


        String sharedSocietyname = preferences.getString(Constants.society_Name, "");
        // Amount and purpose are sent untrimmed, unlike in the checks that enable the button,
        // which trim them.
        String amount = amountPay.getText().toString();
        String purpose = purposePayDemand.getText().toString();

        ArrayList<String> flatNos = new ArrayList<>();
        if (isAllResidentSelected==true && isCustomSelected==false) {
            if (allFlatNos == null) {
                Utility.showToast(getContext(),"Unable to Raise Pay Demand");
                return;
            }
            flatNos=allFlatNos;

        }
        else if (isCustomSelected==true && isAllResidentSelected==false){
            // checkedFlatNos is shared by reference, so later check and uncheck broadcasts also change
            // the list held by raiseDemand.
            flatNos=checkedFlatNos;
        }

        RaiseDemand raiseDemand = new RaiseDemand();
        raiseDemand.societyName = sharedSocietyname;
        raiseDemand.amount = amount;
        raiseDemand.purpose = purpose;
        raiseDemand.flatno = flatNos;


        // The loading field now holds the upload dialog, which the callbacks below dismiss.
        loading = ProgressDialog.show(getContext(), "Uploading Raise Pay Demand", "Please wait...", true, true);

        ProgressBar progressBar = new ProgressBar(getContext());
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(),
                R.color.monogreen),
                PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);

        ApiClient.getApiClient().create(ApiInterface.class).payRaiseDemand(raiseDemand)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!isAdded()) return;

                        if(response.isSuccessful()){
                            loading.dismiss();

                            Intent intent = new Intent(getContext(), AccountantActivity.class);
                            startActivity(intent);

                            Utility.showToast(getContext(),"Pay Demand Raised");

                        }
                        else{
                            loading.dismiss();
                            Utility.showToast(getContext(),"Unable to Raise Pay Demand");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        loading.dismiss();
                        if (!isAdded()) return;
                        Utility.showToast(getContext(),t.getMessage());
                    }
                });




    }

    private void changeFrag(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // addToBackStack lets the back button return to this screen after the replacement.
        transaction.replace(R.id.fragAccountant, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    @Override
    public void onClick(View v) {

        // CheckBox toggles before it calls its click listener, so isChecked already holds the new
        // state: checked selects all, unchecked sends the unselect broadcast.
        if (v==checkBox){
            if(((CheckBox) v).isChecked()){
                selectAllResidents();
            }
            else if (!((CheckBox)v).isChecked()){
                unselectAllResidents();
            }
        }
        else if(v==payBtn){
            // A disabled pay button gets no clicks, so the enable rules above control when a
            // demand can be raised.
            raisePayDemand();
        }


    }
}
