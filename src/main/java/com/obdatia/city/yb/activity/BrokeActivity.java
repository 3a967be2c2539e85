/*
 * A reader writes a tip, attaches up to three pictures and posts them together. A picture comes
 * from the camera or the gallery, picked in the dialog handled by OnMyOnClickListener.
 * onActivityResult sends either result to a crop screen. The cropped Bitmap comes back in the crop
 * result's "data" extra and goes to the grid's adapter. send saves each Bitmap the adapter holds
 * to a file, then posts the text and the files in one request. A loading dialog stays up until the
 * reply or the failure arrives.
 */
package com.obdatia.city.yb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.adapter.NewsBrokeGridAdapter;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 爆料：填写爆料内容，最多插入3张图片，一起提交到网站
 */
public class BrokeActivity extends BaseActivity {
	@ViewInject(R.id.gBackBtn)
	private Button back;
	@ViewInject(R.id.post_content)
	private EditText post_content;
	@ViewInject(R.id.image_grid)
	private GridView gridView;
	/**
	 * The file the camera is told to write to. It is set when the camera option is picked and read
	 * when the capture result comes back.
	 */
	private File mCurrentPhotoFile;
	private NewsBrokeGridAdapter gridAdapter;

	/**
	 * These three codes tell onActivityResult which of the launched screens is returning: the
	 * camera, the picker or the crop.
	 */
	public static final int REQUEST_CODE_IMAGE_CAPTURE = 0;
	public static final int REQUEST_CODE_IMAGE_SELECTE = 1;
	public static final int REQUEST_CODE_IMAGE_CROP = 2;
	// 一行中的图片个数
	private static final int NUM_COLUMNS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoliao);
		// This must come after setContentView, because the @ViewInject fields are looked up in the
		// inflated layout.
		ViewUtils.inject(activity);
		initGback();
		initTitle("我要爆料");
		gridView.setNumColumns(NUM_COLUMNS);
		gridAdapter = new NewsBrokeGridAdapter(new ArrayList<Bitmap>(), activity, R.layout.item_baoliao_img);
		gridView.setAdapter(gridAdapter);
	}

	@OnClick(R.id.post_submit)
	public void send(View v) {
		String content = post_content.getText().toString().trim();
		if (Utils.isEmpty(content)) {
			toast("请输入爆料内容");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		// 图片先存成文件，再作为上传文件随爆料一起提交
		List<File> files = new ArrayList<File>();
		// The files are written on the calling thread before the request starts, in the adapter's
		// order. With no pictures the list stays empty and only the text is sent.
		for (int i = 0; i < gridAdapter.getCount(); i++) {
			files.add(Utils.saveBitmapFile(activity, gridAdapter.getItem(i)));
		}
		showDialog("正在提交爆料……");
		HttpAPI.post(activity, Const.DOMAIN + Const.BAOLIAO, params, files, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				dismissDialog();
				// optBoolean gives false when result is missing, so a reply without it counts as a
				// failure.
				if (response.optBoolean("result")) {
					// The second argument is the fallback toast, used when the server sends no
					// msg.
					toast(response.optString("msg", "爆料成功"));
					finish();
				} else {
					toast("爆料失败:" + response.optString("msg"));
				}
			}

			@Override
			public void onFailure(Throwable e, String s) {
				dismissDialog();
				toast("爆料失败,请重试");
			}
		});
	}

	@OnClick(R.id.insert_image)
	public void insertImage(View v) {
		// The limit is checked before the chooser opens, so a fourth picture is never started.
		// Three pictures fill exactly one row of the NUM_COLUMNS-wide grid.
		if (gridAdapter.getCount() >= 3) {
			toast("最多选择3张图片");
		} else {
			new AlertDialog.Builder(activity).setTitle("图片选项").setItems(
					new String[] { "手机拍照", "手机相册", "取消" }, new OnMyOnClickListener()).show();
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Asks a crop screen for a square picture, 4:4 scaled to 400 by 400. Because return-data
		// is true, the result comes back as a Bitmap inside the result extras, not as a file.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera wrote to mCurrentPhotoFile through EXTRA_OUTPUT, so the crop is fed that file
		// rather than the returned Intent.
		if (requestCode == REQUEST_CODE_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			if (mCurrentPhotoFile != null) {
				startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
			}
		} else if (requestCode == REQUEST_CODE_IMAGE_SELECTE && data != null) {
			startPhotoZoom(data.getData());
		} else if (requestCode == REQUEST_CODE_IMAGE_CROP && data != null && data.getExtras() != null) {
			Bitmap photo = data.getExtras().getParcelable("data");
			if (photo != null) {
				// A null Bitmap means nothing came back, and the grid is left as it was.
				gridAdapter.addItem(photo, 0);
			}
		}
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
			// Index 2 is the cancel item. It only closes the dialog.
			default:
				dialog.dismiss();
				break;
			}
		}
	}
}
