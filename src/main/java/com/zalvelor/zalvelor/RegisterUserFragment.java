/*
 * Registration form that checks name, email and password locally, posts them as a User, and stores
 * the login token that comes back. After success it pops the back stack and replaces the container
 * with ShareFragment when hosted by ShareActivity, or with SignedInFragment otherwise. Views are
 * found through the host activity in onStart, after the inflated layout is attached. Both network
 * callbacks return early when the fragment is no longer attached, since getActivity would then be
 * null.
 */
package com.zalvelor.zalvelor;

import android.content.Context;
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

import com.zalvelor.zalvelor.Model.RegisterUserError;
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

public class RegisterUserFragment extends Fragment {

    EditText register_name,register_email,register_password;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_register,container,false);
    }
    @Override
    public void onStart(){
        super.onStart();
        register_name = (EditText) getActivity().findViewById(R.id.register_name);
        register_email= (EditText) getActivity().findViewById(R.id.register_email);
        register_password=(EditText) getActivity().findViewById(R.id.register_password);

        TextInputLayout registerName=(TextInputLayout)getActivity().findViewById(R.id.register_name_layout);
        TextInputLayout registerMail=(TextInputLayout)getActivity().findViewById(R.id.register_email_layout);
        TextInputLayout registerPass=(TextInputLayout)getActivity().findViewById(R.id.register_password_layout);
        registerName.setTypeface(CustomFont.getRegular(getActivity()));
        registerMail.setTypeface(CustomFont.getRegular(getActivity()));
        registerPass.setTypeface(CustomFont.getRegular(getActivity()));
        register_name.setTypeface(CustomFont.getRegular(getActivity()));
        register_email.setTypeface(CustomFont.getRegular(getActivity()));
        register_password.setTypeface(CustomFont.getRegular(getActivity()));


        ImageView passView=(ImageView)getActivity().findViewById(R.id.regVisibleIcon);
        Button btn_register=(Button)getActivity().findViewById(R.id.btn_register);
          // Toggle between hidden and shown password text
          passView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if (register_password.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD)
                      register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                  else
                      register_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                  // Changing the input type can move the cursor, so it is placed back at the end
                  // of the text.
                  register_password.setSelection(register_password.getText().length());
              }
          });
          btn_register.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  // The request is sent only when every local check passes; otherwise allValid has
                  // already shown the reason.
                  if(allValid())
                    registerUser(register_name.getText().toString(),register_email.getText().toString(),register_password.getText().toString());
              }
          });

    }
    /**
     * Hides the keyboard first, then checks name, email and password in that order and stops at
     * the first failure, so only one message appears. For example, an empty name with a bad email
     * reports only the name. The name check rejects only an empty string, so a single space
     * passes.
     */
    private Boolean allValid(){
        View view=getActivity().getCurrentFocus();
        if(view!=null){
            InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
        Boolean bool;
        if(register_name.getText().toString().equals("")) {bool = false;
            Snackbar.make(getActivity().findViewById(R.id.loginWindow), CustomFont.getRegularFont("Please Enter Your Name !",getActivity()), Snackbar.LENGTH_SHORT).show();

        }
        else if(!isEmailValid(register_email.getText().toString())) {bool = false;
            Snackbar.make(getActivity().findViewById(R.id.loginWindow), CustomFont.getRegularFont("Enter a Valid Email",getActivity()), Snackbar.LENGTH_SHORT).show();

        }
        else if(register_password.getText().toString().length()<6) {bool = false;
            Snackbar.make(getActivity().findViewById(R.id.loginWindow), CustomFont.getRegularFont("Minimum 6 characters needed for the Password",getActivity()), Snackbar.LENGTH_SHORT).show();

        }else{bool=true;}

        return bool;
    }

    public void registerUser(String name,String email, String password) {

        User user=new User();
        user.setName(name);
        user.setEmail(email);
        user.setPassword(password);

        ApiService apiService = ZalvelorService.getInstance(getActivity());
        apiService.registerUser(user, new Callback<Token>() {
            @Override
            public void success(Token token, Response response) {
                if (!isAdded()) return;
                Snackbar.make(getActivity().findViewById(R.id.loginWindow), CustomFont.getRegularFont("Successful registration",getActivity()), Snackbar.LENGTH_SHORT).show();

                System.out.println(response.toString());
                // The token is stored before any screen change so that the next screen can use it
                // for authenticated calls.
                StorageUtils.saveLoginToken(getActivity(), token.getToken());
                getActivity().getSupportFragmentManager().popBackStack();
                // The next screen is chosen by comparing the host activity's simple class name as
                // a string.
                if(getActivity().getClass().getSimpleName().equals("ShareActivity"))
                { getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.container, new ShareFragment()).commit(); }
                else {
                    Snackbar.make(getActivity().findViewById(R.id.loginWindow), CustomFont.getRegularFont("Please verify your email ID to use coupons",getActivity()), Snackbar.LENGTH_SHORT).show();
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.container, new SignedInFragment()).commit(); }


            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                System.out.println("Registeration error :" + error.getMessage());
                RegisterUserError errorModel = (RegisterUserError)error.getBodyAs(RegisterUserError.class);
                // Any failure that carries an HTTP response gets the duplicate-email message
                // whatever its status; only a failure with no response at all is reported as a
                // network error.
                if(error.getResponse()!=null) {
                    if (errorModel != null && errorModel.getMessage() != null) Log.i("RegisterError:", errorModel.getMessage());
                    Snackbar.make(getActivity().findViewById(R.id.loginWindow), CustomFont.getRegularFont("User with specified Email already exists",getActivity()), Snackbar.LENGTH_SHORT).show();
                }
                else {
                    Snackbar.make(getActivity().findViewById(R.id.loginWindow), CustomFont.getRegularFont("Netwrok Error !",getActivity()), Snackbar.LENGTH_LONG).show();}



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
