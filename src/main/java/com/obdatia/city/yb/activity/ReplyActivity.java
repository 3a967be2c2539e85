/*
 * Posts a reply to a forum topic, optionally with up to three cropped images. onCreate takes the
 * topic entry and form hash from the extras "1" and "2". The image button is shown only when that
 * entry's first flag is "1". Adding an image goes from a choice dialog to the camera or gallery,
 * then to the system crop screen. onActivityResult puts the cropped bitmap into gridAdapter.
 * Posting requires a saved UserInfo from the local database. It builds the form fields, writes
 * each bitmap to a file and hands everything to ReplayTopicTask.
 */
package com.obdatia.city.yb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.adapter.NewsBrokeGridAdapter;
import com.obdatia.city.yb.task.ReplayTopicTask;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.UserInfo;
import com.obdatia.city.yb.vo.interaction.InteractionDetail;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyActivity extends BaseActivity {
	/**
	 * Entry being replied to; its tid, pid, author, dateline, message and first flag feed the form
	 * fields.
	 */
	private InteractionDetail item;
	@ViewInject(R.id.gBackBtn)
	private Button back;
	@ViewInject(R.id.post_content)
	private EditText post_content;
	private String formHash;
	@ViewInject(R.id.insert_image)
	private TextView insert_image;
	@ViewInject(R.id.image_grid)
	private GridView gridView;
	/**
	 * Set just before the camera is launched and read back when the capture result arrives, so the
	 * photo can be passed to the crop step.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Request codes that let onActivityResult tell a camera, gallery or crop result apart.
	 */
	public static final int REQUEST_CODE_IMAGE_CAPTURE = 0;
	public static final int REQUEST_CODE_IMAGE_SELECTE = 1;
	public static final int REQUEST_CODE_IMAGE_CROP = 2;
	/**
	 * Rebuilt from the grid's bitmaps on every post.
	 */
	private List<File> files;
	// 一行中的图片个数
	private static final int NUM_COLUMNS = 3;
	/**
	 * Taken from item.getTid(), so the "fid" and "tid" fields carry the same value.
	 */
	private String fid;
	private NewsBrokeGridAdapter gridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replay_topic);
		ViewUtils.inject(activity);

		files = new ArrayList<File>();
		item = (InteractionDetail) getVo("1");
		formHash = (String) getVo("2");
		fid = item.getTid();
		if ("1".equals(item.getFirst())) {
			insert_image.setVisibility(View.VISIBLE);
		} else {
			insert_image.setVisibility(View.GONE);
		}

		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.gTitle)).setText("跟帖");

		gridView.setNumColumns(NUM_COLUMNS);
		gridAdapter = new NewsBrokeGridAdapter(new ArrayList<Bitmap>(), activity, R.layout.item_baoliao_img);
		gridView.setAdapter(gridAdapter);
	}

	@OnClick(R.id.post_btn)
	public void postTopic(View v) {

		// A reply is refused only when it is both shorter than five characters and has no image; a
		// two-character reply with one image still goes through.
		if (post_content.getText().toString().length() < 5 && gridAdapter.getCount() == 0) {
			toast("回复内容不能少于5个字符");
		} else {
			List<UserInfo> infos = null;
			// If the database throws, infos stays null and falls to the not-logged-in branch
			// below.
			try {
				Utils.getDb(activity).createTableIfNotExist(UserInfo.class);
				infos = Utils.getDb(activity).findAll(UserInfo.class);
			} catch (DbException e) {}

			if (Utils.isEmpty(infos)) {
				toast("请先登录");
				skip(LoginActivity.class);
			} else {
				Map<String, String> parmese = new HashMap<String, String>();
				parmese.put("formhash", formHash);
				parmese.put("tid", item.getTid());
				parmese.put("fid", fid);
				parmese.put("replysubmit", "yes");
				parmese.put("handlekey", "fastpost");
				parmese.put("message", post_content.getText().toString());
				// The quote block is added only when replying to an entry whose first flag is not
				// "1". The two branches differ only by a space after the newline, and both shorten
				// the quoted message through getStr.
				if (!"1".equals(item.getFirst())) {
					if (item.getMessage().length() > 20) {
						parmese.put(
								"noticetrimstr",
								"[quote][size=2][url=forum.php?mod=redirect&goto=findpost&pid=" + item.getPid() + "&ptid=" + item.getTid() + "][color=#999999]" + item.getAuthor() + " 发表于 " + item.getDateline() + "[/color][/url][/size] \n " + getStr(item.getMessage())
										+ "[/quote]");
					} else {
						parmese.put(
								"noticetrimstr",
								"[quote][size=2][url=forum.php?mod=redirect&goto=findpost&pid=" + item.getPid() + "&ptid=" + item.getTid() + "][color=#999999]" + item.getAuthor() + " 发表于 "
										+ item.getDateline() + "[/color][/url][/size] \n" + getStr(item.getMessage()) + "[/quote]");
					}
				}

				showDialog("正在提交回帖……");
				Map<String, String> map = new HashMap<String, String>();
				// The first saved UserInfo supplies the uid and hash that go with the request.
				map.put("uid", infos.get(0).getMember_uid());
				map.put("hash", infos.get(0).getHash());

				File file;
				// Clearing first keeps files from an earlier attempt from being sent again.
				// Bitmaps are saved in the grid's order.
				files.clear();
				for (int i = 0; i < gridAdapter.getDataSource().size(); i++) {
					file = Utils.saveBitmapFile(activity, gridAdapter.getItem(i));
					files.add(file);
				}
				ReplayTopicTask task = new ReplayTopicTask(activity, map, files, parmese);
				task.execute(new Handler());
			}
		}

	}

	@OnClick(R.id.insert_image)
	public void insertImage(View v) {
		addPic();
	}

	// 向图片集合中添加图片
	private void addPic() {
		// Caps the grid at three images before any picker opens.
		if (gridAdapter.getCount() >= 3) {
			toast("最多选择3张图片");
		} else {
			showChoiceDialog();
		}
	}

	// 显示弹出选择框
	private void showChoiceDialog() {
		new AlertDialog.Builder(activity).setTitle("图片选项").setItems(
				new String[]{"手机拍照", "手机相册", "取消"}, new OnMyOnClickListener()).show();
	}

	/**
	 * Asks the system crop activity for a square 400×400 result returned inline, which the
	 * REQUEST_CODE_IMAGE_CROP branch reads from the extras key "data".
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 4);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// 拍照
			if ((requestCode == REQUEST_CODE_IMAGE_CAPTURE) && (resultCode == RESULT_OK)) {
				// The camera wrote the full image to mCurrentPhotoFile through EXTRA_OUTPUT, so
				// that file is cropped rather than the result intent.
				if (null != mCurrentPhotoFile) {

					Uri selectedImage = Uri.fromFile(mCurrentPhotoFile);
					startPhotoZoom(selectedImage);
				}
			} else if (requestCode == REQUEST_CODE_IMAGE_SELECTE) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			} else if ((requestCode == REQUEST_CODE_IMAGE_CROP) && (data != null)) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					// Cropped bitmap is added with position 0; the image count used by the cap and
					// the post check comes from this adapter.
					gridAdapter.addItem(photo, 0);
				}
			}
		} catch (Exception e) {}
	}

	protected class OnMyOnClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case 0:
					// 拍照

					mCurrentPhotoFile = new File(InitUtil.getImageCachePath(activity), "temp.png");
					Intent it_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					it_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(it_camera, REQUEST_CODE_IMAGE_CAPTURE);
					break;

				case 1:
					// 手机相册
					Intent it_photo = new Intent(Intent.ACTION_PICK, null);
					it_photo.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");

					startActivityForResult(it_photo, REQUEST_CODE_IMAGE_SELECTE);

					break;

				case 2:
					dialog.dismiss();
					break;

				default:
					break;
			}
		}

	}

	/**
	 * Strips the first "<div…</div><br />" block, taken as quoted content, and keeps 19 characters
	 * when the rest is longer than 20. For example "<div class=q>old</div><br />hi" gives "hi", a
	 * 25-character plain message gives its first 19 characters, and a 20-character one is returned
	 * unchanged.
	 */
	private String getStr(String str) {
		if (str.contains("<div") && str.contains("</div><br />")) {
			// Taking element 1 keeps the text after the first "<div"; the next split cuts it at
			// the first closing marker, and both markers are then re-added to rebuild the exact
			// block to remove.
			String fromDiv = str.split("<div")[1];
			String divInner = fromDiv.split("</div><br />")[0];
			String quoteBlock = "<div" + divInner + "</div><br />";
			if (str.contains("<div")) {
				str = str.replace(quoteBlock, "");

				if (str.length() > 20) {
					str = str.substring(0, 19);
				}
			}
		} else {
			if (str.length() > 20) {
				str = str.substring(0, 19);
			}
		}

		return str;
	}
}
