/*
 * Shows the user's saved addresses from StorageUtils in a list, plus a button that swaps in
 * NewAddressFragment. All views are looked up through the host activity in onStart, so the
 * fragment's own layout must already be attached by then.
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
import android.widget.Button;
import android.widget.TextView;

import com.zalvelor.zalvelor.Utils.AddressAdapter;
import com.zalvelor.zalvelor.Utils.StorageUtils;

public class AddressFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_address, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is rebuilt in onStart rather than onCreateView, so returning from
        // NewAddressFragment via the back stack reloads the stored addresses.
        AddressAdapter mAdapter = new AddressAdapter(StorageUtils.getAddress(getActivity()),
                getActivity());
        TextView header =  (TextView)getActivity().findViewById(R.id.chooseAddressText);
        String message = "Choose Address (Tap to Select)";
        header.setText(message);
        LinearLayoutManager layoutManager
                = new org.solovyev.android.views.llm.LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.address_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        Button btn_addAdd = (Button) getActivity().findViewById(R.id.btn_addAddress);
        btn_addAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four animations are enter, exit, pop-enter and pop-exit; addToBackStack lets
                // Back undo the replace and restart this fragment.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.container,new NewAddressFragment()).addToBackStack(null).commit();
            }
        });
    }
}
