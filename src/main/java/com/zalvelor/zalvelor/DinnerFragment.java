/*
 * Shows the dinner meals in a vertical RecyclerView and reveals a late-order notice once the clock
 * passes the dinner close time. onCreateView only inflates the layout. onStart then finds the
 * views through the host activity, so they must already be attached there. It also installs the
 * adapter, which either came in through the constructor or is fetched from the host MainActivity.
 */
package com.zalvelor.zalvelor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Utils.Constant;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DinnerFragment extends Fragment {

    private RecyclerView mRecylerView;

    private ArrayList<Meal> dinnerMeals;
    private ArrayList<Meal> mMeals;

    private MealAdapter mAdapter;

    public DinnerFragment() {

    }

    /**
     * Keeps the adapter handed in by the host, so onStart uses it instead of asking MainActivity.
     */
    public DinnerFragment(MealAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onStart() {
        super.onStart();

        TextView over_time_dinner = (TextView) getActivity().findViewById(R.id.over_time_dinner);
        over_time_dinner.setTextSize(14);
        Calendar cal = Calendar.getInstance();
        Date currTime = cal.getTime();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        // Zero-padded 24-hour text sorts like the time itself, so the string compareTo orders
        // clock times: "09:40" is less than "10:05". The notice is only ever made visible here,
        // never hidden.
        if (dateFormat.format(currTime).compareTo(Constant.DINNER_CLOSE_TIME) > 0)
            over_time_dinner.setVisibility(View.VISIBLE);

        mRecylerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view_dinner);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecylerView.setLayoutManager(layoutManager);

        // Recreated through the empty constructor, the fragment takes the host's dinner list again.
        if (mAdapter == null) mAdapter = ((MainActivity) getActivity()).mealAdapter("dinner");
        mRecylerView.setAdapter(mAdapter);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_dinner, container, false);
    }
}
