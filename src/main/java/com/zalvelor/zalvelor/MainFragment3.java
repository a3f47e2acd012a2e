/*
 * Shows every stored meal in a list under a row of category buttons that filter it. onStart loads
 * the meals from StorageUtils into allMeals, copies them into mMeals for the adapter, and shows
 * only the buttons for stored categories. It then wires the click handlers. Tapping a button greys
 * all buttons, colours the chosen one, sets filter and rebuilds mMeals from allMeals. Tapping the
 * active button again clears the filter. Scrolling slides the button bar out of view and back, and
 * hidden records its state so the next onStart can bring it back.
 */
package com.zalvelor.zalvelor;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Utils.HidingScrollListener;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import java.util.ArrayList;

public class MainFragment3 extends Fragment {

    final private static String TAG = "MainFragment3";
    private MealAdapter mealAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Holds the rows the adapter shows; changeMeals clears and refills this same list object and
     * then notifies the adapter it was given to.
     */
    private ArrayList<Meal> mMeals;

    /**
     * Holds the unfiltered meal list that every filter pass reads from.
     */
    private ArrayList<Meal> allMeals;
    LinearLayout  allFilterWrapper,rolls_wrapper,sandwich_wrapper,desser_wrapper,
            drinks_wrapper,indian_wrapper,chinese_wrapper,veg_wrapper,conti_wrapper,poultry_wrapper;
    ImageView rolls_im,sandwich_im,dessert_im,drinks_im,indian_im,chinese_im,veg_im,conti_im,
            poultry_im;
    View rolls_indicator,sandwich_indicator, dessert_indicator, drinks_indicator,
            indian_indicator,chinese_indicator,veg_indicator,conti_indicator,poultry_indicator;
    TextView rolls_text,sandwich_text,dessert_text,drinks_text,indian_text,chinese_text,veg_text,conti_text,poultry_text;
    /**
     * Filter keys compared against stored category names and meal categories. CHINESE holds
     * "Oriental". VEG and NON_VEG are matched through each meal's veg flag instead.
     */
    final private static String ROLLS = "Rolls";
    final private static String SANDWICH = "Sandwich";
    final private static String DESSERT = "Dessert";
    final private static String DRINKS = "Drinks";
    final private static String INDIAN = "Indian";
    final private static String CHINESE = "Oriental";
    final private static String VEG = "Veg";
    final private static String NON_VEG = "Non_Veg";
    final private static String CONTINENTAL = "Continental";

    /**
     * An empty string means no filter; otherwise it holds one of the constants above.
     */
    String filter = "";
    /**
     * True while the filter bar is slid up out of view.
     */
    Boolean hidden = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        View view =  inflater.inflate(R.layout.fragment_main3, container, false);

        // onStart looks this view up again through the activity before using it.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_allmeals);

        sandwich_im = (ImageView) view.findViewById(R.id.sandwich_image);
        rolls_im = (ImageView) view.findViewById(R.id.kathi_image);
        dessert_im = (ImageView) view.findViewById(R.id.dessert_image);
        drinks_im = (ImageView) view.findViewById(R.id.drinks_image);
        indian_im = (ImageView) view.findViewById(R.id.indian_image);
        chinese_im = (ImageView) view.findViewById(R.id.chinese_image);
        veg_im = (ImageView) view.findViewById(R.id.vegLeaf_image);
        conti_im = (ImageView) view.findViewById(R.id.continental_image);
        poultry_im = (ImageView) view.findViewById(R.id.poultry_image);

        sandwich_wrapper = (LinearLayout) view.findViewById(R.id.sandwich_wrapper);
        rolls_wrapper = (LinearLayout) view.findViewById(R.id.rolls_wrapper);
        desser_wrapper = (LinearLayout) view.findViewById(R.id.dessert_wrapper);
        drinks_wrapper = (LinearLayout) view.findViewById(R.id.drinks_wrapper);
        indian_wrapper = (LinearLayout) view.findViewById(R.id.indian_wrapper);
        chinese_wrapper = (LinearLayout) view.findViewById(R.id.chinese_wrapper);
        veg_wrapper = (LinearLayout) view.findViewById(R.id.vegLeaf_wrapper);
        conti_wrapper = (LinearLayout) view.findViewById(R.id.conti_wrapper);
        poultry_wrapper = (LinearLayout) view.findViewById(R.id.poultry_wrapper);

        sandwich_indicator= view.findViewById(R.id.sandwich_indicator);
        rolls_indicator= view.findViewById(R.id.rolls_indicator);
        dessert_indicator= view.findViewById(R.id.dessert_indicator);
        drinks_indicator= view.findViewById(R.id.drinks_indicator);
        indian_indicator= view.findViewById(R.id.indian_indicator);
        chinese_indicator= view.findViewById(R.id.chinese_indicator);
        veg_indicator= view.findViewById(R.id.vegLeaf_indicator);
        conti_indicator= view.findViewById(R.id.conti_indicator);
        poultry_indicator= view.findViewById(R.id.poultry_indicator);

