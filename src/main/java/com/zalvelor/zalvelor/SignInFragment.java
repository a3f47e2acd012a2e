/*
 * Runs the email-and-password sign-in screen. onStart finds the views in the host activity's
 * layout, styles them and attaches click handlers. The sign-in handler checks that the password is
 * non-empty and that the email matches isEmailValid before verifyEmail posts the credentials. A
 * successful reply stores the token in the static mToken and in StorageUtils, then swaps the
 * container to ShareFragment when the host is ShareActivity, or to SignedInFragment otherwise.
 * Failures appear in a Snackbar, and the register and forgot links push their fragments onto the
 * back stack.
 */
package com.zalvelor.zalvelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.zalvelor.zalvelor.Model.ErrorModel;
import com.zalvelor.zalvelor.Model.Login;
import com.zalvelor.zalvelor.Model.Token;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignInFragment extends Fragment {

  private static final String TAG = "Sign In";
  CallbackManager callbackManager;
  User user;
  /**
   * Static, so the token is shared by every instance and can be read through the class without a
   * reference to a fragment; it is assigned only in the sign-in success callback.
   */
  public static Token mToken;

  public SignInFragment() {
    // Required empty public constructor
  }


  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
    return view;
  }


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Initializes the Facebook SDK with this fragment's context when the fragment is created,
    // before its view is inflated.
    FacebookSdk.sdkInitialize(getContext());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onStart() {
    super.onStart();

    // Views are looked up through the activity, not the fragment's own view, so the inflated
    // layout must already be attached. Because this runs on every start, each start sets the click
    // listeners again and replaces the earlier ones.
    final EditText email_login = (EditText) getActivity().findViewById(R.id.login_email);
    final EditText pass_login = (EditText) getActivity().findViewById(R.id.login_pass);
    TextView signinTxt= (TextView) getActivity().findViewById(R.id.signinText);
    signinTxt.setTextSize(14);
    Button btn_sign_in = (Button) getActivity().findViewById(R.id.btn_sign_in);
    ImageView passVisibility = (ImageView) getActivity().findViewById(R.id.visibleIcon);
    TextView registerText = (TextView) getActivity().findViewById(R.id.register);
    TextView forgotText = (TextView) getActivity().findViewById(R.id.forgot);
    TextInputLayout signinEmailLayout = (TextInputLayout) getActivity().findViewById(R.id.signin_email_layout);
    signinEmailLayout.setTypeface(CustomFont.getRegular(getActivity()));
    TextInputLayout signinPasswordLayout= (TextInputLayout) getActivity().findViewById(R.id.signin_password_layout);
    signinPasswordLayout.setTypeface(CustomFont.getRegular(getActivity()));

    //If sign in is clicked by the user from ShareActivity
    if(getActivity().getClass().getSimpleName().equals("ShareActivity")){
      forgotText.setVisibility(View.GONE);
    }

    email_login.setTypeface(CustomFont.getRegular(getActivity()));
    pass_login.setTypeface(CustomFont.getRegular(getActivity()));
    forgotText.setTextSize(14);
    passVisibility.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Only the bare password variation gains the text class. Any other type, including the
        // layout's starting one, becomes the bare password variation.
        if (pass_login.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
          pass_login.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
          pass_login.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Moves the caret to the end of the text after the input type changes, e.g. index 8 for an
        // 8-character password.
        pass_login.setSelection(pass_login.getText().length());
      }
    });


    btn_sign_in.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The focused view supplies the window token needed to hide the keyboard; when nothing has
        // focus, hiding is skipped.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The password is checked before the email, so with both fields empty only the password
        // message appears. A password made only of spaces is not empty and passes.
        if(pass_login.getText().toString().equals("")){
          Snackbar.make(getActivity().findViewById(R.id.signInFragment),
                            CustomFont.getRegularFont("Please enter a Password", getActivity()),
                            Snackbar.LENGTH_SHORT).show();
        }
        else {
          if (isEmailValid(email_login.getText().toString())) {
            // Reached only with a non-empty password and a matching email. The raw text is sent
            // untrimmed, so an email with a leading or trailing space fails the regex instead.
            verifyEmail(email_login.getText().toString(), pass_login.getText().toString());
          } else {
            Snackbar.make(getActivity().findViewById(R.id.signInFragment),
                              CustomFont.getRegularFont("Enter a valid Email", getActivity()),
                              Snackbar.LENGTH_SHORT).show();
          }
        }
      }
    });

    registerText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The transaction is added to the back stack, so Back returns to this sign-in screen; the
        // forgot-password link below works the same way.
        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
            .replace(R.id.container, new RegisterUserFragment())
            .addToBackStack(null)
            .commit();
      }
    });

    forgotText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
            .replace(R.id.container, new ForgotPassFragment())
            .addToBackStack(null)
            .commit();
      }
    });
  }

  //This method is to send email to the server for email verification
  private void verifyEmail(String email, String pass) {
    // The credentials are sent asynchronously, and the callbacks may run after the user has left
    // this screen, so both check isAdded before they use the activity.
    Login login = new Login(email, pass);
    ApiService apiService = ZalvelorService.getInstance(getActivity());
    apiService.postLoginRequest(login, new Callback<Token>() {
      @Override
      public void success(Token token, Response response) {
        // A null token, or a screen that the user has left, ends the call silently, with no message
        // and no navigation.
        if (token != null && isAdded()) {
          mToken = token;
          //saving token to storage as string
          StorageUtils.saveLoginToken(getActivity(), mToken.getToken());

          //If Login after clicked share
          if(getActivity().getClass().getSimpleName().equals("ShareActivity")){

            ShareFragment shareFragment = new ShareFragment();
            // commitAllowingStateLoss lets the swap go ahead when the activity has already saved
            // its state by the time the reply arrives, a case where commit would throw. Neither
            // branch adds to the back stack, so Back does not return to sign-in.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.container, shareFragment)
                    .commitAllowingStateLoss();
          }else{
            SignedInFragment signedInFragment = new SignedInFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.container, signedInFragment)
                    .commitAllowingStateLoss();
          }

        }
      }

      @Override public void failure(RetrofitError error) {
        if (!isAdded()) return;
        ErrorModel errorModel = (ErrorModel) error.getBodyAs(ErrorModel.class);
        // A null response means no HTTP reply arrived, which shows the network message. A reply
        // that carries a message shows that text, and any other reply is reported as incorrect
        // credentials.
        if (error.getResponse() != null) {

          if (errorModel != null && errorModel.getMessage() != null) {
            Log.i("", errorModel.getMessage());
            Snackbar.make(getActivity().findViewById(R.id.signInFragment),
                              CustomFont.getRegularFont(errorModel.getMessage(), getActivity()),
                              Snackbar.LENGTH_SHORT).show();
          } else {
            Snackbar.make(getActivity().findViewById(R.id.signInFragment),
                              CustomFont.getRegularFont("Incorrect Credentials", getActivity()),
                              Snackbar.LENGTH_SHORT).show();
          }
        } else {
          Snackbar.make(getActivity().findViewById(R.id.signInFragment),
                            CustomFont.getRegularFont("Network Error !", getActivity()),
                            Snackbar.LENGTH_LONG).show();
        }
      }
    });
  }

  public boolean isEmailValid(String email) {
    boolean isValid = false;
    String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
    CharSequence inputStr = email;
    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(inputStr);
    if (matcher.matches()) {
      isValid = true;
    }
    return isValid;
  }
}
