/*
 * Shows stored notifications each time the fragment starts. A fresh DBHelper reads all
 * notification strings; when there is at least one, the empty-list message is hidden and the
 * strings are bound to the RecyclerView through NotificationAdapter with a vertical
 * LinearLayoutManager from the org.solovyev llm library. With no notifications, the empty message
 * keeps whatever visibility the layout gives it. The host activity's checkout and track-order
 * buttons are hidden in both cases.
 */
package com.zalvelor.zalvelor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvelor.zalvelor.Utils.DBHelper;
import com.zalvelor.zalvelor.Utils.NotificationAdapter;

import java.util.ArrayList;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class NotificationFragment extends Fragment {

    DBHelper dbHelper;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        dbHelper = new DBHelper(getActivity());
        ArrayList<String> arrayList = dbHelper.getAllNotifications();
        if(!arrayList.isEmpty()) {
            TextView tv = (TextView) getActivity().findViewById(R.id.emptyNotificationMsg);
            tv.setVisibility(View.GONE);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),org.solovyev.android.views.llm.LinearLayoutManager.VERTICAL,false);
            RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.list_notification);
            NotificationAdapter mAdapter = new NotificationAdapter(arrayList, getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(mAdapter);
        }
        // These buttons belong to the host activity's layout, so hiding them here affects the
        // whole screen while this fragment is started.
        Button btn_checkout = (Button) getActivity().findViewById(R.id.btn_checkout);
        btn_checkout.setVisibility(View.GONE);
        FloatingActionButton btn_track = (FloatingActionButton) getActivity().findViewById(R.id.fab_trackOrder);
        btn_track.setVisibility(View.GONE);
    }
}
