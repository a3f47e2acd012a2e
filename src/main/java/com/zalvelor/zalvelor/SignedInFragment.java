/*
 * Shows the signed-in user's name and email, with a logout button. onStart shows the progress
 * wheel and hides logout. It then fills the fields at once from a stored Facebook user, or calls
 * getInfo, whose server reply fills them and saves the user. Logout clears the stored token and
 * user and replaces this screen with SignInFragment.
 */
package com.zalvelor.zalvelor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.ErrorModel;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.StorageUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignedInFragment extends Fragment {

  TextView signedIn_name, signedIn_email;
  Button btn_logout;
  ProgressWheel progressWheel;

  public SignedInFragment() {

  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_signed_in, container, false);
  }

  //invoking the getInfo() method to get the user information from the server
  @Override public void onStart() {
    super.onStart();

    // Looked up through the activity, so the fragment's layout must already be attached. Logout
    // becomes visible only once a user's details are on screen.
    signedIn_name = (TextView) getActivity().findViewById(R.id.signedin_name);
    signedIn_email = (TextView) getActivity().findViewById(R.id.signedin_email);
    progressWheel = (ProgressWheel) getActivity().findViewById(R.id.signedin_progress_wheel);
    progressWheel.setVisibility(View.VISIBLE);
    signedIn_name.setTextSize(20);
    btn_logout = (Button) getActivity().findViewById(R.id.btn_logout);
    btn_logout.setVisibility(View.GONE);
    btn_logout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        //clear userprofile from storage
        StorageUtils.clearLoginToken(getActivity());
        StorageUtils.clearUser(getActivity());
        // No back stack entry is added, so after logout Back cannot return to this screen.
        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
            .replace(R.id.container, new SignInFragment())
            .commit();
      }
    });

    // A stored Facebook user takes precedence over the server: it is copied into the saved user
    // and shown without any network call.
    if (StorageUtils.getFacebookUser(getActivity()) != null) {
      User user = StorageUtils.getFacebookUser(getActivity());
      StorageUtils.saveUser(getActivity(), user);
      signedIn_name.setText(user.getName());
      signedIn_email.setText(user.getEmail());
      btn_logout.setVisibility(View.VISIBLE);
      progressWheel.setVisibility(View.GONE);
    } else {
      getInfo();
    }
  }


  private void getInfo() {
    ApiService apiService = ZalvelorService.getInstance(
        getActivity());
    apiService.getUserInfo(new Callback<User>() {
      @Override
      public void success(User user, Response response) {
        // If the reply arrives after the fragment is detached, the views and activity are left
        // untouched and the user is not saved.
        if (!isAdded()) return;
        signedIn_name.setText(user.getName());
        signedIn_email.setText(user.getEmail());
        btn_logout.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        //save user to storage
        StorageUtils.saveUser(getActivity(), user);
      }

      @Override
      public void failure(RetrofitError error) {
        if (!isAdded()) return;
        System.out.println("Error occured" + error.getMessage());
        ErrorModel errorModel = (ErrorModel) error.getBodyAs(ErrorModel.class);
        // The wheel is hidden whatever the failure. Logout stays hidden because no user was
        // loaded.
        progressWheel.setVisibility(View.GONE);
        // A null response means no HTTP reply was received; a reply without an error message is
        // shown the same way.
        if (error.getResponse() != null && errorModel != null && errorModel.getError() != null) {
          Log.i("", errorModel.getError());
          Snackbar.make(getActivity().findViewById(R.id.loginWindow),
                            CustomFont.getRegularFont(errorModel.getError(), getActivity()),
                            Snackbar.LENGTH_SHORT).show();
        } else {
          Snackbar.make(getActivity().findViewById(R.id.loginWindow),
                            CustomFont.getRegularFont("Netwrok Error !", getActivity()),
                            Snackbar.LENGTH_LONG).show();
        }
      }
    });
  }
}
