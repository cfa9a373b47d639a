/*
 * Shows and edits a visitor's account profile. When the view is created, the views are bound, the
 * signed-in Firebase user's id and the society name from shared preferences are read, and the
 * member record is fetched through the Retrofit API to fill the form. Picking a gallery image
 * previews it and uploads it to Firebase Storage. The resulting download URL is kept in url, and
 * submit sends it with name, phone and profession as an UpdateUserInfo request. A text watcher
 * keeps the submit button enabled only while those three fields hold text.
 */
package com.zenrozo.mobile.app.mysociety.visitor;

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

import androidx.annotation.Nullable;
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
import com.zenrozo.mobile.app.mysociety.activity.VisitorActivity;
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

public class AccountInfoVisitor extends Fragment implements View.OnClickListener {
    TextView flat;
    EditText fName;
    EditText name;
    EditText  relation;
    EditText phoneNo;
    TextView email;
    EditText profession;
    Button sbmit;
    Uri contentURI;
    Bitmap bitmap;
    Uri filePath;
    ImageView profileImage;
    ImageView addImage;
    TextView memberType;
    ImageView family_members, household_servces,family_members1,vehicledetails;
    LinearLayout additional,vehicleAdditional,householdServices;
    LinearLayout formLayout;
    /**
     * PICK_IMAGE and TAKE_PICTURE are request codes matched in onActivityResult.
     * REQUEST_CAMERA_ACCESS_PERMISSION is sent with the storage permission request.
     */
    private final int PICK_IMAGE = 2;
    private static final int REQUEST_CAMERA_ACCESS_PERMISSION = 5674;
    private final int TAKE_PICTURE = 4;
    AlertDialog.Builder builder;
    FirebaseAuth fAuth;
    SharedPreferences preferences;
    FirebaseUser user;
    String Uid,fullNameNEw, phoneNoNew;
    /**
     * url holds the profile picture URL. It is first set to the saved one in getUserInfoResponse
     * and replaced by uploadFile after a new pick. updateUserInfo refuses to submit while it is
     * empty.
     */
    String url,  professionNew, imagePath;
    String societyName;
    StorageReference storageReference;
    String imageName;
    ProgressDialog loading;

