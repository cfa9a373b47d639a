/*
 * Shows the notices of the stored society in a vertical list, with a floating button that opens
 * UploadNoticeFragment in the secretary container. onCreateView keeps the inflated root in a
 * field, and initView looks up the views from that field before starting the fetch.
 * Pull-to-refresh runs initView again, which rebinds the button and reloads the notices. The
 * refresh indicator is cleared after one second. A dialog path is also present: showAlertNotice
 * builds an entry form, formTextWatcher turns its submit button on or off, and uploadSecNotice
 * posts a Notice and, on success, opens the AssociationSecretary activity.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.AssociationSecretary;
import com.zenrozo.mobile.app.mysociety.adapter.NoticeBoardAdapter;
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

public class NoticeBoardFragmentSecretary extends Fragment {
    RecyclerView recyclerView;
    NoticeBoardAdapter noticeBoardAdapter;
    LinearLayoutManager linearLayoutManager;
    ApiInterface apiInterface;
    FloatingActionButton fabs;
    Button sbmitNotice;
    SharedPreferences preferences;
    ApiClient apiClient;
    Call<ResponseBody> uploadNotice;
    EditText ntceTitle, content;
    String contnt, noticeTitle, societyname;
    TextView society_Name;
    ImageButton closeButtonDialog;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * initView reads its views from this root, so onCreateView must assign it before the first
     * initView call.
     */
    View view;

    public NoticeBoardFragmentSecretary() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view  = inflater.inflate(R.layout.fragment_notice_board_secretary, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipe_layoutNoticeSec);
        initView();
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Rerunning initView repeats the view lookups and starts a new fetch with its own
            // progress dialog.
            initView();
            // Clears the indicator after 1000 ms, independent of when the notices actually arrive.
            new Handler().postDelayed(() -> {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
        return view;
    }

    private void initView() {
        fabs = view.findViewById(R.id.fabSec);
        recyclerView = view.findViewById(R.id.noticeRecyclerViewSec);
        // setOnClickListener replaces the earlier listener, so repeated refreshes do not stack
        // click handlers. The lambda's view parameter hides the field of the same name.
        fabs.setOnClickListener(view -> {
            FragmentTransaction fragmentTransaction
                    = getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.fragmentSecretary, new UploadNoticeFragment());
            // The back-stack entry lets Back return to the notice list after the upload screen.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });
        // Assigned before getNoticeBySociety, which reads the society name from it.
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        getNoticeBySociety();
    }

    private void getNoticeBySociety() {
        // A local dialog, so each fetch owns the dialog that its own callbacks dismiss.
        ProgressDialog loading = ProgressDialog.show(getContext(), "Loading Notices", "Please wait...", true, true);
        Drawable progressDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(
                ContextCompat.getColor(getContext(),
                        R.color.monogreen), android.graphics.PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(progressDrawable);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // An empty string is sent when no society name is stored.
        String sockName = preferences.getString(Constants.society_Name, "");
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        apiInterface.getNoticeBySociety(sockName).enqueue(new Callback<List<Notice>>() {
            @Override
            public void onResponse(Call<List<Notice>> call, Response<List<Notice>> response) {
                // Returns before dismissing when the fragment is detached, because getContext()
                // would then be null.
                if (!isAdded()) return;
                // Only a 2xx response with at least one notice builds a new adapter and shows the
                // loaded toast.
                if (response.isSuccessful() && (response.body() != null) && !(response.body().isEmpty())) {
                    loading.dismiss();
                    noticeBoardAdapter = new NoticeBoardAdapter(getContext(), response.body());
                    noticeBoardAdapter.notifyDataSetChanged();
                    recyclerView.setAdapter(noticeBoardAdapter);
                    Utility.showToast(getContext(), Constants.notice_load);
                }else if (response.body() == null || response.body().isEmpty()) {
                    loading.dismiss();
                    Utility.showToast(getContext(), "No Notices");
                }
            }
            @Override
            public void onFailure(Call<List<Notice>> call, Throwable t) {
                // Here the dialog is closed before the attachment check, so it closes even if the
                // fragment has gone; only the toast is skipped.
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the notice entry dialog. Submit becomes usable only when formTextWatcher sees both
     * the title and the content filled in.
     */
    private void showAlertNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Inflated with a null parent because the dialog window supplies the container once
        // setView is called.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.enter_notice_dialog, null);
        sbmitNotice = dialogView.findViewById(R.id.sbmitNoticeA);
        closeButtonDialog = dialogView.findViewById(R.id.closeN);
        preferences = getContext().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        ntceTitle = dialogView.findViewById(R.id.ntceTitle);
        content = dialogView.findViewById(R.id.notice_contentA);
        // Both fields share one watcher, which rereads both of them on every change, so the button
        // state always reflects the pair.
        ntceTitle.addTextChangedListener(formTextWatcher);
        content.addTextChangedListener(formTextWatcher);
        sbmitNotice.setOnClickListener(view -> {
            uploadSecNotice();
        });
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // The close button only dismisses the dialog; any typed text is dropped.
        closeButtonDialog.setOnClickListener(view -> {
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
     * Reads both fields but validates only the content here; an empty title is kept out only by
     * the watcher disabling the button.
     */
    private void uploadSecNotice() {
        noticeTitle = ntceTitle.getText().toString().trim();
        contnt = content.getText().toString().trim();
        if (TextUtils.isEmpty(contnt)) {
            // Shows an inline error and returns before any dialog or request is created.
            content.setError(getString(R.string.cntn2));
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.uploadntce));
        Drawable progressDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen),
                android.graphics.PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progressDrawable);
        // The dialog stays up until one of the callbacks below dismisses it.
        progressDialog.show();
        Notice notice = new Notice();
        notice.societyName = societyname;
        notice.content = contnt;
        notice.title = noticeTitle;
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        apiInterface.uploadMemberNotice(notice).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On success it opens the AssociationSecretary activity and then shows the
                // uploaded toast.
                if (response.isSuccessful() && response.body() != null) {
                    progressDialog.dismiss();
                    Intent intent = new Intent(getContext(), AssociationSecretary.class);
                    startActivity(intent);
                    Toast.makeText(getContext(), R.string.ntceuploaded, Toast.LENGTH_LONG).show();
                }else {
                    progressDialog.dismiss();
                    // Appends response.message(), the HTTP reason text, to the localized failure
                    // message.
                    Toast.makeText(getContext(), getString(R.string.unblentce) + response.message(), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Runs on every edit to the title or content field and sets the submit button's enabled state
     * and look.
     */
    private TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming makes whitespace-only input count as empty. For example, a title of "Water"
            // with content "   " gives an empty content string, so the button is disabled.
            String notice_title = ntceTitle.getText().toString().trim();
            String notice_content = content.getText().toString().trim();
            // The two checks are exact opposites: both non-empty enables the button with white
            // text, while either one empty disables it with grey text.
            if (!notice_title.isEmpty() && !notice_content.isEmpty()) {
                sbmitNotice.setEnabled(true);
                sbmitNotice.setBackgroundResource(R.drawable.sign_up_button);
                sbmitNotice.setTextColor(Color.WHITE);
            }
            if (notice_title.length() == 0 || notice_content.length() == 0) {
                sbmitNotice.setEnabled(false);
                sbmitNotice.setBackgroundResource(R.drawable.button_edittext_border);
                sbmitNotice.setTextColor(Color.GRAY);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
