/*
 * Main screen for the society secretary: a navigation drawer whose menu items swap fragments into
 * one container and set the toolbar title. The drawer header shows the signed-in member's picture,
 * name and flat, loaded from the backend for the current Firebase user and the society name kept
 * in shared preferences. Two menu items carry badges showing how many payments are under review
 * and how many member requests are unapproved, and these are fetched again every time a navigation
 * item closes the drawer. onCreate must run initView before initializeDefaultFragment, because
 * item selection uses the toolbar, drawer and navigation view that initView looks up.
 */
package com.zenrozo.mobile.app.mysociety.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zenrozo.mobile.app.mysociety.accountant.AddExpensesFragment;
import com.zenrozo.mobile.app.mysociety.accountant.ApprovePaymentsFragment;
import com.zenrozo.mobile.app.mysociety.accountant.MaintenanceBookFragment;
import com.zenrozo.mobile.app.mysociety.accountant.TenderBoardFragment;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.authentication.SelectSocietyScreen;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.MemberStatus;
import com.zenrozo.mobile.app.mysociety.model.UnApprovedUsersList;
import com.zenrozo.mobile.app.mysociety.model.UnderReviewCount;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.AccountInfoSecFragments;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.ApproveMemberRequest;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.EmergencyContact;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.HouseHoldServicesSec;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.NoticeBoardFragmentSecretary;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.PhoneBookSecFragment;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SecComplaints;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SecretaryTransactionsFrag;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SecureGateSec;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.ShopLocalSec;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SocietyCommiteeAdmin;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.VideoConferenceSec;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Silences the lint warning about switching on R.id values, which onNavigationItemSelected does.
 */
