/*
 * Shows one bulk sale and lets the buyer move on to checkout or to the seller's bank details.
 * onCreate reads a CowModel from the "model" extra and sets what the checkout button does. Each
 * onResume fetches the sale again and fills in the description, price, end date, picture and cow
 * list from the server's JSON. loadView then checks the stored payment flag: when it is "booked",
 * a full-screen popup appears and the button switches to fetching the seller's bank account, which
 * opens in a dialog. Every step reads the shared model field, which onCreate sets before any
 * resume.
 */
package com.lorrofen.gomu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lorrofen.gomu.adapter.BulkListAdapter;
import com.lorrofen.gomu.model.CowModel;
import com.lorrofen.gomu.service.Api;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CowBulkActivity extends AppCompatActivity {

    private RecyclerView itemRecyclerView;
    private RecyclerView.Adapter itemAdapter;
    private RecyclerView.LayoutManager itemLayoutManager;
    /**
     * Sale read from the launching intent; its id builds the sales URL and the dialog's reference,
     * its picture names the banner image, and its marker picks the button action.
     */
    CowModel model;
    /**
     * Replaced by an empty list on each getSalesOnLoad call, then filled from the response's cows
     * array before loadView hands it to a new adapter.
     */
    private ArrayList<CowModel> models;
    TextView bulkInfo, bulkPrice, bulkDate;
    ImageView picture;
    Button checkOutBulk;
    PreferenceManager prefManager;
    /**
     * Built by the preference manager; shown only while the bank-account request is running, and
     * dismissed on each of its outcomes.
     */
    ACProgressFlower loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cow_bulk);

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Parcels.unwrap turns the wrapped extra back into a CowModel; later code reads model
        // without a null check, so this activity expects a "model" extra.
        model= Parcels.unwrap(getIntent().getParcelableExtra("model"));

        prefManager = new PreferenceManager(this);
        loadingDialog = prefManager.buildDefaultLoading();

        bulkInfo = findViewById(R.id.bulk_info);
        bulkPrice = findViewById(R.id.bulk_price);
        bulkDate = findViewById(R.id.bulk_date);

        picture = findViewById(R.id.bulk_picture);

        itemRecyclerView = findViewById(R.id.recycler_bulk);
        itemRecyclerView.setHasFixedSize(true);

        itemLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemRecyclerView.setLayoutManager(itemLayoutManager);
        // Adds 60 px above the first row only; the other rows get no extra offset.
        VerticalSpaceItemDecoration deco = new VerticalSpaceItemDecoration(60);
        itemRecyclerView.addItemDecoration(deco);

        checkOutBulk = findViewById(R.id.bulk_btn);
        // The null check comes first because calling equals on a null marker would throw; "combo"
        // makes the button fetch the bank account, while any other marker, or none, opens
        // ComboLockActivity with the same wrapped model.
        if(model.getMarker()!=null) {
            if (model.getMarker().equals("combo")) {
                checkOutBulk.setText("VIEW SELLER'S BANK ACCOUNT");
                checkOutBulk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getBankDetailLoad();
                    }
                });
            } else {
                checkOutBulk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getBaseContext(), ComboLockActivity.class);
                        Parcelable wrappedCow = Parcels.wrap(model);
                        intent.putExtra("model", wrappedCow);
                        startActivity(intent);
                    }
                });
            }
        }
        else{
            checkOutBulk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getBaseContext(), ComboLockActivity.class);
                    Parcelable wrappedCow = Parcels.wrap(model);
                    intent.putExtra("model", wrappedCow);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so coming back from ComboLockActivity
        // fetches the sale again and rechecks the payment flag in loadView.
        getSalesOnLoad();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reached only after the whole sale response has parsed, so the adapter never sees a
     * half-filled list.
     */
    private void loadView(){
        itemAdapter = new BulkListAdapter(models,this);
        itemRecyclerView.setAdapter(itemAdapter);

        // The flag lives in preferences, so it outlives this screen; until OK in the popup stores
        // "done", each resume shows the popup again and rebinds the button, overriding what
        // onCreate set.
        if(prefManager.getPayment() != null && prefManager.getPayment().equals("booked")){
            showPaymentSuccess();
            checkOutBulk.setText("VIEW SELLER'S BANK ACCOUNT");
            checkOutBulk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getBankDetailLoad();
                }
            });
        }

    }

    /**
     * Inflates payment_success_view and shows it as a full-size popup centred over main_layout.
     */
    public void showPaymentSuccess() {
        // inflate the layout of the popup window
        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.payment_success_view, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // show the popup window
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);


        final Button okay = popupView.findViewById(R.id.okay_btn);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing "done" stops loadView from showing this popup on later loads.
                prefManager.setPayment("done");
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sends a GET for the sale, fills the header views and models from the reply, then calls
     * loadView; the response arrives later on the main thread.
     */
    public void getSalesOnLoad(){
        models = new ArrayList<>();
        String url = prefManager.getAPIUrl("sales");
        // With id 12 and token abc, the sales URL gains "/12?token=abc".
        url+=String.format(Locale.ENGLISH,"/%s?token=%s", model.getId(), prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            // A missing key or a wrong type throws JSONException, which skips the
                            // rest of the block, loadView included, and passes the raw body to
                            // checkAuth.
                            JSONObject result = res.getJSONObject("result");

                            bulkInfo.setText(result.getString("description"));
                            // The price arrives as a string, so "1500" is shown as "RM1500.00".
                            bulkPrice.setText(String.format(Locale.ENGLISH,"RM%.2f", Double.parseDouble(result.getString("price"))));
                            // The banner comes from the model passed in, not from the response.
                            String url= prefManager.getUrl()+"storage/sales/"+model.getPicture();
                            Picasso.with(getBaseContext()).load(url).into(picture);

                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            DateFormat dfr = new SimpleDateFormat("dd MMMM yyyy");
                            try {
                                // ended_at is read as UTC and printed in the device's default
                                // zone, so a late-evening UTC time can show as the next day in
                                // zones ahead of UTC.
                                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date time = df.parse(result.getString("ended_at"));
                                String newTime = dfr.format(time);
                                bulkDate.setText("Promotion Ended : "+newTime);
                            } catch (ParseException e) {
                                // A bad end date leaves bulkDate as it was; the cow list below
                                // still loads.
                                e.printStackTrace();
                            }

                            JSONArray array = result.getJSONArray("cows");
                            for(int i=0; i< array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                CowModel new_obj = new CowModel();
                                new_obj.setId(obj.getInt("id"));
                                new_obj.setTag(obj.getString("tag"));
                                new_obj.setPicture(obj.getString("picture"));
                                new_obj.setPrice(obj.getDouble("price"));
                                // Each cow from this response gets the fixed from value "not_gomu"
                                // and marker "bulk", whatever the sale's own marker is.
                                new_obj.setFrom("not_gomu");
                                new_obj.setMarker("bulk");
                                // Age keeps the nonzero parts. {year 1, month 0, day 5} gives "1
                                // year/s 5 day/s", {year 1, month 2, day 0} gives "1 year/s 2
                                // month/s", and all zeros leave it empty.
                                String age="";
                                JSONObject jsonAge = obj.getJSONObject("age");
                                if(jsonAge.getInt("year") != 0 && jsonAge.getInt("month") != 0 && jsonAge.getInt("day") != 0)
                                    age = String.format(Locale.ENGLISH,"%d year/s  %d month/s  %d day/s",jsonAge.getInt("year"), jsonAge.getInt("month"), jsonAge.getInt("day"));
                                else if(jsonAge.getInt("year") != 0 && jsonAge.getInt("day") != 0)
                                    age = String.format(Locale.ENGLISH,"%d year/s %d day/s",jsonAge.getInt("year"), jsonAge.getInt("day"));
                                else if(jsonAge.getInt("month") != 0 && jsonAge.getInt("day") != 0)
                                    age = String.format(Locale.ENGLISH,"%d month/s %d day/s", jsonAge.getInt("month"), jsonAge.getInt("day"));
                                else if(jsonAge.getInt("year") != 0 && jsonAge.getInt("month") != 0)
                                    age = String.format(Locale.ENGLISH,"%d year/s %d month/s", jsonAge.getInt("year"), jsonAge.getInt("month"));
                                else if(jsonAge.getInt("year") != 0)
                                    age = String.format(Locale.ENGLISH,"%d year/s", jsonAge.getInt("year"));
                                else if(jsonAge.getInt("month") != 0)
                                    age = String.format(Locale.ENGLISH,"%d month/s", jsonAge.getInt("month"));
                                else if(jsonAge.getInt("day") != 0)
                                    age = String.format(Locale.ENGLISH,"%d day/s", jsonAge.getInt("day"));
                                new_obj.setAge(age);
                                models.add(new_obj);
                            }

                            loadView();

                        } catch (JSONException e) {
                            prefManager.checkAuth(response,getBaseContext());
                            VolleyLog.d("Sales Combo", "Error: " + e.getMessage());

                        }
                        Log.d("API RETURN ", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a toast; the views keep whatever they
                // showed before.
                Toast.makeText(getBaseContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Sales Combo", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cow_id", String.valueOf(model.getId()));
                return params;
            }
        };

        Api.getInstance(this).addToRequestQueue(apiRequest, "Sales Combo");
    }

    /**
     * The reference line and the subject both take model's id, and the subject joins it with
     * buyerID, so id 12 and buyer 7 give "12-BY-7".
     */
    public void showBankDialog (String accName, String accNumber,String bankName,String buyerID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Seller's Bank Details");
        builder.setMessage(String.format(Locale.ENGLISH,"\n \uD83D\uDE0A ACCOUNT'S HOLDER NAME :\n %s \n\n \uD83D\uDCB3 ACCOUNT NUMBER :\n %s \n\n \uD83C\uDFE6 BANK NAME :\n %s \n\n \uD83D\uDCDF RECIPIENT REFERENCE :\n %s \n\n Attach receipt and email to GOMU before countdown at email: \n support@mail.example \n Set Subject as:\n %s-BY-%s", accName, accNumber, bankName,model.getId(),  model.getId(), buyerID));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        // The colour is set in the show listener because the dialog's buttons exist only once it
        // is shown.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            }
        });
        // The message view is looked up after show for the same reason; before that, findViewById
        // would not find it.
        dialog.show();
        ((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }

    /**
     * Fetches the bank account and shows it in showBankDialog; each of the three outcomes
     * dismisses the loading dialog shown here.
     */
    public void getBankDetailLoad(){
        loadingDialog.show();
        String url = prefManager.getAPIUrl("user/bank/account/");
        // The account id in the path is fixed at 1, giving ".../user/bank/account/1?token=abc".
        url+=String.format(Locale.ENGLISH,"1?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            JSONObject account = result.getJSONObject("account");
                            // buyer_id is read from the top level of the response, and the other
                            // three values from its "account" object.
                            showBankDialog(account.getString("fullname"), account.getString("number"), account.getJSONObject("bank").getString("name"), result.getString("buyer_id")) ;

                            loadingDialog.dismiss();
                        } catch (JSONException e) {
                            prefManager.checkAuth(response,getBaseContext());
                            VolleyLog.d("Account Bank", "Error: " + e.getMessage());
                            loadingDialog.dismiss();
                        }
                        Log.d("API RETURN ", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Account Bank", "Error: " + error.getMessage());
                loadingDialog.dismiss();
                // A failed request also closes this activity after the toast.
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        Api.getInstance(this).addToRequestQueue(apiRequest, "Account Bank");
    }

    /**
     * Pads only the top of the first row, so the list starts below a gap while the rows under it
     * stay flush.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Views with no adapter position, such as rows being removed, fall through and get no
            // offset.
            if (parent.getChildAdapterPosition(view) == 0) {

                outRect.top = verticalSpaceHeight;
            }
        }
    }
}
