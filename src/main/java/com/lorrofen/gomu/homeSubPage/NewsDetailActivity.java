/*
 * Shows one news item received as a Parcels-wrapped NewsModel in the "model" extra. It fills in
 * the title and text, the posting date converted from UTC to the device zone, and a picture
 * fetched from the server with Picasso. The back button acts as the system back, and fonts come
 * from the Calligraphy wrapper on the base context.
 */
package com.lorrofen.gomu.homeSubPage;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.model.NewsModel;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.parceler.Parcels;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One news item: picture, title, date and text.
 */
public class NewsDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        NewsModel model = Parcels.unwrap(getIntent().getParcelableExtra("model"));

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.detail_title)).setText(model.getTitle());
        ((TextView) findViewById(R.id.detail_info)).setText(model.getInfo());

        // Read as UTC and shown in the device zone, as in the news list
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat dfr = new SimpleDateFormat("dd/MM/yyyy");
        try {
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            ((TextView) findViewById(R.id.detail_date)).setText("Date Posted : " + dfr.format(df.parse(model.getDate())));
        } catch (ParseException e) {
            // On a parse failure the date view is left as the layout has it.
            e.printStackTrace();
        }

        ImageView picture = findViewById(R.id.detail_picture);
        // The events screen uses the same layout without touching this view, so only news makes
        // the picture visible.
        picture.setVisibility(View.VISIBLE);
        // The picture name is appended to the server base URL under storage/activities/, the path
        // news is served under.
        String url = new PreferenceManager(this).getUrl() + "storage/activities/" + model.getPicture();
        Picasso.with(this).load(url).into(picture);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
