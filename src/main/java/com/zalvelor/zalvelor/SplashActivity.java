/*
 * Shows an animated logo while downloading the meal list and the locality list, saving both
 * through StorageUtils, then routes the user onward. onCreate starts the animation and an
 * AsyncTask whose background step calls loadMenu, which sends the two requests independently. Only
 * the locality reply drives navigation: after a fixed delay it opens location selection, feedback
 * or the main screen, and finishes the splash. If either request fails, a Snackbar appears along
 * with the refresh button, which starts this activity again.
 */
package com.zalvelor.zalvelor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.zalvelor.zalvelor.Model.Locality;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.ActivityListener;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SplashActivity extends AppCompatActivity {

  private String TAG = "Splash Activity";
  private List<Meal> mMeals;
  /**
   * Delay in milliseconds between a successful locality reply and leaving the splash.
   */
  private static int SPLASH_TIME_OUT = 4000;
  private List<String> mAreas;
  private ArrayList<String> mCategories;
  private Set<String> tempSet;

  FloatingActionButton refresh;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    mMeals = new ArrayList<Meal>();
    mAreas = new ArrayList<>();

    refresh = (FloatingActionButton) findViewById(R.id.refresh);
    refresh.setVisibility(View.GONE);
    refresh.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Starts the splash again with CLEAR_TOP; its onCreate then repeats both requests.
        startActivity(new Intent(SplashActivity.this, SplashActivity.class)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      }
    });

    ActivityListener.activityResumed();
    startIconAnimation();

    AsyncTaskRunner runner = new AsyncTaskRunner();
    runner.execute();
  }

  //Task to invoke loadMenu(), which loads the menu onto the app
  //and fetches the LocalityList from server
  private class AsyncTaskRunner extends AsyncTask<Void, Void, Void> {

    /**
     * loadMenu only starts asynchronous requests, so this background step returns almost at once.
     * The results arrive later through their own schedulers and callbacks.
     */
    @Override protected Void doInBackground(Void... params) {
      loadMenu();
      return null;
    }
  }

  private void startIconAnimation() {
    ImageView view = (ImageView) findViewById(R.id.img_logo);
    // Slides the logo up from 150 pixels below its place to its layout position over 900 ms,
    // overshooting slightly before it settles.
    ValueAnimator translateAnim =
        ObjectAnimator.ofFloat(view, "translationY", 150f, 0);
    translateAnim.setInterpolator(new OvershootInterpolator());
    translateAnim.setDuration(900);
    translateAnim.start();

    translateAnim.addListener(new ValueAnimator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {

      }

      @Override public void onAnimationEnd(Animator animation) {

      }

      @Override public void onAnimationCancel(Animator animation) {

      }

      @Override public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  //This method retrieves the menu and the locality list from the server.

  private void loadMenu() {
    Log.i("", "Loading Menu");
    ApiService apiService = ZalvelorService.getInstance();
    // retry(3) resubscribes up to three times after a failure, so the request is tried at most
    // four times. The request runs on a new thread, and results are delivered on the main thread,
    // where the Snackbar and views can be used.
    apiService.getMeals()
        .retry(3)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Snackbar.make(findViewById(R.id.splash),
                          CustomFont.getRegularFont("Cannot connect to server ! Please Try Again", SplashActivity.this),
                          Snackbar.LENGTH_LONG).show();
            refresh.setVisibility(View.VISIBLE);
          }
        })
        .onErrorReturn(new Func1<Throwable, List<Meal>>() {
          @Override
          public List<Meal> call(Throwable throwable) {
              return null;
          }
        })
        .subscribe(new Action1<List<Meal>>() {
          @Override
          public void call(List<Meal> meals) {
            //The error has already been reported in doOnError
            if (meals == null) {
              return;
            }

            mMeals.clear();
            mMeals.addAll(meals);

            //Getting a list of all the categories available.
            //We add all the categories of the meals to a HashSet so as to avoid duplications of values.
            tempSet = new HashSet<>();

            for (Meal meal : mMeals) {
              if (meal.getCategories() != null) {
                tempSet.addAll(meal.getCategories());
              }
            }

            //Convert the HashSet to an ArrayList
            mCategories = new ArrayList<>(tempSet);

            StorageUtils.saveCategories(SplashActivity.this, mCategories);
            StorageUtils.saveMeals(SplashActivity.this, mMeals);
          }
        });

    apiService.getLocalities(new Callback<List<Locality>>() {
      @Override
      public void success(List<Locality> localities, Response response) {

        for (Locality locality : localities) {
          mAreas.add(locality.getArea());
        }

        StorageUtils.saveLocalityList(SplashActivity.this, mAreas);


        //making the delay by implementing the handler in the main thread.
        new Handler().postDelayed(new Runnable() {

          @Override public void run() {
            // A splash that the user has left with Back opens nothing.
            if (isFinishing()) return;
            // With no saved locality, the user is sent to choose one. With a locality saved, a set
            // feedback flag opens feedback instead of the main screen. finish then closes the
            // splash in every case.
            if (StorageUtils.getLocality(SplashActivity.this) == null) {
              startActivity(new Intent(SplashActivity.this, LocationSelection.class));
            } else {
              if (StorageUtils.getFeedbackState(getApplicationContext())) {
                Intent intent = new Intent(SplashActivity.this, FeedbackActivity.class);
                startActivity(intent);
              } else {
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
              }
            }
            finish();
          }
        }, SPLASH_TIME_OUT);
      }

      @Override
      public void failure(RetrofitError error) {
        Snackbar.make(findViewById(R.id.splash),
                      CustomFont.getRegularFont("Cannot connect to server ! Please Try Again", SplashActivity.this),
                      Snackbar.LENGTH_LONG).show();
        refresh.setVisibility(View.VISIBLE);
      }
    });
  }
}
