/*
 * Thread composer. Sections come from the local ColumnVo table and fill a spinner. Picking a
 * section fetches that section's new-thread data, which gives formhash and the optional thread
 * types for a second spinner. Images come from the camera or gallery, pass through a 400x400 crop,
 * and collect in a grid of at most three. postTopic checks the input, login and the section fetch,
 * writes each grid bitmap to a file and hands everything to PostTopicTask.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.adapter.NewsBrokeGridAdapter;
import com.obdatia.city.yb.task.PostTopicTask;
import com.obdatia.city.yb.utils.GsonTools;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.UserInfo;
import com.obdatia.city.yb.vo.interaction.ColumnVo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表话题类
 */
public class PostTopicActivity extends BaseActivity {
	@ViewInject(R.id.gBackBtn)
	private Button back;
	@ViewInject(R.id.post_title)
	private EditText post_title;
	@ViewInject(R.id.post_content)
	private EditText post_content;
	@ViewInject(R.id.sp_type)
	private Spinner sp_type;

	@ViewInject(R.id.image_grid)
	private GridView gridView;
	@ViewInject(R.id.sp_model)
	private Spinner sp_model;
	@ViewInject(R.id.ll_type)
	private LinearLayout ll_type;
	/**
	 * The camera writes here, and onActivityResult reads it back to start the crop.
	 */
	private File mCurrentPhotoFile;

