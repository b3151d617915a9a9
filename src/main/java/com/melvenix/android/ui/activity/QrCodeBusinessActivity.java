/*
 * Shows the current user's card: portrait, name, gender icon and a QR code. The QR code encodes an
 * invitation link built from the server address, the user id, the network id and the external id.
 * The title bar's right button opens the scanner screen. The link field is built when the activity
 * object is constructed, so CurrentUser and UserPrefs must already hold a logged-in user by then.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.decode.QrcodeEncoder;

public class QrCodeBusinessActivity extends SwipeBackActivity {
	private ImageView portraitImage;
	private ImageView previewImage;
	private TextView usernameText;
	private ImageView genderImage;

	private String inviteUrl = "http://" + ServerConfig.ip + "/invite/views/partner/partner.html?inviterId="
			+ CurrentUser.get().getUserId() + "&networkId=" + UserPrefs.getNetworkId() + "&yzjfuntion=profile&id="
			+ CurrentUser.get().getExtId();

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();

		titleBar.setTopTitle(R.string.contact_qrcode_namecard);
		titleBar.setRightBtnIcon(R.drawable.selector_bussinessqr_btn);
		titleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(QrCodeBusinessActivity.this, CameraFetureBizActivity.class));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_qrcode_business);
		initTitleBar(this);
		// loadProfile writes into the views that initViews binds, so these two calls must stay in
		// this order.
		initViews();
		loadProfile();
		initData();
	}

	private void initViews() {
		previewImage = (ImageView) findViewById(R.id.im_qrcode_preview);

		usernameText = (TextView) findViewById(R.id.myqr_username_tv);
		portraitImage = (ImageView) findViewById(R.id.myqr_portrait_iv);
		genderImage = (ImageView) findViewById(R.id.myqr_gender_im);
	}

	private void initData() {

	}

	private void loadProfile() {
		// The portrait is requested with a size spec of 180 appended to the photo URL.
		ImageLoader.loadPersonImage(this,
				ImageLoader.appendSpec(CurrentUser.get().photoUrl, 180), portraitImage);
		usernameText.setText(CurrentUser.get().name);
		// The code is drawn as a 176dp square, converted to pixels for this screen's density, and
		// delivered to the callback below.
		QrcodeEncoder.newGenerator(this, DensityUtils.dipToPx(this, 176.0F), DensityUtils.dipToPx(this, 176.0F), inviteUrl,
				null).registerListener(new QrcodeCallback() {

			@Override
			public void onScanProgress(int progress, Object result) {
				Bitmap bitmap = (Bitmap) result;
				// A null bitmap gets the same placeholder background as an encoding error.
				if (null != bitmap) {
					previewImage.setImageBitmap(bitmap);
				} else {
					previewImage.setBackgroundResource(R.drawable.common_img_place_pic);
				}
			}

			@Override
			public void onScanError(String error) {
				previewImage.setBackgroundResource(R.drawable.common_img_place_pic);// 预览图片出错，显示图片空白框即可
			}

			@Override
			public void onScanComplete() {

			}

		});

		setGenderIcon(CurrentUser.get().gender);
	}

	// 显示性别图标
	private void setGenderIcon(int gender) {
		// Codes 1 and 2 pick the male and female icons, and 0 hides the icon. Any other value
		// leaves the view as the layout defines it.
		switch (gender) {
		case 1:
			genderImage.setBackgroundResource(R.drawable.card_tip_male);
			break;
		case 2:
			genderImage.setBackgroundResource(R.drawable.card_tip_female);
			break;
		case 0:
			genderImage.setVisibility(View.GONE);
			break;
		}
	}
}
