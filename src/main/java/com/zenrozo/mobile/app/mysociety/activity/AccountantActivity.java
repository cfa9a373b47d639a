/*
 * Runs the accountant's home screen: a navigation drawer whose menu items each swap one fragment
 * into a single container and set the toolbar title. On creation it reads the society name and
 * flat from shared preferences and takes the signed-in Firebase user's uid. It then makes two
 * asynchronous Retrofit calls: one fetches the user's profile to fill the drawer header, and the
 * other fetches an under-review count shown beside the approve-payments menu item. That count is
 * requested again whenever the drawer is set up or a selection closes it. Logout is confirmed in a
 * dialog before the session is cleared.
 */
package com.zenrozo.mobile.app.mysociety.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.accountant.AccountInfoAccountant;
import com.zenrozo.mobile.app.mysociety.accountant.ApprovePaymentsFragment;
import com.zenrozo.mobile.app.mysociety.accountant.MaintenanceBookFragment;
import com.zenrozo.mobile.app.mysociety.accountant.NoticeBoardAccountant;
import com.zenrozo.mobile.app.mysociety.accountant.RaisePayDemand;
import com.zenrozo.mobile.app.mysociety.accountant.SocietyBazaarAcc;
import com.zenrozo.mobile.app.mysociety.accountant.SocietyCommiteeFragment;
import com.zenrozo.mobile.app.mysociety.accountant.SocietyTransactions;
import com.zenrozo.mobile.app.mysociety.accountant.TenderBoardFragment;
import com.zenrozo.mobile.app.mysociety.accountant.VideoConferenceAccnt;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.authentication.SelectSocietyScreen;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.memberfragments.PhoneBookFragment;
import com.zenrozo.mobile.app.mysociety.model.MemberStatus;
import com.zenrozo.mobile.app.mysociety.model.UnApprovedUsersList;
import com.zenrozo.mobile.app.mysociety.model.UnderReviewCount;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.EmergencyContact;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SecComplaints;
import com.zenrozo.mobile.app.mysociety.securityFragments.SecureGateSecurity;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for both header icon clicks and drawer menu selections, so
 * onClick tells the icons apart by comparing view identity.
 */
