/*
 * Signs a resident or staff user into a society, then opens a home screen chosen by the role the
 * backend returns. On creation the screen takes the society name passed in by the previous screen,
 * wires its click and text listeners, and fetches the list of societies for a dropdown. Signing in
 * runs client-side checks, then Firebase email and password authentication. After that, two
 * backend requests are enqueued without waiting on each other: one records the device's push token
 * and one looks up the user's role for that society. The role handler stores the society name and
 * flat number in the pref1 preferences, marks the session as logged in and opens the matching
 * activity.
 */
package com.zenrozo.mobile.app.mysociety.authentication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.AccountantActivity;
import com.zenrozo.mobile.app.mysociety.activity.AssociationSecretary;
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;
import com.zenrozo.mobile.app.mysociety.activity.SecurityActivity;
import com.zenrozo.mobile.app.mysociety.activity.TendorVendorActivity;
import com.zenrozo.mobile.app.mysociety.activity.VisitorActivity;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.database.DatabaseHelper;
import com.zenrozo.mobile.app.mysociety.fcm.MyFirebaseMessagingService;
import com.zenrozo.mobile.app.mysociety.model.GetSocietyDropDown;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own clicks through onClick, which tells the views apart by reference.
 */
public class SignIn extends AppCompatActivity implements View.OnClickListener{

    FirebaseUser user;

    /**
     * Holds a society name that has more than one writer: the dropdown loop overwrites it with
     * each parsed name, and signIn sets it to society_nameSignIn before the role and device-token
     * requests read it.
     */
    String societyName;
    EditText regsteredEmailid;
    EditText passwd;
    EditText societyname;
    EditText flatNo;
    Button login;
    TextView regstr;
    TextView resetPassword;
    /**
     * Firebase user id, set only after a successful sign-in. It is sent with both backend
     * requests, and member and security users also receive it as the uid extra.
     */
    String UID;
    FirebaseAuth fAuth;
    ProgressDialog loading;
    AlertDialog.Builder builder;
    String uid = "";
    ConstraintLayout constraintLayout;
    String token;
    SessionManager sessionManager;
    TextView societyNameSignIn;
    /**
     * Society name received under Constants.society_drop_down. It is shown on screen, decides
     * whether the login button is enabled, is copied into societyName at sign-in and is passed on
     * to the registration screen.
     */
    String society_nameSignIn;
    String role;
    SharedPreferences preferences;
    DatabaseHelper db;
    Gson gson;
    String successResponse;
    JSONObject jsonObject, jsonObject1;
    String jsnn, jsonarray;
    String societyDropDownChoose;
    ArrayAdapter<String> arrayAdapter;
    Spinner spinnerLogin;
    /**
     * Backs the society dropdown. The adapter wraps this same list, so both the placeholder and
     * the names appended by the network callback end up in it.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    ArrayList<String> newArrayList;
    Call<UserModel> userModelCall;

/*============================ENABLES THE LOGIN BUTTON ONLY WHEN SOCIETY NAME, EMAIL AND PASSWORD ARE FILLED IN ===========================================*/
    private TextWatcher loginTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every edit in any of the four watched fields. Only the society name from the
        // intent, the trimmed email and the trimmed password decide the result, so the flat number
        // and society name fields just trigger a recheck. For example, an email plus a password of
        // only spaces trims to empty, which disables and greys the button.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String society_nameSignIn = SignIn.this.society_nameSignIn;
            String email = regsteredEmailid.getText().toString().trim();
            String password = passwd.getText().toString().trim();
            if (!society_nameSignIn.isEmpty() && !email.isEmpty() && !password.isEmpty()) {
                login.setEnabled(true);
                login.setBackgroundResource(R.drawable.sign_up_button);
                login.setTextColor(Color.WHITE);
            }
            // This condition is the exact opposite of the one above, so exactly one styling branch
            // runs on each edit.
            if (society_nameSignIn.length() == 0 || email.length() == 0 || password.length() == 0) {
                login.setEnabled(false);
                login.setBackgroundResource(R.drawable.button_edittext_border);
                login.setTextColor(Color.GRAY);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Pairs a white status bar with the light-status-bar flag so the system icons are drawn
        // dark and stay visible.
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
    }

    //============ Method to close the keyBoard ==========================//

    private void closeKeyboard() {
        // Hides the keyboard for whichever view has focus. With nothing focused there is no window
        // token to pass, so it does nothing. It is triggered by tapping the background layout.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void requestSMSPermission() {
        // Asks only when the permission is not already granted, using request code 1.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        }
    }

