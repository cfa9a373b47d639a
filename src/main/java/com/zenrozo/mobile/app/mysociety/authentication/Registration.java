/*
 * Runs a sign-up screen that collects a flat number, e-mail, member type and password, checks them
 * on the device, creates a Firebase e-mail/password account, and then posts a UserDetails record
 * to the backend through Retrofit. The society name comes in as an intent extra; it is shown on
 * screen, sent with the record and passed on to SignIn. The member-type spinner decides whether
 * the flat field is editable or fixed to "NA". One shared TextWatcher enables or greys out the
 * register button. If the backend call fails, the Firebase account just created is deleted.
 */
package com.zenrozo.mobile.app.mysociety.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.database.DatabaseHelper;
import com.zenrozo.mobile.app.mysociety.fcm.FcmTokenRegistrationService;
import com.zenrozo.mobile.app.mysociety.fcm.MyFirebaseMessagingService;
import com.zenrozo.mobile.app.mysociety.model.SocietyDetails;
import com.zenrozo.mobile.app.mysociety.model.UserDetails;
import com.zenrozo.mobile.app.mysociety.paymentIntegration.Payment;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that owns every view and all form state; the spinner listener, the text watcher and the
 * async callbacks all read and write these fields on the main thread.
 */
public class Registration extends AppCompatActivity implements View.OnClickListener {
    ConstraintLayout constraintLayout;
    TextView postaladdress, signin;
    Spinner societySpinner, memberTypeSpinner;
    TextView society_name;
    EditText flatno, emailid, cnfrmpasswd, passwd, ownerTenant, societyname, floorNumber, block;
    Button regstr, pay;
    ProgressDialog loading;
    DatabaseHelper databaseHelper;
    FirebaseAuth fAuth;
    FirebaseUser user;
    JSONObject jsonObject, jsonObject1;
    Gson gson;
    ArrayList<SocietyDetails> societyDetails;
    String[] socieitesarray;
    /**
     * FCM token read from saved storage in onCreate and read again after the account is created,
     * so the device_id sent is the latest saved value.
     */
    String jsonarray, jsnn, token;
    /**
     * Society name from the Constants.society_drop_down extra; it is displayed, sent as
     * societyName and forwarded to SignIn.
     */
    String sctyName;
    ArrayAdapter<String> arrayAdapter;
    /**
     * Label of the selected member type, written only by the spinner listener and read by
     * validation, role mapping and the text watcher.
     */
    String memberTypeDropDown;
String societyName;
    String societyDropDownChoose;
    String postalAddress, successResponse, uid = "", emailID = "";
ArrayList<String> arrayList = new ArrayList<>();
    ArrayList<String> newArrayList;
    /**
     * initView runs before the token is read; a JSONException from it is printed and the activity
     * carries on with whatever views were already bound.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        try {
            initView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        token = MyFirebaseMessagingService.getSavedToken(Registration.this);
    }

    /**
     * Starts FcmTokenRegistrationService each time the activity comes to the foreground, not just
     * on first creation.
     */
    protected void onResume() {
        super.onResume();
        sendFcmRegistrationToken();
    }

    private void sendFcmRegistrationToken() {
        startService(new Intent(this, FcmTokenRegistrationService.class));
    }

