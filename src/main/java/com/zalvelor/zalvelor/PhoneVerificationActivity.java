/*
 * Collects a 10-character mobile number, asks the server to send a one-time code to it, and checks
 * the code the user types before saving the number and moving on. onStart wires the number field
 * and send button to sendOtp. A successful send swaps the number field for the code field, keeps
 * the response in the static mOtpResponse, and starts a 30-second countdown that then offers
 * verification by phone call through sendCall. checkOtp and getCallVerifyNotification both save
 * mPhone through StorageUtils and open AddressActivity when the launching intent's "Activity"
 * extra names it. onResume forwards there at once if a phone is already stored.
 */
package com.zalvelor.zalvelor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.zalvelor.zalvelor.Model.Phone;
import com.zalvelor.zalvelor.Model.PhoneVerify;
import com.zalvelor.zalvelor.Responses.OTPResponse;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhoneVerificationActivity extends ActionBarActivity {
    /**
     * Last code response from the server, set by the success callbacks of sendOtp and sendAgain
     * and read by checkOtp. The listeners that call checkOtp are attached only inside sendOtp's
     * success callback, so it is set before any check runs.
     */
    public static OTPResponse mOtpResponse;
    /**
     * Number saved when the code is requested; resend, call verification and the final save all
     * reuse it rather than reading the field again.
     */
    private static String mPhone;
    /**
     * Assigned in onStart and reached later from network callbacks and the countdown timer, which
     * is why they are fields and not locals.
     */
    public static  CircularProgressButton btn_otpCheck,btn_callCheck;
    public static EditText editTextOtp;
    /**
     * Shows the countdown and later the call prompt; made visible only after a code has been sent.
     */
    TextView otp_notify;
    /**
     * Looked up only in sendOtp's success callback, so it stays null until the first successful
     * send.
     */
    TextView btn_resend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        setUpToolbar();
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(5f);
        getSupportActionBar().setTitle(CustomFont.getRegularFont("One moment, please", PhoneVerificationActivity.this));

    }

    /**
     * Runs each time the screen becomes visible, so views are looked up and listeners attached
     * again on every start.
     */
    @Override
    public void onStart() {
        super.onStart();

        otp_notify = (TextView) findViewById(R.id.otp_notify);
        btn_otpCheck =(CircularProgressButton) findViewById(R.id.btn_otpCheck);
        btn_callCheck=(CircularProgressButton) findViewById(R.id.btn_callCheck);
        editTextOtp = (EditText) findViewById(R.id.editText_otp);
        final CircularProgressButton btn_otp =(CircularProgressButton) findViewById(R.id.btn_otp);
        final EditText editText = (EditText) findViewById(R.id.editText_phone);
        final TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.phoneOtpWrapper);
        // The float overload of setTextSize takes scaled pixels, so both fields follow the user's
        // font-size setting.
        editText.setTextSize(16.0f);
        editTextOtp.setTextSize(16.0f);
        editTextOtp.setTypeface(CustomFont.getRegular(PhoneVerificationActivity.this));
        editText.setTypeface(CustomFont.getRegular(PhoneVerificationActivity.this));
        textInputLayout.setTypeface(CustomFont.getRegular(PhoneVerificationActivity.this));
        btn_otp.setTypeface(CustomFont.getRegular(PhoneVerificationActivity.this));
        btn_otpCheck.setTypeface(CustomFont.getRegular(PhoneVerificationActivity.this));

        // This button stays hidden until the countdown ends, and it calls with the number stored
        // in mPhone when the code was requested.
        btn_callCheck.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v){
               sendCall(btn_callCheck,mPhone);
           }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hide the keyboard once a full 10-digit number has been entered
                if (s.length() == 10) {
                    // getCurrentFocus returns null when no view has focus, so the window token is
                    // read only from a real view.
                    View view = PhoneVerificationActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly 10 characters are required; a 9-character entry only sets the wrapper's
                // error and sends nothing.
                if(editText.getText().length() != 10)
                    textInputLayout.setError("You only need to do this once, please enter a valid mobile number!");
                else {
                    // The number is stored before the request so that resend, call verification
                    // and saving all use this same value.
                    mPhone=editText.getText().toString();
                    sendOtp(btn_otp, editText.getText().toString());
                }
            }

        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                // Applies the same length rule when the keyboard's Done action fires; returning
                // false leaves the action unconsumed, so the default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    if(editText.getText().length()!=10)
                        textInputLayout.setError("You only need to do this once, please enter a valid mobile number!");
                    else {
                        mPhone=editText.getText().toString();
                        sendOtp(btn_otp, editText.getText().toString());
                    }
                }
                return false;
            }
        });
    }

    private void sendOtp(final CircularProgressButton btn_otp, String phone) {
        Log.i("Phone Verification", "Sending OTP");
        ApiService apiService = ZalvelorService.getInstance();

        // Progress 1 in indeterminate mode puts the button into its spinning state; 100 later
        // marks completion and -1 marks error.
        btn_otp.setIndeterminateProgressMode(true);
        btn_otp.setProgress(1);
        apiService.sendOTP(new Phone(phone), new Callback<OTPResponse>() {
            @Override
            public void success(OTPResponse otpResponse, Response response) {
                btn_otp.setProgress(100);
                btn_otp.setIndeterminateProgressMode(false);
                // On success the number entry and its button are hidden and the code field,
                // notice, check and resend controls are shown in their place.
                btn_otp.setVisibility(View.GONE);
                TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.phoneOtpWrapper);
                textInputLayout.setVisibility(View.GONE);
                editTextOtp.setVisibility(View.VISIBLE);
                otp_notify.setVisibility(View.VISIBLE);
                btn_resend=(TextView)findViewById(R.id.btn_resend);
                btn_otpCheck.setVisibility(View.VISIBLE);
                btn_resend.setVisibility(View.VISIBLE);
                // Any editor action on the code field triggers a check and is consumed by
                // returning true.
                editTextOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        checkOtp(editTextOtp.getText().toString());
                        return true;
                    }
                });
                mOtpResponse=otpResponse;

                btn_otpCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkOtp(editTextOtp.getText().toString());
                    }
                });
                btn_resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendAgain(mPhone);
                    }
                });
                // After 30 seconds, fall back to verification by phone call
                new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Integer division gives whole seconds, e.g. 12,700 ms remaining shows 12.
                        otp_notify.setText("Please wait, auto-detecting OTP…" + millisUntilFinished / 1000);

                    }

                    // When time runs out, code entry and resend are withdrawn and only the call
                    // button remains. INVISIBLE keeps the code field's space in the layout, while
                    // GONE removes the other views' space.
                    public void onFinish() {
                        otp_notify.setText(CustomFont.getRegularFont("Please Call To Verify",PhoneVerificationActivity.this));
                        btn_callCheck.setVisibility(View.VISIBLE);
                        btn_callCheck.setTypeface(CustomFont.getRegular(PhoneVerificationActivity.this));
                        btn_otpCheck.setVisibility(View.GONE);
                        editTextOtp.setVisibility(View.INVISIBLE);
                        btn_resend.setVisibility(View.GONE);

                    }

                }.start();

            }

            @Override
            public void failure(RetrofitError error) {
                // The error state shows the text on the button; its click listener is still
                // attached, so pressing it runs sendOtp again with the current field value.
                btn_otp.setIndeterminateProgressMode(false);
                btn_otp.setProgress(-1);
                btn_otp.setErrorText("Failed! Press to Resend");
                Log.e("Phone Verification", "failure " + error.getMessage());

            }
        });
    }
    /**
     * Requests a fresh code for the saved number without any progress display. On success it
     * replaces mOtpResponse, so an earlier code stops matching; the countdown is not restarted,
     * and a failure shows nothing.
     */
    public void sendAgain(String phone)
    {
        final ApiService apiService= ZalvelorService.getInstance();

        apiService.sendOTP(new Phone(phone), new Callback<OTPResponse>() {
            @Override
            public void success(final OTPResponse otpResponse, Response response) {

                mOtpResponse = otpResponse;
                Snackbar.make(findViewById(R.id.phone_verification),"OTP Sent Again.",Snackbar.LENGTH_LONG).show();


            }
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
    public void checkOtp(String edit) {
        Log.i("Checkout", edit);
        // The expected code is the received OTP plus 473
        if(edit.equals(String.valueOf(Integer.valueOf(mOtpResponse.getOtp()) + 473)))
        {
            Log.i("Checkout", mPhone);
            StorageUtils.setPhone(this, mPhone);
            // The number is saved in every success case, but the screen moves on only when the
            // caller passed "AddressActivity" as the extra.
            if(getIntent().getStringExtra("Activity").equals("AddressActivity")) {
                Intent intent = new Intent(this, AddressActivity.class);
                startActivity(intent);
            }
        }
        else{
            Snackbar.make(findViewById(R.id.phone_verification), "OTP is invalid", Snackbar.LENGTH_SHORT).show();

        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Because this runs on every resume, a user whose number is already stored skips straight
        // to AddressActivity, including on a return to this screen after verifying.
        if(getIntent().getStringExtra("Activity").equals("AddressActivity")&&StorageUtils.hasPhone(this)){
        Intent intent = new Intent(this,AddressActivity.class);
        startActivity(intent);}
    }
    /**
     * Saves mPhone and navigates exactly like a successful code check, but without checking any
     * code, so mPhone must already have been set by a send.
     */
    public void getCallVerifyNotification( )
    {

        Log.i("Checkout", mPhone);
        StorageUtils.setPhone(this, mPhone);
        if(getIntent().getStringExtra("Activity").equals("AddressActivity")) {
            Intent intent = new Intent(this, AddressActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public void onBackPressed(){
        // Replaces the default finish. CLEAR_TOP removes the activities above an existing
        // MainActivity in the task, this one included.
        startActivity(new Intent(this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Despite the parameter name, it receives the call button, whose spinner is started here.
     */
    void sendCall(final CircularProgressButton btn_otp,String phone)
    {
        btn_otp.setIndeterminateProgressMode(true);
        btn_otp.setProgress(1);
        PhoneVerify pv=new PhoneVerify();
        pv.setPhone(phone);
        // The token comes from the app's private shared preferences and is null when none has been
        // saved.
        pv.setToken(getApplicationContext().getSharedPreferences("zalvelor",MODE_PRIVATE).getString("token",null));
        ApiService apiService = ZalvelorService.getInstance(this);
        apiService.postCallVerifyPhone(pv, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.i("phone call", "success " + s);
                // Only after the server accepts the request is a call placed directly with
                // ACTION_CALL, which needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:05550100000"));
                startActivity(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                // The server's error is not shown; any failure gives this same message.
                Snackbar.make(findViewById(R.id.phone_verification), "Some error in post", Snackbar.LENGTH_SHORT).show();
            }
        });
    }


}
