/*
 * Lists the user's orders newest first, taking them from one of three sources chosen in onStart:
 * the server by user id for a logged-in user, the server by phone when a token and phone are
 * stored, or otherwise the local database. onStart fills the shared fields tv, recyclerView,
 * layoutManager and orderList before either fetch, because the asynchronous callbacks later use
 * them. Each fetch shows a progress wheel. On success it replaces orderList, sorts it with
 * OrderComparator reversed and binds a new OrderAdapter; on failure it shows a network-error
 * snackbar. Callbacks do nothing once the fragment is no longer added.
 */
package com.zalvelor.zalvelor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.DBHelper;
import com.zalvelor.zalvelor.Utils.OrderAdapter;
import com.zalvelor.zalvelor.Utils.StorageUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.solovyev.android.views.llm.LinearLayoutManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderFragment extends Fragment {

    DBHelper dbHelper;
    OrderAdapter mAdapter;

    LinearLayoutManager layoutManager;

    RecyclerView recyclerView;
    ArrayList<Order> orderList;
    private String orderNumber;
    TextView tv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        tv = (TextView) getActivity().findViewById(R.id.emptyOrderMsg);

        layoutManager = new LinearLayoutManager(getActivity(), org.solovyev.android.views.llm.LinearLayoutManager.VERTICAL, false);

        recyclerView = (RecyclerView) getActivity().findViewById(R.id.list_orders);
        // A fresh list on every start, so orders from an earlier start don't carry over. The
        // network callbacks clear and refill this same list.
        orderList = new ArrayList<>();

        Button btn_checkout = (Button) getActivity().findViewById(R.id.btn_checkout);
        btn_checkout.setVisibility(View.GONE);

        FloatingActionButton btn_track = (FloatingActionButton) getActivity().findViewById(R.id.fab_trackOrder);
        btn_track.setVisibility(View.GONE);
        // The "token" key here selects the phone-based fetch below.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("zalvelor", Context.MODE_PRIVATE);

        // Logged-in users fetch by user id, token holders by phone, everyone else reads the local database
        if (StorageUtils.getUser(getActivity()) != null)
            getLoginOrders();

        else if (sharedPreferences.contains("token") && StorageUtils.getPhone(getActivity()) != null)
            getOrders();

        else {
            dbHelper = new DBHelper(getActivity());
            orderList = dbHelper.getAllOrders();
            if (!orderList.isEmpty()) {
                tv.setVisibility(View.GONE);
                // OrderComparator sorts oldest first; reverseOrder flips it so the newest order is
                // at the top.
                Collections.sort(orderList, Collections.reverseOrder(new OrderComparator()));
                mAdapter = new OrderAdapter(orderList, getActivity());


                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(mAdapter);
            } else {
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires a stored user, which onStart checked before calling. The request is keyed on that
     * user's id.
     */
    private void getLoginOrders() {
        final User user = StorageUtils.getUser(getActivity());
        final ProgressWheel progressWheel = (ProgressWheel) getActivity().findViewById(R.id.order_progress_wheel);
        progressWheel.setVisibility(View.VISIBLE);

        ApiService apiService = ZalvelorService.getInstance(getActivity());
        // Retrofit 1 delivers these callbacks on the Android main thread, so they can touch views
        // directly.
        apiService.getOrders(user.get_id(), new Callback<List<Order>>() {
            @Override
            public void success(final List<Order> orders, Response response) {
                // If the fragment was detached while the request was in flight, getActivity()
                // would return null, so the result is dropped.
                if (!isAdded()) return;
                Log.i("", "got success");
                // An empty result shows the empty-list message and hides the wheel, leaving
                // orderList and the current adapter untouched.
                if(orders.isEmpty()){
                    Log.i("", "empty order list");
                    tv.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                }
                else {
                    tv.setVisibility(View.GONE);
                    orderList.clear();
                    orderList.addAll(orders);
                    Collections.sort(orderList, Collections.reverseOrder(new OrderComparator()));
                    mAdapter = new OrderAdapter(orderList, getActivity());
                    mAdapter.notifyDataSetChanged();
                    progressWheel.setVisibility(View.GONE);

                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(mAdapter);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                Log.i("", String.valueOf(error.getMessage()));
                progressWheel.setVisibility(View.GONE);
                Snackbar.make(recyclerView, CustomFont.getRegularFont("Network Error !", getActivity()), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uses the token-based service instance and asks for orders by the stored phone number. The
     * result is handled the same way as in getLoginOrders.
     */
    private void getOrders() {
        String phone = StorageUtils.getPhone(getActivity());
        final ProgressWheel progressWheel = (ProgressWheel) getActivity().findViewById(R.id.order_progress_wheel);
        progressWheel.setVisibility(View.VISIBLE);

        ApiService apiService = ZalvelorService.getTokenInstance(getActivity());
        apiService.getTokenOrders(phone, new Callback<List<Order>>() {

            @Override
            public void success(final List<Order> orders, Response response) {
                if (!isAdded()) return;
                Log.i("", "got success");
                if(orders.isEmpty()){
                    Log.i("", "empty order list");
                    tv.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                }
                else {
                    tv.setVisibility(View.GONE);
                    orderList.clear();
                    orderList.addAll(orders);
                    Collections.sort(orderList, Collections.reverseOrder(new OrderComparator()));
                    mAdapter = new OrderAdapter(orderList, getActivity());
                    mAdapter.notifyDataSetChanged();
                    progressWheel.setVisibility(View.GONE);

                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(mAdapter);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                Log.i("", String.valueOf(error.getMessage()));
                progressWheel.setVisibility(View.GONE);
                Snackbar.make(recyclerView, CustomFont.getRegularFont("Network Error !", getActivity()), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Orders by parsed timestamp, earlier first. When either timestamp is missing or unparsable,
     * the pair is ordered by order number instead.
     */
    public class OrderComparator implements Comparator<Order> {
        @Override
        public int compare(Order left, Order right) {
            // 'Z' is matched as a literal character, not as a time zone, so both sides are parsed
            // in the device's default zone. Because both are treated alike, their relative order
            // is unaffected.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            int compareTo;
            String leftOrderDate, rightOrderDate;
            try {
                leftOrderDate = left.getTimestamp();
                rightOrderDate = right.getTimestamp();
                // A missing timestamp is turned into a ParseException so it reaches the same
                // order-number fallback as an unparsable one. For example, if only the left order
                // has a timestamp, the two are still compared by order number.
                if (leftOrderDate == null || rightOrderDate == null) throw new ParseException("no timestamp", 0);
                return sdf.parse(leftOrderDate).compareTo(sdf.parse(rightOrderDate));
            } catch (ParseException e) {
                // Fall back to the order number when a timestamp can't be parsed
                e.printStackTrace();
                compareTo = left.getOrderNumber().compareTo(right.getOrderNumber());
            }
            return compareTo;
        }
    }
}
