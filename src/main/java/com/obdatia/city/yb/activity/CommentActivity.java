/*
 * Shows the comments of one article and lets a logged-in user post a new one. The intent extras
 * form a commentid key that both the paged list request and the post request send. commentListView
 * holds the post box as its first child and a loading footer as its last; fetched comments go in
 * front of the footer and a just-posted one right after the post box. onResume fetches the first
 * page while commentList is still null, a footer click fetches the next page, and onPause cancels
 * pending requests.
 */
package com.obdatia.city.yb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.ServerData2ClientData;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.Comment;
import com.obdatia.city.yb.vo.UserInfo;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论界面
 * 
 * 
 */
public class CommentActivity extends BaseActivity {

	private Button gBackBtn, gShowBtn, commentBtn;
	private TextView gTitle, reTitle;
	private LinearLayout commentListView, itemPostComment, postingbtn,
			loading = null;
	private RelativeLayout itemLoading;
	private TextView loadingMore = null;
	private EditText reContent;
	/**
	 * Page last requested; starts at 1, rises on each footer click and steps back after a failed
	 * load.
	 */
	private int currentPage = 1;
	private String title, commentid;
	private long catid, id;
	private int siteid;
	/**
	 * Stays null until a page loads successfully or a comment is posted; onResume uses that to
	 * decide whether to load.
	 */
	private ArrayList<Comment> commentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		Intent intent = getIntent();

		title = intent.getStringExtra("title");
		catid = intent.getLongExtra("catid", 0);
		id = intent.getLongExtra("id", 0);
		siteid = intent.getIntExtra("siteid", 1);
		// E.g. catid 12, id 345 and siteid 1 give content_12-345-1; missing extras default to 0, 0
		// and 1.
		commentid = "content_" + catid + "-" + id + "-" + siteid;

		commentListView = (LinearLayout) findViewById(R.id.commentList);

		gTitle = (TextView) findViewById(R.id.gTitle);
		gTitle.setText(R.string.comment);

		gBackBtn = (Button) findViewById(R.id.gBackBtn);
		gBackBtn.setVisibility(View.VISIBLE);
		gBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gShowBtn = (Button) findViewById(R.id.gShowBtn);
		gShowBtn.setVisibility(View.GONE);

