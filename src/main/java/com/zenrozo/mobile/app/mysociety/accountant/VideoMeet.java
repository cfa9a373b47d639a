/*
 * Shows the video meet screen by inflating fragment_video_meet and returning it unattached for the
 * fragment manager to add; there is no data loading, listener setup or stored state.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrozo.mobile.app.mysociety.R;

public class VideoMeet extends Fragment {

    public VideoMeet() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_meet, container, false);
    }
}
