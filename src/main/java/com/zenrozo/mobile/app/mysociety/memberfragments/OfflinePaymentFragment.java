/*
 * Shows a raised pay demand's amount, purpose and date read from shared preferences, lets the
 * member pick a proof image from the gallery, uploads it to Firebase Storage, then posts a payment
 * record to the server. Picking an image stores its URI, bitmap and file name in fields, and
 * uploadFile then puts the file and sets url once the download URL comes back. Tapping the pay
 * button first fetches the member's profile by uid and society name, then builds a
 * MemberMakePayments from that profile, the stored demand fields and url. The record is posted
 * only when url is non-empty, so an upload must finish before the button can succeed. A bottom
 * navigation bar swaps this fragment for other screens in the fragTr container.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
 * Handles its own clicks, and onClick tells the four listened views apart by comparing view
 * identity.
 */
public class OfflinePaymentFragment extends Fragment implements View.OnClickListener {
    /**
     * Read-only displays of the demand, plus the proof label and the picked file name; the name
     * view also opens the preview once an image is picked.
     */
    TextView pymntproof, amountPay, purposePay, datePay, image_Name;


    EditText amount, purposeEvent;
    ProgressDialog loading;
    ImageView attachProofPaydemand, attchimge;
    Button makePayDemand;
    BroadcastReceiver mMessageReceiver;
    ImageButton closeButtonDialog;
    /**
     * Request codes matched in onActivityResult to tell gallery results from camera results.
     */
    private final int PICK_IMAGE = 2;
    private final int TAKE_PICTURE = 4;
    /**
     * Demand fields copied from shared preferences in initView. Each falls back to an empty
     * string, and an empty demandAmount blocks posting.
     */
    String demandAmount;
    String demandPurpose;
    String date;
    String maintenance;
    String selectedPurpose;
    String payDemandDocId;
    BottomNavigationView bottomNavigationView;
    SharedPreferences preferences;
    /**
     * Request code passed with the storage permission request in getImageFromGallery.
     */
    private static final int REQUEST_CAMERA_ACCESS_PERMISSION = 5674;
    StorageReference storageReference;
    AlertDialog.Builder builder;

    /**
     * url holds the Firebase download URL of the uploaded proof and stays null until that upload
     * and lookup succeed. imageName is the picked file's name, which is shown to the user and used
     * in the storage path.
     */
    String url, imagePath, imageName;
    Uri contentURI, filePath;
    Bitmap bitmap;

