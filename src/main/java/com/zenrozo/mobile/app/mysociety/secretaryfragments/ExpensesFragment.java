/*
 * Shows a society's expense totals for a month picked from a spinner, a pie chart of the current
 * month's expense shares, and a bottom bar that swaps in sibling screens. onCreateView reads the
 * society name from shared preferences, and initView then binds the total views and sets up the
 * month spinner, a second spinner, the chart and the navigation bar, in that order. Picking a
 * month turns its label into a two-digit month code and a year string and fetches that month's
 * totals, which fill the text views. Separately, the chart starts with random slices and is
 * redrawn with one slice per non-zero category share once the current month's report arrives. Both
 * requests use Retrofit callbacks that check the fragment is still attached before touching views
 * or resources.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.accountant.AddExpensesFragment;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.Reports;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import im.dacer.androidcharts.PieHelper;
import im.dacer.androidcharts.PieView;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment whose text views and chart are written later from asynchronous callbacks, so every view
 * field must be bound before the first request starts; initView's order provides this.
 */
public class ExpensesFragment extends Fragment {
    /**
     * The month spinner drives the totals request; the second spinner is only filled from a string
     * array and has no listener in this fragment.
     */
    Spinner monthSpinner,expensesSpinner;
    /**
     * Month code and year text taken from the selected label, for example "03" and the label's
     * second word; monthssR changes only when the label's first word is one of the twelve English
     * month names tested in the listener.
     */
    String monthssR,yearssR;
    /**
     * Both getReportsExpenses and set assign this field, so it refers to whichever of the two
     * requests was started most recently.
     */
    Call<Reports> reportsCall;
    /**
     * Each of these views gets a report value followed by " INR" when a totals response succeeds.
     */
    TextView electricity,plumber,housekeeping,security,donation,totalExpenses,other;
    /**
     * Bound in getNavigationView; its listener replaces this screen inside the activity's
     * container.
     */
    BottomNavigationView bottomNavigationView;
    /**
     * Read once in onCreateView, or an empty string when the preference is absent; both requests
     * send it as their society argument.
     */
    String society_name;
    SharedPreferences preferences;
    float electricityPercentage,plumberPercentage,housekeepingPercentage,securityPercentage,donationPercentage,miscPercentage,othetPercentage;

    /**
     * The society name is read before any view is built because initView starts requests that send
     * it straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root =inflater.inflate(R.layout.fragment_expenses,container,false);
        // getActivity() is non-null while onCreateView runs; the same preferences file and key
        // must be the ones written elsewhere for the name to be found.
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        society_name = preferences.getString(Constants.society_Name,"");
        initView(root);
        return root;
    }

    /**
     * Binds the seven total views before anything can write to them, then sets up the spinners,
     * the chart and the navigation bar. The order matters: getMonthFilter and pieChart both lead
     * to requests whose callbacks write to the fields bound first.
     */
    private void initView(View root) {
        electricity = (TextView)root.findViewById(R.id.electrcityExpenses);
        plumber = (TextView)root.findViewById(R.id.plumberExpenses);
        housekeeping = (TextView)root.findViewById(R.id.houseKeepingExpenses);
        security = (TextView)root.findViewById(R.id.securityExpenses);
        donation = (TextView)root.findViewById(R.id.donationExpenses);
        totalExpenses = (TextView)root.findViewById(R.id.totalExpenses);
        other= (TextView)root.findViewById(R.id.otherExpenses);
        getMonthFilter(root);
        getExpensesFilter(root);
        pieChart(root);
        getNavigationView(root);
    }

