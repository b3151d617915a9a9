/*
 * Shows a floating caller tip for phone calls whose number matches a locally stored person, but
 * only while the phone receiver is enabled in user prefs. An outgoing-call broadcast shows a tip
 * for the dialed number unless one is already showing. Other broadcasts read the current call
 * state: ringing dismisses any tip and shows one for the incoming number, idle queues a dismissal
 * one second later on a static handler, and off-hook cancels that queued dismissal. showCallerTip
 * does the person lookup and fills the shared static ToastWindow, using the context stored by the
 * latest onReceive.
 */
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
import com.dornemex.eas.eclite.support.dialog.ToastWindow;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.galvonex.utils.Logger;

import java.util.List;

public class PhoneReceiver extends BroadcastReceiver {

	private Context mContext;

	/**
	 * A null number is skipped here, and empty or literal "null" strings are filtered later in
	 * showCallerTip.
	 */
	private void showTipForNumber(String incomingNumber, boolean isOutgoing) {
		if (incomingNumber != null) {
			showCallerTip(incomingNumber, isOutgoing);
		}
	}

	private void handleCallAction(Context context, String incomingNumber) {
		if (!TextUtils.isEmpty(incomingNumber) && ServerConfig.servicePhoneHotlineRaw.equals(incomingNumber)) {
		}
	}

	// Message 1 resets the call tip once the call has ended
	private static Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case 1:
	                ToastWindow.dismiss();
	                break;
	            default:
	                break;
	        }
	    }
	};

	/**
	 * Dismissal waits 1000 ms, so the tip stays briefly after hang-up unless an off-hook state
	 * arrives first and removes the queued message.
	 */
	private void scheduleStateReset() {
		if (handler == null) {
			ToastWindow.dismiss();
		} else {
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept for showCallerTip, which needs it for resources and the tip view, and it always
		// holds the context of the latest broadcast.
		mContext = context;
		if (UserPrefs.isEnablePhoneReceiver()) {
			Logger.forTag("phoneReceiver");
			Logger.debug(intent.getAction());
			// Skips the tip if one is already showing for this call.
			if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
				String outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				if (!ToastWindow.shown) {
					showTipForNumber(outgoingNumber, true);
				}
			} else {
				// Call states 0, 1 and 2 are TelephonyManager's CALL_STATE_IDLE,
				// CALL_STATE_RINGING and CALL_STATE_OFFHOOK. The state is read from the service,
				// not from the broadcast.
				int state = ((TelephonyManager) context.getSystemService("phone")).getCallState();
				switch (state) {
					case 0:
						scheduleStateReset();
						return;
					case 1:
						String incomingNumber = intent.getStringExtra("incoming_number");
						// A tip still showing from an earlier call is dismissed before the new
						// caller's tip is built.
						ToastWindow.dismiss();
						handleCallAction(context, incomingNumber);
						showTipForNumber(incomingNumber, false);
						return;
					case 2:
						// Going off-hook removes a dismissal queued by a preceding idle state, so
						// the tip stays up once the call is connected.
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

	/**
	 * Looks up people whose sychFlag is 1, whose status has bit 0 set and whose defaultPhone
	 * equals the number. If none match, it tries getByDefaultPhoneExt, and the first person found
	 * fills the tip.
	 */
	public void showCallerTip(String incomingNumber, boolean isOutgoing) {
		int isUseExt = 0;
		if (!"".equals(incomingNumber)) {
			if (!"null".equals(incomingNumber)) {
				Logger.debug("incoming tip phone : " + incomingNumber);
				try {
					List<Person> personlist = PersonDataHelper.getInstance().queryPersons("sychFlag=1 and (status&1)==1 and defaultPhone=? ",
							incomingNumber);
					if (personlist.isEmpty()) {
						Person p = PersonDataHelper.getInstance().getByDefaultPhoneExt(incomingNumber, true);
						if (p != null) {
							personlist.add(p);
							isUseExt = 1;
						}
					}
					if (!personlist.isEmpty()) {
						Person person = personlist.get(0);
						Logger.debug("incoming tip name :" + person.name);
						ToastWindow.initView(mContext);
						String mTitleName = mContext.getResources().getString(R.string.app_name);
						StringBuilder append = new StringBuilder().append(mTitleName);
						// The title is the app name followed by call_tip for outgoing calls or
						// oncall_tip for incoming ones.
						String string = isOutgoing ? CursorUtils.getString(R.string.call_tip) : CursorUtils.getString(R.string.oncall_tip);
						ToastWindow.setTitle(append.append(string).toString());
						ToastWindow.setName(person.name);
						String companyName = person.department;
						// A person found through the extension lookup shows the company name in
						// place of the department.
						if (isUseExt != 0) {
							companyName = person.company_name;
						}
						ToastWindow.setDepartment(companyName);
						ToastWindow.setJob(person.jobTitle);
						// The avatar comes from the person's cached bitmap if present, otherwise
						// from photoUrl loaded at 80 dp converted to pixels, otherwise from the
						// default people drawable.
						if (person.logoBitmap != null) {
							ToastWindow.setAvatar(person.logoBitmap);
						} else {
							try {
								if(!TextUtils.isEmpty(person.photoUrl)) {
									ImageLoader.loadSizedImage(mContext, person.photoUrl, ToastWindow.avatarView, R.drawable.common_img_people, DensityUtils.dip2px(CursorUtils.getAppContext(), 80.0f));
								}else {
									ToastWindow.setImageResource(R.drawable.common_img_people);
								}
							} catch (Exception e) {
							}
						}
						// Reached only when a person was found and nothing before it threw, so any
						// exception leaves the tip unattached.
						ToastWindow.attachView();
					}
				} catch (Exception e2) {
				}
			}
		}
	}
}