    public AccountInfoVisitor() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info_visitor, container, false);
        iniView(view);
        return view;
    }

    /**
     * Views and listeners are bound before getUserInfo runs, because its response writes into
     * memberType, fName, phoneNo and the other fields. A signed-in Firebase user is required,
     * since Uid comes from getCurrentUser().
     */
    private void iniView(final View view) {
        additional = view.findViewById(R.id.additionalVisitor);
        vehicleAdditional=view.findViewById(R.id.additionalVehicleVisitor);
        householdServices = view.findViewById(R.id.addHouseholdVisitor);
        household_servces = view.findViewById(R.id.household_servicesVisitor);
        fName = view.findViewById(R.id.editTextPersonNameVisitor);
        family_members = view.findViewById(R.id.family_membersVisitor);
        family_members1 = view.findViewById(R.id.family_members1Visitor);
        vehicledetails=view.findViewById(R.id.vehicle_detailsVisitor);
        // Each tap inflates one more row and appends it to the container, so repeated taps add
        // repeated rows. The vehicle and household buttons work the same way.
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

        phoneNo = view.findViewById(R.id.phonetextVisitor);
        profession = view.findViewById(R.id.editTextVisitor);
        email = view.findViewById(R.id.emailTXTVisitor);
        flat = view.findViewById(R.id.flatTXTVisitor);
        // The watcher is attached only to these three fields, the ones updateUserInfo requires.
        // email and flat are display-only text views.
        fName.addTextChangedListener(formTextWatcher);
        phoneNo.addTextChangedListener(formTextWatcher);
        profession.addTextChangedListener(formTextWatcher);
        memberType = view.findViewById(R.id.memberTypeVisitor);
        formLayout = view.findViewById(R.id.accntprfileVisitorConsLayout);
        formLayout.setOnClickListener(this);
        addImage = view.findViewById(R.id.addPhotoVisitor);
        profileImage = view.findViewById(R.id.circleImageViewVisitor);
        storageReference= FirebaseStorage.getInstance().getReference();
        addImage.setOnClickListener(this);
        sbmit = view.findViewById(R.id.submitVisitorUserInfo);
        sbmit.setOnClickListener(this);
        fAuth = FirebaseAuth.getInstance();
        user = fAuth.getCurrentUser();
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        Uid = user.getUid();
        getUserInfo();
    }

    /**
     * Shows a cancelable loading dialog, then asks the API for the member record of Uid in the
     * society saved in preferences. An empty string is sent when no society name is stored.
     */
    private void getUserInfo() {
        loading = ProgressDialog.show(getContext(), "Loading User Info", "Please wait...", true, true);
        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);
        societyName = preferences.getString(Constants.society_Name, "");
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        Call<UserModel> userModelCall = apiInterface.getMemberType(Uid, societyName);
        userModelCall.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // Callbacks can arrive after the fragment is detached, when getContext() would be
                // null, so they return early.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // loading is dismissed here on a successful response with a body, and then
                        // the body fills the form.
                        loading.dismiss();
                        getUserInfoResponse(response);
                    }
                }
            }
            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only PICK_IMAGE with RESULT_OK changes the form: it previews the picked image and starts its
     * upload. TAKE_PICTURE with RESULT_OK only stores the returned thumbnail in bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
           if (requestCode == PICK_IMAGE) {
                if (resultCode == Activity.RESULT_OK) {
                    // contentURI and imageName are fields read by uploadFile, so both must be set
                    // before it is called.
                    try {
                        contentURI = data.getData();
                        // The file path is used only to take the file name for the storage object;
                        // with no path the Uri's last segment gives it. The preview bitmap is
                        // decoded from the content URI itself.
                        imagePath = getImagesPath(contentURI);
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                        File img=new File(imagePath != null ? imagePath : contentURI.getLastPathSegment());
                        profileImage.setImageBitmap(bitmap);
                        imageName=img.getName();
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
                }
            }
    }
    /**
     * On Android 6.0 or later without read permission, this only requests the storage permissions
     * and does not open the picker. Otherwise it opens a chooser for an ACTION_PICK image intent,
     * provided some app can handle it.
     */
    private void getImageFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA_ACCESS_PERMISSION);
        } else {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_PICK);
            if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(i, "Select Picture"), PICK_IMAGE);
                      }
        }
    }

    /**
     * Uploads contentURI to Firebase Storage behind a progress dialog, then fetches the stored
     * object's download URL into url. A failure in either the upload or the URL step goes to the
     * shared uploadFailed listener.
     */
    private void uploadFile(){
        if(contentURI!=null){
            ProgressDialog mProgressDialog=new ProgressDialog(getContext());
            mProgressDialog.setTitle(getString(R.string.uploading_image_member));
            mProgressDialog.show();
            // The object name is the picked file's name in a random folder under a fixed folder, so
            // a later file with the same name never replaces the earlier object.
            StorageReference mStorageRef = storageReference.child("Melba2020/"+UUID.randomUUID()+"/"+imageName+" ");
            OnFailureListener uploadFailed = e -> {
                // Dismissing before the isAdded check closes the dialog even when the fragment is
                // gone; only the toast needs a context.
                mProgressDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), getString(R.string.err) + e.getMessage());
            };
            mStorageRef.putFile(contentURI).addOnSuccessListener(taskSnapshot -> mStorageRef.getDownloadUrl().addOnSuccessListener(uri ->
            {mProgressDialog.dismiss();
                url= uri.toString();
                Log.e("url",url);
            }).addOnFailureListener(uploadFailed)).addOnFailureListener(uploadFailed).addOnProgressListener(taskSnapshot -> {
                // Percentage from bytes sent: 50,000 of 200,000 bytes gives 25.0, and the int cast
                // shows "Uploaded 25%...".
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                mProgressDialog.setMessage("Uploaded " + (int) progress + "%...");
            });
        }else{
            Toast.makeText(getContext(),"    ",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Queries the MediaStore DATA column for the Uri and reads it from the first row. getString
     * returns null when that column is null, and onActivityResult then falls back to the Uri's
     * last segment.
     */
    public String getImagesPath(Uri uri){
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * Fills the form from the fetched member, and a null profile picture shows the default account
     * icon instead. Setting fName, phoneNo and profession also fires formTextWatcher, so the
     * submit button state matches the loaded values.
     */
    private void getUserInfoResponse(Response<UserModel> response) {
        if (response.body().getProfile_picture() != null) {
            Glide.with(getActivity())
                    .load(response.body().getProfile_picture())
                    .into(profileImage);
        } else {
            Glide.with(getActivity())
                    .load(R.drawable.ic_account_circle)
                    .into(profileImage);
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
     * The two checks are exact opposites on trimmed text. All three fields non-empty enables the
     * button with the green style, and any empty field disables it in grey. For example, a name of
     * only spaces trims to empty and disables the button.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String usernameInput = fName.getText().toString().trim();
            String phoneInput = phoneNo.getText().toString().trim();
            String professionInput=profession.getText().toString().trim();
            if (!usernameInput.isEmpty() && !phoneInput.isEmpty() && !professionInput.isEmpty()) {
                sbmit.setEnabled(true);
                sbmit.setBackgroundResource(R.drawable.sign_up_button);
                sbmit.setTextColor(Color.WHITE);
            }
            if(usernameInput.length() == 0 ||phoneInput.length()==0||professionInput.length()==0) {
                sbmit.setEnabled(false);
                sbmit.setBackgroundResource(R.drawable.button_edittext_border);
                sbmit.setTextColor(Color.GRAY);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * One listener serves the submit button, the add-photo image and the form background, and the
     * clicked view is matched by identity.
     */
    @Override
    public void onClick(View v) {
        if (v == sbmit) {
            updateUserInfo();
        }
        else if (v == addImage) {
            getImageFromGallery();
        }
        else if (v == formLayout) {
            closeKeyboard();
        }
    }
    /**
     * Hides the soft keyboard through the focused view's window token; when no view has focus,
     * nothing happens.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows a progress dialog, validates the form, then posts the edited profile. Checks run in
     * the order name, phone, profession, picture URL. The first empty one dismisses the dialog,
     * shows its error and returns without sending a request.
     */
    private void updateUserInfo() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.updating_account_details_member));
        Drawable indeterminateDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        indeterminateDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(indeterminateDrawable);
        progressDialog.show();

        String societyName = preferences.getString(Constants.society_Name, "");
        String fullName = fName.getText().toString();
        String phoneNo1 = phoneNo.getText().toString();
        String professionNew=profession.getText().toString();
        if (TextUtils.isEmpty(fullName)) {
            progressDialog.dismiss();
            fName.setError(getString(R.string.enter_name_accnt_member));
            return;
        }
        else if (TextUtils.isEmpty(phoneNo1)) {
            progressDialog.dismiss();
            phoneNo.setError(getString(R.string.enter_phone_member_accnt));
            return;
        }
        else if (TextUtils.isEmpty(professionNew)) {
            progressDialog.dismiss();
            profession.setError(getString(R.string.accnt_member_profession));
            return;
        }
        else if (TextUtils.isEmpty(url)) {
            progressDialog.dismiss();
            Utility.showToast(getContext(), getString(R.string.attch));
            return;
        }
        UpdateUserInfo userInfo = new UpdateUserInfo();
        userInfo.fullName = fullName;
        userInfo.phoneNumber = phoneNo1;
        userInfo.societyName = societyName;
        userInfo.uid = Uid;
        userInfo.profile_picture = url;
        userInfo.prof = professionNew;

        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        Call<ResponseBody> responseBodyCall = apiInterface.updateUserInfo(userInfo);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) return;
                // On success VisitorActivity is started, and the current activity is not finished
                // here.
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    Utility.showToast(getContext(), Constants.userProfileUpdated);
                    Intent visitorProfile=new Intent(getContext(), VisitorActivity.class);
                    startActivity(visitorProfile);
                } else {
                    progressDialog.dismiss();
                    // A non-2xx reply shows its HTTP status code, for example 500, under the
                    // message.
                    Utility.showToast(getContext(), "Unable to Update User Profile\n" + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Dismissing before the isAdded check closes the dialog even when the fragment is
                // gone; only the toast needs a context.
                progressDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), "Unable to Update User Profile\n" + t.getMessage());
            }
        });
    }
}
