/*
 * Shows one forum thread. The screen fetches the first page of posts as JSON, turns each post into
 * a row inside the content LinearLayout, and pages in more posts when the footer is tapped.
 * queryPostDetail loads page 1, stores the formhash and sets lastPage to 2. loadMore then requests
 * lastPage and advances it after each nonempty page, so it depends on queryPostDetail having
 * succeeded first. Each post's HTML is partly stripped, split into text and image segments, and
 * rendered as TextViews and ImageViews. Header taps and the share button open ReplyActivity for a
 * result, and a successful reply reloads the thread from page one.
 */
package com.obdatia.city.yb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.utils.GsonTools;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.interaction.Attachments;
import com.obdatia.city.yb.vo.interaction.ForumItemVo;
import com.obdatia.city.yb.vo.interaction.InteractionDetail;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class InteractionDetailActivityTest extends BaseActivity {

	/**
	 * Holds the post rows followed by lv_footer, which must stay the last child because rows are
	 * always inserted at getChildCount() - 1.
	 */
	@ViewInject(R.id.ll_content)
	private LinearLayout content;

	/**
	 * Besides showing the paging label, its tag carries the first post of page one, which
	 * comment() needs before it can open the reply screen.
	 */
	private View lv_footer;
	
	private ForumItemVo vo = null;
	
	private LinearLayout get_more_layout;
	private TextView tv_foot_more;
	
	/**
	 * Page number loadMore requests next; it is reset to 2 on every successful page-one load and
	 * incremented only after a nonempty page.
	 */
	private int lastPage = 1;
	/**
	 * Counts failed page-one loads with status 0: failures one and two toast and retry, and the
	 * third failure finishes the activity, since the check for 2 runs before the increment.
	 */
	private int failCount=0;
	/**
	 * Taken from the page-one response, copied into every post object and passed to ReplyActivity.
	 */
	private String formhash;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_interaction_detail_test);
		ViewUtils.inject(this.activity);
		MobclickAgent.onEvent(activity, "click_interaction");
		
		Button gBackBtn = (Button) findViewById(R.id.gBackBtn);
		gBackBtn.setVisibility(View.VISIBLE);
		gBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The get-more row stays hidden until the first page decides whether paging is possible.
		lv_footer = activity.makeView(R.layout.listview_footer);
		get_more_layout = (LinearLayout) lv_footer
				.findViewById(R.id.get_moretweet_layout);
			tv_foot_more =(TextView) lv_footer.findViewById(R.id.listview_foot_more);
			
			get_more_layout.setVisibility(View.GONE);
		
		// The ForumItemVo under key "0" supplies the tid used in every request and the subject
		// shown as the title.
		vo  = (ForumItemVo) getVo("0");
		TextView  title  = (TextView) findViewById(R.id.gTitle);
		title.setText(vo.getSubject());
		// Added before any post exists, so all later rows are inserted above it.
		content.addView(lv_footer);
		lv_footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadMore();
			}
		});
		// Status 0 shows the progress dialog and enables the retry and finish handling in
		// onFailure.
		queryPostDetail(0);
	}
	
	protected void loadMore() {
		// The footer label doubles as state: while it reads the loading text or the no-more text,
		// taps are ignored, which prevents overlapping requests for the same page.
		if ("加载中...".equals(tv_foot_more.getText().toString())
				|| "无更多跟帖".equals(tv_foot_more.getText().toString())) {
			get_more_layout.setClickable(false);
			return;
		}
		String tid = vo.getTid();
		tv_foot_more.setText("加载中...");

		get_more_layout.setClickable(false);
		get_more_layout.setVisibility(View.VISIBLE);
		// Pages hold 20 posts (ppp=20), matching the lastPage*20 arithmetic below.
		HttpAPI.getAsyncHttpClient(activity).get(activity,"https://bbs.city-forum.example/api/mobile/?version=1&module=ybviewthread&tid="+tid+"&ppp=20&page="+lastPage   , new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String datas) {
				get_more_layout.setClickable(true);
				try {
					JSONObject obj = new JSONObject(datas);
					JSONArray array = obj.getJSONObject("Variables").getJSONArray("postlist");
					int total =  Integer.parseInt(obj.getJSONObject("Variables").getJSONObject("thread").getString("replies"));
					if (array!=null&&array.length()>0) {
						List<InteractionDetail> results = new ArrayList<InteractionDetail>();
						for (int i = 0; i < array.length(); i++) {
							InteractionDetail vo = GsonTools.getVo(array.getJSONObject(i).toString(),InteractionDetail.class);
							vo.setFormhash(formhash);
							results.add(vo);
						}
						// Decides the label from the thread's reply count before lastPage
						// advances. With 45 replies, requesting page 2 gives 45 < 40 false, so the
						// label invites more; requesting page 3 gives 45 < 60, so the label says
						// there are no more.
						if (Utils.isEmpty(results)||total<lastPage*20) {
							tv_foot_more.setText("无更多跟帖");
						}else{
							get_more_layout.setVisibility(View.VISIBLE);
							tv_foot_more.setText("点击加载更多");
						}
						if (!Utils.isEmpty(results)) {
							addChild(results);
							lastPage++;
						}else{
							activity.toast("无更多跟帖");
						}
					} else {
						tv_foot_more.setText("无更多跟帖");
					}
	
				} catch (JSONException e) {
					e.printStackTrace();
					// Any label other than loading or no-more lets the next tap retry the same
					// lastPage.
					tv_foot_more.setText("加载失败,点击加载更多");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				get_more_layout.setClickable(true);
				tv_foot_more.setText("加载失败,点击加载更多");
				// Registers the retry on the inner row too, so a tap there also calls loadMore
				// again.
				get_more_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadMore();
					}
				});
			}
		});
	}
	/**
	 * Status 1 reloads page one without the dialog and without the retry logic.
	 */
	protected void loadLately() {
		queryPostDetail(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ReplyActivity answers 10086 once the reply is posted: the posts shown are read again
		// from the first page, the footer stays last.
		if (requestCode == 9527 && resultCode == 10086) {
			// Removes every row but keeps the footer. With only the footer present, the count of 0
			// removes nothing.
			content.removeViews(0, content.getChildCount() - 1);
			loadLately();
		}
	}

	@OnClick(R.id.btn_share)
	public void comment(View v) {
		// Does nothing until page one has loaded and tagged the footer with its first post.
		if (lv_footer.getTag()!=null) {
			InteractionDetail item = (InteractionDetail) lv_footer.getTag();
			Intent intent = new Intent();
			intent.setClass(this, ReplyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("0", "xx");
			bundle.putSerializable("1",item);
			bundle.putSerializable("2", formhash);
			intent.putExtras(bundle);
			InteractionDetailActivityTest.this.startActivityForResult(intent,9527);
		}
		
	}
	private void queryPostDetail(final int status) {
		if (status==0) {
			showDialog("正在获取帖子详情……");
		}
		String tid = vo.getTid();
		HttpAPI.getAsyncHttpClient(activity).get(activity,"https://bbs.city-forum.example/api/mobile/?version=1&module=ybviewthread&tid="+tid+"&ppp=20&page=1"   , new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String datas) {
				// Set before parsing, so even a response that fails to parse leaves paging pointed
				// at page 2.
				lastPage=2;
				try {
					JSONObject obj = new JSONObject(datas);
					JSONArray array = obj.getJSONObject("Variables").getJSONArray("postlist");
					// Read before the loop so every post carries it into its reply intent.
					formhash = obj.getJSONObject("Variables").getString("formhash");
					int total =  Integer.parseInt(obj.getJSONObject("Variables").getJSONObject("thread").getString("replies"));
					if (array!=null&&array.length()>0) {
						List<InteractionDetail> result = new ArrayList<InteractionDetail>();
						for (int i = 0; i < array.length(); i++) {
							InteractionDetail vo = GsonTools.getVo(array.getJSONObject(i).toString(),InteractionDetail.class);
							vo.setFormhash(formhash);
							result.add(vo);
						}
						lv_footer.setTag(result.get(0));
						addChild(result);
						// A reply count under one full page means page one already holds
						// everything.
						if (total<20) {
							tv_foot_more.setText("无更多跟帖");
							get_more_layout.setClickable(false);
							get_more_layout.setVisibility(View.VISIBLE);
						}else{
							get_more_layout.setVisibility(View.VISIBLE);
							tv_foot_more.setText("点击加载更多");
						}
						

					}
					
				} catch (JSONException e) {
					// A response without the expected Variables structure lands here. Its
					// Message.messagestr is shown if present; otherwise an error field of
					// user_banned shows a notice and closes the screen.
					try {
					JSONObject obj = new JSONObject(datas);
		
							toast(obj.getJSONObject("Message").getString("messagestr"));
			
					}catch(JSONException ee){
						try {
							JSONObject obj1 = new JSONObject(datas);
							String error = obj1.getString("error");
							if ("user_banned".equals(error)) {
								toast("你的用户名被禁用");
								finish();
							}
						} catch (JSONException e1) {
						}
					}
				}
				// Runs on every success path, including parse failures, so the dialog opened for
				// status 0 is always closed.
				dismissDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Only page-one loads retry. loadLately failures just close the dialog.
				if (status == 0) {
						if (failCount==2) {
							finish();
						}else{
							toast("获取帖子失败,正在重试");
							queryPostDetail(0);
						}
					
					failCount++;
				}
				dismissDialog();
			}
		});
	}

	/**
	 * Rows alternate backgrounds by index within this batch, so the shading restarts with each
	 * loaded page.
	 */
	private void addChild(List<InteractionDetail> results) {
		for (int i = 0; i < results.size(); i++) {
			final InteractionDetail vo = results.get(i);
			final View view = makeView(R.layout.item_interaction_detail);
			if (i%2!=0) {
				view.setBackgroundColor(Color.parseColor("#eaeaea"));
			}
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			ImageView commentIcon = (ImageView) view.findViewById(R.id.iv_comment);

			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_comment_num = (TextView) view.findViewById(R.id.tv_comment_num);
			RelativeLayout rl_header = (RelativeLayout) view.findViewById(R.id.rl_header);
			tv_name.setText(vo.getAuthor());
			tv_time.setText(vo.getDateline());
			// A first flag of "1" marks the thread starter's post with a red label; other rows
			// hide it.
			if ("1".equals(vo.getFirst())) {
				tv_comment_num.setText("楼主");
				tv_comment_num.setTextColor(Color.parseColor("#d01a19"));
				tv_comment_num.setVisibility(View.VISIBLE);
				
			} else {
				tv_comment_num.setVisibility(View.GONE);
			}

			String iconUrl = "http://bbs.city-forum.example/uc_server/avatar.php?uid="+vo.getAuthorid()+"&size=middle";
			// The avatar starts empty and is filled by the asynchronous loader.
			iv_icon.setImageDrawable(null);
			Utils.getBitmap(activity, 1).display(iv_icon,iconUrl);
			
			String message = vo.getMessage();
			// Font, div, line-break and script markup is stripped first. The remaining HTML is
			// left for Html.fromHtml in the text segments.
			message = message.replaceAll("(?i)<font.*?>", "");
			message = message.replaceAll("(?i)</font>", "");
			message = message.replaceAll("(?i)<div.*?>", "");
			message = message.replaceAll("(?i)</div>", "");
			message = message.replaceAll("\\r|\\n", "");

			message = message.replaceAll(
					"(?i)<script.*?/>|(?i)<script.*?>.*?</script>", "");
			
			
			// Maps each attachment key to the label "[attach]key[/attach]" as it appears in the
			// message, so image segments can be looked up by their exact text.
			Map<String, Attachments> map  = vo.getAttachments();
			Map<String,String> urlMap = new HashMap<String, String>();
			if (map != null) {
				Set<String> keys = map.keySet();
				Iterator<String> keyIterator = keys.iterator();
				while (keyIterator.hasNext()) {
					String key = keyIterator.next();
					Attachments att = map.get(key);
					String label = "[attach]" + key + "[/attach]";
					
					String imageUrl = att.getImageUrl();
					urlMap.put(label, imageUrl);
				}
			}
			
			addChild((LinearLayout) view, message,urlMap);

			view.setTag(R.id.tag_first, vo.getNumber());
			// Replying from a row passes that post and its own formhash to ReplyActivity.
			rl_header.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(activity, ReplyActivity.class);
					bundle.putSerializable("0", "x");
					bundle.putSerializable("1",vo);
					bundle.putSerializable("2", vo.getFormhash());
					intent.putExtras(bundle);
					activity.startActivityForResult(intent,9527);
					
				}
			});
			// Inserts above the footer, keeping it last.
			content.addView(view, content.getChildCount() - 1);
		}
	}

	private void addChild(LinearLayout parent,  String content,Map<String,String> map) {
		SharedPreferences sps = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		// The stored font size, default 18, is clamped to 14 through 26 sp; a stored 30 becomes
		// 26.
		float textSize = sps.getFloat("topicFontSize", 18);
		if (textSize<14) {
			textSize=14;
		}
		if (textSize>26) {
			textSize=26;
		}
		// Keeps only the first child the row layout placed and drops anything rendered earlier.
		if (parent.getChildCount() > 1) {
			parent.removeViewsInLayout(1, parent.getChildCount() - 1);
		}
		//将正文和图片进行分割
		List<String> datas = getTextAndImage(content);
		LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 10, 0, 10);
		lp.gravity =Gravity.CENTER_HORIZONTAL;
		for(String segment : datas){
			
			// The marker appended by getTextAndImage carries no content and is skipped.
			if("[attach]0000[/attach]".equals(segment)){
				
			}else{
				if(segment.startsWith("[attach]")){
				
					ImageView iv = new ImageView(activity);
					iv.setLayoutParams(lp);
					// A label with no attachment entry yields a null tag, so no image is loaded,
					// but an empty ImageView is still added.
					iv.setTag(map.get(segment));
					if(iv.getTag()!=null&&map.get(segment).equals(iv.getTag())){
						Utils.getBitmap(activity, 0).display(iv, map.get(segment));
					}
					parent.addView(iv);
				}else{
					
					// Text segments are split again around inline img tags into text parts and
					// image URLs.
					List<String> temps = getImageUrl(segment);
					for(String temp :temps){
						if(temp.toLowerCase().startsWith("http")){
							ImageView iv = new ImageView(activity);
							iv.setLayoutParams(lp);
							iv.setTag(temp);
							if(iv.getTag()!=null&&iv.getTag().equals(temp)){
								Utils.getBitmap(activity, 0).display(iv, temp);
							}
							parent.addView(iv);
						}else{
							LayoutParams lpx = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
							TextView tv = new TextView(activity);
							tv.setLayoutParams(lpx);
							tv.setText(Html.fromHtml(temp));
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
							tv.setAutoLinkMask(Linkify.WEB_URLS);
							tv.setMovementMethod(LinkMovementMethod.getInstance());
							
							//文字中所有的链接设置URLSpan填充为MyURLSpan
							CharSequence text = tv.getText();
							if (text instanceof Spannable) {
								int end = text.length();
								Spannable sp = (Spannable)tv.getText();
								URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
								SpannableStringBuilder style = new SpannableStringBuilder(text);
								style.clearSpans();
								
								for (URLSpan url : urls) {
									MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
									style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
								tv.setText(style);
							}
								parent.addView(tv);
						}
					}
					
				}
			}
		}
	}
	/**
	 * 分割文字和图片
	 * @param content
	 * @return
	 */
	private List<String> getTextAndImage(String content){
		// The appended marker forces a final match, so text after the last real attachment is
		// flushed. For example, "a[attach]5[/attach]b" yields "a", "[attach]5[/attach]", "b" and
		// the marker.
		content +="[attach]0000[/attach]";
		String regEx_special = "\\[attach\\][0-9]+\\[/attach\\]";
		Pattern pat = Pattern.compile(regEx_special);
		Matcher mat = pat.matcher(content);
		List<String> datas = new ArrayList<String>();
		while(mat.find()){
			String img = mat.group();
			// The matcher walks the original string while indexOf searches the shrinking
			// remainder. This works because each earlier match has already been cut off, so
			// indexOf finds the current one even when labels repeat.
			String text = content.substring(0, content.indexOf(img));
			content = content.substring(content.indexOf(img)+img.length(), content.length());
			
			if(!Utils.isEmpty(text)){
				datas.add(text);
			}
			datas.add(img);
		}
		
		return datas;
	}
	/**
	 * 分割文字和图片地址
	 * @param content
	 * @return
	 */
	private List<String> getImageUrl(String content){
		
		// Group 1 captures the src value of an img tag in single or double quotes.
		Pattern p =    Pattern.compile("<img[^>]+" +   
                "src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>"); 
		Matcher m = p.matcher(content);   
		List<String> datas = new ArrayList<String>();
		boolean flag = false;
		while(m.find()){   
			flag =true;
			// The prefix is cut the same way as in getTextAndImage, and the URL is added in place
			// of the whole tag.
			String text = content.substring(0, content.indexOf(m.group()));
			content = content.substring(content.indexOf(m.group())+m.group().length(), content.length());
			if(!Utils.isEmpty(text)){
				datas.add(text);
			}
			
			datas.add(m.group(1));
		 }   
		// Without any img the whole string is the only element, even when empty. Otherwise the
		// trailing text is added only if nonempty, so "x<img src='u'>y" gives "x", "u", "y".
		if(!flag || !Utils.isEmpty(content)){
			datas.add(content);
		}
		return datas;
	}
	
	/**
	 * Replaces the default link behaviour: a tap passes the link's URL to ADVActivity through
	 * activity.skip.
	 */
	public class MyURLSpan extends ClickableSpan {
		private String mUrl;

		public MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			activity.skip(ADVActivity.class, mUrl);
		}
	}
}
