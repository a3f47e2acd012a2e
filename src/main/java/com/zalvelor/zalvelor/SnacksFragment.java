/*
 * Lists snack meals in a RecyclerView and shows a notice once the current time is past the snack
 * close time. The adapter comes from the constructor when one is given. Otherwise onStart takes it
 * from the host MainActivity's mealAdapter("snacks").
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

public class SnacksFragment extends Fragment {

  private ArrayList<Meal> snacksMeal;
  private ArrayList<Meal> mMeals;
  private RecyclerView mRecylerView;
  private MealAdapter mAdapter;

  public SnacksFragment() {
    // Required empty public constructor
  }

  /**
   * The framework recreates fragments through the empty constructor; onStart then takes the host's
   * snacks list.
   */
  public SnacksFragment(MealAdapter mealAdapter) {
    mAdapter = mealAdapter;
  }

  @Override
  public void onStart() {
    super.onStart();

    //If time exceeds the snacks close time , show an over_time_snacks message
    TextView over_time_snacks = (TextView) getActivity().findViewById(R.id.over_time_snacks);
    over_time_snacks.setTextSize(14);

    Calendar cal = Calendar.getInstance();
    Date currTime = cal.getTime();
    DateFormat dateFormat = new SimpleDateFormat("HH:mm");

    // Compares zero-padded 24-hour strings, whose text order matches clock order. At 21:05, a
    // close time written as 20:00 gives a positive result and the notice shows. This code only
    // ever makes the notice visible and never hides it again.
    if(dateFormat.format(currTime).compareTo(Constant.SNACK_CLOSE_TIME)>0){
      over_time_snacks.setVisibility(View.VISIBLE);
    }

    mRecylerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view_snacks);
    mRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The fallback casts the host to MainActivity, so it needs that host. An adapter that is
    // already set is reused on later starts.
    if (mAdapter == null) mAdapter = ((MainActivity) getActivity()).mealAdapter("snacks");
    mRecylerView.setAdapter(mAdapter);
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_snacks, container, false);
  }
}
