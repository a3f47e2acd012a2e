/*
 * Builds a tab strip from the category list in StorageUtils and pairs it with a ViewPager whose
 * page count equals the number of tabs, so swiping and tapping keep each other in step.
 * onCreateView must run first because it sets the tabLayout and viewPager fields that onStart
 * reads. onStart redoes all of this on every start and shows the track-order button only when the
 * stored track flag is set. Other helpers open checkout, refresh the cart badge and show a promo
 * dialog.
 */
package com.zalvelor.zalvelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.MyPagerAdapter;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivityFragment extends Fragment{

    private static String TAG= "MainActivityFragment";

    private String mLocality = "Cyber City";
    ImageView offerImage;
    /**
     * Holds the last non-null category list read from storage; a null result in onStart leaves the
     * earlier list in place.
     */
    private ArrayList<String> categories;

    private MealAdapter mLunchAdapter;
    private MealAdapter mSnacksAdapter;
    private MealAdapter mDinnerAdapter;
    private List<Meal> mMeals;
    private RecyclerView mRecylerView;
    View rootView;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay.
     */
    public MainActivityFragment(){
        //Required Empty Constructor
    }

    public MainActivityFragment(MealAdapter lunchAdapter, MealAdapter snacksAdapter, MealAdapter dinnerAdapter) {
        mLunchAdapter = lunchAdapter;
        mSnacksAdapter = snacksAdapter;
        mDinnerAdapter = dinnerAdapter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getCategories is called twice here, and the field is only overwritten when storage
        // returns a list.
        if(StorageUtils.getCategories(getActivity()) != null)
            categories  = StorageUtils.getCategories(getActivity());

        // Clearing first stops the tabs from doubling each time onStart runs again, such as when
        // the user returns from another activity.
        tabLayout.removeAllTabs();

        if(categories != null) {
            for(String cat : categories){
                tabLayout.addTab(tabLayout.newTab().setText(CustomFont.getRegularFont(cat,getActivity())));
            }
        }

        // The pager adapter is built after the tabs are added so its count matches them; with no
        // categories the count is 0 and the pager is empty.
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getChildFragmentManager(),tabLayout.getTabCount(),tabLayout, getActivity());
        viewPager.setAdapter(pagerAdapter);
        // Old listeners are removed so repeated starts do not stack several tab-sync listeners on
        // the pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Handles the reverse direction: tapping a tab moves the pager to the same index.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The button is looked up in the host activity's layout, not in rootView, so the activity
        // must contain fab_trackOrder.
        FloatingActionButton trackButton = (FloatingActionButton) getActivity().findViewById(R.id.fab_trackOrder);
        if(StorageUtils.getTrack(getActivity())){
            trackButton.setVisibility(View.VISIBLE);
        } else  {
            trackButton.setVisibility(View.GONE);
        }

        trackButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TrackActivity.class);
                // TrackActivity receives the latest stored order number under the "OrderNo" key.
                intent.putExtra("OrderNo", StorageUtils.getLatestOrderNo(getActivity()));
                startActivity(intent);
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (attachToRoot is false); the container adds it.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        return rootView;
    }



    /**
     * Opens AddressActivity with no extras.
     */
    private void launchCheckout() {
        Intent intent = new Intent(getActivity(), AddressActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the total item count from the shared CartService instance and updates views in the
     * host activity. A count above zero shows the badge and checkout button. Otherwise both are
     * set INVISIBLE, which keeps their layout space.
     */
    private void syncCart() {
        CartService cartService = CartService.getInstance(getActivity());
        TextView txtView = (TextView) getActivity().findViewById(R.id.menu_quantity);
        Button checkoutBtn = (Button) getActivity().findViewById(R.id.btn_checkout);
        // For example, a total of 3 shows as the text "3".
        txtView.setText(Integer.toString(cartService.getTotalItems()));

        if(cartService.getTotalItems()>0){
            checkoutBtn.setVisibility(View.VISIBLE);
            txtView.setVisibility(View.VISIBLE);
        }
        else {
            checkoutBtn.setVisibility(View.INVISIBLE);
            txtView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Shows a styled "PROMO ALERT" dialog with the given text; its single OK button just cancels
     * it.
     */
    public void makeOfferAlert(String mOfferText){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(CustomFont.getBoldFont("PROMO ALERT", getActivity()));
        alertDialog.setMessage(CustomFont.getRegularFont(mOfferText, getActivity()));
        alertDialog.setPositiveButton(CustomFont.getRegularFont("OK",getActivity()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

                dialog.cancel();
            }
        });

        alertDialog.show();
    }


}
