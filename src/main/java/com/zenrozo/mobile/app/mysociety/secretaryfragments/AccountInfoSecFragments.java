/*
 * Shows and edits the signed-in secretary's profile: it loads the member record from the API, lets
 * the user pick a new photo that is uploaded to Firebase Storage, and submits name, phone,
 * profession and photo URL back to the API. initView wires every view and listener, then reads the
 * current Firebase user's uid and the saved society name, which both API calls need. The url field
 * is shared state: the loaded profile fills it with the existing picture, a finished upload
 * replaces it, and submission is refused while it is empty. A text watcher keeps the submit button
 * enabled only while all three text fields hold non-blank text.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.AssociationSecretary;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.UpdateUserInfo;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountInfoSecFragments extends Fragment implements View.OnClickListener {
    /**
     * name and relation point at the inputs of the most recently added family row only, because
     * each tap on the family button reassigns them.
     */
    EditText fName, phoneNo, professionS,relation,name;
    ImageView profileImage, household_servcesSec,family_membersSec,vehicledetailsSec,householdPage;
    String Uid;
    LinearLayout additionalSec, householdServicesSec,vehicleAdditionalSec,formLayout;
    StorageReference storageReference;
    Button sbmit;
    TextView flat, memberTypeMember, email;
    String nme,currentPhone,currentProfession,currentEmail,currentFlat,currentName;
    SharedPreferences preferences;
    FirebaseAuth fAuth;
    FirebaseUser user;
    ImageView addImage;
    ProgressDialog loading;
    String url;
    String scmsss;
    Uri contentURI, filePath;

    /**
     * One request code is used for both the storage and the camera permission requests.
     */
    private static final int REQUEST_CAMERA_ACCESS_PERMISSION = 5674;
    Bitmap bitmap;
    AlertDialog.Builder builder;
    ArrayList<String> details;

    String imageName, imagePath;
    ArrayList<String> hashMapArrayList;

    /**
     * onActivityResult acts on PICK_IMAGE and TAKE_PICTURE results only.
     */
    private final int PICK_IMAGE = 2, PICK_VIDEO = 3, TAKE_PICTURE = 4, TAKE_VIDEO = 5;
    /**
     * Becomes true once the first family member row has been added.
     */
    boolean isClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account_info_fragments, container, false);
        initView(view);
        return view;
    }

    /**
     * The text watcher reads sbmit, which is assigned further down here; this is fine because text
     * is only set later, inside getUserInfo's asynchronous callback, after initView has returned.
     */
    private void initView(View view) {
        hashMapArrayList = new ArrayList<>();
        isClicked = false;
        details = new ArrayList<>();
        additionalSec = view.findViewById(R.id.additionalSec);
        householdPage = view.findViewById(R.id.householdPage);
        vehicleAdditionalSec = view.findViewById(R.id.additionalVehicleSec);
        householdServicesSec = view.findViewById(R.id.addHouseholdSec);
        household_servcesSec = view.findViewById(R.id.household_servicesSec);
        family_membersSec = view.findViewById(R.id.family_membersSec);
        vehicledetailsSec = view.findViewById(R.id.vehicle_detailsSec);


        fName = view.findViewById(R.id.editTextPersonNameS);
        email = view.findViewById(R.id.emailTXTSEC);
        flat = view.findViewById(R.id.flatTXTSEC);
        phoneNo = view.findViewById(R.id.phonetextSec);
        professionS = view.findViewById(R.id.editTextSec);
        fName.addTextChangedListener(formTextWatcher);
        formLayout = view.findViewById(R.id.accntprfileSecConsLayout);
        formLayout.setOnClickListener(this);
        memberTypeMember = view.findViewById(R.id.memberTypeSecretary);
        addImage = view.findViewById(R.id.addPhotoSec);

        profileImage = view.findViewById(R.id.circleImageViewS);
        storageReference = FirebaseStorage.getInstance().getReference();
        addImage.setOnClickListener(this);
        phoneNo.addTextChangedListener(formTextWatcher);
        professionS.addTextChangedListener(formTextWatcher);
        sbmit = view.findViewById(R.id.submitUserInfoSec);
        fAuth = FirebaseAuth.getInstance();
        user = fAuth.getCurrentUser();
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        // Needs a signed-in Firebase user: getCurrentUser returns null when nobody is signed in,
        // and this call would then throw.
        Uid = user.getUid();
        addExtraProfileInfo();

        getUserInfo();
        sbmit.setOnClickListener(this);

    }

    /**
     * Each tap inflates a fresh row with no parent and appends it to its container, so repeated
     * taps stack more rows.
     */
    private void addExtraProfileInfo() {

        family_membersSec.setOnClickListener(v -> {
            View row = getLayoutInflater().inflate(R.layout.row_add_family_members, null, false);
            isClicked = true;
            name = row.findViewById(R.id.name1R);
            relation = row.findViewById(R.id.relation1R);
            additionalSec.addView(row);
        });
        vehicledetailsSec.setOnClickListener(v -> {
            View row = getLayoutInflater().inflate(R.layout.row_add_additional_vehicle, null, false);
            vehicleAdditionalSec.addView(row);
        });
        household_servcesSec.setOnClickListener(v -> {
            View row = getLayoutInflater().inflate(R.layout.row_add_additional_household, null, false);
            householdServicesSec.addView(row);
        });
        // Swapping in the household services fragment also retitles the activity's toolbar, which
        // this fragment shares with its host.
        householdPage.setOnClickListener(v -> {
            changeFrag(new HouseHoldServicesSec());
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id);
            toolbar.setTitle(R.string.household_services);
        });


    }
    /**
     * replace swaps the fragment in the fragmentSecretary container, and addToBackStack(null) lets
     * Back return to this profile screen.
     */
    private void changeFrag(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentSecretary, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }
    /**
     * Dispatches on the identity of the clicked view; tapping the form background only hides the
     * keyboard.
     */
    @Override
    public void onClick(View v) {
        if (v == sbmit) {
            updateSecUserInfo();
        } else if (v == addImage) {
            getImageFromGallery();
        } else if (v == formLayout){
            closeKeyboard();
        }

    }
    /**
     * getCurrentFocus is null when no view has focus, and then there is no keyboard window to
     * hide.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void getUserInfo() {
        // The dialog is indeterminate and cancelable, so the user can dismiss it with Back while
        // the request is still running.
        loading = ProgressDialog.show(getContext(), "Loading User Info", "Please wait...", true, true);

        // mutate gives this drawable its own state, so tinting it green does not recolour other
        // progress bars that share the same drawable.
        Drawable mDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        mDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(mDrawable);

        // An empty society name is sent when none has been saved in preferences.
        String socty = preferences.getString(Constants.society_Name, "");
        ApiClient.getApiClient().create(ApiInterface.class).getMemberType(Uid, socty).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // The callback can arrive after the fragment has been detached; returning early
                // avoids using a null context or activity.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    loading.dismiss();
                    getUserInfoResponse(response);
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                // The dialog is dismissed before the isAdded check, so it closes even when the
                // fragment is gone.
                loading.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), t.getMessage());


            }
        });
    }

    /**
     * Falls back to the default account icon when the record has no picture. Copying the picture
     * URL into url lets the profile be resubmitted without a new upload.
     */
    private void getUserInfoResponse(Response<UserModel> response) {
        if (response.body().getProfile_picture() != null) {
            Glide.with(getActivity()).load(response.body().getProfile_picture()).into(profileImage);

        } else {
            Glide.with(getActivity()).load(R.drawable.ic_account_circle).into(profileImage);

        }
        currentName = response.body().getFullName();
        currentPhone = response.body().getPhoneNumber();
        currentProfession = response.body().getProfession();
        currentEmail = response.body().getEmail();
        currentFlat = response.body().getFlatNo();
        url = response.body().getProfile_picture();
        memberTypeMember.setText(response.body().getMember_type());
        fName.setText(currentName);
        phoneNo.setText(currentPhone);
        professionS.setText(currentProfession);
        email.setText(currentEmail);
        // A flat value of A-101 is shown as "Flat Number :A-101".
        flat.setText("Flat Number :" + currentFlat);



    }


    /**
     * Runs right after a gallery pick, once contentURI and imageName are set.
     */
    private void uploadFile() {

        if (contentURI != null) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getString(R.string.uploading_image_member));
            progressDialog.show();
            // The object path is "Melba2020/", a random folder of its own, the picked file's name
            // and a trailing space, so a file with the same name never replaces an earlier object.
            StorageReference ref = storageReference.child("Melba2020/" + UUID.randomUUID() + "/" + imageName + " ");
            // One failure handler serves both the file upload and the later download-URL request,
            // so either failure closes the dialog and shows the error message.
            OnFailureListener uploadFailed = e -> {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), getString(R.string.err) + e.getMessage());
            };
            // The dialog stays open through both steps: the upload, and then the download-URL
            // request that replaces url; it is dismissed only when the URL arrives or a step
            // fails.
            ref.putFile(contentURI)
                    .addOnSuccessListener(
                            taskSnapshot -> ref.getDownloadUrl().addOnSuccessListener(uri -> {
                                progressDialog.dismiss();
                                url = uri.toString();
                                Log.e("url", url);
                            }).addOnFailureListener(uploadFailed))
                    .addOnFailureListener(uploadFailed)
                    .addOnProgressListener(taskSnapshot -> {
                        // Multiplying by 100.0 first keeps the arithmetic in double: 512 of 2048
                        // bytes gives 25.0 and shows "Uploaded 25%...". A total of 0 gives NaN,
                        // which the int cast turns into 0.
                        double progress
                                = (100.0
                                * taskSnapshot.getBytesTransferred()
                                / taskSnapshot.getTotalByteCount());
                        progressDialog.setMessage(
                                "Uploaded "
                                        + (int)progress + "%...");
                    });
        } else {
            Toast.makeText(getContext(), "    ", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds a custom dialog whose gallery option opens the image picker and closes the dialog,
     * and whose cancel button just closes it.
     */
    private void showAlertNotice() {
        builder = new AlertDialog.Builder(getContext());
        View alertlayout = LayoutInflater.from(getContext()).inflate(R.layout.choose_image_dialog, null);
        Button cancl = alertlayout.findViewById(R.id.cncl);
        TextView chooseFromGallery = alertlayout.findViewById(R.id.choosefromgallery);
        builder.setView(alertlayout);
        AlertDialog dialog = builder.create();
        chooseFromGallery.setOnClickListener((View v) -> {
            getImageFromGallery();
            dialog.dismiss();
        });
        cancl.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(builder.create().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        builder.create().getWindow().setAttributes(layoutParams);
    }

    private void getImageFromGallery() {

        // Runtime permission checks apply only from API 23 on. When read access is missing, this
        // tap only asks for read and write permission and does not open the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA_ACCESS_PERMISSION);
        } else {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_PICK);

            // resolveActivity returns null when no app can pick images; skipping the launch then
            // avoids an ActivityNotFoundException.
            if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(i, "Select Picture"), PICK_IMAGE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick leaves the earlier contentURI and preview
        // in place.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                contentURI = data.getData();
                try {
                    // Order matters here. The file path is resolved first, the bitmap is decoded
                    // for the preview, and the file name is taken from the path's last segment
                    // (from the Uri's when the gallery gives no path). That name becomes the
                    // storage object name before uploadFile runs.
                    imagePath = getImagesPath(contentURI);
                    // getBitmap decodes the whole image through the content resolver; if it
                    // throws, the stack trace is printed and both the preview and the upload are
                    // skipped.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    File file = new File(imagePath != null ? imagePath : contentURI.getLastPathSegment());
                    profileImage.setImageBitmap(bitmap);
                    imageName = file.getName();
                    uploadFile();/*---Uploading image to Firebase cloud storage---*/
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera's data extra holds a small thumbnail bitmap; it is stored in bitmap
                // only and is neither shown nor uploaded.
                bitmap = (Bitmap) data.getExtras().get("data");

            }

        }
    }

    /**
     * Queries the single DATA column for the picked Uri and reads the first row; a row with no
     * file path yields null, which the caller covers by falling back to the Uri's last segment.
     */
    public String getImagesPath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Mirrors the gallery flow for the camera: the first tap without the permission only requests
     * it, and otherwise the capture intent is launched if some app can handle it.
     */
    private void getImageFromCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_ACCESS_PERMISSION);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, TAKE_PICTURE);
            }
        }

    }

    /**
     * Shows the progress dialog first, then checks name, phone, profession and url in that order;
     * the first empty value dismisses the dialog, flags its field or shows a toast, and stops. For
     * example, with every field filled but no existing picture and no finished upload, url is
     * empty and the user is asked to attach a new image.
     */
    private void updateSecUserInfo() {
        loading = ProgressDialog.show(getContext(), "Loading Profile Info", "Please wait...", true, true);

        Drawable mDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        mDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(mDrawable);

        String socty = preferences.getString(Constants.society_Name, "");
        String fullName = fName.getText().toString().trim();
        String phoneNumber = phoneNo.getText().toString().trim();
        final String profession = professionS.getText().toString().trim();

        if (TextUtils.isEmpty(fullName)) {
            loading.dismiss();
            fName.setError(getString(R.string.enter_nameaccnt));
            return;
        } else if (TextUtils.isEmpty(phoneNumber)) {
            loading.dismiss();
            phoneNo.setError(getString(R.string.enter_phone_numberaccnt));
            return;

        } else if (TextUtils.isEmpty(profession)) {
            loading.dismiss();
            professionS.setError(getString(R.string.enter_profession));
            return;
        } else if (TextUtils.isEmpty(url)) {
            loading.dismiss();
            Utility.showToast(getContext(), getString(R.string.attch_new_image));
            return;
        }
        // The payload carries the society name from preferences and the uid read in initView along
        // with the trimmed form values.
        UpdateUserInfo model = new UpdateUserInfo();
        model.fullName = fullName;
        model.phoneNumber = phoneNumber;
        model.societyName = socty;
        model.uid = Uid;
        model.profile_picture = url;
        model.prof = profession;
        updateSecProfileInfo(model);

    }

    /**
     * On a successful response the user sees a confirmation and the secretary home activity is
     * started; any other response dismisses the dialog and shows a failure toast.
     */
    private void updateSecProfileInfo(UpdateUserInfo model) {
        ApiClient.getApiClient().create(ApiInterface.class).updateUserInfo(model).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // getString and getContext need an attached fragment, so late responses are
                // ignored.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    loading.dismiss();
                    Utility.showToast(getContext(), getString(R.string.user_profile_updated));
                    Intent in = new Intent(getContext(), AssociationSecretary.class);
                    startActivity(in);
                } else {
                    loading.dismiss();
                    Utility.showToast(getContext(), getString(R.string.unableto_update_profile));

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The dialog is closed before the isAdded check so it never stays on screen after
                // a network failure.
                loading.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), t.getMessage());
            }
        });
    }
    /*----------Text Watcher for accessing the text entered by user------*/

    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Re-reads all three fields whichever one changed, because this one watcher is shared by
        // name, phone and profession. The two checks are complementary: all non-blank enables the
        // button and turns it white, while any blank disables it and turns it grey. Trimming makes
        // whitespace count as empty, so a phone of two spaces keeps the button disabled.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String nameInput = fName.getText().toString().trim();
            String phoneInput = phoneNo.getText().toString().trim();
            String professionInput = professionS.getText().toString().trim();
            if (!nameInput.isEmpty() && !phoneInput.isEmpty() && !professionInput.isEmpty()) {
                sbmit.setEnabled(true);
                sbmit.setBackgroundResource(R.drawable.sign_up_button);
                sbmit.setTextColor(Color.WHITE);
            }
            if ((nameInput.length() == 0) || (phoneInput.length() == 0) || (professionInput.length() == 0)) {
                sbmit.setEnabled(false);
                sbmit.setBackgroundResource(R.drawable.button_edittext_border);
                sbmit.setTextColor(Color.GRAY);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
