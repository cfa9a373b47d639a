/*
 * Loads the signed-in user's profile from the API into an editable form, lets the user replace the
 * profile picture, and sends the edited details back. initView wires the views and reads the
 * Firebase user id. getUserInfo then fetches the member record, and getUserInfoResponse fills the
 * fields and puts the picture URL in url. Picking a gallery image previews it and uploads it to
 * Firebase Storage, and its download URL overwrites url. Submit checks name, phone, profession and
 * url, sends them, and then opens SecurityActivity. The Retrofit callbacks return early once the
 * fragment is detached, before they use its context.
 */
package com.zenrozo.mobile.app.mysociety.securityFragments;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.SecurityActivity;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.UpdateUserInfo;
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

public class AccountInfoSecurity extends Fragment implements View.OnClickListener {

    EditText fName, phoneNo, profession;
    TextView memberType, email, flat;
    EditText relation, name;
    /**
     * Profile picture URL sent on submit. It is seeded from the server record and overwritten when
     * an upload finishes, and updateUserInfo will not submit while it is empty.
     */
    String url;
    ProgressDialog loading;
    Button sbmit;
    ImageView profileImage, addImage;
    String fullNameNEw, phoneNoNew, professionNew;
    FirebaseAuth fAuth;
    FirebaseUser user;
    String Uid;
    SharedPreferences preferences;
    Bitmap bitmap;
    /**
     * Request code for the gallery picker; onActivityResult matches on it to run the preview and
     * upload path.
     */
    private final int PICK_IMAGE = 2;
    /**
     * Content URI of the last picked image. uploadFile reads its bytes from here and only shows a
     * toast when it is null.
     */
    Uri contentURI;
    /**
     * Request code that onActivityResult matches for a camera result.
     */
    private final int TAKE_PICTURE = 4;
    Uri filePath;
    /**
     * Last part of the storage object name, taken from the picked file before each upload.
     */
    String imageName;
    StorageReference storageReference;
    String imagePath, societyName;
    LinearLayout additional, vehicleAdditional, householdServices;
    /**
     * Request code passed with the storage permission request in getImageFromGallery.
     */
    private static final int REQUEST_CAMERA_ACCESS_PERMISSION = 5674;
    ImageView family_members, family_members1, vehicledetails, household_servces;
    LinearLayout formLayout;
    AlertDialog.Builder builder;

    /**
     * Keeps the submit button in step with the three required fields. It runs only on text
     * changes, so until the first change the button keeps its layout state; the setText calls in
     * getUserInfoResponse count as changes.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The values are trimmed, so a field holding only spaces counts as empty and disables
            // submit.
            String fName1 = fName.getText().toString().trim();
            String phoneNo1 = phoneNo.getText().toString().trim();
            String profession1 = profession.getText().toString().trim();

            if (!fName1.isEmpty() && !phoneNo1.isEmpty() && !profession1.isEmpty()) {
                sbmit.setEnabled(true);
                sbmit.setBackgroundResource(R.drawable.sign_up_button);
                sbmit.setTextColor(Color.WHITE);
            }

            // This is the exact complement of the check above, so each change applies exactly one
            // of the two styles.
            if (fName1.length() == 0 || phoneNo1.length() == 0 || profession1.length() == 0) {

                sbmit.setEnabled(false);
                sbmit.setBackgroundResource(R.drawable.button_edittext_border);
                sbmit.setTextColor(Color.GRAY);

            }


        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public AccountInfoSecurity() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_account_info_security, container, false);
        initView(view);


        return view;
    }

    /**
     * The watcher reads fName, phoneNo, profession and sbmit. All four are assigned here before
     * getUserInfo can cause the first text change.
     */
    private void initView(View view) {

        additional = view.findViewById(R.id.additionalSecurity);
        vehicleAdditional = view.findViewById(R.id.additionalVehicleSecurity);
        householdServices = view.findViewById(R.id.addHouseholdSecurity);
        household_servces = view.findViewById(R.id.household_servicesSecurity);
        fName = view.findViewById(R.id.editTextPersonNameSecurity);
        family_members = view.findViewById(R.id.family_membersSecurity);
        family_members1 = view.findViewById(R.id.family_members1Security);
        vehicledetails = view.findViewById(R.id.vehicle_detailsSecurity);

        // Each tap appends one more inflated row, with no limit; the vehicle and household icons
        // below behave the same way.
        family_members.setOnClickListener(v -> {

            View row = getLayoutInflater().inflate(R.layout.row_add_family_members, null, false);
            additional.addView(row);
        });

        vehicledetails.setOnClickListener(v -> {

            View row = getLayoutInflater().inflate(R.layout.row_add_additional_vehicle, null, false);
            vehicleAdditional.addView(row);
        });

        household_servces.setOnClickListener(v -> {

            View row = getLayoutInflater().inflate(R.layout.row_add_additional_household, null, false);
            householdServices.addView(row);
        });
        phoneNo = view.findViewById(R.id.phonetextSecurity);
        profession = view.findViewById(R.id.editTextSecurity);
        email = view.findViewById(R.id.emailTXTSecurity);
        flat = view.findViewById(R.id.flatTXTSecurity);
        fName.addTextChangedListener(formTextWatcher);
        phoneNo.addTextChangedListener(formTextWatcher);
        profession.addTextChangedListener(formTextWatcher);
        memberType = view.findViewById(R.id.memberTypeSecurity);
        formLayout = view.findViewById(R.id.accntprfileSecurityConsLayout);
        formLayout.setOnClickListener(this);
        addImage = view.findViewById(R.id.addPhotoSecurity);
        profileImage = view.findViewById(R.id.circleImageViewSecurity);
        // Root of the default Firebase Storage bucket; uploadFile builds object paths under it.
        storageReference = FirebaseStorage.getInstance().getReference();
        addImage.setOnClickListener(this);
        sbmit = view.findViewById(R.id.submitSecurityUserInfo);
        sbmit.setOnClickListener(this);

        fAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user: getCurrentUser returns null when nobody is signed in, and the
        // getUid call below would then throw.
        user = fAuth.getCurrentUser();
        // Private preferences file that holds the society name read by getUserInfo and
        // updateUserInfo.
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);

