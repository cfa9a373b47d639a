/*
 * Shows a society's maintenance book for one month: how many flats have paid or not, and a grid of
 * flats. It also lets the accountant send payment reminders or thank-you notices. onCreateView
 * runs initView, which wires the buttons and loads the current month through getAllUsersBydate,
 * then runs getByFloors, then attaches the swipe-refresh handler. The calendar icon opens a date
 * picker, and getFlatUsersByDate loads the month and year chosen there. Both loaders fill the
 * paid, total and unpaid lists and set shownMonth and shownYear. sendNotify and thankYouNotify
 * send those with the society name, so the notices go out for the month last loaded.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.adapter.UsersAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.MaintenanceSocietyNotification;
import com.zenrozo.mobile.app.mysociety.model.SocietyMaintenance;
import com.zenrozo.mobile.app.mysociety.model.ThankYouNotification;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaintenanceBookFragment extends Fragment
        implements DatePickerDialog.OnDateSetListener {

    RecyclerView recyclerView;
    Call<SocietyMaintenance> societyMaintenanceList;
    SharedPreferences preferences;
    GridLayoutManager gridLayoutManager;
    UsersAdapter usersAdapter;
    TextView paidflats;
    TextView unpaidflats;
    Button sndrmndr, thnku;
    ProgressDialog progressDialog;
    Spinner spinner, spinner1;
    ArrayList<String> paidFlats;
    /**
     * These hold the lists from the latest successful load. sendNotify sends unpaidFlats, so it
     * stays null until a load succeeds.
     */
    ArrayList<String> paidFlats1, totalFlats, unpaidFlats;
    String societyname;
    SwipeRefreshLayout swipeRefreshLayout;
    DatePickerDialog datepicker;
    ImageView imageViewDate;
    /**
     * shownMonth is the two-digit month and shownYear the year, as strings, for the month
     * currently on screen.
     */
    String shownMonth, shownYear, floors;
    String monthStr, yearStr;
    String dateSTR, pickedMonth, pickedYear;

    public MaintenanceBookFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintenance_book,
                container, false);
        swipeRefreshLayout = view.findViewById(R.id.maintenanceRefresh);
        initView(view);
        getByFloors(view);
        getSwipeDown(view);
        return view;
    }

    private void getSwipeDown(View view) {
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // Rerunning initView reloads the current month and resets shownMonth and
                    // shownYear, even if another month was picked before the swipe.
                    initView(view);
                    getByFloors(view);
                    new Handler().postDelayed
                            (() -> {
                                // The spinner stops after 1000 ms, whether or not the load has
                                // finished.
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }, 1000);
                }
        );
    }

    private void initView(View view) {

        preferences = getActivity().getSharedPreferences(Constants.sharedPref,
                Context.MODE_PRIVATE);
        paidflats = view.findViewById(R.id.paidflats);
        unpaidflats = view.findViewById(R.id.unpaidflats);
        imageViewDate = view.findViewById(R.id.imgDate);
        // Every request in this fragment sends this name, and it falls back to an empty string
        // when none is saved.
        societyname = preferences.getString(Constants.society_Name, "");
        sndrmndr = view.findViewById(R.id.btnreminder);
        thnku = view.findViewById(R.id.button2);
        thnku.setOnClickListener(v -> {
            thankYouNotify();
        });
        sndrmndr.setOnClickListener(v -> {
            sendNotify();
        });
        recyclerView = view.findViewById(R.id.usersRecyclerView);
        // Four flats per row in the grid.
        gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Loads the current month as soon as the view is built, and again on each refresh.
        getAllUsersBydate();

        String[] floor = getResources().getStringArray(R.array.wise);
        ArrayAdapter adapter = new ArrayAdapter(getContext(),
                R.layout.support_simple_spinner_dropdown_item, floor);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner1 = view.findViewById(R.id.floorsss);
        spinner1.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String text = adapterView.getItemAtPosition(i).toString();
                        // split with an empty pattern yields one string per character, so this
                        // keeps only the first character of the chosen label; a label such as
                        // "3rd" gives "3".
                        floors = text.split("")[0];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
        spinner1.setAdapter(adapter);
        imageViewDate.setOnClickListener(v -> {

            // The icon opens the date picker rather than loading data; the load happens only once
            // a date is chosen.
            getFlatUsersByDate();
        });

    }

    private void getDatePicker() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        datepicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int Y, int M, int D) {
                monthStr = (M + 1 < 10 ? "0" : "") + (M + 1);
                yearStr = String.valueOf(Y);
            }
        }, year, month, day);
    }

    private void getAllUsersBydate() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so +1 gives the calendar month. For example, March (2)
        // becomes "03".
        // The month on screen, which the reminder and thank-you are sent for.
        shownMonth = (month + 1 < 10 ? "0" : "") + (month + 1);
        shownYear = String.valueOf(year);
        ApiInterface apiInterface =
                ApiClient.getApiClient()
                        .create(ApiInterface.class);
        // The request is keyed by society name, two-digit month and year, for example "04" and
        // "2024" in April of that year.
        societyMaintenanceList = apiInterface.getPaidSocietyMaintenance(societyname, shownMonth, shownYear);

        // The dialog is indeterminate and cancelable, and each branch of the callback dismisses
        // it.
        ProgressDialog loading = ProgressDialog.show(getContext(), "Loading Maintenance Book", "Please wait...", true, true);
        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);

        societyMaintenanceList.enqueue(new Callback<SocietyMaintenance>() {
            @Override
            public void onResponse(Call<SocietyMaintenance> call, Response<SocietyMaintenance> response) {
                // A non-success status only closes the dialog, so the previous lists and counts
                // stay on screen.
                if (response.isSuccessful()) {
                    paidFlats1 = null;
                    totalFlats = null;
                    unpaidFlats = null;
                    // A successful response is expected to carry a body with the paid, total and
                    // unpaid lists.
                    paidFlats1 = response.body().getPaid();
                    // With 7 paid flats, the text is "PAID FLATS" followed by "07" on the next
                    // line.
                    paidflats.setText("PAID FLATS" + "\n0" + paidFlats1.size());
                    totalFlats = response.body().getTotal();
                    unpaidFlats = response.body().getUnpaid();
                    if (unpaidFlats.size() == 0) {
                        unpaidflats.setText("UNPAID FLATS" + "\n 0");

                    } else if (unpaidFlats.size() > 0) {
                        unpaidflats.setText("UNPAID FLATS" + "\n0" + unpaidFlats.size());

                    }
                    // The adapter gets all three lists plus the per-user maintenance records, and
                    // it replaces any adapter set by an earlier load.
                    usersAdapter = new UsersAdapter(getContext(), paidFlats1,
                            totalFlats, unpaidFlats, response.body().getUsersSocietyMaintenanceArrayList());
                    usersAdapter.notifyDataSetChanged();
                    recyclerView.setAdapter(usersAdapter);
                    loading.dismiss();
                } else {
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(Call<SocietyMaintenance> call, Throwable t) {
                loading.dismiss();
                // The dialog closes before this check so it does not outlive a detached fragment;
                // the toast needs an attached context.
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Failure", Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void getFlatUsersByDate() {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // The picker opens at today's date. DatePicker months are zero-based, so a picked November
        // (10) becomes "11" and May (4) becomes "05".
        datepicker = new DatePickerDialog(getContext(), (datePicker, Y, M, D) -> {
            pickedMonth = (M + 1 < 10 ? "0" : "") + (M + 1);
            pickedYear = String.valueOf(Y);

            ApiInterface apiInterface =
                    ApiClient.getApiClient()
                            .create(ApiInterface.class);
            // The request is built only after a date is set, so cancelling the picker leaves the
            // data and the month fields unchanged.
            societyMaintenanceList = apiInterface.getPaidSocietyMaintenance(societyname, pickedMonth, pickedYear);

            ProgressDialog loading = ProgressDialog.show(getContext(), "Loading Maintenance Book", "Please wait...", true, true);
            Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
            loading.setIndeterminateDrawable(drawable);
            // These fields keep the picked month and year, which sendNotify and thankYouNotify
            // send.
            shownMonth = pickedMonth;
            shownYear = pickedYear;
            societyMaintenanceList.enqueue(new Callback<SocietyMaintenance>() {
                @Override
                public void onResponse(Call<SocietyMaintenance> call, Response<SocietyMaintenance> response) {
                    if (response.isSuccessful()) {
                        paidFlats1 = null;
                        totalFlats = null;
                        unpaidFlats = null;
                        paidFlats1 = response.body().getPaid();
                        // Here 7 paid flats show as "7" on the second line.
                        paidflats.setText("PAID FLATS" + "\n" + paidFlats1.size());
                        totalFlats = response.body().getTotal();
                        unpaidFlats = response.body().getUnpaid();
                        if (unpaidFlats.size() == 0) {
                            unpaidflats.setText("UNPAID FLATS" + "\n 0");

                        } else if (unpaidFlats.size() > 0) {
                            unpaidflats.setText("UNPAID FLATS" + "\n" + unpaidFlats.size());

                        }
                        usersAdapter = new UsersAdapter(getContext(), paidFlats1,
                                totalFlats, unpaidFlats, response.body().getUsersSocietyMaintenanceArrayList());
                        usersAdapter.notifyDataSetChanged();
                        recyclerView.setAdapter(usersAdapter);
                        loading.dismiss();
                    } else {
                        loading.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<SocietyMaintenance> call, Throwable t) {
                    loading.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Failure", Toast.LENGTH_SHORT).show();

                }
            });

        }, year, month, day);
        // Nothing loads until the user picks a date in this dialog.
        datepicker.show();


    }

    /**
     * Sends a reminder for shownMonth and shownYear to the flats in unpaidFlats from the last
     * successful load, with a progress dialog while the request runs.
     */
    private void sendNotify() {
        ProgressDialog loading = ProgressDialog.show(getContext(), "Sending Notification", "Please wait...", true, true);
        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);
        ApiInterface apiInterface =
                ApiClient.getApiClient()
                        .create(ApiInterface.class);
        Call<MaintenanceSocietyNotification> maintenanceSocietyNotificationCall =
                apiInterface.sendReminderNotify(
                        societyname,
                        shownMonth, shownYear, unpaidFlats);
        maintenanceSocietyNotificationCall.enqueue(new Callback<MaintenanceSocietyNotification>() {
            @Override
            public void onResponse(Call<MaintenanceSocietyNotification> call, Response<MaintenanceSocietyNotification> response) {
                // Once the fragment is detached, the reply is ignored and no toast is shown.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    loading.dismiss();
                    Toast.makeText(getContext(), "Notified", Toast.LENGTH_LONG).show();
                } else {
                    loading.dismiss();
                    Toast.makeText(getContext(), "Unable to Notify", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MaintenanceSocietyNotification> call, Throwable t) {
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        Toast.makeText(getContext(), "Notified", Toast.LENGTH_LONG).show();
    }

    /**
     * Sends a thank-you notice for the month last loaded. Unlike the reminder, it sends no flat
     * list and shows no progress dialog.
     */
    private void thankYouNotify() {
        ApiInterface apiInterface =
                ApiClient.getApiClient()
                        .create(ApiInterface.class);
        // This endpoint takes month and year before the society name, the reverse of the order in
        // the reminder call.
        Call<ThankYouNotification> thankYouNotificationCall = apiInterface.sendThankYouNotify(shownMonth,
                shownYear, societyname);
        thankYouNotificationCall.enqueue(new Callback<ThankYouNotification>() {
            @Override
            public void onResponse(Call<ThankYouNotification> call, Response<ThankYouNotification> response) {
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), "Notified", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Unable to Notify", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ThankYouNotification> call, Throwable t) {

            }
        });
        Toast.makeText(getContext(), "Thank You Notification Sent", Toast.LENGTH_LONG).show();
    }

    private void getByFloors(View view) {
        String[] floor = getResources().getStringArray(R.array.floors);
        ArrayAdapter adapter = new ArrayAdapter(getContext(),
                R.layout.support_simple_spinner_dropdown_item, floor);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        // This is the same view that initView bound as spinner1. Because this runs afterwards, the
        // adapter built from R.array.floors and the empty listener replace the ones set there.
        spinner = view.findViewById(R.id.floorsss);
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
        spinner.setAdapter(adapter);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String currentDateString = DateFormat.getDateInstance(DateFormat.FULL)
                .format(c.getTime());
    }
}
