/*
 * Reply editor: it injects the annotated views, shows the back button and title, and checks the
 * reply length when the right header button is tapped.
 */
package com.obdatia.city.yb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 帖子回复类
 */
public class NewsReplyActivity extends BaseActivity {
	@ViewInject(R.id.gBackBtn)
	private Button back;
	@ViewInject(R.id.post_content)
	private EditText post_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsreplay_topic);
		// Must follow setContentView so the annotated fields find their views before back is used.
		ViewUtils.inject(activity);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView)findViewById(R.id.gTitle)).setText("评论");
		
	
	}

	@OnClick(R.id.gRightBtn)
	public void postTopic(View v) {
		// Counts characters: a 9-character reply shows the toast and returns.
		if (post_content.getText().toString().length() < 10) {
			toast("回复内容不能少于10个字符");
			return;
		}
		
		
	}
	
	
	

}
