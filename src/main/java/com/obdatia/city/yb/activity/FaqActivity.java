/*
 * Runs a feedback chat screen on the Umeng feedback SDK. onCreate injects the views, takes the
 * default conversation from a FeedbackAgent and shows its reply list through an adapter. Pulling
 * the list or sending text calls sync(), whose listener redraws the list and scrolls to the newest
 * reply. A submit tap has two modes: while no phone contact is stored and the phone field is
 * visible, it saves the phone number as contact info instead of sending text; otherwise it sends
 * the typed message. The agent and conversation are set in onCreate and used by send and sync, so
 * both rely on onCreate having run first.
 */
package com.obdatia.city.yb.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.adapter.TestAdapter;
import com.obdatia.city.yb.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaqActivity extends BaseActivity {

	@ViewInject(R.id.lv_faq_list)
	private PullToRefreshListView lv_faq_list;
	@ViewInject(R.id.gBackBtn)
	private Button back;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_input)
	private EditText et_input;

	private TestAdapter adapter;

	FeedbackAgent agent;
	Conversation mComversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_faq);
		// Must follow setContentView so the @ViewInject fields can find their views; they stay
		// null before this call.
		ViewUtils.inject(activity);
		back.setVisibility(View.VISIBLE);
		agent = new FeedbackAgent(activity);
		mComversation = agent.getDefaultConversation();
		adapter = new TestAdapter(activity, mComversation.getReplyList(), R.layout.item_faq_left);
		lv_faq_list.setAdapter(adapter);
		
		// Each pull event stamps the current date and time as the last-updated label and starts a
		// sync.
		lv_faq_list.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(
					PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		            String label = DateUtils.formatDateTime(
		            		activity,
		                            System.currentTimeMillis(),
		                            DateUtils.FORMAT_SHOW_TIME
		                                    | DateUtils.FORMAT_SHOW_DATE
		                                    | DateUtils.FORMAT_ABBREV_ALL);
		            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
		                            label);
					sync();
				}
		});
		
		UserInfo userInfo = agent.getUserInfo();
		// The phone field is shown only when no "phone" contact is stored yet.
		if (userInfo.getContact().get("phone") == null) { // contact字段
			et_phone.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.btn_submit)
	void send(View v) {
		UserInfo userInfo = agent.getUserInfo();
		// First-contact mode: no stored phone and the phone field still on screen.
		if (Utils.isEmpty(userInfo.getContact().get("phone")) && et_phone.isShown()) {
			// A fresh UserInfo replaces the fetched one, and the contact map is filled below only
			// when this object has none.
			userInfo = new UserInfo();
			boolean phoneEmpty = Utils.isEmpty(et_phone.getText().toString());
			if (phoneEmpty) {
				toast("请先填写联系方式");
			} else {
				// The typed message is not sent on this tap; hiding the phone field makes isShown
				// false, so the next tap takes the send branch.
				toast("请再次发送");
				et_phone.setVisibility(View.GONE);
				Map<String, String> contact = userInfo.getContact(); // contact字段，可以存放联系信息
				if (contact == null || contact.size() < 1) {
					contact = new HashMap<String, String>();
					contact.put("phone", et_phone.getText().toString());
					// The phone text is stored as both "phone" and "name".
					contact.put("name", et_phone.getText().toString());
					userInfo.setContact(contact);
					agent.setUserInfo(userInfo);
					// The contact upload runs on its own thread, outside the UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							agent.updateUserInfo();
						}
					}).start();
				}
			}

		} else {
			String input = et_input.getText().toString();
			// The text is read before the field is cleared, so it is sent even though the box
			// empties at once.
			et_input.getEditableText().clear();
			// Empty input sends nothing, but the keyboard is hidden either way.
			if (!Utils.isEmpty(input)) {
				mComversation.addUserReply(input);
				sync();
			}
			Utils.hideKeyboard(activity);
		}
	}

	@OnClick(R.id.iv_gBackBtn)
	void back(View v) {
		this.finish();
	}

	/**
	 * Both callbacks redraw the adapter and jump to the last row, adapter.getCount() - 1, so the
	 * newest reply is visible.
	 */
	private void sync() {

		mComversation.sync(new SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> replyList) {
				// The pull indicator is ended here only when replies were sent.
				if (!Utils.isEmpty(replyList)) {
					adapter.notifyDataSetChanged();
					lv_faq_list.getRefreshableView()
							.setSelection(adapter.getCount() - 1);
					lv_faq_list.onRefreshComplete();
				}
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				// The refresh ends before the empty check, so the pull indicator stops even when
				// no developer replies arrive.
				lv_faq_list.onRefreshComplete();

				if (!Utils.isEmpty(replyList)) {
					adapter.notifyDataSetChanged();
					lv_faq_list.getRefreshableView()
							.setSelection(adapter.getCount() - 1);
				}
			}
		});
	}
}