	// 选择板块后获取的fid
	private String selectedFid;
	/**
	 * Taken from the selected section's reply and sent with the post.
	 */
	private String formhash;
	/**
	 * Type id (not label) of the chosen thread type; set to empty when the section's reply has no
	 * usable types.
	 */
	private String type;
	/**
	 * True only after the last section fetch succeeded; postTopic refuses to post while false.
	 */
	private boolean is_can_post = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_topic);
		ViewUtils.inject(activity);
		files = new ArrayList<File>();
		gridView.setNumColumns(NUM_COLUMNS);
		gridAdapter = new NewsBrokeGridAdapter(new ArrayList<Bitmap>(),
				activity, R.layout.item_baoliao_img);
		gridView.setAdapter(gridAdapter);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		List<ColumnVo> list = null;

		// A DbException leaves list null, which the check below treats as empty and closes the
		// screen.
		try {
			list = Utils.getDb(activity).findAll(ColumnVo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (Utils.isEmpty(list)) {
			toast("获取板块失败,不能发帖");
			finish();
			// finish() does not end onCreate, so the return stops setup on the empty list.
			return;
		}
		// Maps section name to fid; with duplicate names the later fid wins for both spinner
		// entries.
		final Map<String, String> map = new HashMap<String, String>();

		List<String> tempList = new ArrayList<String>();
		for (ColumnVo vo : list) {
			map.put(vo.getName(), vo.getFid());
			tempList.add(vo.getName());
		}

		String[] mItems = tempList.toArray(new String[tempList.size()]);

		ArrayAdapter<String> forumAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItems);
		sp_model.setAdapter(forumAdapter);
		forumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String str = parent.getItemAtPosition(position).toString();
				if (!Utils.isEmpty(str)) {
					showDialog("正在加载板块分类");
					// Set before the request, so after a failure it still holds this fid while
					// is_can_post blocks posting.
					selectedFid = map.get(str);
					HttpAPI.get(activity,
							"https://forum.example/api/mobile/index.php?mobile=no&version=1&module=newthread&fid="
									+ selectedFid, new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(JSONObject obj) {
									is_can_post = true;
									if (obj != null) {
										try {
											formhash = obj.getJSONObject(
													"Variables").getString(
													"formhash");
											// getJSONObject throws instead of returning null, so a
											// section without types ends in the catch, which hides
											// the type row.
											JSONObject temp = obj
													.getJSONObject("Variables")
													.getJSONObject("threadtypes")
													.getJSONObject("types");
											if (temp != null) {

												Map<String, String> tempMap = GsonTools
														.getMap(temp.toString(),
																String.class);

												ll_type.setVisibility(View.VISIBLE);
												List<String> types = new ArrayList<String>();
												Iterator<String> it = tempMap.keySet().iterator();

												// Inverts the reply's id-to-label map so a spinner
												// label leads back to its id; for example {"3":"Q"}
												// shows "Q" and stores type "3". Duplicate labels
												// keep the last id.
												final Map<String, String> values = new HashMap<String, String>();

												while (it.hasNext()) {
													String key = it.next();
													String value = tempMap.get(key);
													
													types.add(value);
													values.put(value, key);
												
													
												}
												String[] items = types.toArray(new String[types.size()]);
												ArrayAdapter<String> adapter = 
														new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_item, items);
												sp_type.setAdapter(adapter);
												adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
												sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override
													public void onItemSelected(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														String str = parent.getItemAtPosition(position).toString();
														type = values.get(str);
													}

													@Override
													public void onNothingSelected(
															AdapterView<?> parent) {

													}
												});

											} else {
												ll_type.setVisibility(View.GONE);
												type = "";
											}
										} catch (JSONException e) {
											ll_type.setVisibility(View.GONE);
											type = "";
										}
									}
									dismissDialog();
								}

								@Override
								public void onFailure(Throwable arg0, String arg1) {
									dismissDialog();
									is_can_post = false;
									toast("获取分类失败,不能在此板块发帖,请选择其他板块");
								}
							});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private NewsBrokeGridAdapter gridAdapter;

	@OnClick(R.id.gRightBtn)
	public void postTopic(View v) {
		if (Utils.isEmpty(post_title.getText().toString())) {
			toast("请输入主题");
			return;
		}
		// Checks run in order: title, then content of at least 5 characters (for example, "abcd"
		// is rejected), then login, then a successful section fetch.
		if (post_content.getText().toString().length() < 5) {
			toast("帖子内容不能少于5个字符");
			return;
		}

		Map<String, String> content = new HashMap<String, String>();
		content.put("formhash", formhash);
		content.put("topicsubmit", "yes");
		content.put("fid", selectedFid);
		content.put("subject", post_title.getText().toString());
		content.put("message", post_content.getText().toString());
		// typeid is sent only when the section offered types and one was chosen.
		if (!Utils.isEmpty(type))
			content.put("typeid", type);
		List<UserInfo> infos = null;
		try {
			// Creating the table first gives the query a table to read before any user is stored.
			Utils.getDb(activity).createTableIfNotExist(UserInfo.class);
			infos = Utils.getDb(activity).findAll(UserInfo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (Utils.isEmpty(infos)) {
			toast("请先登录");
			skip(LoginActivity.class);
			return;
		}
		if (!is_can_post) {
			toast("获取分类失败,不能在此板块发帖,请选择其他板块");
			return;
		}
		showDialog("正在努力发帖……");
		Map<String, String> imageMap = new HashMap<String, String>();
		// The first stored user supplies the uid and hash sent with the images.
		imageMap.put("uid", infos.get(0).getMember_uid());
		imageMap.put("hash", infos.get(0).getHash());
		// Cleared so a repeated tap does not send the earlier files twice.
		files.clear();
		for (int i = 0; i < gridAdapter.getDataSource().size(); i++) {
			// Each grid bitmap is written to a file in grid order.
			File file = Utils.saveBitmapFile(activity, gridAdapter.getItem(i));
			files.add(file);
		}

		Handler hander = new Handler();
		new PostTopicTask(activity, imageMap, files, content)
				.execute(new Handler[] { hander });

	}

	private List<File> files;

	@OnClick(R.id.gPicBtn)
	public void insertImage(View v) {
		addPic();
	}

	// 添加图片
	private void addPic() {
		// Three is the limit that matches the grid's three columns.
		if (gridAdapter.getCount() >= 3) {
			toast("最多选择3张图片");
		} else {
			showChoiceDialog();
		}
	}

	// 选择选项对话框
	private void showChoiceDialog() {
		new AlertDialog.Builder(activity)
				.setTitle("图片选项")
				.setItems(new String[] { "手机拍照", "手机相册", "取消" },
						new OnMyOnClickListener()).show();
	}

	// 点击选择选项的对话框
	protected class OnMyOnClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// 拍照
			case 0:
				// Every capture reuses the same cache file, so it holds only the latest photo.
				mCurrentPhotoFile = new File(
						InitUtil.getImageCachePath(activity), "temp.png");
				Intent it_camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				it_camera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(it_camera,
						REQUEST_CODE_IMAGE_CAPTURE);
				break;
			case 1:
				// 选择相册
				Intent it_photo = new Intent(Intent.ACTION_PICK, null);
				it_photo.setDataAndType(
						MediaStore.Images.Media.INTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(it_photo,
						REQUEST_CODE_IMAGE_SELECTE);
				break;

			case 2:
				// 取消
				dialog.dismiss();
				break;
			}

		}

	}

	/**
	 * Both capture and gallery results pass through here. With return-data set, the cropped
	 * 400x400 bitmap comes back in the result extras under "data", which onActivityResult reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 4);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			super.onActivityResult(requestCode, resultCode, data);

			// Only a successful capture is cropped; the outer catch absorbs any exception here, so
			// the grid stays unchanged.
			if (requestCode == REQUEST_CODE_IMAGE_CAPTURE
					&& resultCode == RESULT_OK) {
				if (mCurrentPhotoFile != null) {
					startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
				}

			} else if (requestCode == REQUEST_CODE_IMAGE_SELECTE) {
				startPhotoZoom(data.getData());
			} else if (requestCode == REQUEST_CODE_IMAGE_CROP) {
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						// The cropped bitmap joins the grid, which postTopic later saves to files.
						this.gridAdapter.addItem(photo, 0);

					}
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * The three request codes are distinct so onActivityResult can tell capture, gallery and crop
	 * results apart.
	 */
	public static final int REQUEST_CODE_IMAGE_CAPTURE = 0;
	public static final int REQUEST_CODE_IMAGE_CROP = 2;
	public static final int REQUEST_CODE_IMAGE_SELECTE = 1;
	private static final int NUM_COLUMNS = 3;

}
