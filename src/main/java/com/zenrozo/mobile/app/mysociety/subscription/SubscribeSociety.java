/*
 * Collects a society's name, city, two address lines, secretary email and phone, flat count and
 * pincode, and keeps the next button disabled until every field is filled and a city other than
 * "Select City" is chosen. One shared text watcher on all seven text fields and the city spinner's
 * selection listener both run the same check, which reads every field afresh rather than the text
 * that changed. Tapping next copies the current values into intent extras and opens
 * SubscribeSociety2, which reads them back under the same keys.
 */
package com.zenrozo.mobile.app.mysociety.subscription;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

public class SubscribeSociety extends AppCompatActivity implements View.OnClickListener {
    Spinner city;
    LinearLayout linearLayout;
    EditText pincode;
    /**
     * Text of the spinner entry last selected; it stays null until the first selection callback
     * arrives.
     */
    String cityDropDownChoose;
    EditText societyName, societyAddressLine1, societyAddressLine2, secretary_Email, secretary_Phone, totalflatsSub;
    Button nxtbutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_society);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
    }

    /**
     * In this method all views are initialized
     */
    private void initView() {
        //city name spinner
        city = findViewById(R.id.citysubscribe);
        //root layout, tapping it closes the keyboard
        linearLayout = findViewById(R.id.subs);
        linearLayout.setOnClickListener(view -> closeKeyboard());

        //society name
        societyName = findViewById(R.id.society_nameSubscribe);

        //society address 1
        societyAddressLine1 = findViewById(R.id.societyaddressLine1);

        //society address 2
        societyAddressLine2 = findViewById(R.id.societyaddressLine2);

        //secretary admin email
        secretary_Email = findViewById(R.id.secretaryAdminEmail);

        //secretary admin phone
        secretary_Phone = findViewById(R.id.secretaryAdminPhone);

        //total flats of a society
        totalflatsSub = findViewById(R.id.totalFlatsSociety);

        //pincode
        pincode = findViewById(R.id.pincode);
        // The same watcher instance is attached to every text field, so an edit to any one of them
        // re-checks the whole form.
        pincode.addTextChangedListener(formTextWatcher);

        societyName.addTextChangedListener(formTextWatcher);

        societyAddressLine1.addTextChangedListener(formTextWatcher);

        societyAddressLine2.addTextChangedListener(formTextWatcher);

        secretary_Email.addTextChangedListener(formTextWatcher);

        secretary_Phone.addTextChangedListener(formTextWatcher);

        totalflatsSub.addTextChangedListener(formTextWatcher);

        nxtbutton = findViewById(R.id.nextSubscribe);
        // The activity itself is the listener; onClick routes by view identity.
        nxtbutton.setOnClickListener(this);

        // Runs after every field and nxtbutton are assigned, because the selection listener it
        // installs invokes the watcher, which reads all of them.
        getCityDropDown();

    }

    /**
     * Hides the soft keyboard for whichever view holds focus; with nothing focused there is no
     * window token to pass, so it does nothing.
     */
    private void closeKeyboard() {
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Only onTextChanged does any work, and it ignores its CharSequence and index arguments, which
     * is why the spinner listener can call it with null and zeros.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String SocietyNameInput = societyName.getText().toString();
            Utility.displayCityName(cityDropDownChoose);
            String addressLine1 = societyAddressLine1.getText().toString();
            String addressLine2 = societyAddressLine2.getText().toString();
            String secretaryAdminEmail = secretary_Email.getText().toString();
            String secretaryAdminPhone = secretary_Phone.getText().toString();
            String totalNumberflats = totalflatsSub.getText().toString();
            String pincodeSub = pincode.getText().toString();


            // The two conditions are exact opposites, so exactly one branch runs on each call.
            // Example: all seven text fields filled and a city other than "Select City" enable the
            // button with a white label; clearing only the pincode then disables it with grey
            // text. A null choice does not equal "Select City", so before any selection the city
            // alone does not block the button.
            if (!SocietyNameInput.isEmpty() && !"Select City".equals(cityDropDownChoose) && !addressLine1.isEmpty() && !addressLine2.isEmpty() && !secretaryAdminEmail.isEmpty() && !secretaryAdminPhone.isEmpty() && !totalNumberflats.isEmpty() && !pincodeSub.isEmpty()) {
                nxtbutton.setEnabled(true);
                nxtbutton.setBackgroundResource(R.drawable.sign_up_button);
                nxtbutton.setTextColor(Color.WHITE);
            }
            if (SocietyNameInput.length() == 0 || "Select City".equals(cityDropDownChoose) || addressLine1.length() == 0 || addressLine2.length() == 0 || secretaryAdminEmail.length() == 0 || secretaryAdminPhone.length() == 0 || totalNumberflats.length() == 0 || pincodeSub.length() == 0) {
                nxtbutton.setEnabled(false);
                nxtbutton.setBackgroundResource(R.drawable.button_edittext_border);
                nxtbutton.setTextColor(Color.GRAY);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Get cities to select of a society as spinner drop down
     */
    private void getCityDropDown() {
        String[] cities = getResources().getStringArray(R.array.city);

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, cities);
        arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        city.setAdapter(arrayAdapter);
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the text of the chosen entry. The text watcher compares it against
                // "Select City" to decide whether a city has been picked, and checks the form again.
                cityDropDownChoose = parent.getItemAtPosition(position).toString();
                Utility.displayCityName(cityDropDownChoose);
                // Re-runs the form check, since choosing a city fires no text change of its own.
                formTextWatcher.onTextChanged(null, 0, 0, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Compared by reference, so only taps on the next button lead to the next screen.
        if (v == nxtbutton) {
            goToSelectFeatures();
        }
    }

    /**
     * Passes the entered society details on to the feature selection screen
     */
    private void goToSelectFeatures() {
        // Each extra key must match a getStringExtra key in SubscribeSociety2.initView; the city
        // goes through Utility.displayCityName rather than as the raw spinner text.
        Intent intent = new Intent(SubscribeSociety.this, SubscribeSociety2.class);
        intent.putExtra("society_Name1", societyName.getText().toString());
        intent.putExtra("cityDrop", Utility.displayCityName(cityDropDownChoose));
        intent.putExtra("address1", societyAddressLine1.getText().toString());
        intent.putExtra("address2", societyAddressLine2.getText().toString());
        intent.putExtra("emailId", secretary_Email.getText().toString());
        intent.putExtra("phoneNo", secretary_Phone.getText().toString());
        intent.putExtra("total_flats", totalflatsSub.getText().toString());
        intent.putExtra("pincode", pincode.getText().toString());
        startActivity(intent);

    }
}
