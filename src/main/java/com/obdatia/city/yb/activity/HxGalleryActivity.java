/*
 * Everything shown comes from named intent extras. The addresses in urls feed the HxGallery and
 * the counter. imageList, which may be absent, supplies captions by the same index. Picture
 * selection calls showPosition, and onCreate also calls it once for the first picture. The comment
 * button passes title, catid, id and siteid to CommentActivity under the same keys
 * NewsDetailActivity uses. The favourite button hands title, url and modelid to addFav.
 */
package com.obdatia.city.yb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdatia.city.yb.HxGallery;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.adapter.GalleryAdapter;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.Picture;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 组图
 * 
 * A picture set, one picture at a time, with its position and its caption (the set's description
 * for a picture without one). The set can be commented on and added to favourites.
 */
public class HxGalleryActivity extends BaseActivity {

	private String[] urls;
	private ArrayList<Picture> imageList;
	private String title, description, url;
	private long catid, id;
	private int siteid, modelid;
	private boolean isNotify;
	private TextView currentPos, showDescription;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner);
		Intent intent = getIntent();
		urls = intent.getStringArrayExtra("urls");
		imageList = (ArrayList<Picture>) intent.getSerializableExtra("imageList");
		title = intent.getStringExtra("title");
		description = intent.getStringExtra("description");
		url = intent.getStringExtra("url");
		catid = intent.getLongExtra("catid", 0);
		id = intent.getLongExtra("id", 0);
		// When siteid is missing it is 1, while the numeric ids and modelid fall back to 0.
		siteid = intent.getIntExtra("siteid", 1);
		modelid = intent.getIntExtra("modelid", 0);
		isNotify = intent.getBooleanExtra("is_notify", false);

		findViewById(R.id.gBackBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(title);
		currentPos = (TextView) findViewById(R.id.current_pos);
		showDescription = (TextView) findViewById(R.id.show_description);

		HxGallery hxGallery = (HxGallery) findViewById(R.id.hxgallery);
		hxGallery.setAdapter(new GalleryAdapter(Arrays.asList(urls), activity, R.layout.scanner_imageview));
		hxGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Fills the counter and the caption for the first picture straight away, rather than
		// waiting for the selection listener.
		showPosition(0);

		findViewById(R.id.numofcomment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the same four extras that NewsDetailActivity sends, under the same keys,
				// so CommentActivity can be opened from either screen.
				Intent i = new Intent(activity, CommentActivity.class);
				i.putExtra("title", title);
				i.putExtra("catid", catid);
				i.putExtra("id", id);
				i.putExtra("siteid", siteid);
				startActivity(i);
			}
		});
		findViewById(R.id.iv_fav).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFav(title, url, modelid);
			}
		});
	}

	/**
	 * Opened from a push, the app has no screen under this one, so leaving goes to the main
	 * screen.
	 */
	@Override
	public void finish() {
		if (isNotify) {
			startActivity(new Intent(this, TestActivity.class));
		}
		super.finish();
	}

	private void showPosition(int position) {
		// position is zero-based, so the first picture shows as 1.
		currentPos.setText((position + 1) + "/" + urls.length);
		String alt = null;
		// Without imageList, or past its end, alt stays null. For example, with 5 urls, 3 entries
		// in imageList and position 4, the counter reads 5/5 and the set's description is shown.
		if (imageList != null && position < imageList.size()) {
			alt = imageList.get(position).getAlt();
		}
		showDescription.setText(Utils.isEmpty(alt) ? description : alt);
	}
}
