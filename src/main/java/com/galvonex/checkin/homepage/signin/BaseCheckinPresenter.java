/*
 * Base for check-in presenters, holding the context together with a persistence model and a
 * clock-token fetcher, both built from that same context in the constructor.
 */
package com.galvonex.checkin.homepage.signin;

import android.content.Context;

public class BaseCheckinPresenter {

  public Context mContext = null;
  public CheckinPersistenceModel attendanceModel = null;
  public ClockTokenFetcher clockTokenModel = null;

  public BaseCheckinPresenter(Context context) {
    this.mContext = context;
    attendanceModel = new CheckinPersistenceModel(context);
    clockTokenModel = new ClockTokenFetcher(context);
  }
}
