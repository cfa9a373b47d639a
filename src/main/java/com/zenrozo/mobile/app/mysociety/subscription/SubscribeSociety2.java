/*
 * Second subscription step: takes the society details passed as intent extras, loads the available
 * features from the API into a list, and totals a yearly cost from local broadcasts as features
 * are picked. A first broadcast on Constants.message sets the basic price and registers a second
 * receiver on Constants.message_subject_Intent, which adds or subtracts each feature's price and
 * name. totaltwo and features1 are the state both receivers write and the subscribe call reads.
 * The terms checkbox toggles the subscribe button, and tapping it posts the details, total and
 * feature names, then opens sign-in on success.
 */
package com.zenrozo.mobile.app.mysociety.subscription;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.adapter.SubscriptionFeaturesAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.authentication.SignIn;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.Features;
import com.zenrozo.mobile.app.mysociety.model.ListFeatures;
import com.zenrozo.mobile.app.mysociety.model.SubscribeFeatures;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribeSociety2 extends AppCompatActivity {

    RecyclerView recyclerView;
    Button subscribeSociety;
    ProgressDialog loading;
    LinearLayoutManager linearLayoutManager;
    SubscriptionFeaturesAdapter subscriptionFeaturesAdapter;

    /**
     * price, priceU and checked hold the values from the most recent feature broadcast.
     */
    int price, priceU, checked, shoplocal, household, societyMemberManagement, videoConference, ledger_book, secure_gate;
    boolean isChecked = false;
    boolean isSecure = false;
    int basic = 0;
    TextView yearlysubscriptionCost;
    /**
     * Society details from the first screen's intent extras, sent unchanged in the subscribe
     * request; featuresNameList holds the feature name from the latest broadcast.
     */
    String society_name1, cityDrop, address1, address2, secEmail, secPhone, pinCode, total_flats1, featuresNameList;
    CheckBox acceptterms, ledgerbook, securegate, shopLocal, householdservice, societymemberManagement, videoconference;
    ArrayList<String> features = null;
    /**
     * Feature names sent as requested_features: the basic plan's name at index 0, then the checked
     * features in the order they were ticked.
     */
    ArrayList<String> features1 = null;
    Gson gson;
    AlertDialog.Builder builder;
    /**
     * Running yearly total in INR, shown in yearlysubscriptionCost and sent as total_cost; it is 0
     * until the basic broadcast arrives.
     */
    AtomicInteger totaltwo;
    /**
     * mMessageReceiver1 stays null until the first basic broadcast is received.
     */
    BroadcastReceiver mMessageReceiver, mMessageReceiver1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_society2);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        totaltwo = new AtomicInteger();
        totaltwo.set(0);
        // initView, and with it the feature list, receivers and button handlers, runs only on
        // Android N (API 24) or later; on older versions the layout is shown with nothing wired.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                initView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In this method all view are initialized
     *
     * @throws JSONException
     */
    private void initView() throws JSONException {
        features = new ArrayList<>();
        features1 = new ArrayList<>();

        //getting all values passed from the subscription intent
        society_name1 = getIntent().getStringExtra("society_Name1");
        cityDrop = getIntent().getStringExtra("cityDrop");
        address1 = getIntent().getStringExtra("address1");
        address2 = getIntent().getStringExtra("address2");
        secEmail = getIntent().getStringExtra("emailId");
        secPhone = getIntent().getStringExtra("phoneNo");
        total_flats1 = getIntent().getStringExtra("total_flats");
        pinCode = getIntent().getStringExtra("pincode");


        recyclerView = findViewById(R.id.features_recyclerview);
        //yearly subscription total cost
        yearlysubscriptionCost = findViewById(R.id.totalAmountSubscription);

        acceptterms = findViewById(R.id.acceptterms);


        subscribeSociety = findViewById(R.id.nextSubscribeSociety);
        acceptTermsCheckValidation();

        // getFeaturesList only enqueues the request; its response arrives later, so the adapter is
        // set after the basic receiver below is registered.
        getFeaturesList();

        getFeaturesTotalCostandName();

        subscribeSociety.setOnClickListener(view -> subscribeToSociety());

    }

    /**
     * Api call to subscribe to a new society
     */
    private void subscribeToSociety() {
        // Builds the request from the intent extras plus the total and feature list as they stand
        // at the moment of the tap; the total goes as a decimal string, e.g. 700 becomes "700".
        SubscribeFeatures subscribeFeatures = new SubscribeFeatures();
        subscribeFeatures.societyName = society_name1;
        subscribeFeatures.city = cityDrop;
        subscribeFeatures.address = address1;
        subscribeFeatures.addressExtended = address2;
        subscribeFeatures.secretary_email = secEmail;
        subscribeFeatures.secretary_contact = secPhone;
        subscribeFeatures.total_flats = total_flats1;
        subscribeFeatures.pincode = pinCode;
        subscribeFeatures.total_cost = String.valueOf(totaltwo.get());
        subscribeFeatures.requested_features = features1;

        // Cancelable progress dialog (last argument true); every callback path below dismisses it.
        loading = ProgressDialog.show(this, "Uploading Subscription", "Please wait...", true, true);
        // mutate() gives this drawable its own state, so the green tint does not carry over to
        // other progress bars sharing the same drawable.
        Drawable progressDrawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this,
                R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(progressDrawable);
        Call<ResponseBody> call = ApiClient.getApiClient().create(ApiInterface.class).selectFeatures(subscribeFeatures);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any 2xx status counts as success; the response body is not read.
                if (response.isSuccessful()) {
                    loading.dismiss();
                    Utility.showToast(SubscribeSociety2.this, "Subscription Added");
                    // Passes the society name under Constants.society_drop_down to the sign-in
                    // screen, then shows the success dialog from this activity.
                    Intent intent = new Intent(SubscribeSociety2.this, SignIn.class);
                    intent.putExtra(Constants.society_drop_down, society_name1);
                    startActivity(intent);
                    subscribeSuccessAlert();
                } else {
                    loading.dismiss();
                    Utility.showToast(SubscribeSociety2.this, getString(R.string.no_response));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading.dismiss();
                // On a network or conversion failure, the exception message becomes the toast
                // text.
                Utility.showToast(SubscribeSociety2.this, t.getMessage());
            }
        });
    }


    /**
     * Society subscription alert dialog
     */
    private void subscribeSuccessAlert() {
        // Inflates the custom success layout; its only button dismisses the dialog.
        builder = new AlertDialog.Builder(SubscribeSociety2.this);
        LayoutInflater layoutInflater = LayoutInflater.from(SubscribeSociety2.this);
        final View layout = layoutInflater.inflate(R.layout.success_alert_dialog, null);
        Button successD = layout.findViewById(R.id.successD);


        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        successD.setOnClickListener(v -> {

            alertDialog.dismiss();
        });

        alertDialog.show(); //show() should be called before dialog.getWindow().setAttributes(lp).

        // Copies the window's current attributes and widens them to fill the screen in both
        // directions.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = alertDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);

    }

    /**
     * Get names and cost of features received from the broadcast receivers
     */
    private void getFeaturesTotalCostandName() {
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The first basic broadcast sets the total to the basic price and puts the
                // feature name at index 0 of features1. A repeat (a rebind of the first row) is
                // the same basic plan and changes nothing.
                basic = intent.getIntExtra(Constants.basic, 0);
                featuresNameList = intent.getStringExtra(Constants.featureName);
                if (features1.contains(featuresNameList)) {
                    return;
                }

                features1.add(0, featuresNameList);

                // Sets rather than adds, so the total becomes exactly the basic price, e.g. basic
                // 500 shows "500 INR".
                totaltwo.set(basic);
                yearlysubscriptionCost.setText(String.valueOf(totaltwo.get()) + " INR");

                // This receiver is registered once, on the first basic broadcast.
                mMessageReceiver1 = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        featuresNameList = intent.getStringExtra(Constants.featureName);
                        price = intent.getIntExtra(Constants.prices, 0);
                        checked = intent.getIntExtra(Constants.checked, 0);
                        // checked 1 adds the name and price, checked 0 removes the name and
                        // subtracts pricesUn, and any other value changes nothing. Example: from
                        // 500, ticking a 200 feature gives 700, and unticking it with pricesUn 200
                        // gives 500 again. remove drops only the first matching name.
                        if (checked == 1) {
                            features1.add(featuresNameList);
                            totaltwo.set(totaltwo.get() + price);
                            yearlysubscriptionCost.setText(String.valueOf(totaltwo.get()) + " INR");
                        } else if (checked == 0) {
                            features1.remove(featuresNameList);
                            priceU = intent.getIntExtra(Constants.pricesUn, 0);
                            totaltwo.set(totaltwo.get() - priceU);
                            yearlysubscriptionCost.setText(String.valueOf(totaltwo.get()) + " INR");
                        }
                    }
                };
                // Registered on the in-process LocalBroadcastManager, so only local broadcasts
                // with the subject action reach it.
                LocalBroadcastManager.getInstance(SubscribeSociety2.this).registerReceiver(mMessageReceiver1, new IntentFilter(Constants.message_subject_Intent));
            }
        };
        // Receives the basic-plan broadcast; feature price changes are only counted once it has
        // arrived, because the second receiver is created inside it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(Constants.message));

    }

    @Override
    protected void onDestroy() {
        // Both receivers are released with the screen that registered them.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver1);
        super.onDestroy();
    }


    /**
     * Loads the available subscription features into the list
     */
    private void getFeaturesList() {
        // Shares the loading field with subscribeToSociety; setUpFeatures dismisses it on success
        // and the failure paths dismiss it directly.
        loading = ProgressDialog.show(this, "Loading Features", "Please wait...", true, true);
        Drawable progressDrawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this,
                R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(progressDrawable);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // relaying out the container.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        Call<ListFeatures> listFeaturesCall = ApiClient.getApiClient().create(ApiInterface.class).getSubscriptionFeatures();
        listFeaturesCall.enqueue(new Callback<ListFeatures>() {
            @Override
            public void onResponse(Call<ListFeatures> call, Response<ListFeatures> response) {
                if (response.isSuccessful()) {
                    setUpFeatures(response.body().getFeatures());
                } else {
                    loading.dismiss();
                    Utility.showToast(SubscribeSociety2.this, getString(R.string.no_response));
                }
            }

            @Override
            public void onFailure(Call<ListFeatures> call, Throwable t) {
                loading.dismiss();
                Utility.showToast(SubscribeSociety2.this, t.getMessage());
            }
        });
    }

    /**
     * setting features to adapter
     *
     * @param features
     */
    private void setUpFeatures(ArrayList<Features> features) {
        // Reached only from a successful feature response; dismisses the loading dialog opened by
        // getFeaturesList.
        loading.dismiss();
        Utility.showToast(this, getString(R.string.feature_list));
        // A new adapter is built on each load, with this activity as its context.
        subscriptionFeaturesAdapter = new SubscriptionFeaturesAdapter(this, features);
        subscriptionFeaturesAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(subscriptionFeaturesAdapter);
    }

    /**
     * Terms and Service check & validation
     */
    private void acceptTermsCheckValidation() {
        // A click listener rather than a check-change listener, so the button follows each tap on
        // the checkbox: checked enables it with the filled style and white text, and unchecked
        // disables it with the bordered style and grey text.
        acceptterms.setOnClickListener(v -> {
            CheckBox chk = (CheckBox) v;
            if (chk.isChecked()) {
                subscribeSociety.setEnabled(true);
                subscribeSociety.setBackgroundResource(R.drawable.sign_up_button);
                subscribeSociety.setTextColor(Color.WHITE);
                isChecked = true;
            } else {

                subscribeSociety.setEnabled(false);
                subscribeSociety.setBackgroundResource(R.drawable.button_edittext_border);
                subscribeSociety.setTextColor(Color.GRAY);
                isChecked = false;
            }
        });
    }
}