    /**
     * Hides the soft keyboard for the focused view and does nothing when no view has focus; a tap
     * on the background layout triggers it.
     */
    private void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Binds the views and wires the listeners. All seven EditTexts share formTextWatcher, so any
     * edit re-checks the register button. The pay button opens Payment separately from
     * registration.
     */
    private void initView() throws JSONException {
        sctyName = getIntent().getStringExtra(Constants.society_drop_down);
        pay = findViewById(R.id.payfor);
        memberTypeSpinner = findViewById(R.id.memType);
        signin = findViewById(R.id.signin);
        society_name = findViewById(R.id.society_name);
        society_name.setText(sctyName);
        societySpinner = findViewById(R.id.dropdownsociety);
        societyname = findViewById(R.id.societyNameSignUp);

        constraintLayout = findViewById(R.id.rgstrPge3);
        flatno = findViewById(R.id.flatNumber);

        block = findViewById(R.id.block);
        emailid = findViewById(R.id.emailID);
        ownerTenant = findViewById(R.id.owner_tenant);
        passwd = findViewById(R.id.signUppassword);
        cnfrmpasswd = findViewById(R.id.confirmPassword);
        regstr = findViewById(R.id.signUp);
        databaseHelper = new DatabaseHelper(Registration.this);
        signin.setOnClickListener(this);
        regstr.setOnClickListener(this);
        constraintLayout.setOnClickListener(this);

        ownerTenant.addTextChangedListener(formTextWatcher);
        societyname.addTextChangedListener(formTextWatcher);
        flatno.addTextChangedListener(formTextWatcher);
        block.addTextChangedListener(formTextWatcher);
        emailid.addTextChangedListener(formTextWatcher);
        passwd.addTextChangedListener(formTextWatcher);
        cnfrmpasswd.addTextChangedListener(formTextWatcher);
        pay.setOnClickListener(v -> {

            Intent intent = new Intent(Registration.this, Payment.class);
            startActivity(intent);
        });

        // Runs last because its selection listener writes into flatno, which must already be
        // bound.
        getMemTypeDropDown();
    }


    /**
     * Fills the member-type spinner from R.array.member_type. On selection it stores the label and
     * sets the flat field: non-resident types get "NA" and a disabled field, and Owner or Tenant
     * get an empty, editable field. For example, choosing Visitor writes "NA", which also passes
     * the non-empty flat check in signUp. Labels not listed leave the field as it is.
     */
    private void getMemTypeDropDown() {

        String[] memtypearray = getResources().getStringArray(R.array.member_type);

        // Initializing an ArrayAdapter
        ArrayAdapter<String> memberTypeAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, memtypearray);

        memberTypeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        memberTypeSpinner.setAdapter(memberTypeAdapter);

        memberTypeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                memberTypeDropDown = adapterView.getItemAtPosition(position).toString();
                // Some branches compare against string resources and others against literal
                // labels; the literals must match the array entries exactly, case included, or no
                // branch runs.
                if (memberTypeDropDown.contentEquals(getString(R.string.accntant))) {
                    flatno.setText("NA");
                    flatno.setEnabled(false);
                } else if (memberTypeDropDown.contentEquals(getString(R.string.security))) {
                    flatno.setText("NA");
                    flatno.setEnabled(false);
                } else if (memberTypeDropDown.contentEquals("Visitor")) {
                    flatno.setText("NA");
                    flatno.setEnabled(false);
                } else if (memberTypeDropDown.contentEquals("Tender-Vendor")) {
                    flatno.setText("NA");
                    flatno.setEnabled(false);
                } else if (memberTypeDropDown.contentEquals("Ecommerce Vendor")) {
                    flatno.setText("NA");
                    flatno.setEnabled(false);
                } else if (memberTypeDropDown.contentEquals("Owner")) {
                    flatno.setText("");
                    flatno.setEnabled(true);

                } else if (memberTypeDropDown.contentEquals("Tenant")) {
                    flatno.setEnabled(true);
                    flatno.setText("");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Returns true when any active network exists; it does not test whether that network actually
     * reaches the internet.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network info = connectivityManager.getActiveNetwork();
        if (info == null) {
            return false;
        }
        return true;
    }

