/*
 * Member-facing notice board that lists the current society's notices and lets the member post a
 * new one. onCreateView keeps the inflated view in a field, then initView binds the list, the
 * empty-state text and the floating button, and calls getNotices. getNotices fetches notices by
 * society name and passes the results to setUpView. The floating button opens a full-screen dialog
 * built by showAlertNotice, which also stores the society name that uploadMemberNotice later
 * sends, so posting depends on that dialog having been shown first. Pull-to-refresh reruns
 * initView.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.adapter.NoticeBoardAdapter;
import com.zenrozo.mobile.app.mysociety.adapter.NoticeBoardMemAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.Notice;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeBoardFragment extends Fragment {

    NoticeBoardAdapter noticeBoardAdapter;
    NoticeBoardMemAdapter noticeBoardMemAdapter;
    List<Notice> noticeArrayList;
    LinearLayoutManager linearLayoutManager;
    FloatingActionButton fabs;
    ProgressDialog loading;
    TextView nonotice;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    AlertDialog.Builder  builder;
    private Toolbar toolbar;
    /**
     * Declared but never assigned here; the upload call is enqueued directly in
     * uploadMemberNotice.
     */
    Call<ResponseBody> uploadNotice;
    ApiClient apiClient;
    TextView society_Name;
    EditText content;
    Button sbmitNotice;
    ImageButton closeButtonDialog;
    SharedPreferences preferences;
    String societyname;
    ApiInterface apiInterface;
    String noticeContent;
    Call<List<Notice>> noticeListCall;
    /**
     * Root layout kept from onCreateView. initView looks up its widgets through this field, so it
     * must be set before initView runs.
     */
    View view;


    public NoticeBoardFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notice_board, container, false);
        initView();
        getSwipeDown(view);
        return view;
    }
    /**
     * A refresh rebinds the views, resets the button listener and starts a new fetch. The spinner
     * is stopped after a fixed 1000 ms, independent of the request.
     */
    private void getSwipeDown(View view) {
        swipeRefreshLayout = view.findViewById(R.id.noticeRefreshMemlayout);
        swipeRefreshLayout.setOnRefreshListener(()->{
            initView();
            new Handler().postDelayed(()-> {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            },1000);

        });
    }
    private void initView() {
        fabs = view.findViewById(R.id.fab);
        nonotice = view.findViewById(R.id.notFrag);
        recyclerView = view.findViewById(R.id.noticeRecyclerView);
        // The click handler's parameter is named view and shadows the field; the handler does not
        // use it.
        fabs.setOnClickListener(view -> {
            showAlertNotice();
        });
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        // getNotices shows a dialog and touches views, so it runs on the UI thread. When the
        // caller is already on that thread, runOnUiThread runs it at once.
        getActivity().runOnUiThread(()->{
            getNotices();
        });

    }

    private void getNotices() {

        // Cancelable progress dialog. setUpView or the error branches below dismiss it.
        loading = ProgressDialog.show(getContext(), "Loading Notices", "Please wait...", true, true);
        ProgressBar progressBar = new ProgressBar(getContext());
        // mutate() keeps the monogreen tint on this dialog's drawable from spreading to other
        // progress bars that share its state.
        Drawable mutableDrawable = progressBar.getIndeterminateDrawable().mutate();
        mutableDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(mutableDrawable);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Local copy of the society name, separate from the societyname field that the upload path
        // fills in showAlertNotice.
        String societyName = preferences.getString(Constants.society_Name, "");
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        noticeListCall = apiInterface.getNoticeBySociety(societyName);
        noticeListCall.enqueue(new Callback<List<Notice>>() {
            @Override
            public void onResponse(Call<List<Notice>> call, Response<List<Notice>> response) {
                // A null body is treated like an error status. The toast appends the HTTP code, so
                // a 404 reads "No Data :404".
                if (response.isSuccessful() && !(response.body() == null)) {
                    setUpView(response.body());
                } else {
                    loading.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "No Data :" + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Notice>> call, Throwable t) {
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setUpView(List<Notice> noticeList) {
        // The dialog is dismissed before the attached check so it is closed even if the fragment
        // has gone. Any non-null list hides the no-notice text, even an empty one.
        loading.dismiss();
        if (!isAdded()) return;
        nonotice.setVisibility(View.GONE);
        // A new adapter is built on every load, which replaces the previous one on the list.
        noticeBoardMemAdapter = new NoticeBoardMemAdapter(getContext(), noticeList);
        noticeBoardMemAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(noticeBoardMemAdapter);
        Utility.showToast(getContext(),Constants.notice_load);
    }

    private void showAlertNotice() {
        builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.enter_notice_dialog, null);
        closeButtonDialog = dialogView.findViewById(R.id.closeN);
        sbmitNotice = dialogView.findViewById(R.id.sbmitNoticeA);
        society_Name = dialogView.findViewById(R.id.societyNamesA);
        // Re-reads preferences through getContext() and copies the name into societyname, which
        // uploadMemberNotice later puts on the Notice.
        preferences = getContext().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        content = dialogView.findViewById(R.id.notice_contentA);
        String societyName = preferences.getString(Constants.society_Name, "");
        societyname = societyName;
        society_Name.setText(societyName);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // Close only dismisses the dialog. Submit leaves it open while the upload runs, and on
        // success the app restarts the hosting home.
        closeButtonDialog.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        sbmitNotice.setOnClickListener(v -> {
            uploadMemberNotice();
        });
        alertDialog.show();
        // The window size is set after show(). Copying the current attributes keeps every other
        // setting and only stretches the dialog to fill the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(lp);
    }





    private void uploadMemberNotice() {

        // The text is trimmed, so whitespace-only input counts as empty. It only sets an error on
        // the field, sends nothing and leaves the dialog open.
        noticeContent = content.getText().toString().trim();
        if (TextUtils.isEmpty(noticeContent)) {
            content.setError(getString(R.string.enter_membernotice_content));
        } else {
            // Separate from the loading field, so an upload does not disturb the list's progress
            // dialog. This dialog is dismissed on every callback path.
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getString(R.string.upload_member_notice));
            progressDialog.show();

            // Only the society name and the content are set on the Notice here. societyname comes
            // from showAlertNotice, which has always run before this button can be pressed.
            Notice notice = new Notice();
            notice.societyName = societyname;
            notice.content = noticeContent;
            ApiInterface api = ApiClient.getApiClient().create(ApiInterface.class);
            api.uploadMemberNotice(notice).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Success needs both a successful status and a non-null body. It then starts
                    // the hosting home rather than just reloading the list.
                    if (response.isSuccessful() && !(response.body() == null)) {
                        progressDialog.dismiss();
                        if (!isAdded()) return;
                        // Builds the intent from the host activity's runtime class, so whichever
                        // activity holds this fragment is started again.
                        Intent i = new Intent(getContext(), getActivity().getClass());
                        startActivity(i);
                        Utility.showToast(getContext(),Constants.notice_load);
                    } else {
                       progressDialog.dismiss();
                       if (!isAdded()) return;
                       Utility.showToast(getContext(),getString(R.string.unable_notice_upload));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network or conversion failures show the throwable's message as a toast once
                    // the dialog is closed.
                    progressDialog.dismiss();
                    if (!isAdded()) return;
                    Utility.showToast(getContext(),t.getMessage());
                }
            });

        }
    }
}
