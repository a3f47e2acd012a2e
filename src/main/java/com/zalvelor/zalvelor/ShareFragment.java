/*
 * Shows the signed-in user's referral code and lets them share a message that contains it. onStart
 * restyles the host's toolbar and frame in white, wires the share icon and calls getInfo. On
 * success getInfo saves the user through StorageUtils and fills both the code view and showString.
 * The share text comes from showString, so a tap before the fetch succeeds shares a null text
 * extra.
 */
package com.zalvelor.zalvelor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.ErrorModel;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShareFragment extends Fragment {

    private static final String TAG = "Share Fragment";
    ImageView share_logo;
    TextView referralCode;
    /**
     * Share message; null until getInfo succeeds.
     */
    String showString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        // These views are found in this fragment's own inflated layout, while onStart finds the
        // toolbar and frame through the host activity.
        referralCode=(TextView)view.findViewById(R.id.referral_code);
        share_logo=(ImageView)view.findViewById(R.id.share_logo);
        return view;
    }
    String referralCodeString;
    @Override
    public void onStart() {
        super.onStart();
        referralCode.setTextSize(22f);
        Toolbar toolbar=(Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(Color.BLACK);
        FrameLayout frameLayout=(FrameLayout)getActivity().findViewById(R.id.share_fragment);
        frameLayout.setBackgroundColor(getResources().getColor(R.color.white));

        share_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,showString);
                sendIntent.setType("text/plain");
                // ACTION_SEND with type text/plain lets the system offer any app that accepts
                // plain text.
                startActivity(sendIntent);
            }
        });

        // Called from onStart, so the user info is fetched again each time the fragment becomes
        // visible.
        getInfo();
    }

    public void getInfo() {
        ApiService apiService = ZalvelorService.getInstance(getActivity());
        apiService.getUserInfo(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // A response that arrives after the fragment is detached is ignored, because
                // getActivity would be null.
                if (!isAdded()) return;
                StorageUtils.saveUser(getActivity(),user);
                referralCodeString=user.getReferralCode();
                // The message is rebuilt around the fetched code, so sharing always uses the
                // latest value.
                showString="Make your friends use your referral code "+referralCodeString+" and help spread the word. You recieve \u20B950 in your account for each referral. Your friends get the same off their first order.";
                referralCode.setText(referralCodeString);
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                System.out.println("Error occured" + error.getMessage());
                ErrorModel errorModel = (ErrorModel) error.getBodyAs(ErrorModel.class);
                // The server's own error text is shown only when a response exists, its body
                // parsed, and it holds an error; every other failure shows the network message.
                if (error.getResponse() != null && errorModel != null && errorModel.getError() != null) {
                    Log.i("", errorModel.getError());
                    Snackbar.make(getActivity().findViewById(R.id.share_fragment), CustomFont.getRegularFont(errorModel.getError(),getActivity()), Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(getActivity().findViewById(R.id.share_fragment), CustomFont.getRegularFont("Netwrok Error !",getActivity()), Snackbar.LENGTH_LONG).show();
                }

            }
        });
    }
}
