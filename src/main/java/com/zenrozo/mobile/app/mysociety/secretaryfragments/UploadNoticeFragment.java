/*
 * Builds the notice form and wires one text watcher to both fields, which turns the submit button
 * on and off. On submit it posts a Notice asynchronously while a progress dialog shows. The
 * society name comes from the shared preferences fetched in onCreateView. Title and content are
 * read from the fields at submit time. Each callback dismisses the dialog first. It then returns
 * early if the fragment is detached, so no Toast and no transaction runs without an activity. On
 * success the notice board takes the secretary container. On failure the code only shows a
 * message.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.Notice;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The secretary's notice form, opened from NoticeBoardFragmentSecretary's add button. It posts the
 * title and content for the society in prefs and then shows the notice board again.
 */
public class UploadNoticeFragment extends Fragment {
    /**
     * These views are bound in onCreateView and read by the watcher and by submit, so they are
     * valid only while the view exists.
     */
    EditText ntceTitle, content;
    Button sbmitNotice;
    SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_notice, container, false);
        ntceTitle = view.findViewById(R.id.uploadNoticeTitle);
        content = view.findViewById(R.id.uploadNoticeContent);
        sbmitNotice = view.findViewById(R.id.uploadNoticeSubmit);
        // Fetched once for each view creation from the same file FcmTokenRegistrationService
        // reads.
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        // The same watcher sits on both fields, so a change to either field re-checks both.
        ntceTitle.addTextChangedListener(noticeTextWatcher);
        content.addTextChangedListener(noticeTextWatcher);
        sbmitNotice.setOnClickListener(v -> uploadSecNotice());
        return view;
    }

    private void uploadSecNotice() {
        // The content is trimmed, so content of only spaces counts as empty and sets the field
        // error instead of posting.
        String contnt = content.getText().toString().trim();
        if (TextUtils.isEmpty(contnt)) {
            content.setError(getString(R.string.cntn2));
            return;
        }
        // The dialog is shown before the call and dismissed in both the success and the failure
        // callback.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.uploadntce));
        progressDialog.show();
        Notice notice = new Notice();
        // Read at submit time, so a society stored after the form opened is still used.
        notice.societyName = preferences.getString(Constants.society_Name, "");
        notice.title = ntceTitle.getText().toString().trim();
        notice.content = contnt;
        ApiClient.getApiClient().create(ApiInterface.class).uploadMemberNotice(notice).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed before the isAdded check, so the dialog closes even when the user has
                // already left the screen.
                progressDialog.dismiss();
                // Once the fragment is detached, getContext and getActivity return null, so the
                // callback stops here.
                if (!isAdded()) return;
                // Success needs both a 2xx status and a body. A 2xx answer with no body falls to
                // the error toast.
                if (response.isSuccessful() && response.body() != null) {
                    Toast.makeText(getContext(), R.string.ntceuploaded, Toast.LENGTH_LONG).show();
                    // Back to the notice board, which loads the list again.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    // Puts a new board in fragmentSecretary, in place of whatever fragment is
                    // there now.
                    fragmentTransaction.replace(R.id.fragmentSecretary, new NoticeBoardFragmentSecretary());
                    // With the back stack entry, Back returns to this form.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    // response.message() is the HTTP reason phrase, added after the localized
                    // prefix.
                    Toast.makeText(getContext(), getString(R.string.unblentce) + response.message(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                if (!isAdded()) return;
                // Network and conversion errors reach here and show only the exception's message.
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Submit is usable only while both fields hold text, as in NoticeBoardFragmentSecretary.
    private TextWatcher noticeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are trimmed, so a title of only spaces keeps the button disabled even
            // when the content has text.
            boolean filled = !ntceTitle.getText().toString().trim().isEmpty()
                    && !content.getText().toString().trim().isEmpty();
            sbmitNotice.setEnabled(filled);
            // The background and the text colour follow the enabled state, so a disabled button
            // also looks grey.
            sbmitNotice.setBackgroundResource(filled ? R.drawable.sign_up_button : R.drawable.button_edittext_border);
            sbmitNotice.setTextColor(filled ? Color.WHITE : Color.GRAY);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