        Uid = user.getUid();

        getUserInfo();
    }

    /**
     * Fetches the member record for this user and society, and passes a successful response with a
     * body to getUserInfoResponse.
     */
    private void getUserInfo() {

        // The final true makes the dialog cancelable. The code dismisses it only when a successful
        // response with a body arrives.
        loading = ProgressDialog.show(getContext(), "Loading User Info", "Please wait...", true, true);
        // Tints a fresh indeterminate spinner drawable. mutate keeps the tint from spreading to
        // other users of the same drawable state.
        Drawable progress = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        progress.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(progress);

        societyName = preferences.getString(Constants.society_Name, "");

        ApiInterface apiService = ApiClient.getApiClient().create(ApiInterface.class);
        Call<UserModel> call = apiService.getMemberType(Uid, societyName);

        call.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
                // Retrofit delivers this after the network call, possibly after the fragment was
                // detached, when getContext would return null.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    loading.dismiss();
                    getUserInfoResponse(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery path previews and uploads; the camera branch below just stores the
        // returned bitmap.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    contentURI = data.getData();
                    // The upload reads the URI itself. The filesystem path only supplies the file
                    // name, and the Uri's last segment does when the gallery gives no path.
                    imagePath = getImagesPath(contentURI);
                    // Decodes the full image from the same URI for the preview.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);

                    // Example: a path of /storage/emulated/0/DCIM/a.jpg gives imageName a.jpg.
                    // With no path, a URI ending in /media/42 gives 42.
                    File imageFile = new File(imagePath != null ? imagePath : contentURI.getLastPathSegment());
                    profileImage.setImageBitmap(bitmap);
                    imageName = imageFile.getName();
                    // Runs only after contentURI and imageName are set, because the upload reads
                    // both.
                    uploadFile();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera app returns a thumbnail Bitmap in the "data" extra.
                bitmap = (Bitmap) data.getExtras().get("data");
            }

        }

    }

    /**
     * On API 23 and above, if the read permission is missing, the code only requests it. The
     * picker opens on a later tap, once the permission has been granted.
     */
    private void getImageFromGallery() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA_ACCESS_PERMISSION);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);

            // If no installed app handles an image pick, nothing is started and the tap has no
            // effect.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
            }

        }
    }

    /**
     * Uploads the picked image in two steps: putFile sends the bytes, then getDownloadUrl resolves
     * the URL stored in url. Both steps share uploadFailed, so either failure closes the dialog
     * and reports the error.
     */
    private void uploadFile() {

        if (contentURI != null) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getString(R.string.uploading_image_member));
            progressDialog.show();

            // The object name is the picked file's name in a random folder of its own, so two
            // images with the same file name map to different storage objects.
            final StorageReference ref = storageReference.child("Melba2020/" + UUID.randomUUID() + "/" + imageName + " ");
            // Dismisses before the isAdded check, so the dialog closes even when the fragment has
            // gone.
            OnFailureListener uploadFailed = e -> {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), getString(R.string.err) + e.getMessage());
            };
            ref.putFile(contentURI)
                    .addOnSuccessListener(taskSnapshot ->
                            ref.getDownloadUrl()
                                    .addOnSuccessListener(uri -> {
                                        progressDialog.dismiss();
                                        url = uri.toString();
                                        Log.e("url", url);
                                    }).addOnFailureListener(uploadFailed))
                    .addOnFailureListener(uploadFailed)
                    .addOnProgressListener(taskSnapshot -> {
                        // Example: 512000 of 2048000 bytes gives 25.0 and shows "Uploaded 25%...".
                        // Because this is double arithmetic, a zero total gives NaN instead of
                        // throwing, and the int cast turns NaN into 0.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        progressDialog.setMessage("Uploaded " + (int) progress + "%...");

                    });
        } else {
            Toast.makeText(getContext(), "    ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the URI and returns the first
     * row's value, which can be null. onActivityResult then falls back to the URI's last segment.
     */
    public String getImagesPath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }


    /**
     * Fills the form from a response already checked as successful with a body. Seeding url with
     * the stored picture lets submit pass without a new upload. The setText calls fire
     * formTextWatcher, which enables submit once all three fields hold text.
     */
    private void getUserInfoResponse(Response<UserModel> response) {
        if (response.body().getProfile_picture() != null) {
            // Glide loads the remote picture asynchronously; a null picture falls back to the
            // bundled account icon.
            Glide.with(getActivity()).load(response.body().getProfile_picture()).into(profileImage);
        } else {
            Glide.with(getActivity()).load(R.drawable.ic_account_circle).into(profileImage);
        }
        fullNameNEw = response.body().getFullName();
        phoneNoNew = response.body().getPhoneNumber();
        professionNew = response.body().getProfession();
        url = response.body().getProfile_picture();
        memberType.setText(response.body().getMember_type());
        fName.setText(response.body().getFullName());
        phoneNo.setText(response.body().getPhoneNumber());
        profession.setText(response.body().getProfession());
        email.setText(response.body().getEmail());
        flat.setText("Flat Number :" + response.body().getFlatNo());
    }

    /**
     * Picks the action by comparing object identity with the three views that registered this
     * fragment as their listener.
     */
    @Override
    public void onClick(View view) {

        if (view == sbmit) {
            updateUserInfo();
        } else if (view == addImage) {
            getImageFromGallery();
        } else if (view == formLayout) {
            closeKeyboard();
        }
    }

    private void closeKeyboard() {
        // Hides the keyboard using the focused view's window token. With nothing focused there is
        // no token, and nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Checks the form and sends it, showing a spinner for the whole request.
     */
    private void updateUserInfo() {


        // The dialog is shown before the checks, so every early return below dismisses it first.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.updating_account_details_member));
        Drawable progress = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        progress.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progress);
        progressDialog.show();

        String society_name = preferences.getString(Constants.society_Name, "");

        String fName1 = fName.getText().toString();
        String phoneNo1 = phoneNo.getText().toString();
        String profession1 = profession.getText().toString();


        // Checks run in the order name, phone, profession, url, and only the first failure is
        // reported. These checks don't trim, so a field of spaces passes here even though the
        // watcher treats it as empty.
        if (TextUtils.isEmpty(fName1)) {
            progressDialog.dismiss();
            fName.setError(getString(R.string.enter_name_accnt_member));
            return;
        } else if (TextUtils.isEmpty(phoneNo1)) {
            progressDialog.dismiss();
            phoneNo.setError(getString(R.string.enter_phone_member_accnt));
            return;
        } else if (TextUtils.isEmpty(profession1)) {
            progressDialog.dismiss();
            profession.setError(getString(R.string.accnt_member_profession));
            return;
        } else if (TextUtils.isEmpty(url)) {
            progressDialog.dismiss();
            Utility.showToast(getContext(), getString(R.string.attch));
            return;
        }

        UpdateUserInfo updateUserInfo = new UpdateUserInfo();
        updateUserInfo.fullName = fName1;
        updateUserInfo.phoneNumber = phoneNo1;
        updateUserInfo.societyName = society_name;
        updateUserInfo.uid = Uid;
        updateUserInfo.profile_picture = url;
        updateUserInfo.prof = profession1;

        ApiInterface apiService = ApiClient.getApiClient().create(ApiInterface.class);
        Call<ResponseBody> call = apiService.updateUserInfo(updateUserInfo);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (!isAdded()) return;
                // Any status outside 2xx goes to the else branch, which shows the message and then
                // the status code, such as 500, on a new line.
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    Utility.showToast(getContext(), Constants.userProfileUpdated);
                    // On success the user is sent on to a new SecurityActivity.
                    Intent intent = new Intent(getContext(), SecurityActivity.class);
                    startActivity(intent);
                } else {
                    progressDialog.dismiss();
                    Utility.showToast(getContext(), "Unable to Update User Profile\n" + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Dismissed before the isAdded check, so the spinner closes even after the
                // fragment is detached.
                progressDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), "Unable to Update User Profile\n" + t.getMessage());
            }
        });
    }
}
