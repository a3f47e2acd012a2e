/*
 * Shows the saved addresses from storage in a list, or an empty-list message when storage returns
 * null, and opens NewAddressFragment from the add button. Each onStart also hides the host
 * activity's checkout button and track-order button, which this screen does not use.
 */
package com.zalvelor.zalvelor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvelor.zalvelor.Utils.AddressAdapter;
import com.zalvelor.zalvelor.Utils.StorageUtils;

public class Fragment_savedAddressList extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_savedaddresslist, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        TextView tv = (TextView) getActivity().findViewById(R.id.emptyAddressMsg);
        // Only null counts as no addresses; a non-null empty list still hides the message and
        // shows an empty list. Storage is read twice, once for this check and once for the
        // adapter.
        if(StorageUtils.getAllAddresses(getActivity())!=null) {
            tv.setVisibility(View.GONE);

            AddressAdapter addressAdapter = new AddressAdapter(StorageUtils.getAllAddresses(getActivity()),getActivity());
            // The solovyev class is assigned to the support LinearLayoutManager type, so it
            // extends it; the list runs vertically and is not reversed.
            LinearLayoutManager layoutManager = new org.solovyev.android.views.llm.LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
            RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.saved_address_list);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(addressAdapter);
        }
        else{
            tv.setVisibility(View.VISIBLE);
        }
        Button btn_addAdd = (Button) getActivity().findViewById(R.id.btn_addAddress);
        btn_addAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second animation pair plays when the back stack pops. addToBackStack lets
                // back return here, where onStart runs again and rebuilds the list from storage.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.container, new NewAddressFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });


        Button btn_checkout = (Button) getActivity().findViewById(R.id.btn_checkout);
        btn_checkout.setVisibility(View.GONE);

        // Hide Track Order Button Here.
        FloatingActionButton btn_track = (FloatingActionButton) getActivity().findViewById(R.id.fab_trackOrder);
        btn_track.setVisibility(View.GONE);
    }
}
