/*
 * Shows one news item passed in the launching Intent's extras: a title, a header image loaded with
 * Picasso, and an HTML body rendered in a WebView. An analytics event carrying the radio name and
 * news id is sent before the views are filled. The back icon only finishes the activity.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.brivotor.turkuvazradyolar.R;
import com.renterix.sdk.RenterixAnalitik;
import com.renterix.sdk.RenterixParameter;

import io.fabric.sdk.android.Fabric;

public class ActivityNewsDetail extends AppCompatActivity implements View.OnClickListener {
    private AppCompatActivity activity;

    private TextView textViewNewsDetailTitle;
    private ImageView imageViewNewsDetail, imageViewBackButton;
    private WebView webviewNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        activity = ActivityNewsDetail.this;
        Fabric.with(activity, new Crashlytics());

        // Precondition: the launching Intent must carry extras, and "description" must be non-null
        // because it is dereferenced below.
        String imageUrl = getIntent().getExtras().getString("imageUrl");
        String description = getIntent().getExtras().getString("description");
        String title = getIntent().getExtras().getString("title");
        String radyoAdi = getIntent().getExtras().getString("selectedRadio");
        String id = getIntent().getExtras().getString("id");

        // A missing or empty radio name is replaced with the hata parameter, so the event always
        // carries a radio-name value.
        new RenterixAnalitik(this)
                .addStringParam(RenterixParameter.RadyoAdi, radyoAdi == null || radyoAdi.equals("") ? RenterixParameter.hata : radyoAdi)
                .addStringParam(RenterixParameter.NewsId, id)
                .sendEvent(RenterixParameter.News_Views);


        imageViewNewsDetail = findViewById(R.id.imageViewNewsDetail);
        webviewNews = findViewById(R.id.webviewNews);
        textViewNewsDetailTitle = findViewById(R.id.textViewNewsDetailTitle);

        imageViewBackButton = findViewById(R.id.imageViewBackButton);
        imageViewBackButton.setOnClickListener(this);
        imageViewBackButton.setVisibility(View.VISIBLE);

        textViewNewsDetailTitle.setText(title);

        // Any exception while starting the image load is printed and ignored, so the title and
        // body still show without the image.
        try {
            Picasso.get()
                    .load(imageUrl)
                    .into(imageViewNewsDetail);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Change size manually
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        // Keeps a 660:400 aspect ratio against the screen width. For example, a width of 1080
        // gives 400*1080/660 = 654, since integer division truncates 654.5. Multiplying before
        // dividing avoids 400/660 truncating to zero.
        int displayHeight = (400 * displayWidth) / 660;
        imageViewNewsDetail.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));

        webviewNews.getSettings().setJavaScriptEnabled(true);

        String html = description.toString();
        // Wraps the description in a minimal HTML page that links an external stylesheet and
        // scales images to full width. With a null base URL, relative links in the description
        // resolve against about:blank.
        webviewNews.loadDataWithBaseURL(null,
                "<HTML><HEAD><LINK href=\"http://static.example/rt/site/v2/c/c/style-radio.css?v=2798\" " +
                        "type=\"text/css\" rel=\"stylesheet\"/><style type=\"text/css\">img { width: 100%; height: auto; }</style></HEAD><body>"
                        + html + "</body></HTML>",
                "text/html",
                "utf-8",
                null);
    }

    @Override
    public void onClick(View v) {
        // The id check keeps clicks from any other view from closing the screen.
        if (v.getId() == R.id.imageViewBackButton) {
            finish();
        }
    }
}
