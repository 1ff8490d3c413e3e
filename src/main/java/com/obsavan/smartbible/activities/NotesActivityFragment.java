/*
 * Fragment with no logic or state. It only inflates the fragment_notes layout into the container,
 * without attaching it, because the framework attaches the returned view.
 */
package com.obsavan.smartbible.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavan.smartbible.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class NotesActivityFragment extends Fragment {

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public NotesActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notes, container, false);
    }

}
