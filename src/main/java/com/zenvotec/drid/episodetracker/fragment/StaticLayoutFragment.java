/*
 * Inflates a single layout resource whose id is given to newInstance. The id is kept in the
 * fragment arguments and in the saved state, so the same layout comes back after recreation.
 */
package com.zenvotec.drid.episodetracker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StaticLayoutFragment extends Fragment {

    public static final String LAYOUT_KEY = "layout.key";
    private int layoutKey;

    public static Fragment newInstance(int layout) {
        Fragment fragment = new StaticLayoutFragment();
        Bundle args = new Bundle();
        args.putInt(LAYOUT_KEY, layout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(LAYOUT_KEY, layoutKey);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The saved state is read on recreation and the arguments on first creation; a missing key
        // gives 0 from getInt.
        if (savedInstanceState == null) {
            layoutKey = getArguments().getInt(LAYOUT_KEY);
        } else {
            layoutKey = savedInstanceState.getInt(LAYOUT_KEY);
        }
        return inflater.inflate(layoutKey, container, false);
    }
}
