/*
 * Runs a drawer-based home screen that swaps feature fragments into one container and shows the
 * signed-in user's profile in the drawer header. onCreate styles the status bar, then initView
 * binds the header views, starts an asynchronous server lookup keyed by the Firebase uid and
 * stored society name, wires the drawer toggle and puts the app version into a menu item. Only
 * then does initializeDefaultFragment select the first menu item, because navigation needs
 * navigationView, drawerLayout and toolbar already set. Drawer items and the header edit icon go
 * through changeFrag, while the header logout icon opens a confirmation dialog that ends the
 * session.
 */
package com.zenrozo.mobile.app.mysociety.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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
import com.zenrozo.mobile.app.mysociety.securityFragments.AccountInfoSecurity;
import com.zenrozo.mobile.app.mysociety.securityFragments.SecureGateSecurity;
import com.zenrozo.mobile.app.mysociety.session.SessionManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click and drawer listener, so onClick and onNavigationItemSelected are the only
 * entry points for header icons and drawer items.
 */
public class SecurityActivity extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Created in initView and used by the logout dialog to mark the session as logged out.
     */
    private SessionManager sessionManager;
    public Toolbar toolbar;
    TextView username, useremailAddress, appVersion,flatHeaderMem,flatNoNav;
    FirebaseAuth fAuth;
    /**
     * Current Firebase user, read once in initView; its uid keys the header lookup, so a signed-in
     * user is a precondition for opening this screen.
     */
    FirebaseUser user;
    ImageView editSecurityProfile, profileImage,circularImageView,logoutSecurity;
    String uid, memberStatus,society_name,flat;
    Call<List<UnApprovedUsersList>> unapprovedUsersList;
    FirebaseAuth firebaseAuth;
    /**
     * preferences is opened in initView before getHeaderName reads the society name from it.
     */
    SharedPreferences preferences,preferences1;
    Call<MemberStatus> memberStatusCall;
    View headerView;
    String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        // A white status bar plus the light-status-bar flag makes the system draw its icons dark
        // so they stay visible.
        this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.white));
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        // Must follow initView, which sets the navigationView, drawerLayout and toolbar that
        // selecting an item uses.
        initializeDefaultFragment(savedInstanceState, 0);
    }

    private void initializeDefaultFragment(Bundle savedInstanceState, int navItem) {
        // On recreation the fragment manager restores the shown fragment and its back stack
        // itself, so selecting again would push a duplicate transaction.
        if (savedInstanceState == null) {
            // setChecked returns the same MenuItem, so the item at position navItem (0 here) is
            // both highlighted and handled as if tapped.
            onNavigationItemSelected(navigationView.getMenu().getItem(navItem).setChecked(true));
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar_idSecurity);
        toolbar.setTitle("         ");
        setSupportActionBar(toolbar);
        preferences = getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        society_name = preferences.getString(Constants.society_Name, "");
        navigationView = findViewById(R.id.navigation_item_security);
        headerView = navigationView.getHeaderView(0);
        username = headerView.findViewById(R.id.nav_Securityheader_name);
        flatHeaderMem = headerView.findViewById(R.id.flatHeaderSecurity);
        useremailAddress = headerView.findViewById(R.id.navSecurity_emailaddress_id);
        appVersion = findViewById(R.id.appVersion12);
        profileImage = headerView.findViewById(R.id.profileImageUserSecurity);
        editSecurityProfile = headerView.findViewById(R.id.editprofileSecurity);
        // Both header icons share this activity's onClick, which tells them apart by reference.
        editSecurityProfile.setOnClickListener(this);
        flatNoNav = headerView.findViewById(R.id.flatNumberNavSecurity);
        logoutSecurity = headerView.findViewById(R.id.new_lgoutSecurity);
        logoutSecurity.setOnClickListener(this);
        flat = preferences.getString(Constants.flat_numbers_security, "");
        fAuth = FirebaseAuth.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        uid = user.getUid();
        // The result arrives asynchronously, so the header keeps its layout defaults until the
        // server answers.
        getHeaderName();
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout_Securityid);
        sessionManager = new SessionManager(this);
        // Needs toolbar and drawerLayout, both assigned above.
        toggleDrawer();
        getAppVersionCode();
    }

    /**
     * Writes the installed versionName into the drawer's version menu item; for example,
     * versionName 1.4 gives the title "App Ver.  1.4".
     */
    private void getAppVersionCode() {
        try {
            // ---get the package info---
            MenuItem nav_appVer = navigationView.getMenu().findItem(R.id.nav_appVerSecurity);
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            version = pi.versionName;
            int verCode = pi.versionCode;
            nav_appVer.setTitle("App Ver.  " + version);
        } catch (PackageManager.NameNotFoundException ex) {
            // On failure the menu item keeps the title from the menu resource.
            ex.printStackTrace();
        }

    }


    /**
     * Fetches the user's record for the saved society through Retrofit; enqueue runs the request
     * off the main thread and delivers the callback on the main thread, so header views can be set
     * directly.
     */
    private void getHeaderName() {
        String society_Name = preferences.getString(Constants.society_Name, "");
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        // The Firebase uid and the stored society name are sent together; when no society name was
        // saved, an empty string is sent.
        Call<UserModel> memberStatusData = apiInterface.getMemberType(user.getUid(),society_Name);
        memberStatusData.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // The response can arrive after the activity is destroyed; Glide will not start a
                // load for a destroyed activity, so the result is dropped.
                if (isDestroyed()) return;
                // An error status or an empty body leaves the header untouched.
                if (response.isSuccessful() && response.body() != null) {
                    setUpHeaderView(response);
                }
            }

            // Network failures are ignored, and the header keeps its layout defaults.
            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
            }
        });
    }

    private void setUpHeaderView(Response<UserModel> response) {
        Glide.with(this).load(response.body().getProfile_picture()).into(profileImage);
        // Hidden by default; the flat-number text stands in only when there is no picture.
        flatNoNav.setVisibility(View.GONE);
        useremailAddress.setText(response.body().getFullName());
        // Prefixes a dash, so flat A-12 shows as " -A-12"; a null flat number is concatenated as
        // the text "null".
        flatHeaderMem.setText(" -"+response.body().getFlatNo());
        // Without a picture URL the image view is removed and the flat number is shown in its
        // place.
        if (response.body().getProfile_picture() == null) {
            flatNoNav.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.GONE);
            flatNoNav.setText(response.body().getFlatNo());
        }
        // A missing name replaces the text set above with a prompt from string resources.
        if (response.body().getFullName()==null){
            useremailAddress.setText(R.string.update_names);
        }
    }

    /**
     * Maps each drawer item id to a fragment and a toolbar title, and ids outside the five cases
     * change nothing. Returning true in every case marks the tapped item as selected in the
     * drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_emergencySecurity:
                changeFrag(new EmergencyContact());
                closeDrawer();
                toolbar.setTitle(R.string.emergency_contact);
                break;
            case R.id.nav_noticeSecurity:
                changeFrag(new NoticeBoardFragment());
                closeDrawer();
                toolbar.setTitle(R.string.notice_member);
                break;
            case R.id.nav_phonebookSecurity:
                changeFrag(new PhoneBookFragment());
                closeDrawer();
                toolbar.setTitle(R.string.residents);
                break;
            case R.id.nav_securegateSecurity:
                changeFrag(new SecureGateSecurity());
                closeDrawer();
                toolbar.setTitle(R.string.secure_gate);
                break;
            case R.id.nav_register_complaintSecurity:
                changeFrag(new SecComplaints());
                closeDrawer();
                toolbar.setTitle(R.string.complaints);
                break;
        }
        return true;
    }

    /**
     * Replaces whatever fragment is in the container and records the change on the back stack
     * without a name.
     */
    private void changeFrag(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragSecurity, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void toggleDrawer() {
        // The toggle links the toolbar's navigation icon to the drawer: tapping it opens or closes
        // the drawer, and as a drawer listener it animates the icon with the slide. syncState
        // matches the icon to the drawer's current state.
        ActionBarDrawerToggle actionBarDrawerToggle
                = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_close, R.string.navigation_drawer_open);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    private void closeDrawer() {
        // Called after each navigation so the newly shown fragment is not left behind the drawer.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Asks for confirmation before logging out; Cancel only dismisses the dialog.
     */
    private void logoutSecurity() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to Logout?")
                .setPositiveButton(Constants.logout, (dialog, which) -> {
                    // Clears the stored login flag, opens the society selection screen, signs out
                    // of Firebase and finishes this activity so Back cannot return to it.
                    sessionManager.setLogin(false, "");
                    Intent SecurityLogoutIntent = new Intent(SecurityActivity.this, SelectSocietyScreen.class);
                    startActivity(SecurityLogoutIntent);
                    FirebaseAuth.getInstance().signOut();
                    finish();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        final AlertDialog alert = builder.create();
        // The dialog's buttons exist only after show, and getButton returns null before then, so
        // the styling below must come after this call.
        alert.show();
        Button cancel = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        Button logout = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        logout.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.monogreen));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.red));
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise the whole task moves to the background
        // instead of popping fragments, so transactions pushed by changeFrag are not undone by
        // Back here.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else
            moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        // Compares by reference against the two header icons; clicks from any other view do
        // nothing.
        if (v == editSecurityProfile) {
            changeFrag(new AccountInfoSecurity());
            closeDrawer();
            toolbar.setTitle(R.string.account_info);
        } else if (v == logoutSecurity) {
            logoutSecurity();
        }
    }
}
