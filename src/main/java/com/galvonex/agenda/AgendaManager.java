/*
 * Builds the agenda data for a time range from the device's primary calendar. It reads through a
 * CalendarReader bound to the application's content resolver and hands the calendar and its events
 * to AgendaPayloadFactory.
 */
package com.galvonex.agenda;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.agenda.model.AgendaParentBean;
import com.galvonex.agenda.model.CalendarBean;
import com.galvonex.agenda.provider.AgendaPayloadFactory;
import com.galvonex.agenda.reader.CalendarReader;

public class AgendaManager {
    private static final String TAG = AgendaManager.class.getSimpleName();

    /**
     * Created once, when the singleton is constructed.
     */
    private CalendarReader repository = new CalendarReader(MelvenixApplication.getContext().getContentResolver());

    public static AgendaManager getInstance() {
        return SingletonHolder.instance;
    }

    public AgendaParentBean buildAgendaParent(long rangeStartEpochMs, long rangeEndEpochMs) {
        if (repository == null) {
            return null;
        }

        // Returns null when no primary calendar is found; the range bounds go to queryEvents
        // unchanged.
        CalendarBean primaryCalendar = repository.findPrimaryCalendar();
        if (primaryCalendar == null) {
            return null;
        }

        return AgendaPayloadFactory.createParentBean(primaryCalendar,
                repository.queryEvents(primaryCalendar, rangeStartEpochMs, rangeEndEpochMs));
    }

    /**
     * The instance is built on the first getInstance call, and class initialisation makes that
     * creation thread-safe.
     */
    private static class SingletonHolder {
        private static final AgendaManager instance = new AgendaManager();
    }
}
