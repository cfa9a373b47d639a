/*
 * Runs the member-facing home screen: a navigation drawer whose menu items swap fragments into one
 * container, with most screens gated by the member's approval status. On creation it binds the
 * drawer header views, starts two asynchronous Retrofit calls (one fills the header profile, one
 * fetches the approval status), opens the first menu item and then applies any "data" extra from
 * the launch intent. The status call writes its result into the "pref3" preferences, and every
 * menu selection reads it back from there, so routing follows whatever status was last stored.
 * Logout goes through a confirmation dialog, and back either closes the drawer or sends the task
 * to the background.
 */
package com.zenrozo.mobile.app.mysociety.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenrozo.mobile.app.mysociety.MyApplication;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.accountant.SocietyCommiteeFragment;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.authentication.SelectSocietyScreen;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.memberfragments.AccountInfoFragment;
import com.zenrozo.mobile.app.mysociety.memberfragments.ComplaintFragment;
import com.zenrozo.mobile.app.mysociety.memberfragments.EmerencyContactMem;
import com.zenrozo.mobile.app.mysociety.memberfragments.HouseHoldServicesMem;
import com.zenrozo.mobile.app.mysociety.memberfragments.MakePaymentsFragment;
import com.zenrozo.mobile.app.mysociety.memberfragments.MyTransactions;
import com.zenrozo.mobile.app.mysociety.memberfragments.NoticeBoardFragment;
import com.zenrozo.mobile.app.mysociety.memberfragments.PhoneBookFragment;
import com.zenrozo.mobile.app.mysociety.memberfragments.RequestApprovalFragment;
import com.zenrozo.mobile.app.mysociety.memberfragments.SecureGateMem;
import com.zenrozo.mobile.app.mysociety.memberfragments.SocietyBazaarMem;
import com.zenrozo.mobile.app.mysociety.memberfragments.TransactionsFragment;
import com.zenrozo.mobile.app.mysociety.memberfragments.VideoConferenceMem;
import com.zenrozo.mobile.app.mysociety.model.MemberStatus;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles both header icon clicks (edit profile, logout) and drawer menu selections, routing each
 * to a fragment in the R.id.fragTr container.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    View headerView;
    private NavigationView navigationView;
    private SessionManager sessionManager;
    public Toolbar toolbar;
    FirebaseAuth firebaseAuth;
    TextView username, useremailAddress, appVersion, flatNoNav, flatHeaderMem;
    ImageView profileImage, editMemProfile;
    /**
     * memberStatus is reloaded from memberStatusPreferences on every menu selection rather than
     * kept from the network reply.
     */
    String uid, flat, version, memberStatus;
    private String dm;
    SharedPreferences preferences, memberStatusPreferences;
    FirebaseAuth fAuth;
    FirebaseUser user;
    ImageView logoutMEM;
    String society_name;
    Call<MemberStatus> memberStatusCall;
    MyApplication myApplication;
    String applicationMemberStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_member);

        // White status bar with dark icons
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // initView must run before the default fragment is chosen, because that path uses
        // navigationView, drawerLayout and toolbar, which initView assigns.
        initView();
        initializeDefaultFragment(savedInstanceState, 0);
        // Passes the launch intent through the same "data" handling as a later delivered intent.
        // Commits run in order, so this comes after the default item's fragment and replaces it.
        onNewIntent(getIntent());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the presence of the "data" key matters; its value is never read.
        Bundle b = intent.getExtras();
        if(b != null) {
            if (b.containsKey("data")) {
                // This replace is not added to the back stack and does not change which drawer
                // item is checked, so the toolbar title and highlighted item stay those of the
                // previously opened screen.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragTr, new TransactionsFragment()).commit();
            }
        }
    }

    private void initView() {

        // Holds the flat number and society name read below, which are expected to be stored
        // before this screen opens; missing keys fall back to an empty string.
        preferences = getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        // "pref3" holds only the member status and is kept apart from Constants.sharedPref.
        memberStatusPreferences = getSharedPreferences("pref3", Context.MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar_id1);
        toolbar.setTitle("       ");

        setSupportActionBar(toolbar);
        myApplication = (MyApplication) getApplication();

        //Member's Nav View
        navigationView = findViewById(R.id.navigation_item_member);
        headerView = navigationView.getHeaderView(0);
        username = headerView.findViewById(R.id.nav_memberheader_name);
        flatHeaderMem = headerView.findViewById(R.id.flatHeaderMem);
        useremailAddress = headerView.findViewById(R.id.navmember_emailaddress_id);
        appVersion = findViewById(R.id.appVersion1);
        profileImage = headerView.findViewById(R.id.profileImageUser);
        editMemProfile = headerView.findViewById(R.id.editprofileMem);
        editMemProfile.setOnClickListener(this);
        flatNoNav = headerView.findViewById(R.id.flatNumberNavMember);
        logoutMEM = headerView.findViewById(R.id.new_lgoutMEM);
        logoutMEM.setOnClickListener(this);
        flat = preferences.getString(Constants.flat_numbers_mem, "");
        fAuth = FirebaseAuth.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        // Requires a signed-in Firebase user, since getCurrentUser returns null when nobody is
        // signed in and getUid would then throw.
        uid = user.getUid();
        // getHeaderName reads the society name from preferences itself, because the society_name
        // field is only assigned on the next line.
        getHeaderName();
        society_name = preferences.getString(Constants.society_Name, "");
        // The status call is asynchronous, so the default menu item opened during onCreate is
        // routed with whatever status an earlier run stored, not with this reply.
        getMemberStatus(society_name);

        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout = findViewById(R.id.drawer_layout_memberid);
        // Created here, before any click can reach logout, which uses it in the dialog's positive
        // action.
        sessionManager = new SessionManager(this);
        toggleDrawer();
        getAppVersionCode();
    }

    /**
     * Fetches the current user's approval status for the given society and stores it for later
     * menu routing.
     */
    private void getMemberStatus(String society_name) {

        memberStatusCall = ApiClient.getApiClient().create(ApiInterface.class).getMemberStatus(FirebaseAuth.getInstance().getCurrentUser().getUid(), society_name);
        memberStatusCall.enqueue(new Callback<MemberStatus>() {
            @Override
            public void onResponse(Call<MemberStatus> call, Response<MemberStatus> response) {

                // Unsuccessful HTTP replies and network failures both leave the previously stored
                // status untouched.
                if (response.isSuccessful()){
                    SharedPreferences.Editor editor = memberStatusPreferences.edit();
                    editor.putString(Constants.member_status,response.body().getStatus());
                    // commit writes synchronously, so a menu selection made right after this
                    // callback already sees the new status.
                    editor.commit();
                    // The same status is also kept on the application object, where other screens
                    // can read it without touching preferences.
                    myApplication.setMember_status(response.body().getStatus());
                    applicationMemberStatus = myApplication.getMember_status();
                    getValue(applicationMemberStatus);
                }

            }

            @Override
            public void onFailure(Call<MemberStatus> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the installed versionName as the title of a drawer menu item; for versionName "2.3"
     * the title becomes "App Ver.  2.3" with two spaces.
     */
    private void getAppVersionCode() {
        int m_versionCode = 0;
        try {
            MenuItem nav_appver = navigationView.getMenu().findItem(R.id.nav_appVerMem);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            m_versionCode = pInfo.versionCode;
            nav_appver.setTitle("App Ver.  " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the user's name, flat number and picture for the drawer header; failures are ignored
     * and the header keeps its layout defaults.
     */
    private void getHeaderName() {
        String society_name =  preferences.getString(Constants.society_Name,"");
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        apiInterface.getMemberType(user.getUid(), society_name).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // The reply can arrive after the activity has been destroyed, and Glide refuses to
                // start a load for a destroyed activity, so such late replies are dropped.
                if (isDestroyed()) return;
                if (response.isSuccessful() && response.body() != null){
                    setUpHeaderView(response);

                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {

            }
        });
    }

    /**
     * The flat-number text is hidden by default and only shown in place of the picture when the
     * profile has no picture; the full name goes into the view named for the email address.
     */
    private void setUpHeaderView(Response<UserModel> response) {
        Glide.with(this).load(response.body().getProfile_picture()).into(profileImage);
        flatNoNav.setVisibility(View.GONE);
        useremailAddress.setText(response.body().getFullName());
        flatHeaderMem.setText(" - "+response.body().getFlatNo());
        // For example, a body with no picture and flat "B-12" hides the image view and shows
        // "B-12" in flatNoNav, while flatHeaderMem still reads " - B-12".
        if (response.body().getProfile_picture() == null){
            flatNoNav.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.GONE);
            flatNoNav.setText(response.body().getFlatNo());
        }
        // A missing name replaces the text set above with the update_names string resource.
        if (response.body().getFullName() == null){
            useremailAddress.setText(R.string.update_names);
        }
    }

    /**
     * menuItemToOpenOnLaunch is an index into the top-level drawer menu; 0 picks its first item.
     */
    private void initializeDefaultFragment(Bundle savedInstanceState, int menuItemToOpenOnLaunch) {
        // After a configuration change the fragment manager restores the previous fragments, so
        // the default item is only opened on a fresh start to avoid replacing the restored screen.
        if (savedInstanceState == null) {
            // select the launch item & simulate the item's click to show the fragment
            MenuItem selectedItem = navigationView.getMenu().getItem(menuItemToOpenOnLaunch);
            selectedItem.setChecked(true);
            onNavigationItemSelected(selectedItem);
        }
    }

    @Override
    public void onClick(View view) {

        // Views are compared by reference to the header icons bound in initView.
        if (view == editMemProfile)
        {
            changeFrag(new AccountInfoFragment());
            closeDrawer();
            toolbar.setTitle(R.string.account_info);
        }
        else if (view == logoutMEM)
        {
            logout();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // A missing key yields "", which equals neither constant, so that status opens nothing.
        memberStatus = memberStatusPreferences.getString(Constants.member_status, "");
        // Every gated case follows one rule: unapproved shows RequestApprovalFragment, approved
        // shows the item's own fragment, and both set the same toolbar title. Any other status,
        // including the empty default, matches neither branch, so no fragment changes, the drawer
        // stays open and the title is unchanged.
        switch (menuItem.getItemId()) {

            //Member Side Menu Items
            case R.id.nav_phonebook: {
                if (Constants.unApproved.contentEquals(memberStatus)) {
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.residents);
                }else if (Constants.approved.contentEquals(memberStatus)) {
                    changeFrag(new PhoneBookFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.residents);
                }
                break;
            }
            case R.id.nav_member_transactions: {
                if (Constants.unApproved.contentEquals(memberStatus)) {
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.scty);
                } else if (Constants.approved.contentEquals(memberStatus)) {
                    changeFrag(new TransactionsFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.scty);
                }
                break;
            }
            case R.id.nav_my_transactions: {
                if (Constants.unApproved.contentEquals(memberStatus)) {
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.my);
                } else if (Constants.approved.contentEquals(memberStatus)) {
                    changeFrag(new MyTransactions());
                    closeDrawer();
                    toolbar.setTitle(R.string.my);
                }

                break;
            }
            case R.id.nav_emergencyMem: {
                if (Constants.unApproved.contentEquals(memberStatus)) {
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.emergency_contact);
                }else if (Constants.approved.contentEquals(memberStatus)) {
                    changeFrag(new EmerencyContactMem());
                    closeDrawer();
                    toolbar.setTitle(R.string.emergency_contact);
                }
                break;
            }
            case R.id.nav_securegate: {

                if (Constants.unApproved.contentEquals(memberStatus)) {
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.secure);
                }else if (Constants.approved.contentEquals(memberStatus)) {
                    changeFrag(new SecureGateMem());
                    closeDrawer();
                    toolbar.setTitle(R.string.secure);
                }
                break;
            }
            case R.id.nav_videoConf:{
                if (Constants.unApproved.contentEquals(memberStatus)){
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.join_video_meet);
                }else if (Constants.approved.contentEquals(memberStatus)){
                    changeFrag(new VideoConferenceMem());
                    closeDrawer();
                    toolbar.setTitle(R.string.join_video_meet);
                }
                break;
            }
            case R.id.nav_member_payments: {
                if (Constants.unApproved.contentEquals(memberStatus)) {
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.pay2association_member);
                }else if (Constants.approved.contentEquals(memberStatus)) {
                    changeFrag(new MakePaymentsFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.pay2association_member);
                }
                break;
            }
            case R.id.nav_household: {
                if (Constants.unApproved.contentEquals(memberStatus)) {
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.house_hold_help);
                }else if (Constants.approved.contentEquals(memberStatus)) {
                    changeFrag(new HouseHoldServicesMem());
                    closeDrawer();
                    toolbar.setTitle(R.string.house_hold_help);
                }
                break;
            }
            case R.id.nav_shoplocal: {
                if (Constants.unApproved.contentEquals(memberStatus)) {
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.society_bazaar);
                }else if (Constants.approved.contentEquals(memberStatus)) {
                    changeFrag(new SocietyBazaarMem());
                    closeDrawer();
                    toolbar.setTitle(R.string.society_bazaar);
                }
                break;
            }
            case R.id.nav_notice: {
                if (Constants.unApproved.contentEquals(memberStatus)) {
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.notice_member);
                }else if (Constants.approved.contentEquals(memberStatus)) {
                    changeFrag(new NoticeBoardFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.notice_member);
                }
                break;
            }
            case R.id.nav_account_info: {

                if (Constants.unApproved.contentEquals(memberStatus)) {
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.account_info);
                }else if (Constants.approved.contentEquals(memberStatus)) {
                    changeFrag(new AccountInfoFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.account_info);
                }
                break;
            }
            // Logout is not gated by status; the drawer closes while the confirmation dialog is
            // still showing.
            case R.id.logoutNew1: {
                logout();
                closeDrawer();
                break;
            }
            case R.id.nav_register_complaint: {

                if (Constants.unApproved.contentEquals(memberStatus)) {
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.complaints);
                }else if (Constants.approved.contentEquals(memberStatus)) {
                    changeFrag(new ComplaintFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.complaints);
                }
                break;
            }
            case R.id.nav_SocietyCommiteeMem:{
                if (Constants.unApproved.contentEquals(memberStatus)){
                    changeFrag(new RequestApprovalFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.society_commitee);
                }else if (Constants.approved.contentEquals(memberStatus))
                {
                    changeFrag(new SocietyCommiteeFragment());
                    closeDrawer();
                    toolbar.setTitle(R.string.society_commitee);
                }
                break;
            }
        }

        // Returning true marks the tapped item as selected even when the status let no fragment
        // open.
        return true;
    }

    /**
     * Replaces the container's fragment and records the change on the back stack under no name.
     */
    private void changeFrag(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragTr, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive action clears the stored login, opens the society selection screen, signs
        // out of Firebase and finishes this activity so it is not left under the new screen.
        builder.setMessage("Are you sure you want to Logout?").setPositiveButton(Constants.logout, (dialog, which) -> {
            sessionManager.setLogin(false, "");
            startActivity(new Intent(this, SelectSocietyScreen.class));
            FirebaseAuth.getInstance().signOut();
            finish();
        }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
        // Dialog buttons exist only after show(), so the styling below must follow it; getButton
        // would return null before then.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.monogreen));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.red));
    }

    /**
     * syncState makes the toolbar's drawer icon match the drawer's current open or closed state.
     */
    public void toggleDrawer() {
        final ActionBarDrawerToggle mActionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_close, R.string.navigation_drawer_open);
        drawerLayout.addDrawerListener(mActionBarDrawerToggle);
        mActionBarDrawerToggle.syncState();
    }

    private void closeDrawer() {
        // Checked first so that closing is requested only when the start drawer is actually open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    // Back Button Handling
    @Override
    public void onBackPressed() {
        // Back never pops the fragment back stack here: with the drawer closed, the whole task
        // moves to the background and this activity keeps its current fragment.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(true);
        }
    }

    private String getValue(String s) {
        return s;
    }
}
