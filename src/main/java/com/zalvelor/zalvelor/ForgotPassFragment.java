/*
 * Sends a password-reset request for an address the user types. onStart wires the button: a click
 * copies the text into an Email object, hides the keyboard, checks the address with isEmailValid
 * and only then posts it. Every outcome is shown as a snackbar on the host's loginWindow view, and
 * success also pops the host's back stack.
 */
package com.zalvelor.zalvelor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Email;
import com.zalvelor.zalvelor.Model.ErrorModel;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.CustomFont;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgotPassFragment extends Fragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_forgotpass, container, false);
    }

    @Override
    public void onStart() {
        // One Email per onStart, captured by the click listener and overwritten on every click, so
        // it holds the latest typed text when posted.
        final Email email = new Email();

        super.onStart();

        final EditText forgot_email = (EditText) getActivity().findViewById(R.id.forgot_email);
        Button forgot_button = (Button) getActivity().findViewById(R.id.btn_forgot);
        TextInputLayout forgot_email_layout = (TextInputLayout) getActivity().findViewById(R.id.forgot_email_layout);

        TextView textView = (TextView) getActivity().findViewById(R.id.forgotPassText);

        forgot_email_layout.setTypeface(CustomFont.getRegular(getActivity()));
        forgot_email.setTypeface(CustomFont.getRegular(getActivity()));
        textView.setTextSize(20);

        forgot_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email.setEmail(forgot_email.getText().toString());
                // Hides the soft keyboard from whichever view has focus; with no focused view
                // there is no window token to pass, so this step is skipped.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Validation reads the field again rather than the Email object; both hold the
                // same text at this point.
                if (isEmailValid(forgot_email.getText().toString())) {

                    // The request runs asynchronously, and the fragment may be gone by the time a
                    // callback arrives.
                    final ApiService apiService = ZalvelorService.getInstance();
                    apiService.postForgot(email, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            // After detachment getActivity() returns null and the snackbar lookup
                            // below would throw, so a late callback does nothing.
                            if (!isAdded()) return;
                            Snackbar.make(getActivity().findViewById(R.id.loginWindow),
                                    CustomFont.getRegularFont("Please Check your Mail to reset the Password", getActivity()),
                                    Snackbar.LENGTH_SHORT).show();
                            Log.i("", s);
                            // Pops the host's latest back stack entry, leaving this screen once
                            // the mail is requested.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (!isAdded()) return;
                            ErrorModel errorModel = ((ErrorModel) error.getBodyAs(ErrorModel.class));
                            // A null response means no HTTP reply arrived at all, so the failure
                            // is shown as a network error, not a server message; so is a reply
                            // without an error message.
                            if (error.getResponse() != null && errorModel != null && errorModel.getError() != null) {
                                Log.i("", errorModel.getError());
                                Snackbar.make(getActivity().findViewById(R.id.loginWindow),
                                        CustomFont.getRegularFont(errorModel.getError()
                                                , getActivity()), Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(getActivity().findViewById(R.id.loginWindow),
                                        CustomFont.getRegularFont(("Netwrok Error !"), getActivity()),
                                        Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    Snackbar.make(getActivity().findViewById(R.id.loginWindow)
                            , CustomFont.getRegularFont("Please enter a valid email", getActivity()),
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        });

    }

    public boolean isEmailValid(String email) {
        boolean isValid = false;

        CharSequence inputStr = email;

        String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        // The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
}
