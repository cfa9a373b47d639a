/*
 * Runs the same drawer-based home screen as SecurityActivity, but uses visitor layout ids, the
 * fragVisitor container and AccountInfoVisitor for profile editing. initView binds the header,
 * reads the society name and a visitor flat key from shared preferences, starts the asynchronous
 * profile lookup keyed by the Firebase uid, wires the drawer toggle and labels the version menu
 * item. On a fresh start, initializeDefaultFragment then selects the first menu item. The five
 * drawer entries open the same fragments the security screen uses, and the logout dialog clears
 * the session, signs out and returns to society selection.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.authentication.SelectSocietyScreen;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.memberfragments.NoticeBoardFragment;
import com.zenrozo.mobile.app.mysociety.memberfragments.PhoneBookFragment;
import com.zenrozo.mobile.app.mysociety.model.MemberStatus;
import com.zenrozo.mobile.app.mysociety.model.UnApprovedUsersList;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.EmergencyContact;
import com.zenrozo.mobile.app.mysociety.secretaryfragments.SecComplaints;
import com.zenrozo.mobile.app.mysociety.securityFragments.SecureGateSecurity;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;
import com.zenrozo.mobile.app.mysociety.visitor.AccountInfoVisitor;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles both drawer selections and header icon clicks itself, so navigation state lives only in
 * this activity and its fragment manager.
 */
