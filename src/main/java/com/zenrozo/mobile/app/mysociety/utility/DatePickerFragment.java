/*
 * Shows a date picker dialog preset to today's date. The chosen date goes to the hosting activity,
 * so that activity must implement DatePickerDialog.OnDateSetListener.
 */
package com.zenrozo.mobile.app.mysociety.utility;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Use the current date as the default date in the picker
        final Calendar c= Calendar.getInstance();
        int year= c.get(Calendar.YEAR);
        int month=c.get(Calendar.MONTH);
        int day=c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, which is the range DatePickerDialog expects. If the
        // activity lacks the listener interface, the cast throws ClassCastException.
        return new DatePickerDialog(getActivity(),(DatePickerDialog.OnDateSetListener) getActivity(),year,month,day);
    }
    }
