/*
 * Fetches a picture news item by catid and id and, when it has pictures, forwards the user to
 * HxGalleryActivity with the picture URLs and the item's details. The activity shows only its own
 * layout while the request runs and finishes itself on success, on an empty result and on failure
 * alike.
 */
package com.obdatia.city.yb.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.ServerData2ClientData;
import com.obdatia.city.yb.vo.News;
import com.obdatia.city.yb.vo.Picture;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class MiddleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_middle);

		// Both ids default to 0 when the extra is missing and are then sent to the server as 0.
		long catid = getIntent().getLongExtra("catid", 0);
		long id = getIntent().getLongExtra("id", 0);

		getPicNewsDetail(catid, id);
	}

    private void getPicNewsDetail(long catid, long id) {
        HttpAPI.get(this, Const.uri2url(Const.GET_PIC_DETAIL) + "&id=" + id + "&catid=" + catid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                News news = ServerData2ClientData.jsonObject2News(obj, MiddleActivity.this);
                // A null item, a null picture list and an empty one all count as a read failure.
                if(news != null && news.getPicList() != null && news.getPicList().size() > 0 ){
                    // The URL array keeps the order of getPicList, so urls[i] matches imageList
                    // entry i; three pictures give urls[0] to urls[2].
                    String[] urls = new String[news.getPicList().size()];
                    for(int i = 0; i < urls.length; i ++) {
                        urls[i] = news.getPicList().get(i).getUrl();
                    }

                    Intent intent = new Intent(MiddleActivity.this, HxGalleryActivity.class);
                    intent.putExtra("urls", urls);
                    intent.putExtra("is_notify", true);

                    intent.putExtra("title", news.getTitle());
                    intent.putExtra("catid", news.getCatid());
                    intent.putExtra("id", news.getId());
                    intent.putExtra("siteid", news.getSiteid());
                    intent.putExtra("thumb", news.getThumb());
                    intent.putExtra("description", news.getDescription());
                    intent.putExtra("url", news.getUrl());
                    intent.putExtra("modelid", news.getModelid());

                    // The cast to ArrayList selects the Serializable overload of putExtra for the
                    // picture list.
                    intent.putExtra("imageList", (ArrayList<Picture>)news.getPicList());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    toast(R.string.read_info_fail);
                }

                // Finishing here removes this screen whether or not the gallery was started.
                finish();
            }
            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                toast(R.string.read_info_fail);
                finish();
            }
        });
    }


}