public class AccountantActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private SessionManager sessionManager;
    public Toolbar toolbar;
    /**
     * All of these are looked up in initView, from the drawer header view except appVersion, which
     * comes from the activity layout.
     */
    TextView flatNoNav, username, approvePaymentsCount,appVersion,flatHeaderMem,useremailAddress;
    ImageView profileImage, editAccountantProfile, logoutAccountant;

    /**
     * society_name and flat fall back to an empty string when the preference is missing; version
     * is filled by getAppVersionCode.
     */
    String society_name, flat, uid,version;
    FirebaseUser user;
    FirebaseAuth fAuth;
    SharedPreferences preferences,preferences1;
    FirebaseAuth firebaseAuth;

    ApiInterface apiInterface;
    Call<List<UnApprovedUsersList>> unapprovedUsersList;
    View headerView;
    ImageView circularImageView;
    Call<MemberStatus> memberStatusCall;

    /**
     * memberStatus, memberStatusCall and unapprovedUsersList are declared here but are not
     * assigned anywhere in this class.
     */
    String memberStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountant);
        // white status bar with dark icons
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.white));
        // The light status bar flag draws the status icons dark so they stay visible on the white
        // bar set above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // initView must run first, because the count request and the default fragment both read
        // preferences and navigationView, which it assigns.
        initView();
        initializeCountDrawer();
        initializeDefaultFragment(savedInstanceState, 0);
    }

    private void initializeDefaultFragment(Bundle savedInstanceState, int position) {
        // This runs only on a fresh start; after recreation the fragment manager restores the
        // previous fragment itself, so selecting again would stack a second copy.
        if (savedInstanceState == null) {
            // setChecked returns the same item, so the first menu item (position 0) goes through
            // the same path as a user tap, which highlights it and shows its fragment.
            onNavigationItemSelected(navigationView.getMenu().getItem(position).setChecked(true));
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar_idAccountant);
        toolbar.setTitle("         ");
        setSupportActionBar(toolbar);
        preferences = getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        society_name = preferences.getString(Constants.society_Name, "");
        navigationView = findViewById(R.id.navigation_item_accountant);
        headerView = navigationView.getHeaderView(0);
        username = headerView.findViewById(R.id.nav_Accountantheader_name);
        flatHeaderMem=headerView.findViewById(R.id.flatHeaderAccountant);
        useremailAddress=headerView.findViewById(R.id.navAccountant_emailaddress_id);
        appVersion = findViewById(R.id.appVersion12Accountant);
        profileImage = headerView.findViewById(R.id.profileImageUserAccountant);
        editAccountantProfile = headerView.findViewById(R.id.editprofileAccountant);
        editAccountantProfile.setOnClickListener(this);

        // set count to approve payments menu
        approvePaymentsCount = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().
                findItem(R.id.nav_AccountantApprovePayments));
        // This request depends on preferences being assigned a few lines above.
        initializeCountDrawer();
        flatNoNav = headerView.findViewById(R.id.flatNumberNavAccountant);
        logoutAccountant = headerView.findViewById(R.id.new_lgoutAccountant);
        logoutAccountant.setOnClickListener(this);
        flat = preferences.getString(Constants.flat_numbers_accountant, "");
        fAuth = FirebaseAuth.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        // uid is read immediately, so this screen expects a signed-in Firebase user when it is
        // created.
        uid = user.getUid();
        getHeaderName();

        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout_Accountantid);
        sessionManager = new SessionManager(this);
        toggleDrawer();
        getAppVersionCode();
    }
    private void getAppVersionCode() {
        try {
            MenuItem nav_appVer = navigationView.getMenu().findItem(R.id.nav_appVerAccountant);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            // For a versionName of "1.2", the drawer item reads "App Ver.  1.2".
            nav_appVer.setTitle("App Ver.  "+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    private void getHeaderName() {
        String societyname_value_pref = preferences.getString(Constants.society_Name, "");
        // The profile is looked up by the Firebase uid together with the stored society name.
        Call<UserModel> memberType = ApiClient.getApiClient().create(ApiInterface.class)
                .getMemberType(user.getUid(), societyname_value_pref);


        memberType.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // The response can arrive after the activity is gone, and Glide.with on a
                // destroyed activity throws, so the callback returns early.
                if (isDestroyed()) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        setUpHeaderView(response);

                    }
                }

            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {

            }
        });

    }
    private void setUpHeaderView(Response<UserModel> response) {
        // The picture is loaded first. If its URL is null, the image is hidden and the flat number
        // text view is shown in its place.
        Glide.with(this).load(response.body().getProfile_picture()).into(profileImage);
        flatNoNav.setVisibility(View.GONE);
        useremailAddress.setText(response.body().getFullName());
        // For a flat number of "A-101", this shows " -A-101".
        flatHeaderMem.setText(" -" +response.body().getFlatNo());
        if (response.body().getProfile_picture() == null) {
            flatNoNav.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.GONE);
            flatNoNav.setText(response.body().getFlatNo());
        }
        // A null name is replaced by a prompt string asking the user to update it.
        if (response.body().getFullName()==null){
            useremailAddress.setText(R.string.update_names);

        }

    }

    @Override
    public void onClick(View v) {

        // Editing the profile uses the same fragment, drawer-close and title steps as the menu
        // items.
        if (v == editAccountantProfile) {
            changeFrag(new AccountInfoAccountant());
            closeDrawer();
            toolbar.setTitle(R.string.account_info);

        } else if (v == logoutAccountant) {
            logoutAccountant();

        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        // Every branch does the same three steps: replace the fragment, close the drawer (which
        // also refreshes the count), and set the toolbar title. An id with no case does nothing
        // here but still returns true.
        switch (menuItem.getItemId()) {

            case R.id.joinVideoMeet: {
                changeFrag(new VideoConferenceAccnt());
                closeDrawer();
                toolbar.setTitle(R.string.join_video_meet);
                break;
            }
            case R.id.nav_AccountantApprovePayments: {
                changeFrag(new ApprovePaymentsFragment());
                closeDrawer();
                toolbar.setTitle(R.string.approve_payments);
                break;
            }
            case R.id.nav_emergencyAccountant: {
                changeFrag(new EmergencyContact());
                closeDrawer();
                toolbar.setTitle(R.string.emergency_contact);
                break;


            }
            case R.id.nav_maintenance_bookAcc: {
                changeFrag(new MaintenanceBookFragment());
                closeDrawer();
                toolbar.setTitle(R.string.maintenance_book);
                break;


            }
            case R.id.nav_noticeAccountant: {
                changeFrag(new NoticeBoardAccountant());
                closeDrawer();
                toolbar.setTitle(R.string.notice_member);
                break;


            }
            case R.id.nav_phonebookAccountant: {
                changeFrag(new PhoneBookFragment());
                closeDrawer();
                toolbar.setTitle(R.string.residents);
                break;


            }
            case R.id.nav_register_complaintAccountant: {
                changeFrag(new SecComplaints());
                closeDrawer();
                toolbar.setTitle(R.string.complaints);


                break;
            }
            case R.id.nav_securegateAccountant: {
                changeFrag(new SecureGateSecurity());
                closeDrawer();
                toolbar.setTitle(R.string.secure_gate);
                break;


            }
            case R.id.nav_societyCommitee: {
                changeFrag(new SocietyCommiteeFragment());
                closeDrawer();
                toolbar.setTitle(R.string.scty_comm);
                break;


            }
            case R.id.nav_transactionsAccountant: {
                changeFrag(new SocietyTransactions());
                closeDrawer();
                toolbar.setTitle(R.string.society_accounts);
                break;

            }
            case R.id.raisePayDemandAccountant: {
                changeFrag(new RaisePayDemand());
                closeDrawer();
                toolbar.setTitle(R.string.raise_demand);
                break;

            }
            case R.id.societyBazaarAcc: {
                changeFrag(new SocietyBazaarAcc());
                closeDrawer();
                toolbar.setTitle(R.string.society_bazaar);
                break;
            }
            case R.id.tenderBoardAcc: {
                changeFrag(new TenderBoardFragment());
                closeDrawer();
                toolbar.setTitle(R.string.tender_board);
                break;

            }

        }

        // Returning true tells NavigationView to show the item as selected.
        return true;
    }

    private void initializeCountDrawer() {
        String society_name_sharedPref1 = preferences.getString(Constants.society_Name, "");
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        // The count is scoped only by society name, not by user.
        Call<UnderReviewCount> underRevCount = apiInterface.getUnderReviewCount(society_name_sharedPref1);
        underRevCount.enqueue(new Callback<UnderReviewCount>() {
            @Override
            public void onResponse(Call<UnderReviewCount> call, Response<UnderReviewCount> response) {
                // Success and a non-null body are both required. On failure or an empty body, the
                // badge keeps whatever text it had before.
                if (response.isSuccessful() && response.body() != null) {
                    approveCount(response);
                }


            }

            @Override
            public void onFailure(Call<UnderReviewCount> call, Throwable t) {

            }
        });
    }

    /**
     * If getNumber is 3, the badge shows "3" in bold white text, centred vertically.
     */
    private void approveCount(Response<UnderReviewCount> response) {
        approvePaymentsCount.setGravity(Gravity.CENTER_VERTICAL);
        approvePaymentsCount.setTypeface(null, Typeface.BOLD);
        approvePaymentsCount.setTextColor(getResources().getColor(R.color.white));
        approvePaymentsCount.setText(String.valueOf(response.body().getNumber()));
    }

    //------------------------METHOD TO CHANGE FRAGMENT--------------------//
    private void changeFrag(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment currently in the container, so only one screen is hosted at
        // a time.
        fragmentTransaction.replace(R.id.fragAccountant, fragment);
        // Each switch is recorded on the back stack without a name.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();


    }

    //---------------------TO TOGGLE DRAWER ON AND OFF------------------------//
    private void toggleDrawer() {
        // Setting up the drawer also refreshes the badge count.
        initializeCountDrawer();
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_close, R.string.navigation_drawer_open);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState draws the toolbar's drawer icon to match whether the drawer is currently open.
        actionBarDrawerToggle.syncState();
    }

    private void closeDrawer() {
        // Closing is only requested when the drawer is actually open. Selections made while it is
        // closed, such as the default fragment, skip this step.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Every menu navigation and profile edit passes through here, so each one re-fetches the
        // count.
        initializeCountDrawer();
    }

    private void logoutAccountant() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AccountantActivity.this);
        builder.setMessage("Are you sure you want to Logout?")
                .setPositiveButton(Constants.logout, (dialog, id) -> {
                    // The session flag is cleared before the society selection screen starts. The
                    // user is signed out and this activity finished, so back does not return to it.
                    sessionManager.setLogin(false, "");
                    Intent i = new Intent(AccountantActivity.this, SelectSocietyScreen.class);
                    startActivity(i);
                    FirebaseAuth.getInstance().signOut();
                    finish();

                }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        final AlertDialog alert = builder.create();
        // Dialog buttons exist only after show(), so they are styled afterwards; calling getButton
        // before show would return null.
        alert.show();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.monogreen));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.red));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise the whole task is moved to the background
        // instead of finishing the activity or popping the fragment back stack, so the current
        // screen is still there when the user returns.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            this.moveTaskToBack(true);
        }
    }

}