    private void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE}, 1);
        }
    }

    /**
     * Looks up views, attaches listeners, reads the saved push token and starts the dropdown
     * fetch. It has to run after setContentView so that findViewById can find the views.
     */
    private void initView(){
        //============ Initializing views started ==========================//
        db = new DatabaseHelper(this);
        spinnerLogin =  findViewById(R.id.dropdownsocietyLogin);
        sessionManager = new SessionManager(this);
        societyNameSignIn = findViewById(R.id.society_nameSignin);
        society_nameSignIn = getIntent().getStringExtra(Constants.society_drop_down);
        societyNameSignIn.setText(society_nameSignIn);
        constraintLayout = findViewById(R.id.siginLayout);

        regstr = findViewById(R.id.regstr);

        societyname = findViewById(R.id.societyName);
        flatNo = findViewById(R.id.flatNo);
        regsteredEmailid = findViewById(R.id.emailIDLogin);
        passwd = findViewById(R.id.password);

        login = findViewById(R.id.signInLogin);

        resetPassword = findViewById(R.id.resetPassword);
        resetPassword.setOnClickListener(this);
        regstr = findViewById(R.id.regstr);
        regstr.setOnClickListener(this);
        login.setOnClickListener(this);
        constraintLayout.setOnClickListener(this);
        //============ Initializing views ended ==========================//

        //=============Registering text watchers to control the login button toggling===================//

        fAuth=FirebaseAuth.getInstance();

        societyname.addTextChangedListener(loginTextWatcher);
        flatNo.addTextChangedListener(loginTextWatcher);
        regsteredEmailid.addTextChangedListener(loginTextWatcher);
        passwd.addTextChangedListener(loginTextWatcher);
        // Token cached by the messaging service. registerDeviceToken reads it again at sign-in
        // time.
        token = MyFirebaseMessagingService.getSavedToken(this);
        // The role handlers below write the society name and flat number to this file.
        preferences = getSharedPreferences("pref1", Context.MODE_PRIVATE);
        getSocietyDropDownforLogin();
    }

    /**
     * The request is asynchronous, so the lines after enqueue run first. The placeholder goes in
     * at index 0 and the adapter is attached before any names arrive, and the callback later
     * appends the society names after the placeholder.
     */
    private void getSocietyDropDownforLogin(){
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        Call<GetSocietyDropDown> call = apiInterface.getSocietyDropDown();
        call.enqueue(new Callback<GetSocietyDropDown>() {
            @Override
            public void onResponse(Call<GetSocietyDropDown> call, Response<GetSocietyDropDown> response) {
                if (response.isSuccessful()) {
                    gson = new Gson();
                    // Serializes the parsed body back to JSON text with Gson so it can be walked
                    // with org.json. Each element of the socities array adds its society_name, in
                    // the order the server sent them.
                    successResponse = gson.toJson(response.body());
                    jsonarray = successResponse;
                    try {
                        jsonObject = new JSONObject(successResponse);
                        JSONArray jsonArray = jsonObject.getJSONArray("socities");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject1 = jsonArray.getJSONObject(i);
                            societyName = jsonObject1.getString("society_name");
                            arrayList.add(societyName);
                        }

                    }catch (JSONException e){
                        // A malformed payload is only logged, and any names added before the
                        // failing element stay in the list.
                        e.printStackTrace();
                    }

                }else {
                    // Shows the HTTP status right after the word, for example Failed500.
                    Toast.makeText(getApplicationContext(), "Failed"+response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<GetSocietyDropDown> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Failed"+t.getMessage(), Toast.LENGTH_LONG).show();

            }
        });
        arrayList.add(0,"Select Society");

        // Assigns the same list object, not a copy.
        newArrayList = arrayList;
        arrayAdapter = new ArrayAdapter<String>(SignIn.this, R.layout.support_simple_spinner_dropdown_item, newArrayList);

        arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinnerLogin.setAdapter(arrayAdapter);

        spinnerLogin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                // Records the chosen text, which is the placeholder when position 0 is selected.
                societyDropDownChoose = parent.getItemAtPosition(position).toString();
               displaysocietyName(societyDropDownChoose);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    @Override
    public void onClick(View v){
        // Compares view references rather than ids, so only the views held in these fields are
        // matched.
        if(v == regstr){
            signUpPage();
        }else if(v == login){
            signIn();
        }else if(v == resetPassword){
            showAlertNotice();
        }else if (v == constraintLayout){
            closeKeyboard();
        }
    }

    private void resetPass(){
        user = FirebaseAuth.getInstance().getCurrentUser();
        fAuth.sendPasswordResetEmail(regsteredEmailid.getText().toString().trim());
    }
    /**
     * Builds a full-screen dialog that asks for an email address and sends a Firebase password
     * reset link to it.
     */
    private void showAlertNotice() {
        builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.password_reset_dialog, null);
        EditText regEml = view.findViewById(R.id.emailPswdrst);
        Button dismissDialoglogo = view.findViewById(R.id.sendLink);
        ImageButton boxclose = view.findViewById(R.id.closeD);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        boxclose.setOnClickListener(b -> alertDialog.dismiss());
        dismissDialoglogo.setOnClickListener(v -> {
            // An empty or all-space address marks the field with an error and keeps the dialog
            // open. Otherwise the dialog closes at once without waiting for the request, and a
            // toast appears only if the reset request later succeeds.
            if (!regEml.getText().toString().trim().isEmpty()) {
                user = FirebaseAuth.getInstance().getCurrentUser();
                fAuth.sendPasswordResetEmail(regEml.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Password Reset link sent to your mail", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                alertDialog.dismiss();
            } else if (regEml.getText().toString().trim().isEmpty()) {
                regEml.setError(getString(R.string.enter));
            }

        });

        alertDialog.show();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current window attributes first so only width and height change, then
        // stretches the shown dialog to fill the screen in both directions.
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    private void signUpPage(){
        Intent intent = new Intent(this, Registration.class);
        // Passes the society name on so the registration screen gets the same value this screen
        // received.
        intent.putExtra(Constants.society_drop_down, society_nameSignIn);
        startActivity(intent);
    }
    private boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // check connection
        Network nw = connectivityManager.getActiveNetwork();

        // True when any active network exists; whether that network can reach the server is not
        // tested here.
        return nw != null;
    }

    private void signIn(){

        // The last two arguments make the dialog indeterminate and cancellable.
        loading = ProgressDialog.show(this,"Signing In","Please wait...",true, true);
        ProgressBar progressBar = new ProgressBar(this);
        // mutate() gives this drawable its own state, so the green tint does not spread to other
        // progress bars that share the same drawable.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);

        societyName = society_nameSignIn;

        String email = regsteredEmailid.getText().toString().trim();
        String password = passwd.getText().toString().trim();
        user = FirebaseAuth.getInstance().getCurrentUser();

        // Checks run in this order and stop at the first failure, each closing the progress dialog
        // first: society, email, password, then password length. For example, the password abc12
        // has length 5 and gets the six-character error. Firebase is contacted only after every
        // check passes and a network is present.
        if(societyName.isEmpty()){
            loading.dismiss();
            Utility.showToast(this, getString(R.string.noscty));
        }else if (TextUtils.isEmpty(email)) {
            loading.dismiss();
            regsteredEmailid.setError(getString(R.string.signin_emailid));
        }else if (TextUtils.isEmpty(password)) {
            loading.dismiss();
            passwd.setError(getString(R.string.signin_pswd));
        }else if (password.length() < 6) {
            loading.dismiss();
            passwd.setError(getString(R.string.sgn_6characters));
        } else if (checkInternetConnection()) {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    user = FirebaseAuth.getInstance().getCurrentUser();
                    // A verification email is sent on a successful sign-in only while the address
                    // is not verified yet.
                    if (!user.isEmailVerified()) user.sendEmailVerification();
                    UID = user.getUid();
                    String role = Constants.roleMember;
                    // Both requests are enqueued without waiting for each other, so the token
                    // update and the role lookup may finish in either order. Both use the UID and
                    // societyName set above.
                    registerDeviceToken();
                    signInByRole();
                } else {
                    // Any sign-in failure flags both fields, whatever the cause.
                    loading.dismiss();
                    regsteredEmailid.setError(getString(R.string.email_no_match));
                    passwd.setError(getString(R.string.pass_no_match));
                }

            });
        }else {
            loading.dismiss();
            Toast.makeText(getApplicationContext(), getString(R.string.no_con), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the backend for the user's role in societyName and dispatches on it. The progress
     * dialog is closed by the chosen handler or by the error paths.
     */
    private void signInByRole() {
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        userModelCall = apiInterface.getMemberType(UID, societyName);
        userModelCall.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {

                if(!response.isSuccessful() || response.body() == null){
                    loading.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.signInFailed)+response.errorBody(), Toast.LENGTH_LONG).show();
                }else {


                    // An empty role is handled as a member. Role strings are compared exactly, so
                    // a value in different case matches no branch.
                    if(Constants.roleMember.contentEquals(response.body().getRole())) {
                        signInAsMember(response);
                    }else if(Constants.roleSecretary.contentEquals(response.body().getRole())){
                        signInAsSecretary(response);
                    }else if("".contentEquals(response.body().getRole())){
                        signInAsMember(response);
                    }else if(Constants.roleSecurity.contentEquals(response.body().getRole())){
                        signinAsSecurity(response);
                    } else if(Constants.roleAccountant.contentEquals(response.body().getRole())){
                        signinAsAccountant(response);
                    } else if("visitor".contentEquals(response.body().getRole())){
                        signInAsVisitor(response);
                    } else if("tenderVendor".contentEquals(response.body().getRole())){
                        signInAsTenderVendor();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                loading.dismiss();
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Saves the society name and the flat number under flatNoVisitor, marks the session as a
     * visitor, then opens the visitor screen.
     */
    private void signInAsVisitor(Response<UserModel> response) {
        loading.dismiss();
        Intent intent = new Intent(this, VisitorActivity.class);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.society_Name, response.body().getSocietyName());
        editor.putString("flatNoVisitor", response.body().getFlatNo());
        // commit() writes synchronously, so the values are stored before the next activity starts.
        editor.commit();
        sessionManager.setLogin(true, "visitor");
        startActivity(intent);
    }

    private void signInAsTenderVendor() {
        loading.dismiss();
        startActivity(new Intent(this, TendorVendorActivity.class));
        // No preferences are written for this role, and the session is marked after the activity
        // is launched.
        sessionManager.setLogin(true, "tenderVendor");
    }

    private void registerDeviceToken() {
        // Re-reads the saved token at call time instead of reusing the one from initView, so a
        // token saved since then is the one sent.
        token = MyFirebaseMessagingService.getSavedToken(this);
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        Call<ResponseBody> userModelCall = apiInterface.updateDeviceId(UID, token, societyName);
        // Both callbacks are empty, so a failed update neither blocks sign-in nor shows anything
        // to the user.
        userModelCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Same flow as the member handler, but it stores the flat number under the secretary key and
     * passes no uid extra.
     */
    private void signInAsSecretary(Response<UserModel> response) {
        loading.dismiss();
        Intent intent = new Intent(this, AssociationSecretary.class);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.society_Name, response.body().getSocietyName());
        editor.putString(Constants.flat_numbers_sec, response.body().getFlatNo());
        editor.commit();
        startActivity(intent);
        sessionManager.setLogin(true, Constants.roleSecretary);
    }


    /**
     * Used for the member role and for an empty role. It passes UID as the uid extra, stores the
     * society name and flat number in pref1, and records the member role in the session.
     */
    private void signInAsMember(Response<UserModel> response){
        loading.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("uid", UID);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.society_Name, response.body().getSocietyName());
        editor.putString(Constants.flat_numbers_mem, response.body().getFlatNo());
        editor.commit();
        startActivity(intent);
        sessionManager.setLogin(true, Constants.roleMember);
    }

    /**
     * Like the member handler, including the uid extra, but it stores the flat number under the
     * security key.
     */
    private void signinAsSecurity(Response<UserModel> response) {
        loading.dismiss();
        Intent intent = new Intent(this, SecurityActivity.class);
        intent.putExtra("uid", UID);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.society_Name, response.body().getSocietyName());
        editor.putString(Constants.flat_numbers_security, response.body().getFlatNo());
        editor.commit();
        startActivity(intent);
        sessionManager.setLogin(true, Constants.roleSecurity);
    }

    /**
     * Stores the flat number under the accountant key and passes no uid extra before opening the
     * accountant screen.
     */
    private void signinAsAccountant(Response<UserModel> response){
        loading.dismiss();
        Intent intent = new Intent(this, AccountantActivity.class);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.society_Name, response.body().getSocietyName());
        editor.putString(Constants.flat_numbers_accountant, response.body().getFlatNo());
        editor.commit();
        startActivity(intent);
        sessionManager.setLogin(true, Constants.roleAccountant);
    }

    /**
     * Returns its argument unchanged.
     */
    private String displaysocietyName(String spinnerSelectedsocietyName) {
        return spinnerSelectedsocietyName;
    }
}