		itemPostComment = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_post_comment, null);

		reTitle = (TextView) itemPostComment.findViewById(R.id.reTitle);
		reContent = (EditText) itemPostComment.findViewById(R.id.reContent);
		commentBtn = (Button) itemPostComment.findViewById(R.id.commentBtn);
		postingbtn = (LinearLayout) itemPostComment
				.findViewById(R.id.postingbtn);

		reTitle.setText("评论: " + title);

		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login, the button opens LoginActivity through skip instead of posting.
				if (Utils.isLogin(activity)) {
					MobclickAgent.onEvent(CommentActivity.this, "click_comment");
					String strComment = reContent.getText().toString();
					postComment(strComment);
				} else {
					skip(LoginActivity.class);
				}
			}
		});
		// Order matters: the post box becomes child 0 and the footer the last child, which
		// addCommentItem relies on.
		commentListView.addView(itemPostComment);
		itemLoading = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.item_loading, null);
		loading = (LinearLayout) itemLoading.findViewById(R.id.loading);
		loadingMore = (TextView) itemLoading.findViewById(R.id.loaderMoreText);
		commentListView.addView(itemLoading);

		itemLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage++;
				loadCommentList();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume until a load succeeds, so a failed first load is tried again
		// when the screen returns.
		if (commentList == null) {
			loadCommentList();
		}

	}

	private void showLoadingMore() {
		loading.setVisibility(View.GONE);
		loadingMore.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		loadingMore.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * The footer's text view shows the server message in place of the load-more text.
	 */
	private void showNoData(String msg) {
		loading.setVisibility(View.GONE);
		loadingMore.setText(msg);
		loadingMore.setVisibility(View.VISIBLE);
	}

	private void loadCommentList() {

		showLoading();
		HttpAPI.get(
				this,
				Const.uri2url(Const.COMMENT_LIST) + "&commentid="
						+ commentid + "&page=" + currentPage,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject json) {
						try {
							// A false result shows the server message and detaches the footer's
							// click listener, so no further page can be requested from it.
							if (json.getBoolean("result")) {
								ArrayList<Comment> list = ServerData2ClientData
										.getCommentListFromJSONObject(json,
												CommentActivity.this);
								if (commentList == null) {
									commentList = new ArrayList<Comment>();
								}
								commentList.addAll(list);
								for (Comment comment : list) {
									addCommentItem(comment, false);
								}
							} else {
								showNoData(json.getString("msg"));

								itemLoading.setOnClickListener(null);
							}
							// With no more pages the footer is removed only when comments exist,
							// so an empty list keeps its message visible.
							if (json.getBoolean("hasMore")) {
								showLoadingMore();
							} else {
								if (commentList != null
										&& commentList.size() > 0) {
									commentListView.removeView(itemLoading);
								}
							}

						} catch (JSONException e) {
							// A missing result, hasMore or msg key lands here and is only printed.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable, String message) {
						if (message != null && !TextUtils.isEmpty(message.trim())) {
							toast(message);
						} else {
							toast(R.string.connection_timeout);
						}
						// Stepping back makes the next footer click request the failed page again,
						// e.g. a failed page 3 leaves currentPage at 2.
						if (currentPage > 1) {
							currentPage--;
						}

						showLoadingMore();
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending requests started with this activity as context are cancelled when it leaves the
		// foreground.
		HttpAPI.cancelRequest(this);
	}

	private void postComment(String comment) {
		String defaultName = "掌上宜宾网友";
		try {
			// The first stored UserInfo supplies the name; on DbException the default name is
			// kept.
			defaultName = Utils.getDb(activity).findAll(UserInfo.class).get(0)
					.getMember_username();
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// The button is swapped for the posting indicator until either callback swaps it back.
		commentBtn.setVisibility(View.GONE);
		postingbtn.setVisibility(View.VISIBLE);
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("content", comment);
		requestParams.put("username", defaultName);

		HttpAPI.post(
				this,
				Const.uri2url(Const.SEND_COMMENT) + "&commentid="
						+ commentid, requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							// Any true result clears the input, but a comment is added to the
							// screen only when code is 0.
							if (json.getBoolean("result")) {
								reContent.setText("");
								if (json.getInt("code") == 0) {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									JSONObject obj = json.getJSONObject("data");
									Comment comment = new Comment();
									comment.setId(obj.getInt("id"));
									comment.setComment(obj.getString("content"));
									comment.setUsername(obj
											.getString("username"));
									// creat_at is in seconds and is multiplied by 1000 because
									// Date takes milliseconds.
									comment.setAddtime(sdf.format(new Date(obj
											.getLong("creat_at") * 1000)));
									comment.setIp(obj.getString("ip"));
									// With no list loaded yet, the footer is removed and the new
									// comment starts the list.
									if (commentList == null) {
										commentList = new ArrayList<Comment>();
										commentListView.removeView(itemLoading);
									}
									addCommentItem(comment, true);
									// The newest comment goes to the front of commentList,
									// matching its place at the top of the screen.
									commentList.add(0, comment);
								}
							}
							toast(json.getString("msg"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
						commentBtn.setVisibility(View.VISIBLE);
						postingbtn.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(Throwable throwable, String message) {
						commentBtn.setVisibility(View.VISIBLE);
						postingbtn.setVisibility(View.GONE);
					}
				});

	}

	private void addCommentItem(Comment comment, boolean isFirst) {
		RelativeLayout itemComment = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.item_comment, null);

		TextView username = (TextView) itemComment.findViewById(R.id.username);
		TextView addTime = (TextView) itemComment.findViewById(R.id.add_time);
		TextView content = (TextView) itemComment.findViewById(R.id.content);

		username.setText(comment.getUsername());
		addTime.setText(comment.getAddtime());
		content.setText("评论：" + comment.getComment());

		// 新评论插在发表框之后，其余插在加载更多之前
		if (isFirst) {
			commentListView.addView(itemComment, 1);
		} else {
			// While the footer is present, childCount - 1 is its index, so comments of a page keep
			// their order above it.
			commentListView.addView(itemComment,
					commentListView.getChildCount() - 1);
		}

	}
}
