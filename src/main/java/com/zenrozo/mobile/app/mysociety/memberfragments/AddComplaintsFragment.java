/*
 * Lets a signed-in member file a complaint with an optional picture. Picking a gallery image fills
 * the preview and file name, then uploads the image at once to Firebase Storage and keeps the
 * resulting download URL in a field. Submitting first fetches the member's profile for the society
 * saved in shared preferences. It then checks the title and body, posts a complaint carrying that
 * URL, and on success swaps in the complaint list. A text watcher enables the submit button only
 * while both fields hold text, and a bottom bar swaps between the list and this form.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.AlertDialog;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.zenrozo.mobile.app.mysociety.model.RegisterComplaints;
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

public class AddComplaintsFragment extends Fragment implements View.OnClickListener {

    EditText cmplaintTitle, cmplaintBody;
    Button sbmitCmplaints;
    String complaintTitle, complaintBody;
    String user_name,flatno;
    ImageView attachComplaintImage,imageThumbNail;
    FirebaseUser user;
    FirebaseAuth fAuth;
    String Uid;
    SharedPreferences preferences;
    String societyname,url;
    TextView complaintProof,imageFileNameComplaint;
    StorageReference storageReference;
    String imageName;
    LinearLayout formLayout;
    /**
     * bitmap and contentURI hold the last picked image and are shared by onActivityResult,
     * uploadFile and the preview dialog.
     */
    Bitmap bitmap;
    Uri contentURI;
    String imagePath;


    BottomNavigationView bottomNavigationView;

    private static final int REQUEST_CAMERA_ACCESS_PERMISSION = 5674;
    /**
     * Request codes are matched in onActivityResult, which handles only PICK_IMAGE and
     * TAKE_PICTURE.
     */
    private final int PICK_IMAGE = 2;
    private final int PICK_VIDEO= 3;
    private final int TAKE_PICTURE = 4;
    private final int TAKE_VIDEO= 5;
    /**
     * Runs on every edit of either field and reads both, so the button state reflects the pair
     * rather than the field just edited. Text is trimmed first, so a title of three spaces counts
     * as empty and keeps the button disabled.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String title = cmplaintTitle.getText().toString().trim();
            String body = cmplaintBody.getText().toString().trim();
            if (!title.isEmpty() && !body.isEmpty()) {
                sbmitCmplaints.setEnabled(true);
                sbmitCmplaints.setBackgroundResource(R.drawable.sign_up_button);
                sbmitCmplaints.setTextColor(Color.WHITE);

            }

            // After trimming, the two checks are exclusive: either both fields have text and the
            // button is styled as active, or at least one is empty and the button is greyed out
            // and disabled.
            if (title.length() == 0 || body.length() == 0) {
                sbmitCmplaints.setEnabled(false);
                sbmitCmplaints.setBackgroundResource(R.drawable.button_edittext_border);
                sbmitCmplaints.setTextColor(Color.GRAY);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void afterTextChanged(Editable s){

        }
    };



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_complaints, container, false);
        initView(view);
        return view;
    }

    /**
     * Wires views, listeners and session data. user.getUid() needs a signed-in Firebase user,
     * because getCurrentUser() returns null otherwise.
     */
    private void initView(View view) {
        cmplaintTitle = view.findViewById(R.id.memberComplaintTitle);
        formLayout = view.findViewById(R.id.addCmplnts);
        attachComplaintImage = view.findViewById(R.id.attachComplaintProof1);
        attachComplaintImage.setOnClickListener(this);
        formLayout.setOnClickListener(this);
        // Root reference of the default Firebase Storage bucket; uploadFile builds each upload
        // path as a child of it.
        storageReference = FirebaseStorage.getInstance().getReference();
        cmplaintBody = view.findViewById(R.id.memberComplaintBody);
        sbmitCmplaints = view.findViewById(R.id.sbmitComplaint);
        fAuth = FirebaseAuth.getInstance();
        user =  fAuth.getCurrentUser();
        Uid =  user.getUid();
        preferences = getContext().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        // The society name is read again in submitComplaints, so the request uses the value stored
        // at submit time.
        societyname = preferences.getString(Constants.society_Name, "");
        complaintProof = view.findViewById(R.id.complaintProof1);
        imageFileNameComplaint = view.findViewById(R.id.imagefileNamecomplaint);
        imageThumbNail = view.findViewById(R.id.complaintAttchmnt);
        cmplaintTitle.addTextChangedListener(formTextWatcher);
        cmplaintBody.addTextChangedListener(formTextWatcher);
        sbmitCmplaints.setOnClickListener(this);
        getBottomNavigation(view);
    }

    /**
     * The list screen shows the same bottom bar. Each choice replaces the fragment in R.id.fragTr
     * and is pushed onto the back stack, so Back returns to the previous screen.
     */
    private void getBottomNavigation(View view) {
        bottomNavigationView = view.findViewById(R.id.nav_addcomplaint_view);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id1);
        // The tab is selected before the listener is attached, so marking it does not trigger a
        // navigation.
        bottomNavigationView.setSelectedItemId(R.id.addComplaints);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Fragment selectedFragment = null;
            switch (item.getItemId()) {
                case R.id.myComplaints:
                    selectedFragment = new ComplaintFragment();
                    toolbar.setTitle(R.string.complaints);
                    break;
                // Choosing this tab again builds a fresh form, so any typed text or picked image
                // is dropped. Unlike the other tab, it leaves the toolbar title unchanged.
                case R.id.addComplaints:
                    selectedFragment = new AddComplaintsFragment();
                    break;
            }

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragTr, selectedFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        });
    }

    /**
     * Only a successful gallery pick leads to an upload. A camera result just keeps the returned
     * bitmap and changes the label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK) {

                try {
                    contentURI = data.getData();
                    // The path is used only to derive a display name. When it is null, the URI's
                    // last segment is used instead, so a URI ending in media/42 gives the name 42.
                    imagePath = getImagesPath(contentURI);
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    File file = new File(imagePath != null ? imagePath : contentURI.getLastPathSegment());
                    imageThumbNail.setImageBitmap(bitmap);
                    // The tap-to-enlarge preview is wired only on Android O and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imageThumbNail.setOnClickListener(v -> showImage(bitmap));
                    }

                    imageName = file.getName();
                    complaintProof.setText(R.string.ntceattch);
                    imageFileNameComplaint.setText(imageName);
                    // The upload starts straight away, and url is set only when the download URL
                    // arrives. A complaint submitted before then, or with no image picked,
                    // therefore carries a null imgURL.
                    uploadFile();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == RESULT_OK) {

                // The camera result carries only a small thumbnail bitmap, in the "data" extra.
                bitmap = (Bitmap) data.getExtras().get("data");
                complaintProof.setText(R.string.nt);
            }
        }
    }


    /**
     * One listener serves three views, which it tells apart by identity.
     */
    @Override
    public void onClick(View v) {
        if (v == sbmitCmplaints) {
            submitComplaints();
        } else if (v == formLayout) {
            closeKeyboard();
        } else if (v == attachComplaintImage) {
            getImageFromGallery();
        }


    }

    private void getImageFromGallery() {
        // On Android M and above, the picker opens only once read access is granted. Without it,
        // this call just asks for both storage permissions, and no picker is shown in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE

                    },
                    REQUEST_CAMERA_ACCESS_PERMISSION

            );


        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // If no app can handle the pick intent, nothing is shown and no result comes back.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
            }

        }
    }

    /**
     * Each upload is stored under its own random folder, keeping the file name, so an image with the
     * same name as an earlier one never replaces it.
     */
    private void uploadFile() {
        if (contentURI != null) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getString(R.string.uploading_sec_payments));
            Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
            progressDialog.setIndeterminateDrawable(drawable);
            progressDialog.show();
            // imageName must already be set, as onActivityResult does before calling this, because
            // it becomes the last part of the storage path.
            final StorageReference fileReference = storageReference.child("Melba2020/"
                    + UUID.randomUUID() + "/" + imageName + " ");
            // This listener is shared by the upload and the download-URL lookup, so either failure
            // closes the dialog. The dialog is dismissed before the isAdded check, so it closes
            // even when the fragment is detached and no toast can be shown.
            OnFailureListener uploadFailed = e -> {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), getString(R.string.err) + e.getMessage());
            };
            fileReference.putFile(contentURI)
                    .addOnSuccessListener(taskSnapshot -> {
                        // The download URL can only be requested once the upload has succeeded,
                        // and the dialog stays open until the URL arrives.
                        fileReference.getDownloadUrl().addOnSuccessListener(uri -> {
                            progressDialog.dismiss();
                            url = uri.toString();

                        }).addOnFailureListener(uploadFailed);
                    })
                    .addOnFailureListener(uploadFailed)
                    .addOnProgressListener(taskSnapshot -> {
                        // Percent of bytes sent, truncated for display: 512 of 2048 bytes gives
                        // 25.0 and shows "Uploaded 25%...".
                        double progress = (100.0
                                * taskSnapshot.getBytesTransferred()
                                / taskSnapshot.getTotalByteCount());
                        progressDialog.setMessage("Uploaded " + (int) progress + "%...");
                    });
        } else {
            // Reached when no image URI has been picked.
            Toast.makeText(getContext(), "No Image", Toast.LENGTH_LONG).show();

        }

    }


    private void closeKeyboard() {
        //Hiding Keyboard
        View view = getActivity().getCurrentFocus();
        // getCurrentFocus is null when no view has focus, and then there is no keyboard to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the DATA column of the first row for this URI, or the URI's last segment when the
     * provider gives no cursor. getColumnIndexOrThrow throws IllegalArgumentException when the
     * provider does not expose that column.
     */
    public String getImagesPath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) return uri.getLastPathSegment();
        int column_index=   cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);

    }

    /**
     * Shows the picked bitmap in a dialog that has its own close button.
     */
    private void showImage(Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog, null);
        ImageView imageView = dialogView.findViewById(R.id.thumbnailImage);
        ImageView close = dialogView.findViewById(R.id.close);
        builder.setView(dialogView);
        imageView.setImageBitmap(bitmap);
        final AlertDialog dialog = builder.create();
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(builder.create().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        builder.create().getWindow().setAttributes(layoutParams);

    }

    /**
     * Submission chains two requests. The profile lookup supplies the name and flat number, and
     * only then are the fields checked and the complaint posted. The progress dialog is dismissed
     * on every exit path.
     */
    private void submitComplaints() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.uploading_member_complaints));
        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.show();
        societyname = preferences.getString(Constants.society_Name, "");
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        Call<UserModel> call = apiInterface.getMemberType(Uid,societyname);
        call.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    user_name = response.body().getFullName();
                    flatno = response.body().getFlatNo();
                    // Title and body are read and validated inside the callback, after the profile
                    // arrives, so an empty field still costs one profile request. The text watcher
                    // normally keeps the button disabled in that case.
                    complaintTitle = cmplaintTitle.getText().toString().trim();
                    complaintBody = cmplaintBody.getText().toString().trim();
                    if (TextUtils.isEmpty(complaintTitle)) {
                        progressDialog.dismiss();
                        // Callbacks can run after the fragment is detached, so getString and
                        // setError are skipped then.
                        if (!isAdded()) return;
                        cmplaintTitle.setError(getString(R.string.complaint_member_title));
                        return;
                    } else if (TextUtils.isEmpty(complaintBody)) {
                        progressDialog.dismiss();
                        if (!isAdded()) return;
                        cmplaintBody.setError(getString(R.string.complaint_member_body));
                        return;
                    }
                    RegisterComplaints registerComplaints = new RegisterComplaints();
                    registerComplaints.title = complaintTitle;
                    registerComplaints.content = complaintBody;
                    // Null unless an upload has finished and its download URL has arrived.
                    registerComplaints.imgURL = url;
                    registerComplaints.societyName = societyname;
                    // The username falls back to the flat number when the profile has no full
                    // name. For example, a null name with flat A-101 sends A-101 as the username.
                    if(response.body().getFullName() != null){
                        registerComplaints.username = user_name;
                    }else {
                        registerComplaints.username = flatno;
                    }
                    registerComplaints.flat_no = flatno;
                    ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
                    Call<ResponseBody> call1 = apiInterface.registerComplaint(registerComplaints);
                    call1.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Success needs both a 2xx status code and a non-null body.
                            if (response.isSuccessful() && response.body() != null) {
                                progressDialog.dismiss();
                                if (!isAdded()) return;
                                Utility.showToast(getContext(),Constants.complaintRegistered);
                                // On success, the list screen replaces this form and the toolbar
                                // title is set to match. The form stays on the back stack.
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragTr, new ComplaintFragment());
                                transaction.addToBackStack(null);
                                transaction.commit();
                                Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id1);
                                toolbar.setTitle(R.string.complaints);
                            }else {
                                progressDialog.dismiss();
                                if (!isAdded()) return;
                                Utility.showToast(getContext(), getString(R.string.unable_complaints_register));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressDialog.dismiss();
                            if (!isAdded()) return;
                            Utility.showToast(getContext(), t.getMessage());

                        }
                    });

                } else {
                    // The profile lookup returned an error code or an empty body, so nothing is
                    // posted.
                    progressDialog.dismiss();
                    if (!isAdded()) return;
                    Utility.showToast(getContext(), getString(R.string.unable_complaints_register));
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                // The profile request failed to complete, so the complaint is never posted.
                progressDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), t.getMessage());

            }
        });
    }

}
