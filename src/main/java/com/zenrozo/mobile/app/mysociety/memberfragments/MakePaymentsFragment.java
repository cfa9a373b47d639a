/*
 * Lets a society member record a payment made to the society: an amount, a purpose taken from a
 * spinner or typed as free text, and an image as proof. Picking a gallery image decodes it for the
 * preview and at once uploads it to Firebase Storage, leaving its download URL in url. Submitting
 * fetches the member's profile from the API using the Firebase user id and the saved society. It
 * then posts a payment record marked "Cr" and under review, carrying that URL. The spinner
 * listener, the shared text watcher and the image result each enable or grey out the submit
 * button, all reading the shared amount, purpose, maintenance and preview state. The bottom
 * navigation swaps this screen for others in the same container.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.MemberMakePayments;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the submit and attach controls, and also for the preview and
 * file-name label once an image has been picked.
 */
public class MakePaymentsFragment extends Fragment implements View.OnClickListener {
    EditText amount, purposeEvent;
    ImageView attachProof;
    Spinner purposeSpinner;
    /**
     * Request code that onActivityResult matches to handle the gallery chooser's result.
     */
    private final int PICK_IMAGE = 2;
    /**
     * Permission request codes: onRequestPermissionsResult answers a camera grant with
     * getImageFromCamera and a storage grant with getImageFromGallery.
     */
    private static final int REQUEST_CAMERA_ACCESS_PERMISSION = 5674;
    private static final int REQUEST_STORAGE_ACCESS_PERMISSION = 5675;
    ImageButton closeButtonDialog;
    Bitmap bitmap;
    BottomNavigationView bottomNavigationView;
    private final int TAKE_PICTURE = 4;
    Button makePayment;
    /**
     * contentURI holds the last picked gallery image; uploadFile uploads it and does nothing but a
     * toast while it is null.
     */
    Uri filePath, contentURI;
    StorageReference storageReference;
    AlertDialog.Builder builder;
    /**
     * imageName is the bare file name shown in the label and used in the storage object name;
     * imagePath is the MediaStore path it was taken from, when there is one.
     */
    String imageName, imagePath;
    ImageView attchimge;
    TextView pymntproof, image_Name;
    /**
     * Last fixed category picked in the spinner; it stays null until one is chosen and is not
     * cleared when the free-text purpose is picked later.
     */
    String maintenance;
    Call<UserModel> userModelCall;
    SharedPreferences preferences;
    ProgressDialog loading;
    /**
     * Purpose sent on submit: a fixed category name, or for the free-text choice the text the
     * field held at the moment it was selected.
     */
    String selectedPurpose;
    /**
     * Download URL of the last uploaded proof; cleared when each upload starts and set only once
     * the URL lookup succeeds, and submit refuses to go on without it.
     */
    String url;


