package com.dornemex.eas.eclite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.CallTipHelper;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.DisplayUtils;
import com.dornemex.eas.eclite.utils.ImageUtils;
import com.galvonex.utils.Logger;

import java.util.List;

/**
 * Shows a caller tip for calls to or from known contacts, and clears it once the call ends.
 */
public class PhoneReceiver extends BroadcastReceiver {

	private Context mContext;

	private void showTipForNumber(String incomingNumber, boolean isOutgoing) {
		if (incomingNumber != null) {
			showCallerTip(incomingNumber, isOutgoing);
		}
	}

	private void handleCallAction(Context context, String incomingNumber) {
		// This branch has an empty body, so matching the service number changes nothing.
		if (!TextUtils.isEmpty(incomingNumber) && ServerConfig.servicePhoneNumber.equals(incomingNumber)) {
		}
	}

	// Message 1 resets the call tip once the call has ended
	private static Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case 1:
	                CallTipHelper.reset();
	                break;
	            default:
	                break;
	        }
	    }
	};

	private void scheduleStateReset() {
		// The handler is assigned when the class loads, so in practice the reset is always
		// deferred by 1000 ms.
		if (handler == null) {
			CallTipHelper.reset();
		} else {
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (UserPrefs.isEnablePhoneReceiver()) {
			Logger.tag("phoneReceiver");
			Logger.d(intent.getAction());
			// Marks the call active before showing the tip, and skips the tip if one is already
			// showing for this call.
			if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
				String outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				CallTipHelper.setCallActive(true);
				if (!CallTipHelper.tipShown) {
					showTipForNumber(outgoingNumber, true);
				}
			} else {
				// States match TelephonyManager: 0 idle, 1 ringing, 2 offhook.
				int state = ((TelephonyManager) context.getSystemService("phone")).getCallState();
				switch (state) {
					case 0:
						scheduleStateReset();
						return;
					case 1:
						String incomingNumber = intent.getStringExtra("incoming_number");
						// A new ringing call clears any earlier tip before a new one is shown.
						CallTipHelper.reset();
						handleCallAction(context, incomingNumber);
						showTipForNumber(incomingNumber, false);
						return;
					case 2:
						// Answering within the 1000 ms reset window cancels the pending reset, so
						// the tip survives the idle-to-offhook bounce.
						if (handler != null) {
							handler.removeMessages(1);
							return;
						}
						return;
					default:
						return;
				}
			}
		}
	}

	public void showCallerTip(String incomingNumber, boolean isOutgoing) {
		int isUseExt = 0;
		// Skips empty numbers and the literal text "null".
		if (!"".equals(incomingNumber)) {
			if (!"null".equals(incomingNumber)) {
				Logger.d("incoming tip phone : " + incomingNumber);
				try {
					List<Person> personlist = PersonDataHelper.getInstance().queryPersons("sychFlag=1 and (status&1)==1 and defaultPhone=? ",
							new String[]{incomingNumber});
					// A match on defaultPhone is tried first; otherwise the extended phone lookup
					// is used, and the company name then replaces the department.
					if (personlist.isEmpty()) {
						Person p = PersonDataHelper.getInstance().getByDefaultPhoneExt(incomingNumber, true);
						if (p != null) {
							personlist.add(p);
							isUseExt = 1;
						}
					}
					if (!personlist.isEmpty()) {
						Person person = personlist.get(0);
						Logger.d("incoming tip name :" + person.name);
						CallTipHelper.initTipView(mContext);
						// For example the title reads app_name followed by call_tip when outgoing,
						// or oncall_tip when incoming.
						String mTitleName = mContext.getResources().getString(R.string.app_name);
						StringBuilder append = new StringBuilder().append(mTitleName);
						String string = isOutgoing ? AndroidUtils.getString(R.string.call_tip) : AndroidUtils.getString(R.string.oncall_tip);
						CallTipHelper.setTipTitle(append.append(string).toString());
						CallTipHelper.setTipName(person.name);
						String companyName = person.department;
						if (isUseExt != 0) {
							companyName = person.company_name;
						}
						CallTipHelper.setTipCompany(companyName);
						CallTipHelper.setTipJobTitle(person.jobTitle);
						if (person.logoBitmap != null) {
							CallTipHelper.setTipAvatar(ImageUtils.toBitmap(person.logoBitmap));
						} else {
							try {
								if(!TextUtils.isEmpty(person.photoUrl)) {
									ImageLoader.loadSizedImage(mContext, person.photoUrl, CallTipHelper.avatarView, R.drawable.common_img_people, DisplayUtils.dip2px(AndroidUtils.getAppContext(), 80.0f));
								}else {
									CallTipHelper.setImageResource(R.drawable.common_img_people);
								}
							} catch (Exception e) {
							}
						}
						// Any failure in lookup or image loading is swallowed, so no tip appears
						// instead of the receiver crashing.
						CallTipHelper.showTip();
					}
				} catch (Exception e2) {
				}
			}
		}
	}
}