        sandwich_text = (TextView) view.findViewById(R.id.sandwich_text);
        rolls_text = (TextView) view.findViewById(R.id.rolls_text);
        dessert_text = (TextView) view.findViewById(R.id.dessert_text);
        drinks_text = (TextView) view.findViewById(R.id.drinks_text);
        indian_text = (TextView) view.findViewById(R.id.indian_text);
        chinese_text = (TextView) view.findViewById(R.id.chinese_text);
        veg_text = (TextView) view.findViewById(R.id.veg_text);
        conti_text = (TextView) view.findViewById(R.id.conti_text);
        poultry_text = (TextView) view.findViewById(R.id.poultry_text);

        // The bar that hideViews and showViews slide.
        allFilterWrapper = (LinearLayout) view.findViewById(R.id.allFilterWrapper);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start resets the visuals and the filter together, so the buttons and the full list
        // stay in agreement.
        setAllBlackandWhite();
        filter = "";

        // If the bar was slid away when the fragment stopped, slide it back.
        if(hidden){
            showViews();
        }

        // Fresh lists on every start, so the adapter created below is bound to the new mMeals.
        allMeals = new ArrayList<>();
        mMeals = new ArrayList<>();
        allMeals.clear();
        mMeals.clear();

        // addAll throws NullPointerException if getMeals returns null, so storage must supply a
        // collection.
        allMeals.addAll(StorageUtils.getMeals(this.getActivity()));
        mMeals.addAll(allMeals);