    public MakePaymentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      View view =inflater.inflate(R.layout.fragment_make_payments, container, false);
        initView(view);
        // The listener compares the trimmed text of these entries with Constants values and fixed
        // literals, so array entries must match them exactly to count as fixed categories.
        String[] items = getResources().getStringArray(R.array.purposeEvnt);
        ArrayAdapter simpleAdapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, items);
        simpleAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        purposeSpinner =view.findViewById(R.id.maintenanceDrop);
        purposeSpinner.setAdapter(simpleAdapter);
        getDropDownValues();

        // Tapping empty space in the layout hides the soft keyboard.
        view.setOnClickListener(v->{
            closeKeyboard();
        });

        return  view;
    }

    private void getDropDownValues() {
        purposeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The free-text choice shows the purpose field and greys out submit until the
                // watcher sees an amount, typed text and an image.
                if (Constants.other.contentEquals(parent.getItemAtPosition(position).toString().trim())) {
                    purposeEvent.setVisibility(View.VISIBLE);
                    makePayment.setEnabled(false);
                    makePayment.setBackgroundResource(R.drawable.button_edittext_border);
                    makePayment.setTextColor(Color.GRAY);
                    purposeEvent.addTextChangedListener(formTextWatcher);
                    // Captured once here. Later typing is not copied back into this field: the
                    // watcher and the submit read the typed text straight from purposeEvent.
                    selectedPurpose = purposeEvent.getText().toString().trim();
                } else if (Constants.maintenance.contentEquals(parent.getItemAtPosition(position).
                        toString().trim()) || "Electricity".contentEquals(parent.getItemAtPosition(position).toString().trim())
                || "Plumber".contentEquals(parent.getItemAtPosition(position).toString().trim()) ||
                        "House Keeping".contentEquals(parent.getItemAtPosition(position).toString().trim()) ||
                        "Security".contentEquals(parent.getItemAtPosition(position).toString().trim()) ||
                        "MISC Expenses".contentEquals(parent.getItemAtPosition(position).toString().trim()) ||
                        "Donation".contentEquals(parent.getItemAtPosition(position).toString().trim())) {
                    // Fixed categories hide the free-text field and only re-enable submit when an
                    // amount and a preview image are both present; otherwise the button is left as
                    // it was. An entry in neither set changes nothing.
                    purposeEvent.setVisibility(View.GONE);
                    maintenance = parent.getItemAtPosition(position).toString().trim();
                    // getMaintenance returns its argument unchanged, so this call has no effect.
                    getMaintenance(maintenance);
                    selectedPurpose=maintenance;
                    if (!amount.getText().toString().trim().isEmpty() && attchimge.getDrawable() != null) {
                        makePayment.setEnabled(true);
                        makePayment.setBackgroundResource(R.drawable.sign_up_button);
                        makePayment.setTextColor(Color.WHITE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initView(View view) {

        amount = view.findViewById(R.id.amount);

        purposeEvent = view.findViewById(R.id.purpose);

        attachProof = view.findViewById(R.id.attachProof);
        attchimge = view.findViewById(R.id.attchImage);
        pymntproof = view.findViewById(R.id.paymntproof);
        image_Name = view.findViewById(R.id.imagefile_name);

        makePayment = view.findViewById(R.id.makePaymentMem);
        makePayment.setOnClickListener(this);
        attachProof.setOnClickListener(this);

        // One watcher serves both fields and re-evaluates the whole form on every keystroke.
        amount.addTextChangedListener(formTextWatcher);
        purposeEvent.addTextChangedListener(formTextWatcher);

        // Root of the default Firebase Storage bucket; uploadFile builds each object path under
        // it.
        storageReference = FirebaseStorage.getInstance().getReference();

        // Private preferences file named by Constants.sharedPref; uploadPaymentInfo reads the
        // member's society from it.
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);

        getBottomNavigation(view);

    }
    private void getBottomNavigation(View view) {
        bottomNavigationView = view.findViewById(R.id.nav_viewMakePayments);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id1);
        // The current item is set before the listener is registered, so this call does not trigger
        // a fragment replacement.
        bottomNavigationView.setSelectedItemId(R.id.pay2);
        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {
            Fragment selectedFragment = null;
            switch (menuItem.getItemId()) {
                case R.id.pay2:
                    selectedFragment = new MakePaymentsFragment();
                    break;
                case R.id.tr:
                    selectedFragment = new TransactionsFragment();
                    toolbar.setTitle(R.string.scty);
                    break;
                case R.id.reprtMem:
                    selectedFragment = new SocietyReportsMem();
                    toolbar.setTitle(R.string.society_reports);
                    break;
            }

            // Each tap puts a fresh fragment in fragTr and pushes the transaction on the back
            // stack, so Back returns to the previous screen. Tapping the pay item again gives a
            // new, empty form.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragTr, selectedFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            return true;
        });

    }

    private void showAlertNotice() {

        builder = new AlertDialog.Builder(getContext());
        View customLayout =
                LayoutInflater.from(getContext()).inflate(R.layout.choose_image_dialog
                        , null);
        Button closeButton = customLayout.findViewById(R.id.cncl);

        TextView textView = customLayout.findViewById(R.id.choosefromgallery);


        builder.setView(customLayout);
        final AlertDialog alertDialog = builder.create();


        textView.setOnClickListener(v -> {
            getImageFromGallery();
            alertDialog.dismiss();
        });
        closeButton.setOnClickListener(v -> {
            alertDialog.dismiss();

        });

        alertDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(builder.create().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        builder.create().getWindow().setAttributes(lp);

    }

    private void selectImage() {
        final CharSequence[] options = {"Choose from Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add Photo");
        builder.setIcon(R.drawable.app_icon);
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setItems(options, (dialog, which) -> {
            if (options[which].equals("Choose from Gallery")) {
                getImageFromGallery();
            }
        });
        builder.show();
    }

    /**
     * Uploads the picked image right after selection, before the user submits. The progress dialog
     * closes when the download URL arrives or the upload or the lookup fails.
     */
    private void uploadFile() {
        if (contentURI != null) {
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getString(R.string.uplddct));

            // A throwaway ProgressBar supplies the spinner drawable; mutate gives it its own state
            // so the green tint does not change other users of the same drawable.
            ProgressBar bar = new ProgressBar(getContext());
            Drawable drawable = bar.getIndeterminateDrawable().mutate();
            drawable.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.monogreen),
                    PorterDuff.Mode.SRC_IN
            );

            progressDialog.setIndeterminateDrawable(drawable);
            progressDialog.show();
            // The object name is imageName followed by a trailing space, and the space is part of
            // the stored name. Its own random folder keeps files of the same name apart.
            final StorageReference ref = storageReference.child("Melba2020/" + UUID.randomUUID() + "/" + imageName + " ");
            // One handler serves both the upload and the URL lookup. It closes the dialog before
            // the isAdded check so the dialog still closes after the fragment is detached.
            OnFailureListener uploadFailed = e -> {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), getString(R.string.err) + e.getMessage());
            };
            // The previous image's URL no longer belongs to the image shown.
            url = null;
            // The download URL is asked for only after putFile succeeds, because the object must
            // exist before it has a URL.
            ref.putFile(contentURI)
                    .addOnSuccessListener(taskSnapshot -> {
                        ref.getDownloadUrl().addOnSuccessListener(uri -> {
                            progressDialog.dismiss();
                            url = uri.toString();

                            Log.e("url", url);

                        }).addOnFailureListener(uploadFailed);

                    })
                    .addOnFailureListener(uploadFailed)
                    .addOnProgressListener(taskSnapshot -> {
                        // Percentage of bytes sent so far; for example 512 of 2048 bytes gives
                        // 25.0 and the message "Uploaded 25%...".
                        double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot
                                .getTotalByteCount());
                        progressDialog.setMessage("Uploaded " + (int) progress + "%...");
                    });

        } else {
            Toast.makeText(getContext(), "    ", Toast.LENGTH_LONG).show();

        }

    }

    private void getImageFromGallery() {

        // On API 23 and above without read access, it asks for both storage permissions and stops.
        // onRequestPermissionsResult calls back here on a grant, so the chooser opens on that
        // second pass. Older versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_ACCESS_PERMISSION);
        } else {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);

            // The chooser starts only if some app can pick images; otherwise the tap does nothing.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);

            }
        }

    }

    /**
     * Reached only from onRequestPermissionsResult. Without camera access it asks for it.
     */
    private void getImageFromCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_ACCESS_PERMISSION);
        } else {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, TAKE_PICTURE);

            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A RESULT_OK pick is expected to carry an intent whose data is the chosen
                    // image's URI.
                    contentURI = data.getData();

                    // The file name comes from the MediaStore DATA column of the picked URI,
                    // through getImagesPath, or from the URI itself when that column is empty.
                    imagePath = getImagesPath(contentURI);

                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);

                    // Example: a DATA path of /storage/emulated/0/DCIM/receipt.jpg gives imageName
                    // receipt.jpg. Without a path, the URI's last segment is used as the name.
                    File f = new File(imagePath != null ? imagePath : contentURI.getLastPathSegment());
                    imageName = f.getName();

                    pymntproof.setText(R.string.payment_uploaded123);
                    attchimge.setImageBitmap(bitmap);

                    amount.addTextChangedListener(formTextWatcher);
                    purposeEvent.addTextChangedListener(formTextWatcher);

                    // This check covers the free-text purpose: an amount plus typed text enables
                    // submit.
                    if (!amount.getText().toString().isEmpty() && !purposeEvent.getText().toString().isEmpty()) {
                        makePayment.setEnabled(true);
                        makePayment.setBackgroundResource(R.drawable.sign_up_button);
                        makePayment.setTextColor(Color.WHITE);
                    }
                    // This check covers fixed categories, reading maintenance as the spinner
                    // listener last set it. Neither check here ever disables the button.
                    if ((!amount.getText().toString().isEmpty() &&
                            (maintenance.contentEquals(Constants.maintenance) || maintenance.contentEquals("Electricity") || maintenance.contentEquals("Plumber")
                                    || maintenance.contentEquals("House Keeping") || maintenance.contentEquals("Security")
                                    || maintenance.contentEquals("MISC Expenses") || maintenance.contentEquals("Donation")))) {
                        makePayment.setEnabled(true);
                        makePayment.setBackgroundResource(R.drawable.sign_up_button);
                        makePayment.setTextColor(Color.WHITE);
                    }

                    // The preview and the file name become clickable only after a first pick, and
                    // both open showImage with the current bitmap.
                    attchimge.setOnClickListener(this);
                    image_Name.setText(imageName);
                    image_Name.setOnClickListener(this);

                    // The upload starts as soon as the preview is shown, so url is ready before
                    // the user submits if the upload finishes first.
                    uploadFile();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                bitmap = (Bitmap) data.getExtras().get("data");
                pymntproof.setText(R.string.payment_uploaded123);

            }

        }
    }

    /**
     * Shows the given bitmap in a dialog whose close icon dismisses it.
     */
    private void showImage(Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View customLayout =
                getLayoutInflater().inflate(R.layout.alert_dialog
                        , null);
        ImageView imageView = customLayout.findViewById(R.id.thumbnailImage);
        ImageView close = customLayout.findViewById(R.id.close);

        builder.setView(customLayout);
        imageView.setImageBitmap(bitmap);
        final AlertDialog alertDialog = builder.create();
        close.setOnClickListener(v -> {
            alertDialog.dismiss();
        });

        alertDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(builder.create().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        builder.create().getWindow().setAttributes(lp);
    }

    /**
     * Returns the DATA column of the first row the resolver gives for the URI, or the URI's last
     * path segment when the resolver gives no cursor.
     */
    public String getImagesPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return uri.getLastPathSegment();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Camera and storage codes each retry their action once the first permission is granted;
        // any other code goes to the superclass.
        switch (requestCode) {
            case REQUEST_CAMERA_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getImageFromCamera();
                }
                break;
            case REQUEST_STORAGE_ACCESS_PERMISSION:
                // Only the first result is checked. For the gallery request that entry is
                // WRITE_EXTERNAL_STORAGE. A dismissed request gives no results.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getImageFromGallery();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares the view by identity with the fields set in initView and onActivityResult to
        // pick the action.
        if (v == makePayment) {
            uploadPaymentInfo();
        } else if (v == attachProof) {
            getImageFromGallery();
        } else if (v == attchimge) {

            showImage(bitmap);

        } else if (v == image_Name) {

            showImage(bitmap);

        }

    }

    /**
     * The first three checks can only enable submit. The last check runs after them and disables
     * it, so it wins whenever any required part is missing.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String amountText = amount.getText().toString().trim();
            String purpose = purposeEvent.getText().toString().trim();
            // getMaintenance returns maintenance unchanged, so mat is just the last fixed
            // category.
            String mat = getMaintenance(maintenance);

            if (!amountText.isEmpty() && !mat.isEmpty() && attchimge.getDrawable() != null) {
                makePayment.setEnabled(true);
                makePayment.setBackgroundResource(R.drawable.sign_up_button);
                makePayment.setTextColor(Color.WHITE);
            }
            if (!amountText.isEmpty() && !selectedPurpose.isEmpty() && attchimge.getDrawable() != null) {
                makePayment.setEnabled(true);
                makePayment.setBackgroundResource(R.drawable.sign_up_button);
                makePayment.setTextColor(Color.WHITE);
            }
            if (!amountText.isEmpty() && !purpose.isEmpty() && attchimge.getDrawable() != null) {
                makePayment.setEnabled(true);
                makePayment.setBackgroundResource(R.drawable.sign_up_button);
                makePayment.setTextColor(Color.WHITE);
            }

            // Example: amount "500", purpose "Plumber" and a preview enable the button in the
            // checks above; clearing the amount then makes amountText empty, and this check greys
            // it out again.
            if (amountText.length() == 0 || (selectedPurpose.length() == 0 && purpose.isEmpty()) || attchimge.getDrawable() == null) {
                makePayment.setEnabled(false);
                makePayment.setBackgroundResource(R.drawable.button_edittext_border);
                makePayment.setTextColor(Color.GRAY);
            }
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Fetches the member's profile first, then validates the form inside the response callback and
     * posts the payment record. The progress dialog stays up across both calls.
     */
    private void uploadPaymentInfo() {

        ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.uploading_member_payments));
        ProgressBar bar = new ProgressBar(getContext());
        Drawable drawable = bar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(
                ContextCompat.getColor(getContext(), R.color.monogreen),
                PorterDuff.Mode.SRC_IN
        );

        pDialog.setIndeterminateDrawable(drawable);
        pDialog.show();
        // The payment is tied to the signed-in Firebase user's uid, which is also sent to the
        // profile lookup.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String current_user_id = currentUser.getUid();

        // Society read under the key Constants.society_Name, or an empty string if it was never
        // saved.
        String society_id_pref = preferences.getString(Constants.society_Name, "");
        Log.i("ID :", current_user_id);

        userModelCall = ApiClient.getApiClient().create(ApiInterface.class).getMemberType(current_user_id, society_id_pref);
        userModelCall.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // Callbacks can arrive after the fragment is detached; the early return skips all
                // UI work, which would need a context.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    String userEmail = response.body().getEmail();
                    String userFlatNumber = response.body().getFlatNo();
                    String societyName = response.body().getSocietyName();
                    String type = response.body().getRole();

                    // Validation runs only after the profile call returns, so an empty amount or a
                    // missing URL is reported after one network round trip.
                    String amt = amount.getText().toString().trim();

                    // Null while the latest upload is still running, because uploadFile clears url
                    // when it starts; submitting then ends with the image-not-attached toast.
                    String imgurl = url;

                    if (TextUtils.isEmpty(amt)) {
                        pDialog.dismiss();
                        amount.setError(getString(R.string.enter_amount_trans_member));
                        return;
                    }

                    if (TextUtils.isEmpty(imgurl)) {
                        pDialog.dismiss();
                        Utility.showToast(getContext(), getString(R.string.image_not_attached));
                        return;
                    }

                    //Upload payment info to Database
                    MemberMakePayments makePayments = new MemberMakePayments();
                    makePayments.uid = current_user_id;
                    makePayments.email = userEmail;
                    makePayments.flat_no = userFlatNumber;
                    makePayments.societyName = societyName;
                    makePayments.role = type;
                    makePayments.amount = amt;
                    // A fixed category is stored as both category and purpose; anything else
                    // becomes category "Other" with the field's text as purpose, untrimmed.
                    if (Constants.maintenance.contentEquals(selectedPurpose) || "Electricity".contentEquals(selectedPurpose) || "Plumber".contentEquals(selectedPurpose) ||
                            "House Keeping".contentEquals(selectedPurpose) || "Security".contentEquals(selectedPurpose) || "MISC Expenses".contentEquals(selectedPurpose) ||
                            "Donation".contentEquals(selectedPurpose)) {

                        makePayments.category = selectedPurpose;
                        makePayments.purpose = selectedPurpose;
                    } else {
                        makePayments.category = "Other";
                        makePayments.purpose = purposeEvent.getText().toString();
                    }
                    makePayments.imgURL = imgurl;
                    // Recorded as a credit with the under-review status from Constants.
                    makePayments.type = "Cr";
                    makePayments.verification_status = Constants.under_review;

                    ApiClient.getApiClient().create(ApiInterface.class).uploadMemberPaymentInfo(makePayments)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call,
                                                       Response<ResponseBody> response) {
                                    if (!isAdded()) return;
                                    // Only a success goes to the transactions screen, clears the
                                    // fields and says the payment was uploaded.
                                    if (response.isSuccessful()) {
                                        pDialog.dismiss();
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.fragTr, new TransactionsFragment());
                                        transaction.addToBackStack(null);
                                        transaction.commit();


                                        // Clearing the amount fires the shared watcher, which
                                        // greys out submit again because the amount is now empty.
                                        // The preview image is kept.
                                        amount.setText("");
                                        purposeEvent.setText("");
                                        Utility.showToast(getContext(), Constants.paymentUploaded);

                                    } else {
                                        pDialog.dismiss();
                                        Utility.showToast(getContext(), getString(R.string.err) + response.code());

                                        Log.i("Code ", String.valueOf(response.code()));


                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    if (!isAdded()) return;
                                    Toast.makeText(getContext(), "Code " + response.code(), Toast.LENGTH_LONG).show();
                                    Toast.makeText(getContext(), "Error Failure", Toast.LENGTH_LONG).show();

                                    pDialog.dismiss();


                                }
                            });


                } else {
                    // A failed or empty profile response shows the error body's string form and
                    // stops before anything is posted.
                    pDialog.dismiss();
                    Utility.showToast(getContext(), response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                // The dialog is closed before the isAdded check so it does not stay up after the
                // fragment is detached.
                pDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), t.getMessage());

            }
        });

    }
    /**
     * Hides the soft keyboard for whichever view has focus; does nothing when no view is focused.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }
    /**
     * Returns its argument unchanged, null included.
     */
    private String getMaintenance(String maintenance) {
        return maintenance;
    }


}