    /**
     * Fills the month spinner from a string array whose entries must read as a month name, a space
     * and a year. The listener is attached before the adapter so that the spinner's first reported
     * selection already reaches it.
     */
    private void getMonthFilter(View root){

        String[] monthFilter = getResources().getStringArray(R.array.monthss);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),R.layout.support_simple_spinner_dropdown_item,monthFilter);
        // The same support layout is used for both the closed spinner and its drop-down rows.
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        monthSpinner = (Spinner)root.findViewById(R.id.monthSpinnerExp);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The month word maps to its two-digit code.
                if("January".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0])){
                    // Each test splits the label on spaces again and compares only the first word,
                    // case-sensitively; a first word of "September" passes through eight failed
                    // tests before yielding "09". Any other first word leaves monthssR as it was.
                    monthssR = "01";
                }
                else if("February".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0]))
                    monthssR = "02";
                else if("March".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0]))
                    monthssR = "03";
                else if ("April".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0]))
                    monthssR = "04";
                else if ("May".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0]))
                    monthssR = "05";
                else if ("June".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0]))
                    monthssR = "06";
                else if ("July".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0]))
                    monthssR = "07";
                else if ("August".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0]))
                    monthssR = "08";
                else if ("September".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0]))
                    monthssR = "09";
                else if ("October".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0]))
                    monthssR = "10";
                else if ("November".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0]))
                    monthssR = "11";
                else if ("December".contentEquals(parent.getItemAtPosition(position).toString().split(" ")[0]))
                    monthssR = "12";
                // The second space-separated word is used as the year unchanged, so every label
                // needs a space; "March" followed by a year sends "03" together with that year
                // text.
                yearssR = parent.getItemAtPosition(position).toString().split(" ")[1];
                // Every selection, including the spinner's initial one, starts a new request with
                // its own progress dialog.
                getReportsExpenses(society_name,monthssR,yearssR);
            }

            // Nothing is cleared when the selection goes away; the views keep the last totals
            // shown.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Setting the adapter after the listener lets the spinner's initial selection of the first
        // entry trigger a totals request without any tap.
        monthSpinner.setAdapter(adapter);
    }

    /**
     * Fills the second spinner from a string array using the same support layout. No listener is
     * attached, so choosing an entry affects neither request nor the chart here.
     */
    private void getExpensesFilter(View root) {
        expensesSpinner = (Spinner)root.findViewById(R.id.expenses);
        String[] expensesSpinner1=getResources().getStringArray(R.array.expenses1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),R.layout.support_simple_spinner_dropdown_item,expensesSpinner1);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        expensesSpinner.setAdapter(adapter);
    }

    /**
     * Fetches one month's totals and writes them into the seven text views. month must be the
     * two-digit code and year the text from the spinner label; soc_name comes from the stored
     * preference.
     */
    private void getReportsExpenses(String soc_name, String month, String year) {
        // The last two arguments make the dialog indeterminate and cancelable, so the user may
        // close it while the request keeps running in the background.
        final ProgressDialog loading = ProgressDialog.show(getContext(),"Loading Reports Expenses", "Please wait...",true,true);
        ProgressBar progressBar = new ProgressBar(getContext());
        // A ProgressBar is created only to borrow its indeterminate drawable; mutate() gives this
        // copy its own state, so the colour filter below does not tint other progress bars that
        // share the same drawable.
        Drawable progressDrawable=progressBar.getIndeterminateDrawable().mutate();
        // SRC_IN keeps the drawable's shape and replaces its colour with monogreen.
        progressDrawable.setColorFilter(ContextCompat.getColor(getContext(),R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(progressDrawable);

        // A new service proxy is created from the Retrofit instance returned by ApiClient on every
        // call.
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        reportsCall=apiInterface.getReportExpenses(soc_name,month,year);
        // enqueue runs the request off the calling thread; the callbacks below run later, possibly
        // after the user has left this screen.
        reportsCall.enqueue(new Callback<Reports>() {
            @Override
            public void onResponse(Call<Reports> call, Response<Reports> response) {
                // isAdded() is false once the fragment is detached; returning here keeps the
                // callback away from views and getContext() of a fragment no longer attached.
                if (!isAdded()) return;
                // isSuccessful is true for HTTP 2xx codes; each line below dereferences the body,
                // so a successful response must carry one.
                if (response.isSuccessful()){
                    loading.dismiss();
                    // Each view shows the raw report value with " INR" appended, so a value that
                    // prints as 1500 becomes "1500 INR"; no rounding or formatting happens here.
                    electricity.setText(response.body().getElectricity_total()+" INR");
                    plumber.setText(response.body().getPlumber_total()+" INR");
                    housekeeping.setText(response.body().getHouse_keeping_total()+" INR");
                    security.setText(response.body().getSecurity_total()+" INR");
                    donation.setText(response.body().getDonation_total()+" INR");
                    totalExpenses.setText(response.body().getTotal_expenditure()+" INR");
                    other.setText(response.body().getOther_total()+" INR");
                }
                else
                {
                    // A non-2xx response closes the dialog and shows a short failure message; the
                    // text views keep whatever they showed before.
                    loading.dismiss();
                    Utility.showToast(getContext(),"Failure");
                }
            }

            @Override
            public void onFailure(Call<Reports> call, Throwable t) {
                // Network or conversion failures only close the dialog; no message is shown and
                // the views are left unchanged.
                loading.dismiss();
            }
        });
    }

    /**
     * Draws a placeholder chart at once, then starts the request that redraws it with the current
     * month's shares.
     */
    private void pieChart(View root){

        // The same view is passed to both helpers; set() keeps it in its callback and redraws it
        // when the response comes.
        PieView pieView= root.findViewById(R.id.pie_view);
        // randomSet draws first so the chart is never empty. set() replaces those slices once a
        // successful response arrives.
        randomSet(pieView);
        set(pieView);

    }

    // Fills the chart with random slices until the real percentages arrive
    private void randomSet(PieView pieView) {
        ArrayList<PieHelper> pieHelperArrayList= new ArrayList<>();
        ArrayList<Integer> randomSet = new ArrayList<>();
        int sum = 0;
        // r is the slice count, from 5 to 9: Math.random() lies in [0,1), so the expression lies
        // in [5,10) and the cast truncates.
        int r = (int) ((Math.random() * 5) + 5);
        for (int i = 0; i <r ; i++) {
            // Each weight is a whole number from 1 to 10, so sum is at least r and the division
            // below never divides by zero.
            int input = (int) ((Math.random() * 10) + 1);
            randomSet.add(input);
            sum += input;
        }
        for (int i = 0; i <r ; i++) {
            // Weights are scaled so the slices add up to 120. Example: weights 2, 4, 6, 3, 5 give
            // sum 20 and slices 12, 24, 36, 18, 30, which total 120.
            pieHelperArrayList.add(new PieHelper(randomSet.get(i) * 120.0F / sum));
        }
        pieView.selectedPie(-1);
        pieView.showPercentLabel(true);
        // setDate hands the list to the chart; the later call from set() replaces this whole list
        // rather than adding to it.
        pieView.setDate(pieHelperArrayList);
    }

    // Draws the current month's expense shares; only the non-zero categories get a slice
    private void set(PieView pieView) {
        // Month and year come from the device clock at call time, not from the month spinner, so
        // the chart always shows the current month even while another month's totals are
        // displayed.
        Calendar cal = Calendar.getInstance();
        cal.get(Calendar.DATE);
        //get the current month
        int month = cal.get(Calendar.MONTH);
        //get the current year
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1; single digits get a leading zero to match
        // the spinner's codes. Example: index 2 becomes "03" and index 10 becomes "11".
        String monthcheck = (month + 1 < 10 ? "0" : "") + (month + 1);
        String yearcheck = String.valueOf(year);
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        // This request runs alongside the spinner's totals request and overwrites reportsCall; its
        // callback writes only to the chart, the other only to the text views.
        reportsCall = apiInterface.getReportExpenses(society_name, monthcheck, yearcheck);
        reportsCall.enqueue(new Callback<Reports>() {
            @Override
            public void onResponse(Call<Reports> call, Response<Reports> response) {
            // Same attachment check as the totals request; getResources() below needs an attached
            // fragment and would throw otherwise.
            if (!isAdded()) return;
            if(response.isSuccessful()) {
                // A share counts as zero only when its string equals "0.0" exactly. Every share
                // must be a non-null numeric string, since contentEquals and Float.parseFloat both
                // read it. When all seven are "0.0" the chart shows one black slice of 100.
                if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getDonation_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage()) &&
                        "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getPlumber_percentage())
                        && "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    pieHelperArrayList.add(new PieHelper(100, getResources().getColor(R.color.black)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && !"0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    // Each remaining branch spells out the exact zero/non-zero pattern of all
                    // seven categories and adds slices only for the non-zero ones. A non-zero misc
                    // share, or any pattern not listed, falls to the last else, which adds one
                    // slice per non-zero category in the same colours.
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Example for this pattern: electricity "40.0", plumber "15.0", housekeeping
                    // "20.0", security "10.0", other "15.0", donation and misc "0.0" give five
                    // slices, blue 40, monogreen 20, red 15, navyblue 15 and deepPink 10, in the
                    // order of the adds.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getOther_percentage()), getResources().getColor(R.color.navyblue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    // Each branch builds a fresh list, so the random placeholder slices are
                    // dropped entirely once any branch runs.
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && !"0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Donation takes other's place in this pattern, so violet appears and navyblue
                    // does not.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getDonation_percentage()), getResources().getColor(R.color.violet)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && !"0.0".contentEquals(response.body().getDonation_percentage())
                        && !"0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Slices follow the order of the adds, not one fixed category order; here
                    // other is added before donation.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getOther_percentage()), getResources().getColor(R.color.navyblue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getDonation_percentage()), getResources().getColor(R.color.violet)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && !"0.0".contentEquals(response.body().getDonation_percentage())
                        && !"0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Housekeeping is the one zero share in this pattern, so monogreen is absent
                    // and five slices remain.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getOther_percentage()), getResources().getColor(R.color.navyblue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getDonation_percentage()), getResources().getColor(R.color.violet)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && !"0.0".contentEquals(response.body().getDonation_percentage())
                        && !"0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Plumber is the one zero share here, so red is absent; the other five keep
                    // their colours.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getOther_percentage()), getResources().getColor(R.color.navyblue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getDonation_percentage()), getResources().getColor(R.color.violet)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && !"0.0".contentEquals(response.body().getDonation_percentage())
                        && !"0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Electricity is zero in this pattern, so the list starts with housekeeping
                    // instead of the blue slice.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getOther_percentage()), getResources().getColor(R.color.navyblue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getDonation_percentage()), getResources().getColor(R.color.violet)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && !"0.0".contentEquals(response.body().getDonation_percentage())
                        && !"0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Six non-zero explicit shares with misc at "0.0" give six slices, the most
                    // that any explicitly listed pattern adds.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getOther_percentage()), getResources().getColor(R.color.navyblue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getDonation_percentage()), getResources().getColor(R.color.violet)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Only electricity and plumber are non-zero. Example: "70.0" and "30.0" give
                    // blue 70 followed by red 30.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Housekeeping and plumber are the non-zero pair; housekeeping is added first.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Housekeeping and security are the non-zero pair, drawn in monogreen and
                    // deepPink.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && !"0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Security and donation are the non-zero pair, drawn in deepPink and violet.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getDonation_percentage()), getResources().getColor(R.color.violet)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && !"0.0".contentEquals(response.body().getDonation_percentage())
                        && !"0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getOther_percentage()), getResources().getColor(R.color.navyblue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getDonation_percentage()), getResources().getColor(R.color.violet)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && !"0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Other is added before plumber here, so navyblue precedes red in the list.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getOther_percentage()), getResources().getColor(R.color.navyblue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // A single non-zero share gives a one-slice chart; electricity "100.0" alone
                    // fills it in blue.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && !"0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // The single-share patterns differ only in which share is parsed and which
                    // colour it gets; this one draws donation in violet.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getDonation_percentage()), getResources().getColor(R.color.violet)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && !"0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getOther_percentage()), getResources().getColor(R.color.navyblue)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Three non-zero shares, electricity, plumber and housekeeping, added in that
                    // order.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        !"0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Four non-zero shares with donation, other and misc all at "0.0".
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getPlumber_percentage()), getResources().getColor(R.color.red)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && !"0.0".contentEquals(response.body().getDonation_percentage())
                        && !"0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Security, donation and other are the non-zero three, added in that order.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getDonation_percentage()), getResources().getColor(R.color.violet)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getOther_percentage()), getResources().getColor(R.color.navyblue)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && !"0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Electricity and housekeeping are the non-zero pair, drawn blue then
                    // monogreen.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getHouse_keeping_percentage()), getResources().getColor(R.color.monogreen)));
                    pieView.setDate(pieHelperArrayList);
                } else if (!"0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        "0.0".contentEquals(response.body().getSecurity_percentage()) && "0.0".contentEquals(response.body().getDonation_percentage())
                        && !"0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // Electricity and other are the non-zero pair, drawn blue then navyblue.
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getElectrcity_percentage()), getResources().getColor(R.color.blue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getOther_percentage()), getResources().getColor(R.color.navyblue)));
                    pieView.setDate(pieHelperArrayList);
                } else if ("0.0".contentEquals(response.body().getElectrcity_percentage()) &&
                        "0.0".contentEquals(response.body().getPlumber_percentage()) && "0.0".contentEquals(response.body().getHouse_keeping_percentage()) &&
                        !"0.0".contentEquals(response.body().getSecurity_percentage()) && !"0.0".contentEquals(response.body().getDonation_percentage())
                        && "0.0".contentEquals(response.body().getOther_percentage()) && "0.0".contentEquals(response.body().getMisc_percentage())) {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getDonation_percentage()), getResources().getColor(R.color.navyblue)));
                    pieHelperArrayList.add(new PieHelper(Float.parseFloat(response.body().getSecurity_percentage()), getResources().getColor(R.color.deepPink)));
                    pieView.setDate(pieHelperArrayList);
                } else {
                    ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();
                    // shares and colors are parallel arrays: index i pairs a category's share with
                    // its colour, so both must keep the same seven-item order. Example:
                    // electricity "50.0", misc "50.0" and the rest "0.0" give blue 50 and orange
                    // 50.
                    String[] shares = {response.body().getElectrcity_percentage(), response.body().getPlumber_percentage(),
                            response.body().getHouse_keeping_percentage(), response.body().getSecurity_percentage(),
                            response.body().getDonation_percentage(), response.body().getOther_percentage(), response.body().getMisc_percentage()};
                    int[] colors = {R.color.blue, R.color.red, R.color.monogreen, R.color.deepPink, R.color.violet, R.color.navyblue, R.color.orange};
                    for (int i = 0; i < shares.length; i++) {
                        // Zero is again the exact string "0.0"; skipped categories get no slice.
                        // Because the all-zero case is caught by the first branch, this list ends
                        // up with one to seven entries.
                        if (!"0.0".contentEquals(shares[i]))
                            pieHelperArrayList.add(new PieHelper(Float.parseFloat(shares[i]), getResources().getColor(colors[i])));
                    }
                    pieView.setDate(pieHelperArrayList);
                }
            }
            else
                {
                    // A non-2xx response shows the failure message and leaves the random
                    // placeholder slices on the chart.
                    Utility.showToast(getContext(), "Failure");
                }

            }

            // Failures are silent here; the chart keeps its random placeholder slices.
            @Override
            public void onFailure(Call<Reports> call, Throwable t) {
            }
        });
    }

    /**
     * Relies on the hosting activity having a toolbar with id toolbar_id and a container with id
     * fragmentSecretary; each handled item swaps that container's content and retitles the
     * toolbar.
     */
    private void getNavigationView(View root) {
        bottomNavigationView=root.findViewById(R.id.nav_sec_Expensesview);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id);
        // Returning true from the listener marks the tapped item as the selected one in the bar.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Fragment fragment = null;
            // Three item ids are handled; each sets both the next fragment and the matching
            // toolbar title.
            switch (item.getItemId())
            {
                case R.id.trSec:
                    fragment = new SecretaryTransactionsFrag();
                    toolbar.setTitle(R.string.society_accounts);
                    break;
                case R.id.reprtSec:
                    fragment = new SocietyReports();
                    toolbar.setTitle(R.string.society_reports);
                    break;
                case R.id.pay2Sec:
                    fragment = new AddExpensesFragment();
                    toolbar.setTitle(R.string.add_expenses);
                    break;
            }
            // The replacement is added to the back stack, so Back returns to this expenses screen.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragmentSecretary, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            return true;
        });
    }

}
