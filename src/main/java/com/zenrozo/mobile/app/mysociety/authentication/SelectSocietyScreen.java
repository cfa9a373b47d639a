/*
 * Lets a user pick a city and a society before signing in, or open the society subscription
 * screen. On creation it first checks the stored session. For a logged-in user whose role matches
 * one of five roles, it starts that role's home activity and finishes. The city spinner is filled
 * from a string array resource. The society spinner is filled by a Retrofit call whose callback
 * appends names to the same list the adapter wraps. Each spinner stores its current selection in a
 * field, and the next button reads both fields to decide whether to open sign-in with the chosen
 * society.
 */
package com.zenrozo.mobile.app.mysociety.authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.AccountantActivity;
import com.zenrozo.mobile.app.mysociety.activity.AssociationSecretary;
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;
import com.zenrozo.mobile.app.mysociety.activity.SecurityActivity;
import com.zenrozo.mobile.app.mysociety.activity.VisitorActivity;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.GetSocietyDropDown;
import com.zenrozo.mobile.app.mysociety.model.SocietyDetails;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;
import com.zenrozo.mobile.app.mysociety.subscription.SubscribeSociety;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectSocietyScreen extends AppCompatActivity implements View.OnClickListener {
    ProgressDialog loading;
    Spinner city;
    Spinner societyname;
    /**
     * Text of the last selected city and society items; null until each spinner reports a
     * selection, and read again in onClick.
     */
    String cityDropDownChoose;
    String societyDropDownChoose;
    Button nexttoLogin;
    ArrayList<SocietyDetails> societyDetails;
    ConstraintLayout constraintLayout;

    Button subscribeSociety;
    SessionManager sessionManager;
    FirebaseAuth fAuth;
    FirebaseUser user;
    String[] socieitesarray;
    String token;

    String uid = "";
    String emailID = "";
    String jsnn;
    String postalAddress;
    JSONObject jsonObject;

    String successResponse;

    Gson gson;
    String jsonarray;
    JSONObject jsonObject1;
    String societyName;
    /**
     * Backing list of the society spinner: the placeholder at index 0 followed by the society
     * names returned by the server.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    ArrayList<String> newArrayList;
    ArrayAdapter<String> arrayAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_society_screen );
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        View decorView = getWindow().getDecorView();
        // Dark status bar icons on the white status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        sessionManager = new SessionManager(this);
        city = findViewById(R.id.cityselect);
        societyname = findViewById(R.id.dropdownsocietySelect);
        nexttoLogin = findViewById(R.id.nexttolgn);
        subscribeSociety = findViewById(R.id.subscribeSociety);
        subscribeSociety.setOnClickListener(this);
        nexttoLogin.setOnClickListener(this);
        // Runs before the spinners are built; when a role matches, the role's activity is started
        // and this one is finished.
        session();
        getCityDropDown();
        getSocietyDropDown();
    }

    private void session() {
        // Every branch requires isLoggedIn and compares the stored role with contentEquals; a
        // logged-in user whose role matches none of them stays on this screen. The visitor role is
        // matched against a literal string.
        if (sessionManager.isLoggedIn() && Constants.roleMember.contentEquals(sessionManager.getRole())) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (sessionManager.isLoggedIn() && Constants.roleSecretary.contentEquals(sessionManager.getRole())) {
            Intent intent = new Intent(this, AssociationSecretary.class);
            startActivity(intent);
            finish();
        } else if (sessionManager.isLoggedIn() && Constants.roleSecurity.contentEquals(sessionManager.getRole())) {
            Intent intent = new Intent(this, SecurityActivity.class);
            startActivity(intent);
            finish();
        } else if (sessionManager.isLoggedIn() && Constants.roleAccountant.contentEquals(sessionManager.getRole())) {
            Intent intent = new Intent(this, AccountantActivity.class);
            startActivity(intent);
            finish();
        } else if (sessionManager.isLoggedIn() && "visitor".contentEquals(sessionManager.getRole())) {
            Intent intent = new Intent(this, VisitorActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void getCityDropDown() {
        // City entries come from the R.array.city resource and are shown in array order. Spinner
        // reports its initial selection through onItemSelected, so cityDropDownChoose is set
        // without user action.
        String[] cityarray = getResources().getStringArray(R.array.city);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, cityarray);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        city.setAdapter(adapter);
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                cityDropDownChoose = adapterView.getItemAtPosition(i).toString();
                // The return value is discarded here; onClick calls Utility.displayCityName again
                // on the stored text.
                Utility.displayCityName(cityDropDownChoose);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void getSocietyDropDown() {
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        Call<GetSocietyDropDown> call = apiInterface.getSocietyDropDown();

        // enqueue is asynchronous, so the placeholder insert and adapter creation below run before
        // onResponse. Retrofit on Android delivers callbacks on the main thread, so arrayAdapter
        // already exists when onResponse notifies it.
        call.enqueue(new Callback<GetSocietyDropDown>() {
            @Override
            public void onResponse(Call<GetSocietyDropDown> call, Response<GetSocietyDropDown> response) {
                if (response.isSuccessful()) {
                    gson = new Gson();
                    // The typed body is serialized back to JSON with Gson and then walked with
                    // org.json to read each society_name.
                    successResponse = gson.toJson(response.body());

                    jsonarray = successResponse;

                    try {
                        jsonObject = new JSONObject(successResponse);
                        // The key must match the serialized field name in GetSocietyDropDown. A
                        // missing key throws JSONException, caught below, which leaves only the
                        // placeholder in the list.
                        JSONArray jsonArray = jsonObject.getJSONArray("socities");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject1 = jsonArray.getJSONObject(i);
                            societyName = jsonObject1.getString("society_name");
                            arrayList.add(societyName);
                            // Called after each addition, so every "Test Society" entry is
                            // removed. For example, names A, Test Society, B end as Select
                            // Society, A, B.
                            hideSociety();
                        }
                        // A single notification after the loop redraws the spinner with the full
                        // list.
                        arrayAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a non-2xx response the toast shows the HTTP code appended directly, e.g.
                    // "Failed404", and the list keeps only the placeholder.
                    Toast.makeText(getApplicationContext(), "Failed" + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<GetSocietyDropDown> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Failed" + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Inserted synchronously before any server names can arrive, so the placeholder always
        // stays at position 0.
        arrayList.add(0, "Select Society");
        // The adapter wraps this same list object, not a copy, so names added in onResponse land
        // in the list the spinner reads; onResponse then notifies the adapter.
        newArrayList = arrayList;
        arrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, newArrayList);
        arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        societyname.setAdapter(arrayAdapter);
        societyname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder is selectable too; its text is stored and later compared with
                // R.string.select_society in onClick.
                societyDropDownChoose = adapterView.getItemAtPosition(i).toString();
                Utility.displaysocietyName(societyDropDownChoose);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Removes the "Test Society" entry from the society list.
     */
    private void hideSociety() {
        // remove(Object) drops only the first matching element, which is enough because this runs
        // after every single addition.
        if (arrayList.contains("Test Society")) {
            arrayList.remove("Test Society");
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View view) {
        if (view == nexttoLogin) {
            // This society check is separate from the city chain below, so both toasts can be
            // shown. With both placeholders selected, both warnings appear. With only the society
            // unset, the society toast shows and the empty else-if branch blocks navigation. With
            // both set, sign-in opens.
            if (Utility.displaysocietyName(societyDropDownChoose).contentEquals(getString(R.string.select_society))) {
                Utility.showToast(this,getString(R.string.select_society));
            }
            if (Utility.displayCityName(cityDropDownChoose).contentEquals(getString(R.string.select_city))) {
                Utility.showToast(this,getString(R.string.select_city));
            } else if (Utility.displaysocietyName(societyDropDownChoose).contentEquals(getString(R.string.select_society))
                    || Utility.displayCityName(cityDropDownChoose).contentEquals(getString(R.string.select_city))) {

            } else {
                Intent signInIntent = new Intent(this,SignIn.class);
                // SignIn receives the value Utility.displaysocietyName returns for the chosen
                // society, under the Constants.society_drop_down key.
                signInIntent.putExtra(Constants.society_drop_down,Utility.displaysocietyName(societyDropDownChoose));
                startActivity(signInIntent);
            }
        } else if (view == subscribeSociety) {
            // Opens the subscription screen without checking either spinner; this activity is not
            // finished, so it stays on the back stack.
            Intent subscribe = new Intent(this, SubscribeSociety.class);
            startActivity(subscribe);
        }
    }
}
