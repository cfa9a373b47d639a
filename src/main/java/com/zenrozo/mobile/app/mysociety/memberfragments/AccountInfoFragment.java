/*
 * Member profile screen. On creation it asks the REST API for the signed-in Firebase user's
 * profile in the society stored in preferences and fills the form. Picking a gallery image uploads
 * it to Firebase Storage at once, and the download URL lands in url. Submitting validates the
 * fields and sends them with url through updateUserInfo, then opens MainActivity. A TextWatcher
 * enables submit only while name, phone and profession are non-blank. Icons append blank family,
 * vehicle and household rows or swap in HouseHoldServicesMem.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;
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

public class AccountInfoFragment extends Fragment implements View.OnClickListener {

    EditText phoneNo;
    EditText profession;

    EditText fName, name, relation;
    FirebaseUser user;

    FirebaseAuth fAuth;
    TextView email, flat, memberTypeMember;
    ImageView vehicledetails, household_servces, family_members, family_members1, householdPageMem;


    Button sbmit;
    LinearLayout formLayout, additional, vehicleAdditional, householdServices;
    ImageView addImage, profileImage;
    ProgressDialog loading;
    SharedPreferences preferences;
    String societyName;
    /**
     * url starts as the server's picture (possibly null) and is replaced by the Storage download
     * URL when an upload finishes. updateUserInfo refuses to submit while it is empty.
     */
    String phoneNoNew, professionNew, url, Uid;
    String fullNameNEw;


    StorageReference storageReference;
    /**
     * onActivityResult tells apart the results of the gallery picker and the camera capture by
     * these request codes.
     */
    private final int PICK_IMAGE = 2;
    private final int TAKE_PICTURE = 4;
    /**
     * contentURI is the gallery URI of the picked image. uploadFile uploads from it and skips the
     * upload when it is null.
     */
    Uri contentURI, filePath;
    String imagePath, imageName;
    Bitmap bitmap;


    AlertDialog.Builder builder;
    /**
     * Both the storage permission request and the camera permission request use this one code.
     */
    private static final int REQUEST_CAMERA_ACCESS_PERMISSION = 5674;

    public AccountInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        additional = view.findViewById(R.id.additional);
        householdPageMem = view.findViewById(R.id.householdPageMem);
        vehicleAdditional = view.findViewById(R.id.additionalVehicle);
        householdServices = view.findViewById(R.id.addHousehold);
        household_servces = view.findViewById(R.id.household_services);
        fName = view.findViewById(R.id.editTextPersonNameM);

        family_members = view.findViewById(R.id.family_members);
        family_members1 = view.findViewById(R.id.family_members1);
        vehicledetails = view.findViewById(R.id.vehicle_details);

        // Each tap inflates a new blank row and appends it. With a null parent, addView supplies
        // the layout params, and rows keep piling up until the view is recreated.
        family_members.setOnClickListener(v -> {
            @SuppressLint("InflateParams")
            View rowView1 = getLayoutInflater().inflate(R.layout.row_add_family_members, null, false);
            additional.addView(rowView1);
        });
        vehicledetails.setOnClickListener(v -> {
            @SuppressLint("InflateParams")
            View rowView1 = getLayoutInflater().inflate(R.layout.row_add_additional_vehicle, null, false);
            vehicleAdditional.addView(rowView1);
        });
        household_servces.setOnClickListener(v -> {
            @SuppressLint("InflateParams")
            View rowView1 = getLayoutInflater().inflate(R.layout.row_add_additional_household, null, false);
            householdServices.addView(rowView1);
        });
        // The toolbar belongs to the host activity, so this depends on that activity's layout
        // containing toolbar_id1.
        householdPageMem.setOnClickListener(v -> {
            changeFrag(new HouseHoldServicesMem());
            Toolbar bar = getActivity().findViewById(R.id.toolbar_id1);
            bar.setTitle(R.string.household_services);
        });
        phoneNo = view.findViewById(R.id.phonetextMember);
        profession = view.findViewById(R.id.editText);

        email = view.findViewById(R.id.emailTXT);
        flat = view.findViewById(R.id.flatTXT);
        // The watchers are attached before getUserInfo runs, so the setText calls in the response
        // fire them again. Submit becomes enabled as soon as all three server values come back
        // non-blank.
        fName.addTextChangedListener(formTextWatcher);
        phoneNo.addTextChangedListener(formTextWatcher);
        profession.addTextChangedListener(formTextWatcher);
        memberTypeMember = view.findViewById(R.id.memberTypeMember);
        formLayout = view.findViewById(R.id.accntprfileMemberConsLayout);
        formLayout.setOnClickListener(this);
        addImage = view.findViewById(R.id.addPhoto);
        profileImage = view.findViewById(R.id.circleImageViewM);
        storageReference = FirebaseStorage.getInstance().getReference();
        addImage.setOnClickListener(this);

        sbmit = view.findViewById(R.id.submitUserInfo);
        sbmit.setOnClickListener(this);
        fAuth = FirebaseAuth.getInstance();
        user = fAuth.getCurrentUser();
        // preferences must be set before getUserInfo, because that method reads the society name
        // from it.
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);

        // FirebaseAuth.getCurrentUser returns null when nobody is signed in, so this screen
        // requires a signed-in user.
        Uid = user.getUid();
        getUserInfo();


    }

    /**
     * addToBackStack(null) makes Back pop the replacement and return to this screen.
     */
    private void changeFrag(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragTr, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    private void getUserInfo() {
        // The two final true arguments make the dialog indeterminate and cancelable. Back can
        // close it, but the request keeps running.
        loading = ProgressDialog.show(getContext(), "Loading User Info", "Please wait...", true, true);
        ProgressBar progressBar = new ProgressBar(getContext());

        // mutate() gives this drawable its own state, so the green tint does not change other
        // progress bars that share the same drawable.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), android.graphics.PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);
        societyName = preferences.getString(Constants.society_Name, "");
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        Call<UserModel> call = apiInterface.getMemberType(Uid, societyName);
        call.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // Each branch dismisses the dialog before the isAdded check, so it closes even
                // when the fragment has left. The check stops getString and getContext from
                // running while the fragment is detached.
                if (response.isSuccessful() && response.body() != null) {
                    loading.dismiss();
                    if (!isAdded()) return;

                    getUserInfoResponse(response);


                } else {
                    loading.dismiss();
                    if (!isAdded()) return;
                    // The HTTP status code is appended right after the error text.
                    Toast.makeText(getContext(), getString(R.string.err) + response.code(), Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    @SuppressLint("SetTextI18n")
    private void getUserInfoResponse(Response<UserModel> response) {
        // A null picture URL loads the default account icon instead.
        if (response.body().getProfile_picture()!=null){
            Glide.with(getActivity()).load(response.body().getProfile_picture()).into(profileImage);
        }else{
            Glide.with(getActivity()).load(R.drawable.ic_account_circle).into(profileImage);
        }
        fullNameNEw = response.body().getFullName();
        phoneNoNew = response.body().getPhoneNumber();
        professionNew = response.body().getProfession();
        // The server's picture URL seeds url. If it is null, submit stays rejected until an upload
        // supplies a URL.
        url = response.body().getProfile_picture();

        memberTypeMember.setText(response.body().getMember_type());
        fName.setText(response.body().getFullName());
        phoneNo.setText(response.body().getPhoneNumber());
        profession.setText(response.body().getProfession());
        email.setText(response.body().getEmail());
        // The flat number is appended with no space, so flat A-101 shows as "Flat Number :A-101".
        flat.setText("Flat Number :" + response.body().getFlatNo());


    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the stored references. A tap on the form
        // background only hides the keyboard.
        if (view == sbmit) {
            updateUserInfo();
        } else if (view == addImage) {
            getImageFromGallery();


        } else if (view == formLayout) {
            closeKeyboard();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a gallery pick starts an upload. A camera result just keeps the thumbnail bitmap
        // from the "data" extra and neither shows nor uploads it.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    contentURI = data.getData();
                    imagePath = getImagesPath(contentURI);
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    File file = new File(imagePath != null ? imagePath : contentURI.getLastPathSegment());
                    profileImage.setImageBitmap(bitmap);
                    imageName = file.getName();

                    // The upload starts as soon as an image is picked, before submit. Submit later
                    // sends whatever url holds at that moment.
                    uploadFile();

                } catch (FileNotFoundException e) {
                    // If reading the image fails, the error is only logged, and since uploadFile
                    // comes after the failing call, no upload starts.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            bitmap = (Bitmap) data.getExtras().get("data");
        }
    }

    /**
     * Asks the content resolver for the DATA column of the image. A null cursor falls back to the
     * URI's last path segment, and a null column value makes the caller fall back the same way.
     */
    public String getImagesPath(Uri uri) {

        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor == null) return uri.getLastPathSegment();
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index_data);

    }

    /**
     * The focused view's window token identifies the window whose keyboard should close. With
     * nothing focused, the call does nothing.
     */
    private void closeKeyboard() {
        // hide the soft keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Builds a dialog from choose_image_dialog. Its gallery option starts the same picker as the
     * add-photo button and then closes the dialog; cancel only closes it.
     */
    private void showAlertNotice() {
        builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.choose_image_dialog, null);
        Button cancel = dialogView.findViewById(R.id.cncl);
        TextView choseFromGallery = dialogView.findViewById(R.id.choosefromgallery);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();


        choseFromGallery.setOnClickListener(v -> {
            getImageFromGallery();
            dialog.dismiss();
        });


        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(builder.create().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        builder.create().getWindow().setAttributes(layoutParams);


    }


    /**
     * Uploads contentURI to Firebase Storage and shows progress in a dialog. Once the upload
     * succeeds it fetches the download URL and stores it in url for updateUserInfo to send.
     */
    private void uploadFile() {

        if (contentURI != null) {

            // Constants.imageNo is static, so this count runs across every instance of the
            // fragment for the life of the process.
            Constants.imageNo++;
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getString(R.string.uploading_image_member));
            progressDialog.show();


            // A random UUID folder under a fixed top folder keeps uploads of files with the same
            // name from overwriting each other. The object name also ends with a space, as built
            // here.
            StorageReference ref = storageReference.child("Melba2020/" + UUID.randomUUID() + "/" + imageName + " ");
            // One listener handles failures of both the upload and the URL lookup, so either
            // failure closes the dialog and reports the message.
            OnFailureListener uploadFailed = e -> {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), getString(R.string.err) + e.getMessage(), Toast.LENGTH_LONG).show();
            };
            ref.putFile(contentURI)
                    .addOnSuccessListener(taskSnapshot -> {
                        // The download URL can be fetched only after the upload succeeds. Until it
                        // arrives, url still holds the previous value, so a submit in the meantime
                        // sends the old picture or is rejected if url is empty.
                        ref.getDownloadUrl().addOnSuccessListener(uri -> {
                            progressDialog.dismiss();

                            url = uri.toString();

                            Log.e("url", url);

                        }).addOnFailureListener(uploadFailed);
                    })
                    .addOnFailureListener(uploadFailed)

                    // Observe upload progress
                    .addOnProgressListener(taskSnapshot -> {


                        {
                            // Multiplying by 100.0 first forces floating-point division: 512000 of
                            // 2048000 bytes gives 25.0 and the message "Uploaded 25%...". If the
                            // total is 0, the result is NaN, and casting NaN to int gives 0.
                            double progress
                                    = (100.0
                                    * taskSnapshot.getBytesTransferred()
                                    / taskSnapshot.getTotalByteCount());

                            progressDialog.setMessage(
                                    "Uploaded "
                                            + (int) progress + "%...");
                        }
                    });
        } else {
            // With no picked URI, nothing is uploaded and only this toast appears.
            Toast.makeText(getContext(), "    ", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the gallery picker once read access is granted. On API 23 and up without permission,
     * it asks for both read and write storage and returns without opening the picker, so the user
     * has to tap again after granting.
     */
    private void getImageFromGallery() {


        int readExternalPermission = ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (readExternalPermission != PackageManager.PERMISSION_GRANTED))) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CAMERA_ACCESS_PERMISSION);

        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // If no app can handle the pick intent, nothing happens and no message is shown.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
            }
        }
    }

    /**
     * The same check-then-request pattern applies to the camera. A captured result comes back
     * through the TAKE_PICTURE branch of onActivityResult.
     */
    private void getImageFromCamera() {
        int cameraPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);

        if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (cameraPermission != PackageManager.PERMISSION_GRANTED))) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_ACCESS_PERMISSION);

        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, TAKE_PICTURE);
            }
        }
    }

    private void updateUserInfo() {
        ProgressDialog processDialog = new ProgressDialog(getContext());
        processDialog.setIndeterminate(true);
        processDialog.setMessage(getString(R.string.updating_account_details_member));
        ProgressBar progressBar = new ProgressBar(getContext());


        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), android.graphics.PorterDuff.Mode.SRC_IN);
        processDialog.setIndeterminateDrawable(drawable);


        // The dialog appears before validation, so every failing check has to dismiss it before
        // returning.
        processDialog.show();
        // The society name is read from preferences again rather than taken from the field
        // getUserInfo filled.
        String societyName = preferences.getString(Constants.society_Name, "");
        String phoneNumber = phoneNo.getText().toString();
        String fullName = fName.getText().toString();
        String professionNew = profession.getText().toString();
        // The checks run in order: name, phone, profession, then picture URL; the first empty one
        // sets its error and stops. They do not trim, unlike the watcher, so whitespace-only text
        // passes here even though the watcher keeps the button disabled for it.
        if (TextUtils.isEmpty(fullName)) {
            processDialog.dismiss();
            fName.setError(getString(R.string.enter_name_accnt_member));
            return;
        } else if (TextUtils.isEmpty(phoneNumber)) {
            processDialog.dismiss();
            phoneNo.setError(getString(R.string.enter_phone_member_accnt));
            return;
        } else if (TextUtils.isEmpty(professionNew)) {
            processDialog.dismiss();
            profession.setError(getString(R.string.accnt_member_profession));
            return;
        } else if (TextUtils.isEmpty(url)) {
            processDialog.dismiss();
            Utility.showToast(getContext(), getString(R.string.attch));
            return;
        }

        // The payload carries the current field values, the Firebase uid and url, which may come
        // from the server or from a new upload.
        UpdateUserInfo data = new UpdateUserInfo();
        data.fullName = fullName;
        data.phoneNumber = phoneNumber;
        data.societyName = societyName;
        data.uid = Uid;
        data.profile_picture = url;
        data.prof = professionNew;


        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.updateUserInfo(data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                // On success a new MainActivity is started. On a non-2xx response or a network
                // failure, the same "unable to update" message is shown.
                if (response.isSuccessful()) {
                    processDialog.dismiss();
                    if (!isAdded()) return;
                    Utility.showToast(getContext(), Constants.userProfileUpdated);
                    Intent intent = new Intent(getContext(), MainActivity.class);

                    startActivity(intent);


                } else {
                    processDialog.dismiss();
                    if (!isAdded()) return;
                    Utility.showToast(getContext(), getString(R.string.unable_profile_update));
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                processDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), getString(R.string.unable_profile_update));

            }
        });


    }


    /**
     * Enables and styles the submit button only while all three fields hold non-blank text after
     * trimming.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String fullNameNew = fName.getText().toString().trim();
            String phoneNumberNew = phoneNo.getText().toString().trim();
            String professionnew = profession.getText().toString().trim();
            // The two conditions are complements, so exactly one branch runs on each change. For
            // example, with name and phone filled and profession blank, only the second branch
            // runs and the button turns grey and disabled.
            if (!fullNameNew.isEmpty() && !phoneNumberNew.isEmpty() && !professionnew.isEmpty()) {
                sbmit.setEnabled(true);
                sbmit.setBackgroundResource(R.drawable.sign_up_button);
                sbmit.setTextColor(Color.WHITE);
            }
            if (fullNameNew.length() == 0 || phoneNumberNew.length() == 0 ||professionnew.length()==0) {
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
