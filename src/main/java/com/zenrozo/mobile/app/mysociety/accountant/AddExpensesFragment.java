/*
 * Records a society expense. The user picks a category from a spinner, where Other reveals a
 * free-text purpose field, types an amount and picks a receipt image. The image is previewed and
 * uploaded to Firebase Storage at once, so its download URL lands in url. Pressing the add button
 * looks up the signed-in member's profile through the Retrofit API, checks that an amount and the
 * URL are present, and posts a debit entry built from the profile, amount and category. The
 * spinner listener, the shared text watcher and the gallery result each set the add button's look
 * from the same state: selectedPurpose, maintenance, url and the preview drawable.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.AssociationSecretary;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.SecretaryMakePayments;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryTransactionsFrag;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SocietyReports;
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
 * Registered as the add button's click listener in initView; onClick filters on that button, so
 * any other view passed in is ignored.
 */
public class AddExpensesFragment extends Fragment implements View.OnClickListener {
    EditText amount;
    EditText purposeEvent;
    ImageView attachProof;
    Spinner purposeSpinner;
    // Empty, like maintenance, until the category spinner first reports: a turned screen restores
    // the amount, and runs its watcher, before that.
    String selectedPurpose = "";
    /**
     * Media path of the last picked image, or null when the provider reports none.
     */
    String imagePath = null;
    AlertDialog.Builder builder;
    BottomNavigationView bottomNavigationView;
    Button addExp;
    TextView image_Name;

    /**
     * Holds the profile lookup begun by the latest submit; each press of the add button replaces
     * it with a new call.
     */
    Call<UserModel> userModelCall;

