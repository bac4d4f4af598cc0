/*
 * Shows a bottom sheet for choosing where a picture comes from, with camera, album and exit
 * buttons and a hidden local button. Every constructor calls init, which inflates the layout,
 * spans the app's WIDTH at the bottom with the input-method animation and dimming, and binds the
 * buttons, so the listener setters work right after construction. Callers chain the setters to
 * route button clicks. setToAlbum hands a chooser intent back through
 * OnStartActivityResultListener so that the host starts it.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.custom.tls.Carcam.R;

import org.videolan.libvlc.VLCApplication;

public class SelectImageDialog extends Dialog {
	/**
	 * Request codes 1, 2 and 3 let the host tell the results apart; setToAlbum uses
	 * REQUEST_CODE_ALBUM.
	 */
	public static int REQUEST_CODE_CAMERA = 0x01;
	public static int REQUEST_CODE_ALBUM = 0x02;
	public static int REQUEST_CODE_DEAL_PIC = 0x03;

	private LinearLayout ly_select_image;
	private Button cameraBtn, albumBtn, localBtn , exitBtn;
	private Context mContext;

	private String imageZipPath; // 处理之后的图片
	private String imageSrcPath; // 源数据图片

	public SelectImageDialog(Context context, String contentStr) {
		super(context, R.style.TranDialog);
		mContext = context;
		init();
	}

	public SelectImageDialog(Context context, String title, String contentStr) {
		super(context, R.style.TranDialog);
		mContext = context;
		init();
	}

	public SelectImageDialog(Context context) {
		super(context, R.style.TranDialog);
		mContext = context;
		init();
	}

	public SelectImageDialog(Context context, int theme, String contentStr) {
		super(context, theme);
		mContext = context;
		init();
	}



	public void init(){
		ly_select_image = (LinearLayout)View.inflate(mContext, R.layout.select_image_dialog_layout, null);
		setContentView(ly_select_image);

		Window mWindow = getWindow();
		mWindow.setWindowAnimations(android.R.style.Animation_InputMethod);
		android.view.WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = VLCApplication.getInstrance().WIDTH;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// An outside tap closes this dialog, unlike the export and progress dialogs.
		setCanceledOnTouchOutside(true);

		cameraBtn = (Button)ly_select_image.findViewById(R.id.taking_pictures);
		albumBtn = (Button)ly_select_image.findViewById(R.id.taking_img);
		localBtn = (Button)ly_select_image.findViewById(R.id.local_img);
		exitBtn = (Button)ly_select_image.findViewById(R.id.exit_img);

		localBtn.setVisibility(View.GONE); // 暂时不用
	}

	/**
	 * A null listener leaves any earlier handler in place, and the call returns the dialog so
	 * setters can be chained; the three setters below behave the same way.
	 */
	public SelectImageDialog setCameraBtnListener(final View.OnClickListener onClick){
		if(onClick != null){
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClick.onClick(v);
				}
			});
		}
		return this;
	}

	public SelectImageDialog setAlbumBtnListener(final View.OnClickListener onClick){
		if(onClick != null){
			albumBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClick.onClick(v);
				}
			});
		}
		return this;
	}

	public SelectImageDialog setLocalBtnListener(final View.OnClickListener onClick){
		if(onClick != null){
			localBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClick.onClick(v);
				}
			});
		}
		return this;
	}

	public SelectImageDialog setExitBtnListener(final View.OnClickListener onClick){
		if(onClick != null){
			exitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClick.onClick(v);
				}
			});
		}
		return this;
	}

	public void setToCamera(final OnStartActivityResultListener listener){
		return ;
	}

	public void setToAlbum(final OnStartActivityResultListener listener){
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		intent.setType("image/*");  //设置为图片类型

		if(listener != null){
		    listener.onStartActivityForResultCallBack(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_ALBUM);
        }
	}

	/**
	 * Lets the dialog ask its host to call startActivityForResult with the given intent and
	 * request code, without holding an activity itself.
	 */
	public interface OnStartActivityResultListener{
		void onStartActivityForResultCallBack(Intent data, int requestCode);
	}


	/**
	 * The dialog never sets these paths itself; they hold whatever the caller stores through the
	 * setters.
	 */
	public String getImageZipPath() {
		return imageZipPath;
	}

	public void setImageZipPath(String imageZipPath) {
		this.imageZipPath = imageZipPath;
	}

	public String getImageSrcPath() {
		return imageSrcPath;
	}

	public void setImageSrcPath(String imageSrcPath) {
		this.imageSrcPath = imageSrcPath;
	}
}