        // Only wrappers whose category appears in storage are made visible; unknown names match no
        // case and are ignored. The veg and poultry wrappers are not handled here, so they keep
        // their layout visibility. Wrappers not listed are not hidden here either.
        if(StorageUtils.getCategories(this.getActivity())!=null){
            for(String cat: StorageUtils.getCategories(this.getActivity()) ) {
                switch (cat){
                    case DRINKS: drinks_wrapper.setVisibility(View.VISIBLE);
                        break;
                    case CONTINENTAL: conti_wrapper.setVisibility(View.VISIBLE);
                        break;
                    case INDIAN: indian_wrapper.setVisibility(View.VISIBLE);
                        break;
                    case DESSERT: desser_wrapper.setVisibility(View.VISIBLE);
                        break;
                    case SANDWICH : sandwich_wrapper.setVisibility(View.VISIBLE);
                        break;
                    case ROLLS : rolls_wrapper.setVisibility(View.VISIBLE);
                        break;
                    case CHINESE : chinese_wrapper.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }


        mealAdapter = new MealAdapter(getActivity().getApplicationContext(),mMeals,getActivity());
        // The lookup goes through the activity's view tree, so it only finds the list while this
        // fragment's view is attached.
        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_allmeals);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mealAdapter);
        // HidingScrollListener decides when to call these callbacks; they only slide the filter
        // bar.
        mRecyclerView.setOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                hideViews();
            }

            @Override
            public void onShow() {
                showViews();
            }
        });

        // Toggle example: with filter "", tapping rolls greys every button, colours rolls, sets
        // filter to "Rolls" and keeps only rolls. Tapping rolls again greys it, sets filter to ""
        // and restores the full list. Tapping sandwich while rolls is active replaces the filter
        // instead.
        rolls_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!filter.equals(ROLLS)){
                    setAllBlackandWhite();
                    setColoured(rolls_im, rolls_indicator, rolls_text);
                    filter = ROLLS;
                    changeMeals();
                }
                else {
                    setBlackWhite(rolls_im,rolls_indicator,rolls_text);
                    filter = "";
                    changeMeals();
                }
            }
        });

        // Same toggle as rolls, keyed by SANDWICH.
        sandwich_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!filter.equals(SANDWICH)){
                    setAllBlackandWhite();
                    setColoured(sandwich_im, sandwich_indicator, sandwich_text);
                    filter = SANDWICH;
                    changeMeals();
                }
                else {
                    setBlackWhite(sandwich_im,sandwich_indicator,sandwich_text);
                    filter = "";
                    changeMeals();
                }
            }
        });



        // Same toggle, keyed by DESSERT.
        desser_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!filter.equals(DESSERT)){
                    setAllBlackandWhite();
                    setColoured(dessert_im, dessert_indicator, dessert_text);
                    filter=DESSERT;
                    changeMeals();
                }
                else {
                    setBlackWhite(dessert_im,dessert_indicator,dessert_text);
                    filter = "";
                    changeMeals();
                }
            }
        });

        // Same toggle, keyed by DRINKS.
        drinks_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!filter.equals(DRINKS)){
                    setAllBlackandWhite();
                    setColoured(drinks_im, drinks_indicator, drinks_text);
                    filter = DRINKS;
                    changeMeals();
                }
                else {
                    setBlackWhite(drinks_im,drinks_indicator,drinks_text);
                    filter = "";
                    changeMeals();
                }
            }
        });

        // Same toggle, keyed by INDIAN.
        indian_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!filter.equals(INDIAN)){
                    setAllBlackandWhite();
                    setColoured(indian_im, indian_indicator, indian_text);
                    filter=INDIAN;
                    changeMeals();
                }
                else {
                    setBlackWhite(indian_im,indian_indicator,indian_text);
                    filter = "";
                    changeMeals();
                }
            }
        });

        // Same toggle; the filter value stored is "Oriental".
        chinese_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!filter.equals(CHINESE)){
                    setAllBlackandWhite();
                    setColoured(chinese_im, chinese_indicator, chinese_text);
                    filter = CHINESE;
                    changeMeals();
                }
                else {
                    setBlackWhite(chinese_im,chinese_indicator,chinese_text);
                    filter = "";
                    changeMeals();
                }
            }
        });

        // Same toggle with VEG, which changeMeals matches through each meal's veg flag being true.
        veg_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!filter.equals(VEG)){
                    setAllBlackandWhite();
                    setColoured(veg_im,veg_indicator,veg_text);
                    filter = VEG;
                    changeMeals();
                }
                else {
                    setBlackWhite(veg_im,veg_indicator,veg_text);
                    filter = "";
                    changeMeals();
                }
            }
        });

        conti_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!filter.equals(CONTINENTAL)){
                    setAllBlackandWhite();
                    setColoured(conti_im, conti_indicator, conti_text);
                    filter = CONTINENTAL;
                    changeMeals();
                }
                else {
                    setBlackWhite(conti_im,conti_indicator,conti_text);
                    filter = "";
                    changeMeals();
                }
            }
        });

        // The poultry button sets NON_VEG, which changeMeals matches through each meal's veg flag
        // being false rather than through categories.
        poultry_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!filter.equals(NON_VEG)){
                    setAllBlackandWhite();
                    setColoured(poultry_im, poultry_indicator, poultry_text);
                    filter = NON_VEG;
                    changeMeals();
                }
                else {
                    setBlackWhite(poultry_im,poultry_indicator,poultry_text);
                    filter = "";
                    changeMeals();
                }
            }
        });
    }


    /**
     * A saturation of 0 turns the image greyscale. The indicator becomes INVISIBLE so the button
     * keeps its width, and the label turns grey. The local filter variable hides the String field
     * inside this method.
     */
    private void setBlackWhite(ImageView im, View v, TextView tv){
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        im.setColorFilter(filter);
        v.setVisibility(View.INVISIBLE);
        tv.setTextColor(getResources().getColor(R.color.filter_grey));
    }

    /**
     * A saturation of 1 is the identity matrix, which restores the image's own colours; the
     * indicator shows and the label turns red.
     */
    private void setColoured(ImageView im, View v, TextView tv){
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        im.setColorFilter(filter);
        v.setVisibility(View.VISIBLE);
        tv.setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * Rebuilds mMeals from allMeals for the current filter. Each meal is checked in order: the VEG
     * filter with a veg meal, then the NON_VEG filter with a non-veg meal, then any filter found
     * in the meal's categories. For example, with filter "Dessert", a veg meal whose categories
     * contain "Dessert" fails the first two checks and is added by the third.
     */
    private void changeMeals() {
        mMeals.clear();
        if(filter.equals("")){
            mMeals.addAll(allMeals);
            mealAdapter.notifyDataSetChanged();
        }
        else{
            for(Meal m : allMeals){
                if(filter.equals(VEG) == true && m.getVeg()== true){
                    mMeals.add(m);
                    mealAdapter.notifyDataSetChanged();
                }
                else if(filter.equals(NON_VEG)==true && m.getVeg()== false){
                    mMeals.add(m);
                    mealAdapter.notifyDataSetChanged();
                }
                else if(m.getCategories()!=null && m.getCategories().contains(filter)== true){
                    mMeals.add(m);
                    mealAdapter.notifyDataSetChanged();
                }

            }
            // This final notify refreshes the list even when no meal matched and mMeals was left
            // empty.
            mealAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Greys all nine buttons; each click handler calls this before colouring its own button, so at
     * most one button stays coloured.
     */
    private void setAllBlackandWhite(){
        setBlackWhite(rolls_im,rolls_indicator,rolls_text);
        setBlackWhite(dessert_im,dessert_indicator,dessert_text);
        setBlackWhite(drinks_im,drinks_indicator,drinks_text);
        setBlackWhite(indian_im,indian_indicator,indian_text);
        setBlackWhite(chinese_im,chinese_indicator,chinese_text);
        setBlackWhite(veg_im,veg_indicator,veg_text);
        setBlackWhite(conti_im,conti_indicator,conti_text);
        setBlackWhite(poultry_im, poultry_indicator, poultry_text);
        setBlackWhite(sandwich_im,sandwich_indicator,sandwich_text);
    }

    private void hideViews() {
        hidden = true;
        // Moves the bar up by its full height; if the bar has not been laid out yet its height is
        // 0 and it does not move.
        allFilterWrapper.animate().translationY(-allFilterWrapper.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showViews() {
        hidden = false;
        // Returns the bar to its laid-out position, easing in as it slows.
        allFilterWrapper.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }
}
