/*
 * Shows one event received as a Parcels-wrapped EventsModel in the "model" extra, filling the
 * title, text, place and date views of the shared detail layout. The back button acts as the
 * system back, and fonts come from the Calligraphy wrapper set on the base context.
 */
package com.lorrofen.gomu.homeSubPage;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lorrofen.gomu.R;
import com.lorrofen.gomu.model.EventsModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.parceler.Parcels;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One event: title, text, date and time, location and organiser.
 */
public class EventsDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        EventsModel model = Parcels.unwrap(getIntent().getParcelableExtra("model"));

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.detail_title)).setText(model.getTitle());
        ((TextView) findViewById(R.id.detail_info)).setText(model.getInfo());
        ((TextView) findViewById(R.id.detail_place)).setText(
                "Location : " + model.getLocation() + "\nOrganiser : " + model.getOrganiser());

        // Read as UTC and shown in the device zone, as in the events list
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat dfr = new SimpleDateFormat("dd MMMM yyyy");
        TextView date = findViewById(R.id.detail_date);
        // The date view first holds only the start time, and that stays if the date fails to
        // parse.
        date.setText(model.getTimeStart());
        try {
            // The parser is set to UTC before parsing while dfr keeps the device zone, so an event
            // at 02:00 UTC shows the previous day on a device five hours behind UTC.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            date.setText(dfr.format(df.parse(model.getDateStart())) + ", " + model.getTimeStart());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
