/*
 * Drives the checkout screen: it shows the cart's meals, the delivery address, tax and total, lets
 * the user apply a coupon, pick a delivery slot and a payment type, and then submits the order.
 * onCreate computes tax from CartService's payment and fills the slot spinner. onStart builds the
 * meal list and wires the coupon and place-order buttons, whose handler checks the input and then
 * goes to card payment, the Paytm screen or a direct cash order. The discount, tax, applied coupon
 * and meal list are fields shared by the coupon callback, the checks and every order built here.
 * Network calls go through the ApiService from ZalvelorService, and their results update buttons
 * and snackbars or start the next activity.
 */
package com.zalvelor.zalvelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.facebook.appevents.AppEventsLogger;
import com.zalvelor.zalvelor.Model.Address;
import com.zalvelor.zalvelor.Model.Coupon;
import com.zalvelor.zalvelor.Model.CouponCb;
import com.zalvelor.zalvelor.Model.CouponError;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Model.PaymentLink;
import com.zalvelor.zalvelor.Model.PaymentLinkResponse;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.AnalyticsApplication;
import com.zalvelor.zalvelor.Utils.CheckoutMealAdapter;
import com.zalvelor.zalvelor.Utils.Constant;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.DBHelper;
import com.zalvelor.zalvelor.Utils.StorageUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Checkout extends ActionBarActivity {

	EditText couponCode;
	CircularProgressButton couponBtn;
	TextView totalView,discounts_textView;
	User user;
	CartService cartService;
	String TAG="Checkout";
	 private Tracker mTracker;
	 /**
	  * Rupee discount from the last accepted coupon; stays 0 until the coupon callback succeeds,
	  * and is subtracted from every total shown or sent.
	  */
	 int discount=0;
	 /**
	  * Tax in whole rupees, set once in onCreate and added to every total shown or sent.
	  */
	 int tax;
	 /**
	  * Coupon echoed back by the server on a successful apply; orders carry it only when it is
	  * non-null.
	  */
	 Coupon appliedCoupon;
	/**
	 * Cart meals with quantities copied in onStart; this same list goes into every Order built on
	 * this screen.
	 */
	List<Meal>mealList;
	private Address mAddress;
	DBHelper dbHelper;
	Spinner spinner;
	RadioGroup paymentRadioGroup;
	/**
	 * Tax rate in percent; for a payment of 400 it gives 400 * 13.125 / 100 = 52.5, which the int
	 * cast in onCreate truncates to 52.
	 */
	double taxPercentage=13.125;
	int total;
String[]lunchslots={"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"};
String[]snacksslots={"4PM-5PM","5PM-6PM","6PM-7PM"};
/**
 * Returned as-is by getSlots during the afternoon window for carts whose type is not "snacks".
 */
String[]dinnerslots={"7PM-8PM","8PM-9PM","9PM-10PM","10PM-11PM"};
@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		Log.i(TAG,"on create");
user = new User();
	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // The launching activity must pass the address as JSON under this key; onStart reads the
        // address and area from mAddress.
        String addressJSON = this.getIntent().getStringExtra("com.zalvelor.address");
		Gson gson = new Gson();
		mAddress = gson.fromJson(addressJSON, Address.class);
		// Prefers the signed-in user and falls back to the guest profile, so the order handlers
		// below work on whichever profile is stored.
		if(StorageUtils.getUser(this)!=null)
		{
			user=StorageUtils.getUser(this);
		}
		else
		{
		    user=StorageUtils.getGuestUser(this);	
		}
       
        		
        

        TextInputLayout textInputLayout = (TextInputLayout)findViewById(R.id.addressCheckoutWrapper);
        textInputLayout.setTypeface(CustomFont.getRegular(this));
        
        ((TextView) findViewById(R.id.PaymentOptions)).setTextSize(20);
        ((TextView) findViewById(R.id.PaymentOptions)).setTypeface(CustomFont.getBold(this));
        
        ((TextView) findViewById(R.id.chooseSlotText)).setTextSize(20);
        ((TextView) findViewById(R.id.chooseSlotText)).setTypeface(CustomFont.getBold(this));        
        
        ((RadioButton) findViewById(R.id.cashPay)).setTypeface(CustomFont.getRegular(this));
        ((RadioButton) findViewById(R.id.cardPay)).setTypeface(CustomFont.getRegular(this));
        ((RadioButton) findViewById(R.id.cardPay)).setVisibility(View.VISIBLE);
        ((RadioButton) findViewById(R.id.paytmPay)).setTypeface(CustomFont.getRegular(this));
        ((RadioButton) findViewById(R.id.paytmPay)).setVisibility(View.GONE);
        
        couponCode = (EditText) findViewById(R.id.coupon_text);
        couponCode.setTypeface(CustomFont.getRegular(this));
        couponCode.setTextSize(16);
        couponBtn = (CircularProgressButton) findViewById(R.id.coupon_btn);
        discounts_textView=(TextView)findViewById(R.id.checkout_discounts);
        TextInputLayout tv=(TextInputLayout)findViewById(R.id.couponWrapper);
        tv.setTypeface(CustomFont.getRegular(this));
        
        totalView = (TextView) findViewById(R.id.total);
        String rupee=this.getResources().getString(R.string.Rs);
        
        // Tax is taken on the raw cart payment before any coupon, so applying a discount later
        // does not change it.
        tax=(int) (CartService.getPayment()*taxPercentage/100.0);
       
        // Initial total is payment plus tax, e.g. 400 + 52 shows 452.
        totalView.setText(rupee+Integer.toString(CartService.getPayment()+tax));

         // cartService and spinner must be assigned before populateSlots, which reads both.
         cartService= CartService.getInstance(this);
         spinner= (Spinner)findViewById(R.id.slotList);
         
         ((TextView)findViewById(R.id.checkout_taxes)).setText(rupee+tax);
         populateSlots();

    }

    @Override
    protected void onStart() {
    	// dbHelper is created here, and placeOrder's success path uses it to store the confirmed
    	// order.
    	dbHelper = new DBHelper(this);
    	Log.i(TAG,"onstart");
    	super.onStart();
        setUpToolbar();

         CheckoutMealAdapter checkoutMealAdapter = new CheckoutMealAdapter(cartService.getMeals(),this);
         mealList = cartService.getMeals();
        // Copies each meal's cart quantity onto the Meal object so that orders built from mealList
        // carry it.
        for(Meal meal : mealList) {
            meal.setQuantity(cartService.getMealQuantity(meal));
        }

        LinearLayoutManager layoutManager = new org.solovyev.android.views.llm.LinearLayoutManager(this,LinearLayout.VERTICAL,false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.meal_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(checkoutMealAdapter);

        EditText addrView = (EditText) findViewById(R.id.textView_address);
        addrView.setTypeface(CustomFont.getRegular(this));
        addrView.setTextSize(16);
        addrView.setText(mAddress.getAddress() + ", " + mAddress.getArea());
        // Removing the key listener makes the address field read-only; a tap only reveals the
        // addressError message in italics.
        addrView.setKeyListener(null);
        addrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView error = (TextView) findViewById(R.id.addressError);
                error.setTextSize(12f);
                error.setText(CustomFont.getItalicsRegular(error.getText().toString(),Checkout.this));
                error.setVisibility(View.VISIBLE);
            }
        });


        final CircularProgressButton btn_place = (CircularProgressButton)findViewById(R.id.btn_place);       

       
       couponBtn.setTypeface(CustomFont.getRegular(this));
       couponBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The coupon request carries the typed code, the cart array, the user and the pre-tax
			// payment.
			Coupon coupon=new Coupon(couponCode.getText().toString(),CartService.getCartArray(),user,CartService.getPayment());
			Log.i("Checkout", new Gson().toJson(coupon));
			// Progress 1 in indeterminate mode shows the spinning state while the request is out.
			couponBtn.setIndeterminateProgressMode(true);
			couponBtn.setProgress(1);
			
			ApiService apiService = ZalvelorService.getInstance(Checkout.this);
			 apiService.postCoupon(coupon, new retrofit.Callback<CouponCb>() {

				@Override
				public void failure(RetrofitError error) {

		    		CouponError errorModel = (CouponError) error.getBodyAs(CouponError.class);
		    		couponBtn.setIndeterminateProgressMode(false);
		            couponBtn.setProgress(0);
		    		// A non-null response means the server answered, so its parsed error text is
		    		// shown; a reply without a parsable message shows nothing. A null response is
		    		// reported as a network error.
		    		if(error.getResponse()!=null)
					{
					 if(errorModel!=null && errorModel.getError()!=null)
					 {
					Log.i("",errorModel.getError());
		            Snackbar.make( findViewById(R.id.checkoutWindow),CustomFont.getRegularFont(errorModel.getError(),Checkout.this), Snackbar.LENGTH_SHORT).show();
					 }
					}   
					else
					{
						
					 Snackbar.make( findViewById(R.id.checkoutWindow),CustomFont.getRegularFont("Network Error !",Checkout.this), Snackbar.LENGTH_LONG).show();
					}
		            
				}

				@Override
				public void success(CouponCb couponCallBack, Response response) {
					couponBtn.setProgress(100);
					// Example: payment 400, tax 52 and discount 50 give a shown total of 400 - 50
					// + 52 = 402.
					discount=couponCallBack.getDiscount();
					// The code field can no longer be typed into after a successful apply, so it
					// keeps showing the coupon that is in effect.
					couponCode.setKeyListener(null);
					appliedCoupon=couponCallBack.getCoupon();
					((LinearLayout)findViewById(R.id.checkout_discount_wrapper)).setVisibility(View.VISIBLE);
					totalView.setText(Checkout.this.getResources().getString(R.string.Rs)+Integer.toString(CartService.getPayment()-discount+tax));
					discounts_textView.setText("(-) "+Checkout.this.getResources().getString(R.string.Rs)+ String.valueOf(couponCallBack.getDiscount()));
				}
			});
			
		}
	});
        btn_place.setTypeface(CustomFont.getRegular(this));
        btn_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	LinearLayout chooseSL = (LinearLayout)findViewById(R.id.chooseSlot);
                // A purchase of the pre-tax, pre-discount payment is logged on every tap, before
                // any of the checks below run.
                AppEventsLogger logger = AppEventsLogger.newLogger(Checkout.this);
                logger.logPurchase(BigDecimal.valueOf(CartService.getPayment()), Currency.getInstance("INR"));        	
              paymentRadioGroup = (RadioGroup)findViewById(R.id.paymentRadioGroup);
              // -1 means no radio button in the group is checked.
              if(paymentRadioGroup.getCheckedRadioButtonId()==-1)
              {
            	  Snackbar.make( findViewById(R.id.checkoutWindow),CustomFont.getRegularFont("Please select a Payment Type",Checkout.this), Snackbar.LENGTH_SHORT).show();
         
              }
            else if(chooseSL.getVisibility()==LinearLayout.VISIBLE && ((spinner.getSelectedItem().toString().equals("No Slots"))|| (spinner.getSelectedItem().toString().equals(""))))
            {
            	Snackbar.make( findViewById(R.id.checkoutWindow),CustomFont.getRegularFont("Please choose a valid slot",Checkout.this), Snackbar.LENGTH_SHORT).show();
       
            }
            else if((CartService.getPayment()-discount+tax)<Constant.MIN_ORDER)
              {
            	  Snackbar.make( findViewById(R.id.checkoutWindow),CustomFont.getRegularFont("Minimum order should be " + Checkout.this.getResources().getString(R.string.Rs)+Constant.MIN_ORDER,Checkout.this), Snackbar.LENGTH_SHORT).show();
 
              }
            else if(paymentRadioGroup.getCheckedRadioButtonId()==R.id.cardPay)
              {
            	
            	// isExpress returns false here, so the delivery time is the spinner's selected
            	// slot text.
            	if(isExpress(cartService.getType()))
                  {    	
                	  user.setDeliveryTime("Express");
                  }
                  else
                  {
                	  user.setDeliveryTime(spinner.getSelectedItem().toString());
                  }
            	user.setToken(getToken());
              	user.setAddress(mAddress);
                  user.setPhone(StorageUtils.getPhone(Checkout.this));
                 // Card path: discount and tax are always set and the coupon only if applied;
                 // startOnlinePayment handles the rest.
                 Order onlineOrder= new Order(mealList,CartService.getPayment()-discount+tax,user);
                 onlineOrder.setDiscount(discount);
                 onlineOrder.setTax(tax);
               if(appliedCoupon!=null)
               {
            	  onlineOrder.setCoupon(appliedCoupon); 
               }
              startOnlinePayment(user,onlineOrder);  
              }
            else if(paymentRadioGroup.getCheckedRadioButtonId()==R.id.paytmPay)
              {
            	if(isExpress(cartService.getType()))
                {    	
              	  user.setDeliveryTime("Express");
                }
                else
                {
              	  user.setDeliveryTime(spinner.getSelectedItem().toString());
                }
          	user.setToken(getToken());
            	user.setAddress(mAddress);
                user.setPhone(StorageUtils.getPhone(Checkout.this));
                Order onlineOrder=new Order(mealList,CartService.getPayment()-discount+tax,user);
                onlineOrder.setDiscount(discount);
                onlineOrder.setTax(tax);
              if(appliedCoupon!=null)
              {
           	  onlineOrder.setCoupon(appliedCoupon); 
              }
            // Paytm path: the order is saved via StorageUtils and PaytmActivity is opened, with no
            // order API call made here.
            StorageUtils.saveCheckoutOrder(Checkout.this, onlineOrder);
            startActivity(new Intent(Checkout.this,PaytmActivity.class));
              }
            else
            {
              	if(isExpress(cartService.getType()))
            	{
            		user.setDeliveryTime("Express");
            	}
            	else
            	{
            		user.setDeliveryTime(spinner.getSelectedItem().toString());
            	}
          	user.setToken(getToken());
            	user.setAddress(mAddress);
                user.setPhone(StorageUtils.getPhone(Checkout.this));
                // Cash path: only the user fields are filled here; placeOrder builds and posts the
                // order itself.
                placeOrder();
            	
              }
            	 }        
        	
        	
        	
        });
    }

	/**
	 * Returns null when no token is stored under "token" in the private "zalvelor" preferences.
	 */
	private String getToken() {
		//Retrieve the token
		return getApplicationContext().getSharedPreferences("zalvelor", MODE_PRIVATE).getString("token", null);
	
}

	void placeOrder()
	{
		final CircularProgressButton btn_place = (CircularProgressButton)findViewById(R.id.btn_place);
		int payment=CartService.getPayment();

		//Send user interaction region to google analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("Place Order").build());
		
		Log.i("Checkout",StorageUtils.getPhone(this));
		// Total is payment - discount + tax; unlike the card and Paytm paths, the discount is set
		// on the order only when it is nonzero.
		final Order order =new Order(mealList,payment-discount+tax,user);
		if(appliedCoupon!=null)
		{
			order.setCoupon(appliedCoupon);
		}
		if(discount!=0)
		{
			order.setDiscount(discount);
		}
		order.setTax(tax);
		// The order is saved to storage before the request is sent, so it is stored whatever the
		// outcome.
		StorageUtils.saveCheckoutOrder(this, order);
        btn_place.setIndeterminateProgressMode(true);
        btn_place.setProgress(1);
        ApiService apiService = ZalvelorService.getInstance(Checkout.this);
    
       
        // The request runs on a new thread and its result is delivered on the main thread, where
        // the button and activity are touched.
        apiService.postOrder(order)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Log.i(TAG,throwable.getCause().toString());
			}
		})
        .onErrorReturn(new Func1<Throwable, String>(){
			@Override
			public String call(Throwable throwable) {
				return null;
			}}
			)
        .subscribe(new Action1<String>() {
				@Override
				public void call(String response) {
				
					// A null response switches the button to its error state (progress -1 with the
					// error text).
					if(response!=null)
					{
					String orderNumber=response;
					 // On success, the server's string becomes the order number and the order is
					 // marked confirmed, stored in the local database and in StorageUtils, and
					 // passed to OrderPlaced.
					 order.setOrderNumber(orderNumber);
					 order.setStatus("confirmed");
			         dbHelper.insertOrder(order);
					Intent intent = new Intent(Checkout.this,OrderPlaced.class);
			        
					intent.putExtra("OrderNumber", orderNumber);
					StorageUtils.saveOrder(Checkout.this, orderNumber);
					startActivity(intent);
					}
					else
					{
						btn_place.setIndeterminateProgressMode(false);
						btn_place.setErrorText("Something went wrong!");
						btn_place.setProgress(-1);
					}
					
				}
			});
		
        
        
			}

    

   
    private void setUpToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(5);
        getSupportActionBar().setTitle(CustomFont.getRegularFont("Place Your Order",this));
    }
    private void populateSlots()
    {
    	
    	
    	LinearLayout chooseSL = (LinearLayout)findViewById(R.id.chooseSlot);
    	LinearLayout orderT = (LinearLayout)findViewById(R.id.orderTime);
    	// For express carts, the order-time section shows instead of the slot chooser; isExpress
    	// always returns false, so the slot chooser is shown.
    	if(isExpress(cartService.getType()))
    	{	orderT.setVisibility(View.VISIBLE);
    		chooseSL.setVisibility(View.GONE);
    	}
    	else
    	{
    		chooseSL.setVisibility(View.VISIBLE);
    	 orderT.setVisibility(View.GONE);
    	}
    	
    	
    	
    	// The spinner lists whatever getSlots returns for the cart type at this moment.
    	String[] slot_list=getSlots(cartService.getType());
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
    	        android.R.layout.simple_spinner_dropdown_item, slot_list);
    	spinner.setAdapter(adapter);
    	
    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    	{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				// The listener only prints the choice; the selected slot is read with
				// getSelectedItem when the order is placed.
				System.out.println(parent.getItemAtPosition(pos).toString());
				}
			
    	    @Override
    	    public void onNothingSelected(AdapterView<?> adapterView) 
    	    {
    	        return;
    	    } 
    	}); 
    }
    
	private Boolean isExpress(String s) 
    {
		// Returns false for any input, including null.
		return false;
	}
	/**
	 * Picks the delivery slots still open at the device's current local time, switching to dinner
	 * slots in the afternoon for non-snack carts.
	 */
	private String[] getSlots(String type) 
	{
		// Slots still open, indexed by the current hour of the day
		String[][] Hour={
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"12PM-1PM","1PM-2PM","2PM-3PM","3PM-4PM"},
       {"1PM-2PM","2PM-3PM","3PM-4PM"},
       {"2PM-3PM","3PM-4PM"},
       {"3PM-4PM"},
       {"4PM-5PM","5PM-6PM","6PM-7PM"},
       {"5PM-6PM","6PM-7PM"},
       {"6PM-7PM"},
       {"7PM-8PM","8PM-9PM","9PM-10PM","10PM-11PM"},
       {"8PM-9PM","9PM-10PM","10PM-11PM"},
       {"9PM-10PM","10PM-11PM"},
       {"10PM-11PM"},
       {"No Slots"},
       {"No Slots"}
    	};
                 boolean flag;
    		Calendar cal = Calendar.getInstance();  //Time In CAlendar Format
    		 Date nowDate = cal.getTime();
             // Zero-padded 24-hour strings, so plain string comparison orders times correctly.
             DateFormat dateFormat = new SimpleDateFormat("HH:mm");
         	DateFormat hours = new SimpleDateFormat("HH");
         	DateFormat minutes = new SimpleDateFormat("mm");
         	// Past minute 30 of an hour, the next hour's row is used, so a slot closes half an
         	// hour before its own row would drop it.
         	int slotCloseMin=30;
         	Log.i(TAG,"get Slots"+type);
         	// The window is strict at both ends: exactly 14:30 compares equal and leaves flag
         	// false.
         	flag= ((dateFormat.format(nowDate).compareTo("14:30")>0) && (dateFormat.format(nowDate).compareTo("17:30")<0));

         	// Example: at 15:00 a lunch cart gets dinnerslots, while a snacks cart falls through
         	// to the hour rows.
         	if(flag && !type.equals("snacks"))
         	{
         		return dinnerslots;
         	}
         	else if(Integer.parseInt(minutes.format(nowDate)) > slotCloseMin)
         	{
         		// Example: 13:45 has minute 45 > 30, so row 14 gives {"3PM-4PM"}; Math.min caps
         		// the index at 23, so 23:45 still gets row 23, "No Slots".
         		return Hour[Math.min(Integer.parseInt(hours.format(nowDate))+1, Hour.length-1)] ;
         	}
         	else
         	{
         	// Example: 09:00 uses row 9, the full lunch list; 12:10 uses row 12, from "1PM-2PM"
         	// on.
         	return Hour[Integer.parseInt(hours.format(nowDate))];
         	}
    	
	}

  	
	private void startOnlinePayment(User user,final Order order) {
		Log.i(TAG,"startOnlinePayment ");
		PaymentLink paymentLink=new PaymentLink(user.getName(), user.getEmail(), user.getPhone(), order.getPaymentDue());
		// The request sends name, email, phone and paymentDue as strings; paymentDue is converted
		// with String.valueOf.
		final HashMap<String, String> map=new HashMap<>();
		map.put("name", user.getName());
		map.put("email", user.getEmail());
		map.put("phone", user.getPhone());
		map.put("paymentDue", String.valueOf(order.getPaymentDue()));
		
		ApiService apiService = ZalvelorService.getInstance(Checkout.this);
		 apiService.getPaymentLink(map, new retrofit.Callback<PaymentLinkResponse>() {

			@Override
			public void failure(RetrofitError error) {
			
				Log.i(TAG,"failure in online payment:"+error.getMessage());
				
				// Every failure shows the same message; the cause is only logged.
				Snackbar.make( findViewById(R.id.checkoutWindow),CustomFont.getRegularFont("Payment server cannot be reached",Checkout.this),Snackbar.LENGTH_SHORT).show();

			}

			@Override
			public void success(PaymentLinkResponse paymentLinkResponse, Response response) {
				// On success, the order gets the server's internal hash, is flagged as online, is
				// saved again, and goes as JSON with the payment link to InstaMojoActivity.
				order.setInternalHash(paymentLinkResponse.getInternalHash());
				order.setOnlinePayment(true);
				StorageUtils.saveCheckoutOrder(Checkout.this, order);
				Log.i(TAG,"success for online payment");
				Intent intent=new Intent(Checkout.this,InstaMojoActivity.class);
				intent.putExtra("com.zalvelor.onlinePaymentOrder", new Gson().toJson(order));
				intent.putExtra("com.zalvelor.instamojolink", paymentLinkResponse.getLink());
				startActivity(intent);
			}
		});
	}

	@Override
    protected void onPause() {
		
		super.onPause();

    }
    @Override
    protected void onResume() {
       super.onResume();
        
        // Runs on every resume, so returning to this screen also logs the event and screen view.
        AppEventsLogger.newLogger(this).logEvent("CheckoutActivityStarted");
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Image~Checkout Activity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
