/*
 * Collects a new delivery address and, depending on the host activity, either stores it and
 * returns or stores it and moves on to checkout. onStart styles the form, fills the nickname
 * spinner with three labels and the locality auto-complete with sorted localities from
 * StorageUtils, and wires the next button. The chosen locality is shared between the drop-down
 * listener and the button handler through the mLocality field. The button checks the locality
 * first, then the address text, then guest details, and only after all of these does it save an
 * Address and navigate. startGps is a separate entry point that runs a GPSTracker sub-locality
 * lookup on a background thread.
 */
package com.zalvelor.zalvelor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvelor.zalvelor.Model.Address;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Services.GPSTracker;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.StorageUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewAddressFragment extends Fragment {

    Spinner spinner;
    String addressActivityName = "AddressActivity";

    /**
     * Set only when the user picks a suggestion from the locality drop-down. Typing text alone
     * leaves it null, and the next button treats null as no locality chosen.
     */
    SpannableString mLocality;

    @Override
    public void onStart() {
        super.onStart();
        Log.i("New Address:", "onStart Called");
        // Views are looked up through the host activity rather than the fragment's own view. This
        // works because the inflated layout is attached to the activity by the time onStart runs.
        TextInputLayout til1 = (TextInputLayout) getActivity().findViewById(R.id.cityWrapper);
        til1.setTypeface(CustomFont.getRegular(getActivity()));
        TextInputLayout til2 = (TextInputLayout) getActivity().findViewById(R.id.LocalityWrapper);
        til2.setTypeface(CustomFont.getRegular(getActivity()));
        TextInputLayout til3 = (TextInputLayout) getActivity().findViewById(R.id.AddressWrapper);
        til3.setTypeface(CustomFont.getRegular(getActivity()));

        final List<SpannableString> mAreas = new ArrayList<>();
        List<String> mStringAreas = new ArrayList<>();

        SpannableString[] nick = {CustomFont.getRegularFont("Home", getActivity()),
                CustomFont.getRegularFont("Work", getActivity()),
                CustomFont.getRegularFont("Others", getActivity())};

        spinner = (Spinner) getActivity().findViewById(R.id.nicknameAddress);
        ArrayAdapter<SpannableString> spinnerAdapter = new ArrayAdapter<SpannableString>(getActivity(), android.R.layout.simple_spinner_dropdown_item, nick);
        spinner.setAdapter(spinnerAdapter);

        final AutoCompleteTextView location = (AutoCompleteTextView) getActivity().findViewById(R.id.choose_location);
        EditText cityText = (EditText) getActivity().findViewById(R.id.editText_city);
        final EditText editAddress = (EditText) getActivity().findViewById(R.id.editText_address);

        final Button btn_next = (Button) getActivity().findViewById(R.id.btn_next);
        cityText.setTypeface(CustomFont.getRegular(getActivity()));
        // A null key listener blocks keyboard input, so the city field can't be typed into.
        cityText.setKeyListener(null);
        cityText.setTextSize(16);

        editAddress.setTypeface(CustomFont.getRegular(getActivity()));
        editAddress.setTextSize(16);

        location.setTypeface(CustomFont.getRegular(getActivity()));
        location.setTextSize(16);
        // Localities are sorted as plain strings before they are wrapped in fonts. String order
        // compares character codes, so "Zone" sorts ahead of "area".
        mStringAreas.addAll(StorageUtils.getLocalityList(getActivity()));
        Collections.sort(mStringAreas);

        for (String area : mStringAreas) {
            mAreas.add(CustomFont.getRegularFont(area, getActivity()));
        }
        ArrayAdapter<SpannableString> adapter = new ArrayAdapter<SpannableString>(getActivity(), R.layout.select_dialog_item_material, mAreas);

        location.setAdapter(adapter);
        location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds SpannableString items, so this cast matches what was added to
                // mAreas.
                mLocality = (SpannableString) parent.getItemAtPosition(position);
            }
        });
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full suggestion list on tap, before any text is typed.
                location.showDropDown();
            }
        });

        // The host is identified by its simple class name. Outside AddressActivity the field just
        // takes focus; inside it the screen is retitled and the button becomes the checkout step.
        if (!getActivity().getClass().getSimpleName().equals(addressActivityName)) {
            location.requestFocus();
        } else {
            ((TextView) getActivity().findViewById(R.id.chooseAddressText)).setText("Add Address");
            btn_next.setText("CHECKOUT");
        }

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: locality first, then address text. An Address is built only
                // when both pass.
                if ( mLocality==null) {
                    ((TextView)getActivity().findViewById(R.id.txt_error)).setVisibility(View.VISIBLE);
                }
                else {
                    if (editAddress.getText().toString().isEmpty()) {
                        Snackbar.make(getActivity().findViewById(R.id.newAddWindow), "Please enter an address", Snackbar.LENGTH_SHORT).show();
                    } else {
                        // toString() on the SpannableString values yields the plain text without
                        // the font spans, for example "Work" from the spinner.
                        final Address address = new Address(editAddress.getText().toString(), mLocality.toString(), spinner.getSelectedItem().toString());
                        // The address is stored before the guest name and e-mail check below, so
                        // it is kept even when that check fails and no checkout starts.
                        StorageUtils.addAddress(getActivity(), address);
                        if (getActivity().getClass().getSimpleName().equals(addressActivityName)) {
                            // Guests must supply a name and e-mail before checking out
                            if (StorageUtils.getUser(getActivity()) == null) {
                                EditText name = (EditText) getActivity().findViewById(R.id.editText_name);
                                EditText email = (EditText) getActivity().findViewById(R.id.editText_email);
                                // An empty name, or an e-mail that isEmailValid rejects, keeps the
                                // guest on this screen.
                                if (name.getText().toString().equals("") || !isEmailValid(email.getText().toString())) {
                                    Snackbar.make(getActivity().findViewById(R.id.address_window), "Please enter valid Name and Email", Snackbar.LENGTH_SHORT).show();
                                } else {
                                    final User user = new User();
                                    user.setName(name.getText().toString());
                                    user.setEmail(email.getText().toString());
                                    StorageUtils.saveGuestUser(getActivity(), user);
                                    Intent intent = new Intent(getActivity(), Checkout.class);

                                    // The Address is passed to Checkout as Gson JSON under this
                                    // extra key, so any reader must use the same key and
                                    // deserialize into Address.
                                    intent.putExtra("com.zalvelor.address", new Gson().toJson(address));
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), Checkout.class);

                                intent.putExtra("com.zalvelor.address", new Gson().toJson(address));
                                startActivity(intent);
                            }
                        } else {
                            // Outside AddressActivity no checkout starts; the top back-stack entry
                            // is popped instead.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                }
            }
        });
    }
    public boolean isEmailValid(String email)
    {
        boolean isValid = false;

        String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_newaddress, container, false);
    }

    /**
     * When GPSTracker reports no location source, only its settings alert is shown. Otherwise a
     * cancelable progress dialog stays up while a background thread runs the sub-locality lookup,
     * then dismisses the dialog and stops GPS updates.
     */
    public void startGps()
    {
        final GPSTracker gpsTracker = new GPSTracker(getActivity());
        if(gpsTracker.canGetLocation()){
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),"Please wait..","getting coordinates..",true);
            progressDialog.setCancelable(true);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    gpsTracker.getSubLocality(getActivity());
                    progressDialog.dismiss();
                    gpsTracker.stopUsingGPS();
                }
            }).start();
            // This toast appears as soon as the thread starts, without waiting for the lookup to
            // finish.
            Toast.makeText(getActivity(), "Your Location is ", Toast.LENGTH_LONG).show();
        }else{
            gpsTracker.showSettingsAlert();
        }
    }
}