public class VisitorActivity extends AppCompatActivity implements  View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Used by the logout dialog to clear the stored login flag.
     */
    private SessionManager sessionManager;
    public Toolbar toolbar;
    TextView username, useremailAddress, appVersion,flatHeaderMem,flatNoNav;
    FirebaseAuth fAuth;
    /**
     * Current Firebase user; initView reads its uid at once, so opening this screen requires a
     * signed-in user.
     */
    FirebaseUser user;
    ImageView editVisitorProfile, profileImage,circularImageView,logoutVisitor;
    String uid, memberStatus,society_name,flat;
    Call<List<UnApprovedUsersList>> unapprovedUsersList;
    FirebaseAuth firebaseAuth;
    SharedPreferences preferences,preferences1;
    Call<MemberStatus> memberStatusCall;
    View headerView;
    String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        // A white status bar with the light flag keeps the system icons dark and readable.
        this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.white));
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        // Comes after initView because selecting an item uses navigationView, drawerLayout and
        // toolbar.
        initializeDefaultFragment(savedInstanceState, 0);
    }

    private void initializeDefaultFragment(Bundle savedInstanceState, int navItem) {
        // After a configuration change the fragment manager restores the shown fragment, so the
        // default is selected only on a fresh start.
        if (savedInstanceState == null) {
            // setChecked returns the item, which is then handled exactly as a user tap on the
            // first drawer entry would be.
            onNavigationItemSelected(navigationView.getMenu().getItem(navItem).setChecked(true));
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar_idVisitor);
        toolbar.setTitle("         ");
        setSupportActionBar(toolbar);
        preferences = getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        society_name = preferences.getString(Constants.society_Name, "");
        navigationView = findViewById(R.id.navigation_item_visitor);
        headerView = navigationView.getHeaderView(0);
        username = headerView.findViewById(R.id.nav_Visitorheader_name);
        flatHeaderMem = headerView.findViewById(R.id.flatHeaderVisitor);
        useremailAddress = headerView.findViewById(R.id.navVisitor_emailaddress_id);
        appVersion = findViewById(R.id.appbarlayout_id1Visitr);
        profileImage = headerView.findViewById(R.id.profileImageUserVisitor);
        editVisitorProfile = headerView.findViewById(R.id.editprofileVisitor);
        editVisitorProfile.setOnClickListener(this);
        flatNoNav = headerView.findViewById(R.id.flatNumberNavVisitor);
        logoutVisitor = headerView.findViewById(R.id.new_lgoutVisitor);
        logoutVisitor.setOnClickListener(this);
        // Reads the flat under a literal key rather than a Constants entry, unlike the society
        // name above.
        flat = preferences.getString("flatNoVisitor", "");
        fAuth = FirebaseAuth.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        uid = user.getUid();
        // Asynchronous: the header keeps its layout defaults until the server answers.
        getHeaderName();
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout_Visitorid);
        sessionManager = new SessionManager(this);
        // Requires toolbar and drawerLayout, both assigned earlier in this method.
        toggleDrawer();
        getAppVersionCode();
    }

    /**
     * Asks the server for the user's record in the saved society; the Retrofit callback runs on
     * the main thread, so the views can be updated inside it.
     */
    private void getHeaderName() {
        String society_Name = preferences.getString(Constants.society_Name, "");
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        Call<UserModel> memberStatusData = apiInterface.getMemberType(user.getUid(),society_Name);
        memberStatusData.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // Drops a response that arrives after the activity is destroyed, since Glide
                // cannot load into a destroyed activity.
                if (isDestroyed()) return;
                // Only a successful status with a non-null body updates the header.
                if (response.isSuccessful() && response.body() != null) {
                    setUpHeaderView(response);
                }
            }
            // Failures are ignored, leaving the header as laid out.
            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
            }
        });
    }

    /**
     * Fills the drawer header from the server record: picture, full name and flat number.
     */
    private void setUpHeaderView(Response<UserModel> response) {
        Glide.with(this).load(response.body().getProfile_picture()).into(profileImage);
        // Reset to hidden; it only replaces the picture when the record has none.
        flatNoNav.setVisibility(View.GONE);
        useremailAddress.setText(response.body().getFullName());
        // For flat B-7 this shows " -B-7"; a null flat number shows as " -null".
        flatHeaderMem.setText(" -"+response.body().getFlatNo());
        // No picture URL means the image is hidden and the flat number text takes its place.
        if (response.body().getProfile_picture() == null) {
            flatNoNav.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.GONE);
            flatNoNav.setText(response.body().getFlatNo());
        }
        // Overrides the name set above with a prompt string when the record has no name.
        if (response.body().getFullName()==null){
            useremailAddress.setText(R.string.update_names);
        }
    }

    /**
     * Copies the installed versionName into the drawer's version entry, for example "App Ver.
     * 2.0" for versionName 2.0.
     */
    private void getAppVersionCode() {
        try {
            // ---get the package info---
            MenuItem nav_appVer = navigationView.getMenu().findItem(R.id.nav_appVerVisitor);
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            version = pi.versionName;
            int verCode = pi.versionCode;
            nav_appVer.setTitle("App Ver.  " + version);
        } catch (PackageManager.NameNotFoundException ex) {
            // The version entry keeps its menu-resource title when the lookup fails.
            ex.printStackTrace();
        }

    }

    /**
     * Each of the five drawer ids maps to a fragment and a toolbar title; any other id changes
     * nothing. Returning true keeps the tapped item shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_emergencyVisitor:
                changeFrag(new EmergencyContact());
                closeDrawer();
                toolbar.setTitle(R.string.emergency_contact);
                break;
            case R.id.nav_noticeVisitor:
                changeFrag(new NoticeBoardFragment());
                closeDrawer();
                toolbar.setTitle(R.string.notice_member);
                break;
            case R.id.nav_phonebookVisitor:
                changeFrag(new PhoneBookFragment());
                closeDrawer();
                toolbar.setTitle(R.string.residents);
                break;
            case R.id.nav_securegateVisitor:
                // The secure-gate entry reuses the security screen's fragment.
                changeFrag(new SecureGateSecurity());
                closeDrawer();
                toolbar.setTitle(R.string.secure_gate);
                break;
            case R.id.nav_register_complaintVisitor:
                changeFrag(new SecComplaints());
                closeDrawer();
                toolbar.setTitle(R.string.complaints);
                break;
        }
        return true;
    }

    /**
     * Swaps the fragment in the container and pushes an unnamed back-stack entry. With no
     * onBackPressed override here, Back pops these entries one at a time.
     */
    private void changeFrag(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragVisitor, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void toggleDrawer() {
        // The toggle drives the toolbar's navigation icon from the drawer's slide, and syncState
        // sets its initial state.
        ActionBarDrawerToggle actionBarDrawerToggle
                = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_close, R.string.navigation_drawer_open);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    private void closeDrawer() {
        // Closed after each navigation so the selected fragment is visible.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onClick(View v) {
        // Both header icons register this activity as their listener, as in the security home.
        if (v == editVisitorProfile) {
            changeFrag(new AccountInfoVisitor());
            closeDrawer();
            toolbar.setTitle(R.string.account_info);
        } else if (v == logoutVisitor) {
            logout();
        }
    }

    /**
     * Confirms before logging out; Cancel simply dismisses.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to Logout?").setPositiveButton(Constants.logout, (dialog, which) -> {
            // Clears the login flag, opens society selection, signs out of Firebase and finishes
            // so Back does not return here.
            sessionManager.setLogin(false, "");
            startActivity(new Intent(this, SelectSocietyScreen.class));
            FirebaseAuth.getInstance().signOut();
            finish();
        }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        // Buttons can only be fetched after show; before it getButton returns null.
        alert.show();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.monogreen));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.red));
    }
}
