/*
 * Shows a swipeable gallery of images passed as one comma-separated string under key "0", dropping
 * an optional URL passed under key "1". init builds the URL list, rewrites thumbnail addresses
 * into full-image addresses, hands the result to a GalleryAdapter inside an HxGallery, and keeps a
 * "current/total" counter in step with the selected item. The screen is kept on while the gallery
 * is open.
 */
package com.obdatia.city.yb.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.city.yb.HxGallery;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.adapter.GalleryAdapter;
import com.obdatia.city.yb.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.frakbot.imageviewex.ImageViewNext;

public class GalleryActivity extends BaseActivity {

    private String[] urls = null;
    private GalleryAdapter imageAdapter = null;
    private HxGallery hxGallery;
    private ImageView backBtn;
    private TextView currentPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Static calls, so these settings apply to every ImageViewNext in the app.
        ImageViewNext.setMaximumNumberOfThreads(100);
        ImageViewNext.setClassErrorDrawable(R.drawable.empty_newsthumb);
        System.gc();
        init();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void init() {
        // Example: "a,,b" splits into "a", "" and "b"; trailing empty pieces are dropped by split.
        urls = ((String) getVo("0")).split(",");

        String advUrl = null;
        if (getVo("1") != null) {
            advUrl = (String) getVo("1");
        }
        List<String> temp = new ArrayList<String>();
        for (int i = 0; i < urls.length; i++) {
            temp.add(urls[i]);
        }

        // remove(Object) drops only the first entry equal to advUrl.
        if (advUrl != null)
            temp.remove(advUrl);

        // Turn thumbnail URLs into original image URLs and drop empty entries
        for (int i = temp.size(); i > 0; i--) {
            String url = temp.get(i - 1);
            try {
                if (!Utils.isEmpty(url)) {
                    url = url.replace("http://m.city.example/thumb/thumb.php?src=/", "http://m.city.example/");
                    String str = url.split("&zc")[1];
                    url = url.replace(str, "");
                    url = url.replace("&zc", "");
                    temp.remove(i - 1);
                    temp.add(i - 1, url);
                } else {
                    temp.remove(i - 1);
                }
            } catch (Exception e) {

            }
        }

        // If temp is empty, toArray returns the passed one-slot array holding null, so the counter
        // reads 1/1 and the adapter gets one null URL.
        final String[] imageUrls = temp.toArray(new String[1]);

        hxGallery = (HxGallery) findViewById(R.id.hxgallery);

        currentPos = (TextView) findViewById(R.id.tips);
        currentPos.setText("图      1/" + imageUrls.length);

        imageAdapter = new GalleryAdapter(Arrays.asList(imageUrls), activity, R.layout.scanner_imageview);
        hxGallery.setAdapter(imageAdapter);

        hxGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Gallery positions start at 0, hence the + 1 for the counter.
                currentPos.setText("图      " + (position + 1) + "/" + imageUrls.length);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        backBtn = (ImageView) findViewById(R.id.go_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
