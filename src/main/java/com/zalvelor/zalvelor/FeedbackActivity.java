/*
 * Collects a star rating for the latest stored order and, when the rating is below 4, one of four
 * reasons, then posts them through the API service. The reason buttons and the post button share
 * the flag field: each reason listener writes it, and the post listener turns it into reason text.
 * A successful post and the skip link both end in launchMain, which marks feedback as no longer
 * pending in storage and returns to MainActivity. A failed post leaves the screen open for another
 * try.
 */
package com.zalvelor.zalvelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.zalvelor.zalvelor.Model.Feedback;
import com.zalvelor.zalvelor.Responses.FeedbackResponse;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackActivity extends AppCompatActivity {

    String TAG = "FEEDBACK Activity";

    /**
     * Chosen reason: 0 until a reason is tapped, then 1 to 4 for reason_1 to reason_4. It is not
     * reset when the rating rises to 4 or more, but it is only read for ratings below 4.
     */
    int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);


        final CircularProgressButton feedback_post = (CircularProgressButton) findViewById(R.id.feedback_post);

        feedback_post.setTypeface(CustomFont.getRegular(this));

        final TextView feedback_string = (TextView) findViewById(R.id.feedback_string);
        final TextView skip = (TextView) findViewById(R.id.skip_feedback);

        feedback_string.setTextSize(34);

        final LinearLayout layout_reason = (LinearLayout) findViewById(R.id.reason_button_layout);

        final Button reason_1 = (Button) findViewById(R.id.reason_1);
        final Button reason_2 = (Button) findViewById(R.id.reason_2);
        final Button reason_3 = (Button) findViewById(R.id.reason_3);
        final Button reason_4 = (Button) findViewById(R.id.reason_4);

        reason_1.setTypeface(CustomFont.getRegular(this));
        reason_2.setTypeface(CustomFont.getRegular(this));
        reason_3.setTypeface(CustomFont.getRegular(this));
        reason_4.setTypeface(CustomFont.getRegular(this));

        // Both animations are loaded once and reused by every rating change.
        final Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.fadein);
        final Animation fade_out = AnimationUtils.loadAnimation(this, R.anim.fadeout);


        // Each reason listener stores its number and selects only its own button, so the four
        // buttons act like one choice group.
        reason_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 1;
                reason_1.setSelected(true);
                reason_2.setSelected(false);
                reason_3.setSelected(false);
                reason_4.setSelected(false);
            }
        });
        reason_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 2;
                reason_1.setSelected(false);
                reason_2.setSelected(true);
                reason_3.setSelected(false);
                reason_4.setSelected(false);
            }
        });
        reason_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 3;
                reason_1.setSelected(false);
                reason_2.setSelected(false);
                reason_3.setSelected(true);
                reason_4.setSelected(false);
            }
        });
        reason_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 4;
                reason_1.setSelected(false);
                reason_2.setSelected(false);
                reason_3.setSelected(false);
                reason_4.setSelected(true);
            }
        });


        final RatingBar feedback_rating = (RatingBar) findViewById(R.id.feedback_rating);
        feedback_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The reason buttons apply only below 4 stars: a rating of 3.5 fades them in, and
                // 4.0 fades them out. The visibility checks make the fade play only when the
                // rating crosses the threshold, not on every star change within one side.
                if (rating < 4) {
                    if (layout_reason.getVisibility() == View.INVISIBLE) {
                        layout_reason.startAnimation(fade_in);
                        layout_reason.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (layout_reason.getVisibility() == View.VISIBLE) {
                        layout_reason.startAnimation(fade_out);
                        layout_reason.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });


        feedback_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A rating of 0 means no star was set, so a snackbar asks for one and nothing is
                // sent.
                if (feedback_rating.getRating() == 0) {
                    Snackbar.make(findViewById(R.id.feedback_window),
                            "Please Rate your Order", Snackbar.LENGTH_SHORT).show();
                    return;
                } else {

                    Log.i(TAG, "feedback for order " + StorageUtils.getLatestOrderNo(FeedbackActivity.this));
                    // The float rating is sent as text, so 3.5f becomes "3.5", together with the
                    // order number kept in storage.
                    Feedback feedback = new Feedback(String.valueOf(feedback_rating.getRating()),
                            StorageUtils.getLatestOrderNo(FeedbackActivity.this));
                    if (feedback_rating.getRating() < 4) {
                        // Flag 0 falls to the default case: the feedback is still posted, only
                        // without a reason.
                        switch (flag) {
                            case 1:
                                feedback.setReason("Problem with my food");
                                break;
                            case 2:
                                feedback.setReason("Wrong order delivered");
                                break;
                            case 3:
                                feedback.setReason("Delivery was late");
                                break;
                            case 4:
                                feedback.setReason("Others");
                                break;
                            default:
                                Log.i(TAG, "No reason");
                        }
                    }
                    System.out.println("feedbackPost");
                    ApiService service = ZalvelorService.getInstance(FeedbackActivity.this);
                    // Puts the button into its spinning progress state while the request runs;
                    // success moves it to 100 and failure back to 0.
                    feedback_post.setProgress(1);
                    feedback_post.setIndeterminateProgressMode(true);
                    service.postFeedback(feedback, new Callback<FeedbackResponse>() {
                        @Override
                        public void success(FeedbackResponse feedbackResponse, Response response) {
                            StorageUtils.setFeedbackState(getApplicationContext(), false);
                            feedback_post.setProgress(100);
                            launchMain();
                            Log.i(TAG, "Feedback Posted");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The rating and the chosen reason stay on screen after a failure, so
                            // pressing post again resends them.
                            Log.e(TAG, "failure " + error.getMessage());
                            feedback_post.setProgress(0);
                            Toast.makeText(FeedbackActivity.this,
                                    CustomFont.getRegularFont("Cannot Post Feedback due to some Error", FeedbackActivity.this),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });

        // Skipping posts nothing but still goes through launchMain, so the feedback state is set
        // to false just as after a successful post.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMain();
            }
        });

    }

    /**
     * Inflates menu_feedback into the action bar; this class defines no handling for its items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }


    /**
     * Stores the feedback state as false, then opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
     * which closes any activities above an existing MainActivity in the task. It also finishes
     * this one so that back does not return here.
     */
    private void launchMain() {
        StorageUtils.setFeedbackState(getApplicationContext(), false);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