    ProgressDialog loading;
    /**
     * URI of the last gallery pick; uploadFile reads it and shows No Image while it is null.
     */
    Uri contentURI;
    Bitmap bitmap;
    /**
     * File name shown under the proof label and used as the last part of the storage path.
     */
    String imageName;
    StorageReference storageReference;
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on PICK_IMAGE and
     * TAKE_PICTURE.
     */
    private final int PICK_IMAGE = 2;
    private final int PICK_VIDEO = 3;
    private final int TAKE_PICTURE = 4;
    private final int TAKE_VIDEO = 5;
    String maintenance = "";
    /**
     * Download URL of the uploaded receipt, null until both the storage upload and the URL lookup
     * succeed; a submit before then stops at the Please Attach Image check.
     */
    String url;
    FragmentManager fragmentManager;
    SharedPreferences preferences;
    SecretaryTransactionsFrag secretaryTransactionsFrag;
    TextView pymntproof;
    ImageView attchmnt;
    /**
     * Permission request codes, kept apart from the activity request codes;
     * onRequestPermissionsResult uses them to know which picker to reopen.
     */
    private static final int REQUEST_CAMERA_ACCESS_PERMISSION = 5674;
    private static final int REQUEST_STORAGE_ACCESS_PERMISSION = 5675;
    // The secretary's home opens this screen too: act in the home that hosts it.
    boolean secretaryHome;
    /**
     * The container that every screen switch replaces, and the toolbar whose title follows it;
     * both are chosen in onCreateView from the host activity.
     */
    int hostContainer, toolbarId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_expenses, container, false);

        // Taken from the activity rather than the child manager, so switches replace the host's
        // own container, not views inside this fragment.
        fragmentManager = getActivity().getSupportFragmentManager();
        secretaryHome = getActivity() instanceof AssociationSecretary;
        hostContainer = secretaryHome ? R.id.fragmentSecretary : R.id.fragAccountant;
        toolbarId = secretaryHome ? R.id.toolbar_id : R.id.toolbar_idAccountant;

        // Must run before the spinner's listener is attached. That listener and the watcher read
        // amount, purposeEvent, addExp and attchmnt, which initView looks up.
        initView(view);

       String[] purposes = getResources().getStringArray(R.array.purposeEvnt);
        ArrayAdapter<String> purposeAdapter = new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, purposes);

        purposeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        purposeSpinner = view.findViewById(R.id.maintenanceDropSec);


        purposeSpinner.setAdapter(purposeAdapter);

        // The listener goes on after the adapter is set; the spinner's first report then goes
        // through the same branches as a user's pick.
        getDropDownValues();

        // A tap on the form's empty area lands on the root view and hides the soft keyboard; taps
        // on fields are handled by those fields.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });
        return view;
    }

    /**
     * Only attaches the category listener. Picking Other shows the purpose field and greys out the
     * add button until the watcher sees a typed purpose. Picking one of the seven fixed categories
     * hides the field and takes the category as the purpose. Any other entry falls through both
     * branches and leaves the form as it was.
     */
    private void getDropDownValues() {
        purposeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Other: the button is disabled here and only the watcher can re-enable it, since
                // selectedPurpose becomes whatever is already typed, which is empty if nothing was
                // typed yet.
                if (Constants.other.contentEquals(adapterView.getItemAtPosition(i).toString().trim())) {
                    purposeEvent.setVisibility(View.VISIBLE);
                    addExp.setEnabled(false);
                    addExp.setBackgroundResource(R.drawable.button_edittext_border);
                    addExp.setTextColor(Color.GRAY);
                    purposeEvent.addTextChangedListener(formTextWatcher);
                    selectedPurpose = purposeEvent.getText().toString().trim();
                } else if (Constants.maintenance.contentEquals(adapterView.getItemAtPosition(i).toString().trim())||
                            "Electricity".contentEquals(adapterView.getItemAtPosition(i).toString().trim())||
                            "Plumber".contentEquals(adapterView.getItemAtPosition(i).toString().trim())||
                           "House Keeping".contentEquals(adapterView.getItemAtPosition(i).toString().trim())||
                          "Security".contentEquals(adapterView.getItemAtPosition(i).toString().trim())||
                        "MISC Expenses".contentEquals(adapterView.getItemAtPosition(i).toString().trim())||
                        "Donation".contentEquals(adapterView.getItemAtPosition(i).toString().trim())) {
                    // Fixed category: maintenance and selectedPurpose both take the trimmed label,
                    // so the later submit sends it as both category and purpose.
                    purposeEvent.setVisibility(View.GONE);
                    maintenance = adapterView.getItemAtPosition(i).toString().trim();
                    getMaintenance(maintenance);
                    selectedPurpose = maintenance;
                    // This branch only turns the button on, when an amount is typed and a preview
                    // image is set; otherwise it leaves a disabled button as it is.
                    if (!amount.getText().toString().trim().isEmpty() && attchmnt.getDrawable() != null) {
                        addExp.setEnabled(true);
                        addExp.setBackgroundResource(R.drawable.sign_up_button);
                        addExp.setTextColor(Color.WHITE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Looks up the form views and wires the amount watcher, the add button and the attach icon. It
     * also grabs the storage root and the preferences later read for the society name.
     */
    private void initView(View view) {
        amount = view.findViewById(R.id.amount1);
        purposeEvent = view.findViewById(R.id.purpose1);
        attachProof = view.findViewById(R.id.attachProof1);
        attchmnt = view.findViewById(R.id.attchmnt);
        image_Name = view.findViewById(R.id.imagefile_name1);
        pymntproof = view.findViewById(R.id.paymntproof1);
       // The amount field's watcher is added once here; the purpose field gets the same watcher
       // only when Other is picked.
       amount.addTextChangedListener(formTextWatcher);
        addExp = view.findViewById(R.id.addExpensesFrag);
        addExp.setOnClickListener(this);
        // Tapping the attach icon goes straight to the gallery picker, which asks for storage
        // permission first when needed.
        attachProof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImageFromGallery();
            }
        });
        storageReference = FirebaseStorage.getInstance().getReference();
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);

        //Navigation View
        getNavigationView(view);
    }

    /**
     * Returns its argument unchanged; callers use it as a plain read of maintenance.
     */
    private String getMaintenance(String maintenance) {
        return maintenance;
    }

    /**
     * Hides the keyboard for whichever view holds focus; with no focused view the call is skipped.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Wires the fragment's own bottom bar to switch the host container between this form, the
     * reports screen and the transactions screen, retitling the host toolbar each time.
     */
    private void getNavigationView(View view) {
        bottomNavigationView = view.findViewById(R.id.nav_sec_Addtransactionview);
        Toolbar accToolbar = getActivity().findViewById(toolbarId);

        // The current item is marked before the listener is attached, so this mark does not
        // trigger a replace while the fragment is still being built.
        bottomNavigationView.setSelectedItemId(R.id.addExpensesAcc);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.addExpensesAcc:
                        // A new instance replaces this one, which clears every field and the
                        // pending receipt URL.
                        fragmentManager.beginTransaction().replace(hostContainer, new AddExpensesFragment()).commit();
                        accToolbar.setTitle(R.string.sec_addtransaction_nav);
                        return true;
                    case R.id.reprtAcc:
                        // The secretary's home gets its own reports and transactions screens; the
                        // accountant's home gets the accountant versions.
                        fragmentManager.beginTransaction().replace(hostContainer, secretaryHome ? new SocietyReports() : new SocietyReportsAcc()).commit();
                        accToolbar.setTitle(R.string.society_reports);
                        return true;
                    case R.id.trAcc:
                        fragmentManager.beginTransaction().replace(hostContainer, secretaryHome ? new SecretaryTransactionsFrag() : new SocietyTransactions()).commit();
                        accToolbar.setTitle(R.string.scty);
                        return true;
                }
                // Any other item id is not handled and returns false, so the bar does not mark it
                // selected.
                return false;
            }
        });
    }

    private void getImageFromGallery() {
        // From API level M onward, read permission is checked at run time. If it is missing, both
        // write and read are requested, and onRequestPermissionsResult calls this method again
        // once they are granted. Earlier levels go straight to the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_ACCESS_PERMISSION);
        } else {
            Intent pickPhoto = new Intent();
            pickPhoto.setType("image/*");
            pickPhoto.setAction(Intent.ACTION_PICK);
            // If no app can handle the pick, nothing opens and the tap has no visible effect.
            if (pickPhoto.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture"), PICK_IMAGE);
            }
        }
    }

    private void getImageFromCamera() {
        // Same permission pattern for the camera: request it, then re-enter from the permission
        // callback once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_ACCESS_PERMISSION);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, TAKE_PICTURE);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery pick: reads the image, shows it as the preview, enables the button when the form
        // allows, labels the proof with the file name and starts the storage upload. A cancelled
        // pick leaves everything as it was.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                try {
                    contentURI = data.getData();
                    imagePath = getImagesPath(contentURI);
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);

                    // The File is only used for its name: the media path from getImagesPath when
                    // it has one, else the URI's last segment. For a path ending in
                    // /bills/bill.jpg the label reads bill.jpg.
                    File recipt = new File(imagePath != null ? imagePath : contentURI.getLastPathSegment());
                    attchmnt.setImageBitmap(bitmap);

                    // Watchers are added again here so that later typing keeps rechecking the
                    // button against the new preview.
                    amount.addTextChangedListener(formTextWatcher);
                    purposeEvent.addTextChangedListener(formTextWatcher);

                // Two ways to enable the button: amount and purpose text both filled, or amount
                // filled with a fixed category last recorded in maintenance. Neither check
                // disables the button.
                if (!amount.getText().toString().isEmpty() && !purposeEvent.getText().toString().isEmpty()) {
                    addExp.setEnabled(true);
                    addExp.setBackgroundResource(R.drawable.sign_up_button);
                    addExp.setTextColor(Color.WHITE);
                }
                    if(!amount.getText().toString().isEmpty()&&(maintenance.contentEquals(Constants.maintenance)||
                            maintenance.contentEquals("Electricity")||
                    maintenance.contentEquals("Plumber")||
                    maintenance.contentEquals("House Keeping")||
                    maintenance.contentEquals("Security")||
                    maintenance.contentEquals("MISC Expenses")||
                    maintenance.contentEquals("Donation"))){
                        addExp.setEnabled(true);
                        addExp.setBackgroundResource(R.drawable.sign_up_button);
                        addExp.setTextColor(Color.WHITE);
                    }
                    imageName = recipt.getName();
                    pymntproof.setText("Payment Proof Uploaded");
                    image_Name.setText(imageName);
                    // Tapping the file name opens the preview dialog with the bitmap held in the
                    // field, so a later pick changes what it shows.
                    image_Name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showImage(bitmap);
                        }
                    });
                    // The upload starts right after the pick, before any submit; the submit
                    // depends on the url this sets.
                    uploadFile();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == RESULT_OK) {
                // The capture intent returns a small image in its data extra; here only the bitmap
                // field and the proof label change.
                bitmap = (Bitmap) data.getExtras().get("data");
                pymntproof.setText("Payment Proof Uploaded");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reopens the picker whose permission was asked for when the first entry of grantResults
        // is a grant. For storage, that first entry is the write permission, listed first in the
        // request. A denial or an empty result does nothing, and unknown codes go to the base
        // class.
        switch (requestCode) {
            case REQUEST_CAMERA_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
                    getImageFromCamera();
                }
                break;
            case REQUEST_STORAGE_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
                    getImageFromGallery();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uploads the picked image under a fresh random folder and stores its download URL in url. A
     * progress dialog shows the percentage while bytes move and closes when the URL arrives or
     * either step fails. With no picked URI it only shows a toast.
     */
    private void uploadFile() {
        if (contentURI != null) {
            ProgressDialog progressDialog = new ProgressDialog(getContext());

            progressDialog.setTitle(getString(R.string.uploading_sec_payments));
            ProgressBar progressBar = new ProgressBar(getContext());
            Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
            progressDialog.setIndeterminateDrawable(drawable);
            progressDialog.show();
            // The random UUID folder keeps two receipts with the same file name from overwriting
            // each other.
            StorageReference ref = storageReference.child("Melba2020/" + UUID.randomUUID() + "/" + imageName + " ");
            // Shared by the upload and the URL lookup. The dialog is closed before the isAdded
            // check, so it closes even after the fragment has left its activity; the toast needs a
            // context and is skipped then.
            OnFailureListener uploadFailed = e -> {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), getString(R.string.err) + e.getMessage(), Toast.LENGTH_LONG).show();
            };
            ref.putFile(contentURI)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                            // The download URL is a second asynchronous step that starts only
                            // after the upload succeeds.
                            ref.getDownloadUrl()
                                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            progressDialog.dismiss();
                                            // Until this runs, url keeps its old value, so
                                            // pressing add during the upload fails the attach
                                            // check.
                                            url = uri.toString();
                                            Log.e("url", url);
                                        }
                                    })
                                    .addOnFailureListener(uploadFailed);
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Percentage of bytes sent: 512 of 2048 bytes gives 25.0, shown as
                            // Uploaded 25%... after the int cast drops the fraction.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                                    .getTotalByteCount();
                            progressDialog.setMessage("Uploaded "
                                    + (int) progress + "%...");
                        }
                    })
                    .addOnFailureListener(uploadFailed);
        } else {
            Toast.makeText(getContext(), "No Image", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Submits the expense in two chained calls. It first fetches the member profile for the
     * signed-in uid and saved society name, then posts a payment entry built from that profile and
     * the form.
     */
    private void uploadPaymentInfo() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Uploading Document...\nPlease Wait...");
        ProgressBar progressBar = new ProgressBar(getContext());
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.show();

        // A signed-in Firebase user is a precondition, as getUid is called on the current user
        // directly; the society name falls back to an empty string.
        String Uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String savedSocietyName = preferences.getString(Constants.society_Name,"");
        userModelCall = ApiClient.getApiClient().create(ApiInterface.class).getMemberType(Uid,savedSocietyName);
        userModelCall.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // Only a successful reply with a body continues; any other reply closes the dialog
                // and shows a generic error.
                if (response.isSuccessful() && response.body()!=null){
                    String email = response.body().getEmail();
                    String flatNo = response.body().getFlatNo();
                    String societyName = response.body().getSocietyName();
                    String role = response.body().getRole();

                    // Amount and url are read when the profile arrives, not when the button was
                    // pressed, so any typing in between is what gets sent.
                    String mAmount = amount.getText().toString().trim();
                    String imageUrl = url;

                    // Validation runs after the profile fetch. An empty amount marks the field
                    // with an error and ends the submit, and the dialog is closed before the
                    // isAdded check.
                    if (TextUtils.isEmpty(mAmount)) {
                        progressDialog.dismiss();
                        if (!isAdded()) return;
                        amount.setError(getString(R.string.enter_amount_trans_member));
                        return;
                    }
                    // TextUtils.isEmpty is true for a null url, so a receipt that is still
                    // uploading, or was never picked, stops here.
                    if (TextUtils.isEmpty(imageUrl)) {
                        progressDialog.dismiss();
                        if (!isAdded()) return;
                        Toast.makeText(getContext(), "Please Attach Image", Toast.LENGTH_LONG).show();
                        return;
                    }
                    SecretaryMakePayments secretaryMakePayments = new SecretaryMakePayments();

                    secretaryMakePayments.uid = Uid;
                    secretaryMakePayments.email = email;
                    secretaryMakePayments.flat_no = flatNo;
                    secretaryMakePayments.societyName = societyName;
                    secretaryMakePayments.role = role;
                    secretaryMakePayments.amount = mAmount;
                    // A selectedPurpose outside the seven fixed categories is filed under
                    // Constants.other, with the purpose re-read from the text field. For example,
                    // Other with Paint typed sends Constants.other and Paint, while Plumber sends
                    // Plumber as both category and purpose.
                    if (!Constants.maintenance.contentEquals(selectedPurpose)&&
                            !"Electricity".contentEquals(selectedPurpose)&&
                            !"Plumber".contentEquals(selectedPurpose)&&
                            !"House Keeping".contentEquals(selectedPurpose)&&
                            !"Security".contentEquals(selectedPurpose)&&
                            !"MISC Expenses".contentEquals(selectedPurpose)&&
                            !"Donation".contentEquals(selectedPurpose)) {
                        secretaryMakePayments.category = Constants.other;
                        secretaryMakePayments.purpose = purposeEvent.getText().toString().trim();
                    } else {
                        secretaryMakePayments.category = selectedPurpose;
                        secretaryMakePayments.purpose = selectedPurpose;
                    }
                    secretaryMakePayments.imgURL = imageUrl;
                    // Entries from this form are posted as debits already marked approved.
                    secretaryMakePayments.type = "Dr";
                    secretaryMakePayments.verification_status = "approved";

                    ApiClient.getApiClient().create(ApiInterface.class).uploadSecretaryPaymentInfo(secretaryMakePayments).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The fragment may have left its activity while the call ran; the rest
                            // needs the activity, so it stops here.
                            if (!isAdded()) return;
                            if (response.isSuccessful() && response.body() != null) {
                                Utility.showToast(getContext(), "Payment Uploaded");
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                // Shows the host's transactions screen; the back stack entry lets
                                // Back return to the expense form.
                                transaction.replace(hostContainer, secretaryHome ? new SecretaryTransactionsFrag() : new SocietyTransactions());
                                transaction.addToBackStack(null);
                                transaction.commit();
                                Toolbar toolbar = getActivity().findViewById(toolbarId);
                                toolbar.setTitle(R.string.scty);
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                // The HTTP status code is appended to the toast.
                                Utility.showToast(getContext(), "Payment Not Uploaded " + response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressDialog.dismiss();
                            if (!isAdded()) return;
                            Toast.makeText(getContext(), "Response Error" + t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }else {
                    progressDialog.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Response Error", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Resolves a content URI to the media file path stored in the DATA column. A null cursor falls
     * back to the URI's last segment. The value read can itself be null, which the caller handles
     * by using the last segment.
     */
    public String getImagesPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return uri.getLastPathSegment();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Reads the first row only, since a picked URI names a single image.
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Shows the bitmap in a dialog built from alert_dialog, with the close icon dismissing it.
     */
    private void showImage(Bitmap bitmap) {
        AlertDialog.Builder build_dialog = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog, null);
        final ImageView thumbnail_image = dialogView.findViewById(R.id.thumbnailImage);
        final ImageView close = dialogView.findViewById(R.id.close);


        build_dialog.setView(dialogView);

        thumbnail_image.setImageBitmap(bitmap);


        final AlertDialog ad = build_dialog.create();


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        ad.show();
        WindowManager.LayoutParams wmLayoutParams = new WindowManager.LayoutParams();
        wmLayoutParams.copyFrom(build_dialog.create().getWindow().getAttributes());
        wmLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        build_dialog.create().getWindow().setAttributes(wmLayoutParams);
    }

    /**
     * Offers camera, gallery or cancel. Each tap is matched by comparing the tapped label with a
     * string resource, so an action runs only when the two texts are equal.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo", "Choose from Gallery","Cancel"};


        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());

        builder.setTitle(R.string.addphto_sec);
        builder.setIcon(R.drawable.app_icon);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.takephtosec))) {
                    getImageFromCamera();
                }
                else if (items[item].equals(getString(R.string.gllrysec))) {
                    getImageFromGallery();

                } else if (items[item].equals(getString(R.string.cnclsec))) {

                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Shows the choose_image_dialog layout and keeps its builder in the builder field. Choosing
     * the gallery opens the picker and closes the dialog; cancel just closes it.
     */
    private void showAlertNotice() {
        builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.choose_image_dialog, null);
        Button cncl = view.findViewById(R.id.cncl);
        TextView choosefromgallery = view.findViewById(R.id.choosefromgallery);

        builder.setView(view);
        final AlertDialog ad = builder.create();
        choosefromgallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageFromGallery();
                ad.dismiss();
            }
        });
        cncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        ad.show();
        WindowManager.LayoutParams wmLayoutParams = new WindowManager.LayoutParams();
        wmLayoutParams.copyFrom(builder.create().getWindow().getAttributes());
        wmLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        builder.create().getWindow().setAttributes(wmLayoutParams);
    }


    /**
     * Only the add button is routed here; its enabled state, set by the watcher and listeners,
     * decides whether a tap arrives at all.
     */
    @Override
    public void onClick(View v) {
        if (v == addExp) {
            uploadPaymentInfo();
        }
    }
    /**
     * Shared by the amount and purpose fields. On each change it recomputes whether the add button
     * may be used, so the button reflects the latest amount, category and preview.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String mAmount = amount.getText().toString().trim();
            String mPurpose = purposeEvent.getText().toString().trim();
            // mspinnerTxt is maintenance, the last fixed category picked, and stays empty until
            // one is picked.
            String mspinnerTxt=getMaintenance(maintenance);
            // With Other chosen, the purpose typed is the category that the last check needs.
            if (purposeEvent.getVisibility() == View.VISIBLE) {
                selectedPurpose = mPurpose;
            }

            // Each of the next four checks can turn the button on, but the last check runs after
            // them, so the button ends enabled only when amount, selectedPurpose and the preview
            // are all present. Example: Other picked, 250 typed, a preview set and purpose still
            // empty leaves the button disabled; typing Paint enables it.
            if (!mAmount.isEmpty() && !mspinnerTxt.isEmpty()&& attchmnt.getDrawable() != null) {
                addExp.setEnabled(true);
                addExp.setBackgroundResource(R.drawable.sign_up_button);
                addExp.setTextColor(Color.WHITE);
            }

            if (!amount.getText().toString().isEmpty() && !mPurpose.isEmpty() && attchmnt.getDrawable() != null) {
                addExp.setEnabled(true);
                addExp.setBackgroundResource(R.drawable.sign_up_button);
                addExp.setTextColor(Color.WHITE);
            }
            if (!mAmount.isEmpty() && !selectedPurpose.isEmpty() && attchmnt.getDrawable() != null) {
                addExp.setEnabled(true);
                addExp.setBackgroundResource(R.drawable.sign_up_button);
                addExp.setTextColor(Color.WHITE);
            }
            if (!mAmount.isEmpty() && !mPurpose.isEmpty() && attchmnt.getDrawable() != null) {
                addExp.setEnabled(true);
                addExp.setBackgroundResource(R.drawable.sign_up_button);
                addExp.setTextColor(Color.WHITE);
            }
            // This check comes last, so a missing amount, purpose or preview overrides any of the
            // enables above.
            if (mAmount.length() == 0 || selectedPurpose.length() == 0 || attchmnt.getDrawable() == null) {
                addExp.setEnabled(false);
                addExp.setBackgroundResource(R.drawable.button_edittext_border);
                addExp.setTextColor(Color.GRAY);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
