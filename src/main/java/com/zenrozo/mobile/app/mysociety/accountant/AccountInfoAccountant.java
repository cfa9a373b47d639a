/*
 * Shows and edits the signed-in user's profile in a fragment. On view creation it wires the
 * widgets, fetches the user's record from the backend by Firebase UID and saved society name, and
 * fills the form. A text watcher enables the submit button only while name, phone and profession
 * are all non-blank. Picking a gallery image previews it and uploads it to Firebase Storage;
 * submitting validates the form and posts an update, then opens AccountantActivity. The url field
 * links the two flows: the fetched profile sets it, a finished upload replaces it, and the update
 * sends whatever it holds.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.AccountantActivity;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.memberfragments.HouseHoldServicesMem;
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

public class AccountInfoAccountant extends Fragment implements View.OnClickListener{
    /**
     * Request code for the gallery chooser; onActivityResult matches it to decode, preview and
     * upload the chosen image.
     */
    private final int PICK_IMAGE = 2;
    /**
     * Request code passed with the storage permission request made before the gallery is opened.
     */
    private static final int REQUEST_STORAGE_ACCESS_PERMISSION = 5674;
    /**
     * Request code whose result's thumbnail onActivityResult keeps in bitmap.
     */
    private final int TAKE_PICTURE = 4;
    AlertDialog.Builder builder;
    EditText fName,phoneNo;
    EditText name,relation;
    TextView email,memberTypeMember,flat;
    Bitmap bitmap;
    Uri contentURI;
    String imageName, imagePath,societyName;
    ImageView addImage,household_servces,vehicledetails,family_members,family_members1,profileImage,householdPageMem;
    Button sbmit;
    EditText profession;
    TextView add_more;
    /**
     * url is the profile picture link sent on update. It is seeded from the fetched profile and
     * overwritten by each finished upload, and updateUserInfo refuses to send while it is empty.
     */
    String fullNameNEw,phoneNoNew,professionNew,url,Uid;
    SharedPreferences preferences;
    StorageReference storageReference;
    Uri filePath;
    ProgressDialog loading;
    LinearLayout additional,vehicleAdditional,householdServices;
    LinearLayout formLayout ;
    FirebaseAuth fAuth;
    FirebaseUser user;

    public AccountInfoAccountant() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_account_info_accountant, container, false);
        // Widgets, listeners and the profile fetch are all set up before the view is returned, so
        // the form is wired before the fragment shows it.
        initView(v);
        return v;
    }
    /**
     * Finds every widget, attaches click and text listeners, reads the Firebase user and
     * preferences, and only then calls getUserInfo, which needs Uid and preferences to be set.
     */
    private void initView(View v) {
        additional=v.findViewById(R.id.additionalAccountant);
        householdPageMem = v.findViewById(R.id.householdPageAccountant);
        vehicleAdditional=v.findViewById(R.id.additionalVehicleAccountant);
        householdServices=v.findViewById(R.id.addHouseholdAccountant);
        household_servces=v.findViewById(R.id.household_servicesAccountant);
        fName=v.findViewById(R.id.editTextPersonNameAccountant);
        family_members=v.findViewById(R.id.family_membersAccountant);
        family_members1=v.findViewById(R.id.family_members1Accountant);
        vehicledetails=v.findViewById(R.id.vehicle_detailsAccountant);
        // Each tap inflates a fresh family-member row and appends it, so repeated taps stack more
        // rows; nothing in this class removes them.
        family_members.setOnClickListener(view -> {
            View row=   getLayoutInflater().inflate(R.layout.row_add_family_members,null,false);
            additional.addView(row);

        });

        vehicledetails.setOnClickListener(view -> {
            View row=   getLayoutInflater().inflate(R.layout.row_add_additional_vehicle,null,false);
            vehicleAdditional.addView(row);

        });


        household_servces.setOnClickListener(view -> {
            View row=   getLayoutInflater().inflate(R.layout.row_add_additional_household,null,false);
            householdServices.addView(row);

        });

        // Swaps in the household services fragment and retitles the host activity's toolbar, which
        // must contain the toolbar_idAccountant view.
        householdPageMem.setOnClickListener(view -> {
            changeFrag(new HouseHoldServicesMem());
            Toolbar tool = getActivity().findViewById(R.id.toolbar_idAccountant);
            tool.setTitle(R.string.household_services);

        });







        phoneNo=v.findViewById(R.id.phonetextAccountant);
        profession=v.findViewById(R.id.editTextAccountant);
        email=v.findViewById(R.id.emailTXTAccountant);
        flat=v.findViewById(R.id.flatTXTAccountant);
        // The same watcher is attached to all three required fields, so the button state is
        // rechecked after an edit to any one of them.
        fName.addTextChangedListener(formTextWatcher);
        phoneNo.addTextChangedListener(formTextWatcher);
        profession.addTextChangedListener(formTextWatcher);
        memberTypeMember=v.findViewById(R.id.memberTypeAccountant);
        formLayout=v.findViewById(R.id.accntprfileAccountantConsLayout);
        formLayout.setOnClickListener(this);
        addImage=v.findViewById(R.id.addPhotoAccountant);
        profileImage=v.findViewById(R.id.circleImageViewAccountant);
        storageReference= FirebaseStorage.getInstance().getReference();
        addImage.setOnClickListener(this);
        sbmit=v.findViewById(R.id.submitUserInfoAccountant);
        sbmit.setOnClickListener(this);
        fAuth = FirebaseAuth.getInstance();
        user = fAuth.getCurrentUser();
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        // Requires a signed-in Firebase user; getCurrentUser returns null when nobody is signed
        // in, and this call would then throw.
        Uid=user.getUid();
        getUserInfo();
    }


    /**
     * Shows a tinted, cancelable progress dialog, then asks the backend for this user's record by
     * UID and the society name saved in preferences, which defaults to an empty string.
     */
    private void getUserInfo() {
        // The last argument makes the dialog cancelable. Every answer and failure dismisses it.
        loading = ProgressDialog.show(getContext(), "Loading User Info", "Please wait...", true,
                true);
        Drawable progressDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(progressDrawable);
        societyName = preferences.getString(Constants.society_Name, "");
        Call<UserModel> calls = ApiClient.getApiClient()
                .create(ApiInterface.class).getMemberType(Uid, societyName);
        calls.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call,
                                   Response<UserModel> response) {
                // The answer can arrive after the fragment has left its activity; returning here
                // keeps getString, Glide and the views from being touched while detached.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    loading.dismiss();
                    getUserInfoResponse(response);
                } else {
                    loading.dismiss();
                    // The message is the error text followed by the HTTP status code, for example
                    // the error text then 404.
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

    /**
     * Expects a non-null body, which the caller has already checked. Fills every field from the
     * fetched record and falls back to the default account icon when the record has no picture
     * URL.
     */
    private void getUserInfoResponse(Response<UserModel> response) {
        if(response.body().getProfile_picture() != null) {
            Glide.with(getActivity()).load(response.body().getProfile_picture()).into(profileImage);
        } else{
            Glide.with(getActivity()).load(R.drawable.ic_account_circle).into(profileImage);
        }

        fullNameNEw=response.body().getFullName();
        phoneNoNew=response.body().getPhoneNumber();
        professionNew=response.body().getProfession();
        // Seeding url with the stored picture lets the user save other edits without uploading a
        // new image.
        url=response.body().getProfile_picture();
        memberTypeMember.setText(response.body().getMember_type());
        fName.setText(response.body().getFullName());
        phoneNo.setText(response.body().getPhoneNumber());
        profession.setText(response.body().getProfession());
        email.setText(response.body().getEmail());
        flat.setText("Flat Number :"+response.body().getFlatNo());

    }

    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // All three fields are reread and trimmed on every change, so a field holding only
            // spaces counts as empty.
            String nameInput = fName.getText().toString().trim();
            String mobileNoInput = phoneNo.getText().toString().trim();
            String professionInput = profession.getText().toString().trim();
            // This test and the next are exact opposites, so exactly one branch runs. For example,
            // name "A", phone "" and profession "X" fail this test and pass the next, leaving the
            // button disabled and gray.
            if (!nameInput.isEmpty() && !mobileNoInput.isEmpty() && !professionInput.isEmpty()) {
                sbmit.setEnabled(true);
                sbmit.setBackgroundResource(R.drawable.sign_up_button);
                sbmit.setTextColor(Color.WHITE);
            }
            if (nameInput.length() == 0 || mobileNoInput.length() == 0 || professionInput.length() == 0) {
                sbmit.setEnabled(false);
                sbmit.setBackgroundResource(R.drawable.button_edittext_border);
                sbmit.setTextColor(Color.GRAY);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onClick(View view) {
        // Clicks are told apart by comparing the view with the three widgets this fragment
        // registered itself on.
        if (view == sbmit) {
            updateUserInfo();
        }
        if(view == addImage) {
            getImageFromGallery();
        }
        if(view == formLayout){
            closeKeyboard();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick reads the image URI, resolves its file path, decodes a bitmap for the
        // preview, takes the file name for the storage object and starts the upload.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    contentURI = data.getData();
                    imagePath = getImagesPath(contentURI);
                    bitmap= MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    File myFile = new File(imagePath != null ? imagePath : contentURI.getLastPathSegment());
                    profileImage.setImageBitmap(bitmap);
                    imageName=myFile.getName();
                    uploadFile();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera result carries only a thumbnail under the "data" extra, and it is
                // stored in bitmap without being shown or uploaded.
                bitmap = (Bitmap) data.getExtras().get("data");
            }
        }
    }
    /**
     * Hiding the keyboard needs the window token of the view that has focus; when nothing has
     * focus, the keyboard is left alone.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    // Resolves the file system path behind a media content URI.
    public String getImagesPath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // When the content provider gives no cursor, the URI's last path segment is returned
        // instead, the same fallback the caller applies.
        if (cursor == null) return uri.getLastPathSegment();
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read; a media URI points at a single image.
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * Needs contentURI and imageName set by onActivityResult. Shows a progress dialog, uploads the
     * picked file, and only after the upload succeeds asks for its download URL.
     */
    private void uploadFile(){
        if(contentURI != null){
            // Bumps the shared image counter in Constants once for every upload started.
            Constants.imageNo++;
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getString(R.string.uploading_image_member));
            progressDialog.show();
           // The object name is the picked file's name plus a trailing space, in a folder of its
           // own, so two pictures with the same file name never share a storage object.
           StorageReference  imageReference = storageReference.child("Melba2020/" + UUID.randomUUID() + "/" + imageName+" ");
           // One listener serves both the upload and the download URL lookup, so either failure
           // dismisses the dialog and reports its message.
           OnFailureListener uploadFailed = e -> {
               progressDialog.dismiss();
               if (!isAdded()) return;
               Toast.makeText(getContext(), getString(R.string.err) + e.getMessage(), Toast.LENGTH_LONG).show();
           };
            imageReference.putFile(contentURI)
                    .addOnSuccessListener(taskSnapshot -> imageReference.getDownloadUrl().addOnSuccessListener(uri -> {
                        progressDialog.dismiss();
                        url=uri.toString();
                        Log.e("url", url);

                    }).addOnFailureListener(uploadFailed)).addOnProgressListener(taskSnapshot -> {
                        // Percent uploaded from bytes sent over total bytes; 512 of 2048 bytes
                        // gives 25.0, shown as "Uploaded 25%...".
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        progressDialog.setMessage("Uploaded " + ((int) progress) + "%...");
                    }).addOnFailureListener(uploadFailed);
        }else {
            Toast.makeText(getContext(), "    ", Toast.LENGTH_LONG).show();

        }
    }


    private void getImageFromGallery() {
        // Permission is checked at run time only from Android M up. Without read access it
        // requests both storage permissions, and this call does not open the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_ACCESS_PERMISSION);
        }else{
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_PICK);
            // The chooser is started only when some app can handle an image pick, so
            // startActivityForResult is never called with an intent nothing resolves.
            if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(i, "Select Picture"), PICK_IMAGE);
            }
        }
    }

    /**
     * Shows a tinted progress dialog, then validates in order name, phone, profession and picture
     * URL. The first failure dismisses the dialog and flags its field or shows a toast, and no
     * request is sent.
     */
    private void updateUserInfo() {

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.updating_account_details_member));
        Drawable progressDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progressDrawable);
        progressDialog.show();
        // The field values are read into locals here, so the request carries the form as it stood
        // at the moment of the tap.
        String userUid = Uid;

        String profile_picture = url;
        String societyName = preferences.getString(Constants.society_Name, "");
        String fullName = fName.getText().toString();

        String phoneNumber = phoneNo.getText().toString();

        String professionText = profession.getText().toString();


        if (TextUtils.isEmpty(fullName)) {
            progressDialog.dismiss();
            fName.setError(getString(R.string.enter_name_accnt_member));
        } else if (TextUtils.isEmpty(phoneNumber)) {
            progressDialog.dismiss();
            phoneNo.setError(getString(R.string.enter_phone_member_accnt));
        }
        else if (TextUtils.isEmpty(professionText)) {
            progressDialog.dismiss();
            profession.setError(getString(R.string.accnt_member_profession));
        }

        else if (TextUtils.isEmpty(url)) {
            progressDialog.dismiss();
            Utility.showToast(getContext(), getString(R.string.attch));
        } else {


            // Builds the request body from the local copies read above, including the society name
            // from preferences.
            UpdateUserInfo updateUserInfo = new UpdateUserInfo();
            updateUserInfo.fullName = fullName;
            updateUserInfo.phoneNumber = phoneNumber;
            updateUserInfo.societyName = societyName;
            updateUserInfo.uid = userUid;
            updateUserInfo.profile_picture = profile_picture;
            updateUserInfo.prof = professionText;

            Call<ResponseBody> call = ApiClient.getApiClient().create(ApiInterface.class).updateUserInfo(updateUserInfo);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A reply that comes after the fragment has detached is ignored, so no toast
                    // or activity start runs without a context.
                    if (!isAdded()) return;
                    if (response.isSuccessful()) {
                        progressDialog.dismiss();
                        Utility.showToast(getContext(), Constants.userProfileUpdated);
                        // A successful update starts AccountantActivity again, so the host screen
                        // is rebuilt with the saved data.
                        Intent intent = new Intent(getContext(), AccountantActivity.class);
                        startActivity(intent);
                    } else {
                        progressDialog.dismiss();
                        Utility.showToast(getContext(), getString(R.string.unable_profile_update));
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    if (!isAdded()) return;
                    Utility.showToast(getContext(), getString(R.string.unable_profile_update));
                }
            });

        }
    }


    /**
     * Replaces whatever is in the fragAccountant container and adds the change to the back stack,
     * so Back returns to this form.
     */
    private void changeFrag(Fragment frag)
    {
        FragmentManager manager;
        FragmentTransaction transaction;
        manager = getActivity().getSupportFragmentManager();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.fragAccountant, frag);
        transaction.addToBackStack(null);
        transaction.commit();
    }


}
