/*
 * Shows the comments for the coupon held in userData.selectdCoupon and lets a logged-in user post
 * a rating and comment for it. On creation the coupon's id is taken and its comment list is
 * requested. Replies return through onSyncSuccess, which fills the ListView and stores the parsed
 * comments back on the selected coupon. Posting goes through a dialog whose rating bar replaces
 * rateRB, so sendComment reads the dialog's rating, and a successful post requests the comments
 * again.
 */
package com.draroro.millioncoupons;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.draroro.http.RequestParams;
import com.draroro.millioncoupons.adapter.CommentAdapter;
import com.draroro.millioncoupons.entity.Business;
import com.draroro.millioncoupons.entity.CommentItem;
import com.draroro.millioncoupons.entity.CouponItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponCommentActivity extends BaseActivity {

    private ListView commentLV;
    private Button addcommentBT;
    private Business business;
    /**
     * Starts as the layout's rating bar and is repointed to the dialog's bar each time
     * showReviewDialog runs; sendComment reads whichever is current.
     */
    private RatingBar rateRB;
    private Dialog dialog;
    /**
     * Coupon id used in both the comment and the review URLs.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_comment);
        initUI();
        // Needs userData.selectdCoupon set by the caller; displayData dereferences it straight
        // away.
        displayData(userData.selectdCoupon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void displayData(CouponItem item) {
        business = item.businessUserData;
        // Writes the coupon title into business_type on the shared business object, so the change
        // is seen wherever that object is used.
        business.business_type = item.title;
        id = item.id;
        getCouponDataFromServer();
    }

    /**
     * Up starts CouponDetailsActivity anew and finishes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent i = new Intent(CouponCommentActivity.this, CouponDetailsActivity.class);
        startActivity(i);
        finish();
        return super.onSupportNavigateUp();

    }

    private void initUI() {
        rateRB = (RatingBar) findViewById(R.id.rateRB);
        commentLV = (ListView) findViewById(R.id.commentLV);
        addcommentBT = (Button) findViewById(R.id.addcommentBT);
        addcommentBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to LoginActivity instead of getting the dialog.
                if (syncManager.bLoggedin) {
                    showReviewDialog();
                } else {
                    Intent intent = new Intent(CouponCommentActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    public void showReviewDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_rate_comment);
        rateRB = (RatingBar) dialog.findViewById(R.id.rateRB);

        /**
         * overriding touch listeners for ratingbar
         */
        rateRB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Maps the release point to a whole star count: width 500 and x 230 give 2.3,
                // truncated to 2, plus 1, so 3 stars; any release in the first fifth gives 1 star.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float touchPositionX = event.getX();
                    float width = rateRB.getWidth();
                    float starsf = (touchPositionX / width) * 5;
                    int stars = (int) starsf + 1;
                    rateRB.setRating(stars);
                    v.setPressed(false);
                }
                // Press state is set on down and cleared on up or cancel; returning true consumes
                // every event, so the bar's own drag handling never runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performClick();
                    v.setPressed(true);
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }

                return true;
            }
        });
        Button sendBT = (Button) dialog.findViewById(R.id.sendBT);
        Button cancelBT = (Button) dialog.findViewById(R.id.cancelBT);
        EditText commentTV = (EditText) dialog.findViewById(R.id.commentTV);
        // The comment field travels as the send button's tag so the click handler can read it
        // back.
        sendBT.setTag(commentTV);
        sendBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText commentTV = (EditText) v.getTag();
                String comment = commentTV.getText().toString();
                // Only an exactly empty string is rejected; whitespace-only text is still sent.
                if (comment.equals("")) {
                    myColoredToast(getString(R.string.please_enter_comment));
                } else {
                    sendComment(comment);
                    dialog.dismiss();
                }
            }
        });

        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /*
     * Send Coupon comment to the server
     */
    private void sendComment(String comment) {
        // The rating goes as a float string, so 3 stars becomes "3.0", beside the comment under
        // form-style keys.
        String url = "api/coupon/review/id/" + id;
        RequestParams params = new RequestParams();
        params.put("Comment[comment]", comment);
        params.put("Rating[rate]", "" + rateRB.getRating());
        syncManager.sendToServer(url, params, this);
    }

    private void getCouponDataFromServer() {
        String url = "api/coupon/comment/id/" + id;
        syncManager.sendToServer(url, null, this);
    }

    /**
     * Comment replies carry the array under list, and view replies carry it under list.comment;
     * both end in setAdapter, and parse errors on comment replies leave the list unchanged. A
     * successful review triggers a fresh comment fetch so the new entry appears.
     */
    @Override
    public void onSyncSuccess(String controller, String Action, boolean status, JSONObject jsonObject) {
        super.onSyncSuccess(controller, Action, status, jsonObject);
        if (Action.equals("comment") && controller.equals("coupon")) {
            if (status) {
                try {
                    ArrayList<CommentItem> array = parseComments(jsonObject.getJSONArray("list"));
                    setAdapter(array);
                } catch (Exception e) {
                }
            }
        } else if (Action.equals("review") && controller.equals("coupon")) {
            if (status) {
                getCouponDataFromServer();
                log(jsonObject + "");
                myColoredToast(getString(R.string.review_is_added_successfully));
            } else {
                myColoredToast(getString(R.string.error_while_submitting_review));
            }
        } else if (Action.equals("view") && controller.equals("coupon")) {
            if (status) {
                try {
                    ArrayList<CommentItem> array = parseComments(jsonObject.getJSONObject("list").getJSONArray("comment"));
                    setAdapter(array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                myColoredToast(getString(R.string.error_while_getting_coupon_details));

            }
        }
    }

    /**
     * Stores the comments on the shared selected coupon as well as showing them, replacing any
     * earlier list there.
     */
    private void setAdapter(ArrayList<CommentItem> array) {
        userData.selectdCoupon.commentItems = array;
        CommentAdapter adapter = new CommentAdapter(this, array);
        commentLV.setAdapter(adapter);
    }
}