    /**
     * Shows a cancellable progress dialog, then runs checks in order: flat, e-mail, role, empty
     * password, length, confirmation. The first check that fails dismisses the dialog and flags
     * its field. Firebase is called only if every check passes and a network is active. Values are
     * trimmed, so a typed "  abc12 " becomes "abc12" (5 characters) and fails the 6-character
     * check.
     */
    void signUp() {
        loading = ProgressDialog.show(Registration.this, "Registering", "Please wait...", true, true);
        // mutate() gives this drawable its own state, so the green tint does not spread to other
        // progress bars that share the drawable.
        Drawable drawable = new ProgressBar(getBaseContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);

        displaysocietyName(societyDropDownChoose);

        ownerTenant.getText().toString();
        String flat_Numb = flatno.getText().toString().trim();
        String email = emailid.getText().toString().trim();
        final String passw = passwd.getText().toString().trim();
        String cnfrmpasw = cnfrmpasswd.getText().toString().trim();


        if (TextUtils.isEmpty(flat_Numb)) {
            loading.dismiss();
            flatno.setError(getString(R.string.regstr_flatno));
        } else if (TextUtils.isEmpty(email)) {
            loading.dismiss();
            emailid.setError(getString(R.string.regstr_email));
        } else if (memberTypeDropDown.contentEquals(getString(R.string.select_role))) {
            loading.dismiss();
            Utility.showToast(Registration.this, getString(R.string.select_role));
        } else if (TextUtils.isEmpty(passw)) {
            loading.dismiss();
            passwd.setError(getString(R.string.regstr_passwd));
        } else if (passw.length() < 6) {
            loading.dismiss();
            passwd.setError(getString(R.string.regstr_6characters));
        } else if (!cnfrmpasw.equals(passw)) {
            loading.dismiss();
            cnfrmpasswd.setError(getString(R.string.password_dnt_match_rgstr));
        } else if (checkInternetConnection()) {
            // Account creation is asynchronous; the listener runs later, and only there does the
            // backend call start, so the backend record always follows a successful Firebase
            // account.
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, passw).
                    addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            user = FirebaseAuth.getInstance().getCurrentUser();
                            // The verification e-mail is sent without waiting for it; its result
                            // is not checked, and registration carries on.
                            user.sendEmailVerification();

                            String uid = user.getUid();
                            String role = Constants.roleMember;
                            token = MyFirebaseMessagingService.getSavedToken(Registration.this);

                            UserDetails sendRegisterDetails = new UserDetails();
                            sendRegisterDetails.uid = uid;
                            sendRegisterDetails.email = email;
                            sendRegisterDetails.societyName = sctyName;
                            sendRegisterDetails.memberType = memberTypeDropDown;
                            // Maps the label to the role and flat sent to the backend. Accountant
                            // and security use Constants roles, and the three vendor and visitor
                            // types send fixed strings, each with flat "NA". Owner and Tenant send
                            // Constants.roleMember with the typed flat. Any other label leaves
                            // role and flat_no unset.
                            if (memberTypeDropDown.contentEquals(getString(R.string.accntant))) {
                                sendRegisterDetails.role = Constants.roleAccountant;
                                sendRegisterDetails.flat_no = "NA";

                            } else if(memberTypeDropDown.contentEquals(getString(R.string.scurity))) {
                                sendRegisterDetails.role = Constants.roleSecurity;
                                sendRegisterDetails.flat_no = "NA";
                            }
                            else if (memberTypeDropDown.contentEquals("Ecommerce Vendor")) {
                                sendRegisterDetails.role = "Ecommerce Vendor";
                                sendRegisterDetails.flat_no = "NA";
                            }
                            else if (memberTypeDropDown.contentEquals("Visitor")) {
                                sendRegisterDetails.role = "visitor";
                                sendRegisterDetails.flat_no = "NA";
                            }
                            else if (memberTypeDropDown.contentEquals("Tender-Vendor")) {
                                sendRegisterDetails.role = "tenderVendor";
                                sendRegisterDetails.flat_no = "NA";
                            }
                            else if (memberTypeDropDown.contentEquals("Owner")) {
                                sendRegisterDetails.role = role;
                                sendRegisterDetails.flat_no = flat_Numb;
                            }
                            else if (memberTypeDropDown.contentEquals("Tenant")) {
                                sendRegisterDetails.role = role;
                                sendRegisterDetails.flat_no = flat_Numb;
                            }

                            // device_id carries the FCM token so the backend can address push
                            // messages to this device.
                            sendRegisterDetails.device_id = token;
                            ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
                            Call<ResponseBody> sendDetailsCall = apiInterface.sendUserDetails(sendRegisterDetails);
                            sendDetailsCall.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // On a 2xx reply, the role and society are passed to SignIn
                                    // along with the navigation.
                                    if (response.isSuccessful()) {
                                        loading.dismiss();
                                        Utility.showToast(Registration.this, getString(R.string.user_registered));
                                        Intent i = new Intent(Registration.this, SignIn.class);
                                        i.putExtra(Constants.roleId, sendRegisterDetails.role);
                                        i.putExtra(Constants.society_drop_down, sctyName);
                                        startActivity(i);

                                    } else {
                                        loading.dismiss();
                                        // The account goes with the failed registration, so the
                                        // same e-mail can register again.
                                        user.delete();
                                        Log.e(getString(R.string.response_error), response.toString());
                                        Utility.showToast(Registration.this, getString(R.string.failure));
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    loading.dismiss();
                                    // A transport failure also deletes the new Firebase account,
                                    // so no Firebase account is left without a backend record; the
                                    // raw throwable text is shown to the user.
                                    user.delete();
                                    Log.e(getString(R.string.response_error), t.toString());
                                    Utility.showToast(Registration.this, t.toString());
                                }
                            });
                        } else {
                            // Firebase refused the account; its exception message is appended to
                            // the error text.
                            loading.dismiss();
                            Utility.showToast(this, getString(R.string.err) + task.getException().getMessage());
                        }
                    });
        } else {
// No active network: nothing is sent to Firebase and only a toast is shown.
loading.dismiss();
Utility.showToast(this, getString(R.string.no_con));

        }

    }

    /**
     * Opens SignIn carrying only the society name; unlike the path after registration, no role
     * extra is added.
     */
    private void signInPage() {
        Intent i = new Intent(Registration.this, SignIn.class);
        i.putExtra(Constants.society_drop_down, sctyName);

        startActivity(i);
    }

    /**
     * Chooses the action by comparing the clicked view against the stored references.
     */
    public void onClick(View v) {
        if (v == signin) {
            signInPage();

        } else if (v == regstr) {
            // checkInternetConnection uses ConnectivityManager.getActiveNetwork, which needs API
            // 23; below that level the register button does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                signUp();
            }
        } else if (v == constraintLayout) {
            closeKeyboard();
        }
    }

    void sendNewUserDetails(UserDetails email) {

    }

    public String displaysocietyName(String societyDropDownChoose) {
        return societyDropDownChoose;
    }

    /**
     * Each change re-reads every field, not just the edited one. When all six values are
     * non-empty, the button is enabled with the sign-up background and white text. The second
     * condition is the exact opposite of the first, so exactly one branch runs and the button is
     * disabled and greyed whenever any value is empty. For example, clearing the confirm field
     * disables it. Picking a spinner item does not fire this watcher directly, but writing "NA" or
     * "" into flatno does.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String sct_name = sctyName;
            String flatNo = flatno.getText().toString().trim();
            String memType = memberTypeDropDown;
            String emailID = emailid.getText().toString().trim();
            String password = passwd.getText().toString().trim();
            String confirmPassword = cnfrmpasswd.getText().toString().trim();

            if (!sct_name.isEmpty() && !flatNo.isEmpty() && !memType.isEmpty() && !emailID.isEmpty() && !password.isEmpty() && !confirmPassword.isEmpty()) {
                regstr.setEnabled(true);
                regstr.setBackgroundResource(R.drawable.sign_up_button);
                regstr.setTextColor(Color.WHITE);
            }
            if (sct_name.length() == 0 || memType.length() == 0 || flatNo.length() == 0 || emailID.length() == 0 || password.length() == 0 || confirmPassword.length() == 0) {
                regstr.setEnabled(false);
                regstr.setBackgroundResource(R.drawable.button_edittext_border);
                regstr.setTextColor(Color.GRAY);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };
}
