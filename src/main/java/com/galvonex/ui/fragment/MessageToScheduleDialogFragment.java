/*
 * Turns a chat message into a scheduled work item. The user either picks an offset of one to three
 * hours, or a day plus an hour and a five-minute slot, optionally adds collaborators, and submits
 * an AddWorkRequest. Two LiveData values tie this together: pickerMode follows the day picker's
 * position and switches which pickers are shown, and selectedPersonIds drives the collaborator
 * label and the request's actors. onViewCreated captures the current time and binds every picker,
 * so it must run before any picker callback, time computation or submit. Arguments come from
 * either of two factories, and each argument is read with a fallback when absent.
 */
package com.galvonex.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.AddWorkRequest;
import com.galvonex.ui.view.BaseDialog;
import com.galvonex.ui.view.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public class MessageToScheduleDialogFragment extends DialogFragment {
    /**
     * Holds the day picker's position: 0 is the relative "later" mode, and each other value n is
     * the day n-1 days after now.
     */
    private MutableLiveData<Integer> pickerMode = new MutableLiveData<>();
    private TimePicker dayPicker;
    private TimePicker hoursLaterPicker;
    private TimePicker hourPicker;
    private TimePicker minutePicker;
    /**
     * Snapshot taken once in onViewCreated; every "today", "past" and day-offset calculation uses
     * this value, not the live clock.
     */
    private LocalDateTime now;
    /**
     * Collaborator person ids; null until seeded from arguments or set by the contact picker
     * result.
     */
    private MutableLiveData<List<String>> selectedPersonIds = new MutableLiveData<>();
    private TextView collabsView;

    /**
     * Arguments for prefilling: ts is either a relative offset up to 24 hours or an absolute
     * epoch-millis time, as onViewCreated decides; no group or message id is stored here.
     */
    public static MessageToScheduleDialogFragment newInstance(String content, String[] pidArray, long ts) {
        MessageToScheduleDialogFragment fragment = new MessageToScheduleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CONTENT", content);
        bundle.putStringArray("KEY_PID_ARRAY", pidArray);
        bundle.putLong("KEY_TS", ts);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Position 0 is the relative mode, position n ≥ 1 is now plus n-1 days; for example position 5
     * shows the date four days ahead, formatted with the localized month/day pattern.
     */
    private void setupDayPicker(final TimePicker dayPicker) {
        TimePicker.PickerConfig params = createBasePickerParams();
        params.setLoop(false);
        params.setItemAdapter(new TimePicker.PickerDataSource() {
            @Override
            public void bindItemText(TextView itemView, int adapterPos) {
                String text;
                switch (adapterPos) {
                    case 0:
                        text = getString(R.string.reminds_later);
                        break;
                    case 1:
                        text = getString(R.string.today1);
                        break;
                    case 2:
                        text = getString(R.string.tomorrow);
                        break;
                    default:
                        text = now.plusDays(adapterPos - 1)
                                .format(DateTimeFormatter.ofPattern(getString(R.string.date_formatter_m_d)));
                }
                itemView.setText(text);
            }

            @Override
            public int getItemCount() {
                // Gives positions 0..99, so the furthest selectable day is 98 days after today,
                // matching the dateDiff < 99 limit in onViewCreated.
                return 100;
            }
        });
        params.setOnItemSelectedListener(new TimePicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int adapterPos) {
                // Publishes only real changes, so the mode observer, and the re-clamp it runs for
                // today, does not fire again for the same position.
                if (!Integer.valueOf(adapterPos).equals(pickerMode.getValue()))
                    pickerMode.setValue(adapterPos);
            }
        });
        dayPicker.setParams(params);
        dayPicker.reset();
    }

    /**
     * Builds the JSON body from the pickers and arguments and posts it asynchronously behind a
     * wait dialog; the wait dialog is dismissed on both success and error.
     */
    private void submitSchedule() {
        try {
            List<String> pids = new ArrayList<>();
            // Copies the ids so the request uses a plain list even when no collaborators were ever
            // set, giving an empty actors array.
            if (selectedPersonIds.getValue() != null) pids.addAll(selectedPersonIds.getValue());
            JSONObject params = new JSONObject();
            // Either an absolute epoch-millis time or a relative offset in milliseconds, depending
            // on the day picker; see computeStartTimeMillis.
            params.put("startDate", computeStartTimeMillis());
            // These two keys are only set by newInstanceForMessage, while KEY_CONTENT is only set
            // by newInstance, so the unset ones fall back to "".
            params.put("groupId", getArguments().getString("chat_group_id", ""));
            params.put("msgId", getArguments().getString("chat_msg_id", ""));
            params.put("content", getArguments().getString("KEY_CONTENT", ""));
            params.put("actors", new JSONArray(pids));
            final Dialog dialog = DialogUtils.createWaitDialog(getContext(), null);
            dialog.show();
            RequestManager.getInstance().executeAsync(new AddWorkRequest(params.toString(),
                    new NetworkResponse2.RequestCallback<AddWorkRequest.AddWorkResult>() {
                        @Override
                        protected void onSuccess(AddWorkRequest.AddWorkResult response) {
                            handleResult(response);
                        }

                        protected void handleResult(AddWorkRequest.AddWorkResult result) {
                            dialog.dismiss();
                            // Closes this fragment before handing the result to the host, which
                            // only receives it when it is a ChatActivity that is not finishing.
                            dismiss();
                            Activity act = getActivity();
                            if (act != null && act instanceof ChatActivity) {
                                if (!act.isFinishing()) {
                                    ((ChatActivity) act).showScheduleSuccess(result);
                                }
                            }
                        }

                        @Override
                        protected void onError(NetworkException exception) {
                            dialog.dismiss();
                            ToastUtils.showShortToastById(getContext(), R.string.msg_to_schedule_fail);
                        }
                    }));
        } catch (JSONException e) {
            // A JSON failure is only logged; no dialog is shown and nothing is sent.
            e.printStackTrace();
        }
    }

    /**
     * Position p stands for p+1 hours, so the three rows mean 1, 2 and 3 hours;
     * computeStartTimeMillis and the KEY_TS prefill both rely on this mapping.
     */
    private TimePicker.PickerConfig createHoursLaterParams() {
        TimePicker.PickerConfig params = createBasePickerParams();
        params.setLoop(false);
        params.setUnitResId(R.string.hours_later);
        params.setItemAdapter(new TimePicker.PickerDataSource() {
            @Override
            public void bindItemText(TextView itemView, int adapterPos) {
                itemView.setText(String.valueOf(adapterPos + 1));
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        return params;
    }

    /**
     * Shared look for all four pickers: one offset row, five visible rows and larger, highlighted
     * text for the selected row.
     */
    static TimePicker.PickerConfig createBasePickerParams() {
        TimePicker.PickerConfig params = new TimePicker.PickerConfig();
        params.setOffsetCount(1);
        params.setVisibleCount(5);
        params.setItemHeight(44);
        params.setUnselectedColor(Color.parseColor("#889AA4"));
        params.setSelectedColor(Color.parseColor("#3CBAFF"));
        params.setUnselectedSize(16);
        params.setSelectedSize(20);
        return params;
    }

    /**
     * Opens the multi-select contact screen with the current ids passed through setWhitePersonIds;
     * request code 1000 must match the check in onActivityResult.
     */
    private void openPersonSelector() {
        Bundle extras = new Bundle();
        ContactSelectOptions contactSelectOptions = new ContactSelectOptions();
        contactSelectOptions.setShowOrganizationView(true);
        contactSelectOptions.setShowGroupView(true);
        contactSelectOptions.setShowMe(false);
        contactSelectOptions.setShowExtraFriendView(false);
        contactSelectOptions.setShowBottomBtnEmptySelected(true);
        ArrayList<String> pidList = new ArrayList<>();
        if (selectedPersonIds.getValue() != null) pidList.addAll(selectedPersonIds.getValue());
        contactSelectOptions.setWhitePersonIds(pidList);
        extras.putSerializable("intent_personcontact_select_personcontactuiinfo", contactSelectOptions);
        extras.putBoolean("is_multiple_choice", true);
        Intent intent = new Intent(getContext(), PersonContactsSelectActivity.class);
        intent.putExtras(extras);
        intent.putExtra("intent_extra_extfriend", false);
        intent.putExtra("is_show_ext_recent_list", false);
        startActivityForResult(intent, 1000);
    }

    private void dismissDialog() {
        dismiss();
    }

    /**
     * In day mode, position 2, hour 9 and minute index 6 give tomorrow at 09:30:00 in the device
     * zone, converted to epoch seconds times 1000. In the relative mode, hours-later position 2
     * gives 3 × 3,600,000 = 10,800,000 ms, which still fits in the int arithmetic.
     */
    private long computeStartTimeMillis() {
        long startTimeMillis;
        int day = dayPicker.getSelectedPos();
        if (day != 0) {
            int hour = hourPicker.getSelectedPos();
            // Minute rows are five-minute steps, so index 6 means minute 30.
            int minute = minutePicker.getSelectedPos() * 5;
            startTimeMillis = now.plusDays(day - 1)
                    .withHour(hour)
                    .withMinute(minute)
                    .withSecond(0)
                    .withNano(0)
                    .atZone(ZoneId.systemDefault())
                    .toEpochSecond() * 1000;
        } else {
            // "Remind later" sends an offset in milliseconds rather than an absolute time
            startTimeMillis = (hoursLaterPicker.getSelectedPos() + 1) * 1000 * 60 * 60;
        }
        return startTimeMillis;
    }

    /**
     * Twelve looping rows, shown as 00, 05, …, 55; after each selection the time is re-clamped as
     * a minute change.
     */
    private TimePicker.PickerConfig createMinutePickerParams() {
        TimePicker.PickerConfig params = createBasePickerParams();
        params.setLoop(true);
        params.setUnitResId(R.string.picker_unit_minute);
        params.setItemAdapter(new TimePicker.PickerDataSource() {
            @Override
            public void bindItemText(TextView itemView, int adapterPos) {
                itemView.setText(String.format(Locale.US, "%02d", adapterPos * 5));
            }

            @Override
            public int getItemCount() {
                return 12;
            }
        });
        params.setOnItemSelectedListener(new TimePicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int adapterPos) {
                scrollToNearest(false, true);
            }
        });
        return params;
    }

    /**
     * Twenty-four looping rows, 00 to 23; after each selection the time is re-clamped as an hour
     * change.
     */
    private TimePicker.PickerConfig createHourPickerParams() {
        TimePicker.PickerConfig params = createBasePickerParams();
        params.setLoop(true);
        params.setUnitResId(R.string.picker_unit_hour);
        params.setItemAdapter(new TimePicker.PickerDataSource() {
            @Override
            public void bindItemText(TextView itemView, int adapterPos) {
                itemView.setText(String.format(Locale.US, "%02d", adapterPos));
            }

            @Override
            public int getItemCount() {
                return 24;
            }
        });
        params.setOnItemSelectedListener(new TimePicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int adapterPos) {
                scrollToNearest(true, false);
            }
        });

        return params;
    }

    /**
     * Prefills nothing; it only carries the group and message ids that submitSchedule sends.
     */
    public static MessageToScheduleDialogFragment newInstanceForMessage(String groupId, String msgId) {
        MessageToScheduleDialogFragment fragment = new MessageToScheduleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("chat_group_id", groupId);
        bundle.putString("chat_msg_id", msgId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only acts when "today" is selected and the chosen hour and minute are not after now; other
     * days are never adjusted. The flags tell which picker moved, and the new position depends on
     * them.
     */
    private void scrollToNearest(boolean hourChanged, boolean minuteChanged) {
        boolean selectedTimeOk = true;
        if (dayPicker.getSelectedPos() == 1) {
            int hour = hourPicker.getSelectedPos();
            int minute = minutePicker.getSelectedPos();
            // Guards against a negative selected position before building the candidate time.
            if (hour < 0) hour = 0;
            if (minute < 0) minute = 0;
            minute *= 5;
            LocalDateTime start = now.withHour(hour).withMinute(minute).withSecond(0).withNano(0);
            if (!start.isAfter(now)) selectedTimeOk = false;
        }
        if (!selectedTimeOk) {
            // Both changed, as when switching into today: jump to now plus 20 minutes rounded down
            // to five. For example, at 10:47 this gives 11:07, so hour 11 and minute index 1
            // (11:05).
            if (hourChanged && minuteChanged) {
                LocalDateTime now2 = now.plusMinutes(20);
                int nowHour = now2.getHour();
                int minute = now2.getMinute();
                minute -= minute % 5;
                int nowMinuteIndex = minute / 5;
                hourPicker.scrollToPosition(nowHour);
                minutePicker.scrollToPosition(nowMinuteIndex);
            } else {
                if (hourChanged) {
                    int selectedMinute = minutePicker.getSelectedPos() * 5;
                    // Keeps the chosen minute and picks the hour that makes it valid. At 10:47, a
                    // selected minute of 50 is greater than 48, so hour 10 is used; a selected
                    // minute of 45 moves to hour 11.
                    int newHourIndex = selectedMinute > now.getMinute() + 1 ? now.getHour() : now.getHour() + 1;
                    hourPicker.smoothScrollToPosition(newHourIndex);
                } else if (minuteChanged) {
                    LocalDateTime now2 = now.plusMinutes(20);
                    int nowHour = now2.getHour();
                    int minute = now2.getMinute();
                    minute -= minute % 5;
                    int nowMinuteIndex = minute / 5;
                    // Moves the hour forward only when the rounded target hour is later than the
                    // one selected; the minute then scrolls to the rounded target slot.
                    if (nowHour > hourPicker.getSelectedPos()) {
                        hourPicker.scrollToPosition(nowHour);
                    }
                    minutePicker.smoothScrollToPosition(nowMinuteIndex);
                } else {
                    Log.d("MsgToSchedule", "impossible case");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact picker launched by openPersonSelector is handled; a cancel leaves the
        // current selection unchanged.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            List<Person> persons = (List<Person>) SelectedPersonStore.getInstance().getObject();
            // The selection comes through a process-wide store rather than the Intent, and it is
            // cleared after reading so a later result cannot reuse it.
            SelectedPersonStore.getInstance().setObject(null);
            ArrayList<String> pids = new ArrayList<>();
            if (persons != null) {
                for (int i = 0; i < persons.size(); i++) {
                    pids.add(persons.get(i).id);
                }
            }
            // Always replaces the whole selection; an empty result clears the collaborators and
            // the count in the label.
            selectedPersonIds.setValue(pids);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BaseDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_msg_to_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taking the snapshot first matters because the pickers' adapters and the prefill logic
        // below all read now.
        now = LocalDateTime.now();
        dayPicker = view.findViewById(R.id.time_picker);
        hoursLaterPicker = view.findViewById(R.id.time_picker2);
        hourPicker = view.findViewById(R.id.time_picker3);
        minutePicker = view.findViewById(R.id.time_picker4);
        collabsView = view.findViewById(R.id.tv_add_collabs);
        setupDayPicker(dayPicker);
        hoursLaterPicker.setParams(createHoursLaterParams());
        hoursLaterPicker.reset();
        hourPicker.setParams(createHourPickerParams());
        hourPicker.reset();
        minutePicker.setParams(createMinutePickerParams());
        minutePicker.reset();

        // Mode 0 shows only the hours-later picker; every other mode shows the hour and minute
        // pickers, and mode 1 (today) also clamps the time to a future slot.
        pickerMode.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer mode) {
                if (mode != null) {
                    if (mode == 0) {
                        hoursLaterPicker.setVisibility(View.VISIBLE);
                        hourPicker.setVisibility(View.GONE);
                        minutePicker.setVisibility(View.GONE);
                    } else {
                        hoursLaterPicker.setVisibility(View.GONE);
                        hourPicker.setVisibility(View.VISIBLE);
                        minutePicker.setVisibility(View.VISIBLE);
                    }
                    if (mode == 1) {
                        scrollToNearest(true, true);
                    }
                }
            }
        });
        // Starts in relative mode; the KEY_TS handling below may switch to a day mode.
        pickerMode.setValue(0);
        long millis = getArguments().getLong("KEY_TS");
        if (millis > 0) {
            // Values up to 24 hours are treated as a relative offset. Only 2 or 3 whole hours move
            // the picker, to position 1 or 2; other offsets leave it where it is.
            if (millis <= 24 * 3600 * 1000) {
                long hours = millis / 3600000;
                if (hours == 2 || hours == 3) {
                    hoursLaterPicker.scrollToPosition((int) (hours - 1));
                }
            } else {
                // Larger values are epoch milliseconds, converted to local time; a time before now
                // only shows a toast and keeps the relative mode.
                LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochSecond(millis / 1000), ZoneId.systemDefault());
                if (time.isBefore(now)) {
                    Toast.makeText(getContext(), "您的日程无法早于当前时间", Toast.LENGTH_SHORT).show();
                } else {
                    LocalDate timeDate = time.toLocalDate();
                    LocalDate nowDate = now.toLocalDate();
                    long dateDiff = timeDate.toEpochDay() - nowDate.toEpochDay();
                    // The day picker's last position, 99, is day offset 98, so larger differences
                    // show an out-of-range toast instead.
                    if (dateDiff < 99) {
                        int minute = time.getMinute();
                        int nowMinuteIndex;
                        // Minutes 56–59 round up into the next hour at :00; otherwise the minute
                        // is rounded up to the next five, so for example minute 13 becomes index 3
                        // (:15).
                        if (minute > 5 * 11) {
                            hourPicker.scrollToPosition(time.getHour() + 1);
                            minutePicker.scrollToPosition(0);
                        } else {
                            nowMinuteIndex = (minute % 5) == 0 ? minute / 5 : (minute / 5 + 1);
                            hourPicker.scrollToPosition(time.getHour());
                            minutePicker.scrollToPosition(nowMinuteIndex);
                        }
                        dayPicker.scrollToPosition((int) (dateDiff + 1));
                        // Set after the hour and minute scrolls; when the target is today, the
                        // observer then clamps them against now.
                        pickerMode.setValue((int) (dateDiff + 1));
                    } else {
                        Toast.makeText(getContext(), "您设置的时间超出范围", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // Resets the label each time and appends the count, so three ids show as the base text
        // followed by "(3)".
        selectedPersonIds.observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(@Nullable List<String> pidList) {
                collabsView.setText(getString(R.string.add_collaborators));
                if (pidList != null && pidList.size() > 0) {
                    collabsView.append(String.format(Locale.US, "(%d)", pidList.size()));
                }
            }
        });
        // Ids passed to newInstance seed the selection, and the contact picker then receives them
        // as its preselected list.
        String[] pidArray = getArguments().getStringArray("KEY_PID_ARRAY");
        if (pidArray != null) {
            selectedPersonIds.setValue(Arrays.asList(pidArray));
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSchedule();
            }
        });
        view.findViewById(R.id.frame_add_collabs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonSelector();
            }
        });
    }
}