@SuppressLint("NonConstantResourceId")
public class AssociationSecretary extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    /**
     * preferences is the Constants.sharedPref file from which the society name and flat number are
     * read, and every backend request here is keyed by that society name.
     */
    SharedPreferences preferences, preferences1;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ImageView profileImageSec,editMyProfile,logoutSecretary;
    TextView useremailAddress, appVersion,flatHeader;
    /**
     * Action views of the payment and member-request drawer items, filled in by the asynchronous
     * count callbacks.
     */
    TextView approvePaymentsCount, approveMemberRequestCount;
    SessionManager sessionManager;
    Button logout;
    TextView flatNoNav;
    FirebaseAuth fAuth;
    String flat,society_name,memberStatus,societyname,uid;
    FirebaseUser user;
    ApiInterface apiInterface;
    Call<MemberStatus> memberStatusCall;
    Call<UnApprovedUsersList> unapprovedUsersList;
    public static int count;
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_association_secrtary);
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        fAuth = FirebaseAuth.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        uid = user.getUid();

        // initView must run first, because it assigns navigationView and toolbar, which the
        // default-fragment selection below dereferences.
        initView();
        initializeCountDrawer();
        initializeMemberRequestCount();
        // Position 0 selects the first drawer menu item, but only on a fresh start.
        initializeDefaultFragment(savedInstanceState, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
         /*get data passed using putExtra from intent*/
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // With no extras, or no "data" key, the fragment already shown stays. This replace does
        // not go on the back stack, unlike changeFrag.
        if (extras != null) {
            if (extras.containsKey("data")) {
                // open the transactions screen when launched with a "data" extra
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentSecretary, new SecretaryTransactionsFrag()).commit();

            }
        }
    }

    @SuppressLint("ResourceType")
    private void initView() {
        sessionManager = new SessionManager(this);
        // Society name and flat number are read from this file, so they must have been stored
        // before this screen opens or the requests go out with an empty society name.
        preferences = getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        preferences1 = getSharedPreferences("pref2", Context.MODE_PRIVATE);


        toolbar = findViewById(R.id.toolbar_id);
        toolbar.setTitle(R.string.toolbar_title);
        setSupportActionBar(toolbar);

        navigationView = findViewById(R.id.navigation_item);
        drawerLayout = findViewById(R.id.drawer_layout_id);
        appVersion = findViewById(R.id.appVersion2);
        // Drawer menu clicks are routed to onNavigationItemSelected in this class.
        navigationView.setNavigationItemSelectedListener(this);

        // Index 0 is the single header layout that holds the profile image, name, flat, edit and
        // logout views.
        View headerView = navigationView.getHeaderView(0);

        profileImageSec = headerView.findViewById(R.id.profileImageUserSec);
        flatHeader = headerView.findViewById(R.id.flatHeader);
        logoutSecretary=headerView.findViewById(R.id.new_lgout);
        logoutSecretary.setOnClickListener(this);
        editMyProfile=headerView.findViewById(R.id.editprofile);
        // The edit icon opens the same account screen and title as the account-info menu item.
        editMyProfile.setOnClickListener( view -> {
            changeFrag(new AccountInfoSecFragments());
            closeDrawer();
            toolbar.setTitle(R.string.account_info);
        });

        // The requests are only enqueued here. Retrofit on Android delivers callbacks on the main
        // thread, which is busy in onCreate, so the badge views assigned just below are set before
        // any response is handled.
        initializeCountDrawer();
        initializeMemberRequestCount();

        // getActionView returns the item's action layout, and the cast expects that layout to be a
        // TextView.
        approvePaymentsCount = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().
                findItem(R.id.nav_approve_payment));
        approveMemberRequestCount = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().
                findItem(R.id.nav_member_request));

        useremailAddress = headerView.findViewById(R.id.nav_header_emailaddress_id);
        flatNoNav = headerView.findViewById(R.id.flatNumberNavSec);

        getHeaderName();
        toggleDrawer();
        getAppVersionCode();
         society_name = preferences.getString(Constants.society_Name, "");



    }



    /**
     * Writes the package version name into the title of the nav_appVer menu item, so versionName
     * "1.2" gives "App Ver.  1.2". If the package lookup throws, the stack trace is printed and
     * the title keeps its layout value.
     */
    private void getAppVersionCode() {
        PackageInfo pinfo = null;
        try {
            MenuItem mi = navigationView.getMenu().findItem(R.id.nav_appVer);
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            int versionCode = pinfo.versionCode;
            mi.setTitle("App Ver.  "+ versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the member record for the current uid and stored society name, and hands a
     * successful non-empty response to setUpHeaderView.
     */
    private void getHeaderName() {
        flat = preferences.getString(Constants.flat_numbers_sec, "");
        societyname = preferences.getString(Constants.society_Name, "");
        fAuth=FirebaseAuth.getInstance();
        user=fAuth.getCurrentUser();
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        apiInterface.getMemberType(user.getUid(),societyname).
                enqueue(new Callback<UserModel>() {
                    @Override
                    public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                        // The response can arrive after the activity is gone, and Glide.with on a
                        // destroyed activity throws, so the callback stops here.
                        if (isDestroyed()) return;
                        // A failed request, an error code or an empty body all leave the header as
                        // the layout defines it.
                        if(response.isSuccessful()){
                            if(response.body()!=null){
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
        // Glide loads the picture asynchronously into the header image view.
        Glide.with(this).load(response.body().getProfile_picture()).into(profileImageSec);
        flatNoNav.setVisibility(View.GONE);
        useremailAddress.setText(response.body().getFullName());
        // A flat number such as A101 shows as "-A101".
        flatHeader.setText("-" + response.body().getFlatNo());

        // Without a profile picture, the image is hidden and the flat number takes its place with
        // a leading space, e.g. " A101".
        if(response.body().getProfile_picture() == null && (user != null && useremailAddress != null)){
            flatNoNav.setVisibility(View.VISIBLE);
            profileImageSec.setVisibility(View.GONE);
            flatNoNav.setText(" " + response.body().getFlatNo());
        }
        // A null full name would leave the text empty after the setText above, so a placeholder
        // string replaces it.
        if(response.body().getFullName() == null){
            useremailAddress.setText(R.string.update_names);
        }
    }

    /**
     * Requests the count of payments under review for the stored society and shows it on the
     * approve-payments badge. Non-2xx responses and failures change nothing, so the badge keeps
     * its last value.
     */
    private void initializeCountDrawer() {
        String societyName = preferences.getString(Constants.society_Name, "");
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        apiInterface.getUnderReviewCount(societyName).enqueue(new Callback<UnderReviewCount>() {
            @Override
            public void onResponse(Call<UnderReviewCount> call, Response<UnderReviewCount> response) {
                if(response.isSuccessful()){
                    approveCount(response);
                }
            }

            @Override
            public void onFailure(Call<UnderReviewCount> call, Throwable t) {
            }
        });
    }
    /**
     * Styles the badge and shows getNumber() as text, so a count of 3 displays "3".
     */
    private void approveCount(Response<UnderReviewCount> response) {
        approvePaymentsCount.setGravity(Gravity.CENTER_VERTICAL);
        approvePaymentsCount.setTypeface(null, Typeface.BOLD);
        approvePaymentsCount.setTextColor(getResources().getColor(R.color.white));
        approvePaymentsCount.setText(String.valueOf(response.body().getNumber()));
    }

    /**
     * Requests the unapproved member list for the stored society, keeps the call in the
     * unapprovedUsersList field, and passes successful responses to approveRequestCount. Failures
     * are ignored.
     */
    private void initializeMemberRequestCount(){
        String societyName = preferences.getString(Constants.society_Name, "");
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
         unapprovedUsersList = apiInterface.getUnApprovedUsersList(societyName);
         unapprovedUsersList.enqueue(new Callback<UnApprovedUsersList>() {
            @Override
            public void onResponse(Call<UnApprovedUsersList> call, Response<UnApprovedUsersList> response) {
                if(response.isSuccessful()){
                    approveRequestCount(response);
                }
            }

            @Override
            public void onFailure(Call<UnApprovedUsersList> call, Throwable t) {
            }
        });
    }
    /**
     * Shows getCount() from the response on the member-request badge, e.g. 5 becomes "5".
     */
    private void approveRequestCount(Response<UnApprovedUsersList> response) {
        approveMemberRequestCount.setGravity(Gravity.CENTER_VERTICAL);
        approveMemberRequestCount.setTypeface(null, Typeface.BOLD);
        approveMemberRequestCount.setTextColor(getResources().getColor(R.color.white));
        approveMemberRequestCount.setText(String.valueOf(response.body().getCount()));
    }

    /**
     * Picks the menu item at position, marks it checked, and runs it through the normal selection
     * handler. After a recreation the FragmentManager restores the previous fragment itself, so
     * nothing is selected then.
     */
    private void
    initializeDefaultFragment(Bundle savedInstanceState, int position) {
        if (savedInstanceState == null) {
            onNavigationItemSelected(navigationView.getMenu().getItem(position).setChecked(true));
        }
    }

    /**
     * Each screen case replaces the content fragment, closes the drawer (which also re-requests
     * both badge counts), and sets the matching toolbar title. The logout case opens a
     * confirmation dialog instead. Returning true lets NavigationView show the tapped item as
     * selected, and unknown ids do nothing.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_account_infoSec:
                changeFrag(new AccountInfoSecFragments());
                closeDrawer();
                toolbar.setTitle(R.string.account_info);
                break;

            case R.id.nav_sec_phonebook:
                changeFrag(new PhoneBookSecFragment());
                closeDrawer();
                toolbar.setTitle(R.string.residents);
                break;

            case R.id.nav_transactions:
                changeFrag(new SecretaryTransactionsFrag());
                closeDrawer();
                toolbar.setTitle(R.string.scty);
                break;

            case R.id.nav_make_payments:
                changeFrag(new AddExpensesFragment());
                closeDrawer();
                toolbar.setTitle(R.string.sec_addEx_toolbar);
                break;

            case R.id.nav_approve_payment:
                changeFrag(new ApprovePaymentsFragment());
                closeDrawer();
                toolbar.setTitle(R.string.approvepayments_header);
                break;

            case R.id.tenderBoardAdmin:
                changeFrag(new TenderBoardFragment());
                closeDrawer();
                toolbar.setTitle(R.string.tender_board);
                break;

            case R.id.nav_maintenance_book:
                changeFrag(new MaintenanceBookFragment());
                closeDrawer();
                toolbar.setTitle(R.string.maintenance_header);
                break;

            case R.id.nav_notice_boardSec:
                changeFrag(new NoticeBoardFragmentSecretary());
                closeDrawer();
                toolbar.setTitle(R.string.notice_sec);
                break;

            case R.id.nav_securegateSec:
                changeFrag(new SecureGateSec());
                closeDrawer();
                toolbar.setTitle(R.string.secure_gate);
                break;

            case R.id.nav_videoConfSec:
                changeFrag(new VideoConferenceSec());
                closeDrawer();
                toolbar.setTitle(R.string.join_video_meet);
                break;

            case R.id.nav_complaints:
                changeFrag(new SecComplaints());
                closeDrawer();
                toolbar.setTitle(R.string.complaints);
                break;

            case R.id.nav_shoplocalSec:
                changeFrag(new ShopLocalSec());
                closeDrawer();
                toolbar.setTitle(R.string.society_bazaar);
                break;

            case R.id.nav_householdSec:
                changeFrag(new HouseHoldServicesSec());
                closeDrawer();
                toolbar.setTitle(R.string.household_services);
                break;

            case R.id.nav_emergency:
                changeFrag(new EmergencyContact());
                closeDrawer();
                toolbar.setTitle(R.string.emergency_contact);
                break;

            case R.id.nav_member_request:
                changeFrag(new ApproveMemberRequest());
                closeDrawer();
                toolbar.setTitle(R.string.join_society);
                break;

            case R.id.nav_SecSocietyCommitee:
                changeFrag(new SocietyCommiteeAdmin());
                closeDrawer();
                toolbar.setTitle(R.string.society_commitee);
                break;

            case R.id.logoutNew:
                logout();
                closeDrawer();
                break;

            default:
                break;
        }
        return true;
    }


    /**
     * Every drawer screen goes into the fragmentSecretary container and is pushed on the back
     * stack under a null name.
     */
    private void changeFrag(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().
                beginTransaction();
        fragmentTransaction.replace(R.id.fragmentSecretary, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }


    /**
     * Also refreshes both badge counts, then links the toolbar's drawer icon to the DrawerLayout.
     * syncState makes the icon match the drawer's current open or closed state.
     */
    private void toggleDrawer() {
        initializeCountDrawer();
        initializeMemberRequestCount();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_close, R.string.navigation_drawer_open);

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

    }

    /**
     * The drawer is closed only if open, but the badge counts are re-requested either way, so each
     * navigation refreshes them.
     */
    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        initializeCountDrawer();
        initializeMemberRequestCount();
    }
    /**
     * An open drawer is closed first. Otherwise the whole task moves to the background instead of
     * finishing the activity, so the back key never pops the fragment back stack.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);

        } else {
            moveTaskToBack(true);
        }
    }



    @Override
    public void onClick(View view) {
        // In the shown code, the header logout icon is the only view given this listener.
        if(view==logoutSecretary) {
            logout();
        }

    }

    /**
     * Asks for confirmation before logging out. Cancel only dismisses the dialog.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to Logout?")
                .setPositiveButton(Constants.logout, (dialogInterface, i) -> {
                    // The session is cleared before the society selection screen opens. The user
                    // is signed out and this activity finished.
                    sessionManager.setLogin(false, "");
                    startActivity(new Intent(AssociationSecretary.this, SelectSocietyScreen.class));
                    FirebaseAuth.getInstance().signOut();
                    finish();
                })
                .setNegativeButton("Cancel", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        //Creating dialog box
        AlertDialog dialog = builder.create();
        // getButton returns the dialog's buttons only once it has been shown, so styling them must
        // come after show().
        dialog.show();
        Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        nbutton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        pbutton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        pbutton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.monogreen));
        nbutton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.red));
    }

    /**
     * Returns its argument unchanged.
     */
    private String displayStatus(String memberStatus){
        return memberStatus;
    }
}