    /**
     * Profile lookup started by uploadPayDemand on each tap of the pay button.
     */
    Call<UserModel> userModelCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_payment, container, false);
        initView(view);
        return view;
    }

    /**
     * Loads the demand details stored under the keys amountNew, purposeNew, dateNew and
     * pay_demand_doc_id, wires the click listeners and shows the values. A missing key leaves its
     * field and label empty.
     */
    private void initView(View view) {
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);

        // Root of the default Firebase Storage bucket. uploadFile builds each object path under
        // it.
        storageReference = FirebaseStorage.getInstance().getReference();

        demandAmount = preferences.getString("amountNew", "");
        demandPurpose = preferences.getString("purposeNew", "");
        date = preferences.getString("dateNew", "");
        payDemandDocId = preferences.getString("pay_demand_doc_id", "");

        amountPay = view.findViewById(R.id.amountPayDemand);
        purposePay = view.findViewById(R.id.purposePayDemand);
        datePay = view.findViewById(R.id.datePayDemand);
        pymntproof = view.findViewById(R.id.paymntproofNewPay);
        attachProofPaydemand = view.findViewById(R.id.attachProofNewPayDemand);
        attachProofPaydemand.setOnClickListener(this);
        image_Name = view.findViewById(R.id.imagefile_nameNewPay);
        attchimge = view.findViewById(R.id.attchImageNewPay);

        makePayDemand = view.findViewById(R.id.makePayDemandMem);
        makePayDemand.setOnClickListener(this);

        amountPay.setText(demandAmount);
        purposePay.setText(demandPurpose);
        datePay.setText(date);

        getBottomNavigation(view);
    }

    /**
     * Marks the transactions item as selected, then on each tap replaces the fragTr container with
     * the chosen screen and sets the toolbar title. Each change goes on the back stack, so Back
     * returns here.
     */
    private void getBottomNavigation(View view) {
        bottomNavigationView = view.findViewById(R.id.nav_viewPayDemandRaiseMem);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id1);
        // The item is selected before the listener is attached, so this line does not itself
        // trigger a fragment swap.
        bottomNavigationView.setSelectedItemId(R.id.tr);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Fragment selectedFragment = null;
            switch (item.getItemId()) {
                case R.id.tr:
                    selectedFragment = new TransactionsFragment();
                    toolbar.setTitle(R.string.scty);
                    break;

                case R.id.pay2Demand:
                    selectedFragment = new PayDemand();
                    toolbar.setTitle(R.string.pay_demand);
                    break;

                case R.id.reprtMem:
                    selectedFragment = new SocietyReportsMem();
                    toolbar.setTitle(R.string.society_reports);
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
     * Opens a chooser for an image picker, or asks for the storage permissions when read access is
     * missing. Once the permission is granted, the picker opens on the next tap.
     */
    private void getImageFromGallery() {
        int permission = PackageManager.PERMISSION_GRANTED;
        // Below API 23 the permission stays PERMISSION_GRANTED, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(PERMISSIONS, REQUEST_CAMERA_ACCESS_PERMISSION);
        } else {
            Intent getPictureIntent = new Intent();
            getPictureIntent.setType("image/*");
            getPictureIntent.setAction(Intent.ACTION_PICK);
            // The chooser starts only when some activity can handle ACTION_PICK for images.
            // Otherwise the tap does nothing.
            if (getPictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(getPictureIntent, "Select Picture"), PICK_IMAGE);
            }
        }
    }

    /**
     * Maps a content URI to a file path through the MediaStore DATA column, reading only the first
     * row, or to the URI's last path segment when the resolver gives no cursor. The caller uses
     * only the file name from it.
     */
    public String getImagesPath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) return uri.getLastPathSegment();
        int column_indx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_indx);
    }

    /**
     * Handles a gallery pick by recording the URI, decoding the full bitmap for the preview,
     * deriving the displayed name and starting the upload. A cancelled result leaves any earlier
     * pick in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {

                    contentURI = data.getData();
                    // The path is used only to take the file name, and the URI's last segment
                    // stands in when the DATA column is empty. That name is shown and also names
                    // the stored object.
                    imagePath = getImagesPath(contentURI);

                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);

                    // Example: a path of /storage/emulated/0/DCIM/receipt.jpg gives the name
                    // receipt.jpg. A null path falls back to the URI's last segment.
                    File imgFile = new File(imagePath != null ? imagePath : contentURI.getLastPathSegment());
                    imageName = imgFile.getName();

                    pymntproof.setText(R.string.payment_uploaded123);
                    attchimge.setImageBitmap(bitmap);
                    // The preview listeners are attached only after a bitmap exists, so these
                    // views open showImage only once a picture has been loaded.
                    attchimge.setOnClickListener(this);
                    image_Name.setText(imageName);
                    image_Name.setOnClickListener(this);

                    // The upload starts as soon as an image is picked. url is set only when the
                    // upload and the download-URL lookup both succeed. Until then it is null.
                    uploadFile();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // A camera result carries only a thumbnail bitmap in its data extra. It replaces
                // bitmap but leaves contentURI, url and the name unchanged.
                bitmap = (Bitmap) data.getExtras().get("data");
                pymntproof.setText(R.string.payment_uploaded123);
            }
        }
    }

    /**
     * Uploads the image at contentURI to Firebase Storage under a fresh path, shows a tinted
     * progress dialog with a percentage, and stores the resulting download URL in url.
     */
    private void uploadFile() {
        if (contentURI != null) {
            //display progressdailog
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getString(R.string.uplddct));

            ProgressBar progressBar = new ProgressBar(getContext());
            // mutate gives this drawable its own state, so the green tint does not spread to other
            // progress bars that share the same drawable.
            Drawable mDrawable = progressBar.getIndeterminateDrawable().mutate();
            mDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
            progressDialog.setIndeterminateDrawable(mDrawable);
            progressDialog.show();

            // The object path is the folder, a random folder of its own, the file name and a
            // trailing space, so two images with the same file name are stored apart.
            StorageReference fileReference = storageReference.child("Melba2020/" + UUID.randomUUID() + "/" + imageName + " ");
            // The upload and the URL lookup share this listener. The dialog closes even if the
            // fragment has been detached, but in that case the toast is skipped.
            OnFailureListener uploadFailed = e -> {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), getString(R.string.err) + e.getMessage());
            };
            // Cleared first so that a URL from an earlier pick cannot be posted while this upload
            // is still running.
            url = null;
            // The dialog is dismissed once the download URL arrives or the upload or lookup fails.
            fileReference.putFile(contentURI)
                    .addOnSuccessListener(taskSnapshot -> fileReference.getDownloadUrl().addOnSuccessListener(uri -> {
                        //dismiss progressdailog when success
                        progressDialog.dismiss();
                        //get url from cloud store
                        url = uri.toString();
                        Log.e("url", url);
                    }).addOnFailureListener(uploadFailed))
                    .addOnFailureListener(uploadFailed)
                    .addOnProgressListener(taskSnapshot -> {
                        // Example: 256000 of 1024000 bytes gives 25.0, shown as Uploaded 25%....
                        // The int cast truncates, so 99.9 shows as 99.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        progressDialog.setMessage("Uploaded " + (int) progress + "%...");
                    });
        } else {
            Toast.makeText(getContext(), "    ", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shows the bitmap in a dialog stretched to fill the window, with a close view that dismisses
     * it.
     */
    private void showImage(Bitmap bitmap) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.alert_dialog, null);

        ImageView image = view.findViewById(R.id.thumbnailImage);
        ImageView close = view.findViewById(R.id.close);
        builder.setView(view);

        image.setImageBitmap(bitmap);

        AlertDialog ad = builder.create();
        close.setOnClickListener(v -> ad.dismiss());

        ad.show();

        // Copying the shown window's attributes keeps its other settings, so only the width and
        // height change to fill the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(ad.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        ad.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        if (view == attachProofPaydemand) {
            getImageFromGallery();
        } else if (view == attchimge) {
            showImage(bitmap);
        } else if (view == image_Name) {
            showImage(bitmap);
        } else if (view == makePayDemand) {
            uploadPayDemand();
        }
    }

    /**
     * Fetches the member's profile, checks that the demand amount and the uploaded image URL are
     * present, then posts a MemberMakePayments record marked as a credit under review. On success
     * it returns to the PayDemand list.
     */
    private void uploadPayDemand() {


        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.uploading_member_payments));

        ProgressBar progressBar = new ProgressBar(getContext());
        Drawable mDrawable = progressBar.getIndeterminateDrawable().mutate();
        mDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(mDrawable);
        progressDialog.show();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Expects a signed-in user. The uid keys both the profile lookup and the payment record.
        String uid = user.getUid();

        String societyName = preferences.getString(Constants.society_Name, "");

        Log.i("ID :", uid);

        userModelCall = ApiClient.getApiClient().create(ApiInterface.class).getMemberType(uid, societyName);
        userModelCall.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // Callbacks can arrive after the fragment is detached. Returning early avoids
                // calling getString and getContext on a detached fragment.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    String email = response.body().getEmail();
                    String flat_no = response.body().getFlatNo();
                    // This shadows the society name taken from preferences, so the record carries
                    // the server's value.
                    String societyName = response.body().getSocietyName();
                    String role = response.body().getRole();

                    // url is read when the profile response arrives, not when the button was
                    // tapped, so an upload that finishes in between is still picked up.
                    String imgURLPayment = url;

                    // The amount comes from preferences, not from user input, so an empty value
                    // means no demand amount was stored. The error is shown on the amount label.
                    if (TextUtils.isEmpty(demandAmount)) {
                        progressDialog.dismiss();
                        amountPay.setError(getString(R.string.enter_amount_trans_member));
                        return;
                    }

                    // Without an uploaded image nothing is posted.
                    if (TextUtils.isEmpty(imgURLPayment)) {
                        progressDialog.dismiss();
                        Utility.showToast(getContext(), getString(R.string.image_not_attached));
                        return;
                    }

                    // The profile fields come from the server response, while the amount, purpose
                    // and demand document id come from preferences. The category and type are
                    // fixed to Other and Cr.
                    MemberMakePayments memberMakePayments = new MemberMakePayments();
                    memberMakePayments.uid = uid;
                    memberMakePayments.email = email;
                    memberMakePayments.flat_no = flat_no;
                    memberMakePayments.societyName = societyName;
                    memberMakePayments.role = role;
                    memberMakePayments.amount = demandAmount;
                    memberMakePayments.category = "Other";
                    memberMakePayments.purpose = demandPurpose;
                    memberMakePayments.payRaiseDemandDocId = payDemandDocId;
                    memberMakePayments.imgURL = imgURLPayment;
                    memberMakePayments.type = "Cr";
                    memberMakePayments.verification_status = Constants.under_review;

                    // Both outcomes dismiss the dialog. Only a success returns to PayDemand and
                    // says the payment was uploaded.
                    ApiClient.getApiClient().create(ApiInterface.class).uploadMemberPaymentInfo(memberMakePayments).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (!isAdded()) return;
                            if (response.isSuccessful()) {
                                progressDialog.dismiss();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragTr, new PayDemand());
                                transaction.addToBackStack(null);
                                transaction.commit();
                                Utility.showToast(getContext(), Constants.paymentUploaded);
                            } else {
                                progressDialog.dismiss();
                                Utility.showToast(getContext(), getString(R.string.err) + response.code());
                                Log.i("Code ", String.valueOf(response.code()));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (!isAdded()) return;
                            Toast.makeText(getContext(), "Code " + response.code(), Toast.LENGTH_LONG).show();
                            Toast.makeText(getContext(), "Error Failure", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    Utility.showToast(getContext(), response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                Utility.showToast(getContext(), t.getMessage());
            }
        });
    }
}
