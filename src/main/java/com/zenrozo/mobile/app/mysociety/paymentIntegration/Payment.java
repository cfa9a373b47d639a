package com.zenrozo.mobile.app.mysociety.paymentIntegration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrozo.mobile.app.mysociety.R;

public class Payment extends AppCompatActivity {
    EditText societyName, amnt, upi_id;
    String status;
    ImageView gpayButton;
    String amount, sctyName, UPIID;
    /**
     * Request code passed with the Google Pay launch in payWithGPay.
     */
    int GOOGLE_PAY_REQUEST_CODE = 123;
    Uri uri;
    /**
     * name is sent as the payee name (pn) in every link built by the click handler.
     */
    String name = "DemoMerchant", upiId = "", transactionNote = "";
    public static final String GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";


    /**
     * getApplicationInfo throws NameNotFoundException when no package with that name is installed,
     * which is turned into false; flag 0 asks for no extra metadata.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }


    private static Uri getUpiPaymentUri(String name, String upiId, String transactionNote, String amount) {
        return new Uri.Builder()
                .scheme("upi")
                .authority("pay")
                .appendQueryParameter("pa", upiId)
                .appendQueryParameter("pn", name)
                .appendQueryParameter("tn", transactionNote)
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        societyName = findViewById(R.id.sctyname);
        upi_id = findViewById(R.id.upiid);
        amnt = findViewById(R.id.amountEditText);
        gpayButton = findViewById(R.id.googlePayButton);

        gpayButton.setOnClickListener(view -> {
            amount = amnt.getText().toString();
            sctyName = societyName.getText().toString();
            UPIID = upi_id.getText().toString();

            // If any field is empty, errors are set on all three fields whichever one is blank,
            // and focus ends on upi_id because the last requestFocus call wins.
            if (amount.isEmpty() || sctyName.isEmpty() || UPIID.isEmpty()) {
                societyName.setError("Society Name Required");
                upi_id.setError("Invalid Upi Id ");
                amnt.setError("Amount is required!");
                societyName.requestFocus();
                amnt.requestFocus();
                upi_id.requestFocus();
                return;
            }
            // The society name travels as the transaction note, and the amount is sent exactly as
            // typed.
            uri = getUpiPaymentUri(name, UPIID, sctyName, amount);
            payWithGPay();
        });


    }

    private void payWithGPay() {

        // setPackage limits the view intent to Google Pay, so no app chooser appears.
        if (isAppInstalled(this, "com.google.android.apps.nbu.paisa.user")) {
            Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
            upiPayIntent.setData(uri);
            upiPayIntent.setPackage(GOOGLE_PAY_PACKAGE_NAME);
            startActivityForResult(upiPayIntent, GOOGLE_PAY_REQUEST_CODE);
        } else {
            Toast.makeText(this, "Please Install Google Pay", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // String.valueOf turns an absent Status extra into the text "null", which never matches;
        // lowercasing lets a reply of "SUCCESS" match as well.
        if (data != null)
            status = String.valueOf(data.getStringExtra("Status")).toLowerCase();
        // Success needs both RESULT_OK and a status of "success"; any other combination shows the
        // failure toast.
        if ((RESULT_OK == resultCode) && "success".equals(status)) {
            Toast.makeText(this, "Transaction Successful", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Transaction Failed", Toast.LENGTH_SHORT).show();
        }
    }
}
