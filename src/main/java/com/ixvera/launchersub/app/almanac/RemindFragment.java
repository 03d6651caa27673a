/*
 * Lists the stored alarms as reminders and lets the user edit or delete one from an action sheet.
 * onCreateView inflates the layout, sends item clicks to showMenu and calls initData. initData
 * queries every alarm through AlarmManager, sets the show flag on some of them and binds the list
 * to the inner AlarmAdapter. Message 258 in handleStateSendMessage runs initData again, and the
 * existing adapter then receives the new list. AlarmAdapter.setData builds each row's text and
 * icon from the alarm type and its time in milliseconds.
 */
package com.ixvera.launchersub.app.almanac;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.AlarmModel;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.manager.AlarmManager;
import com.ixvera.launchersub.ui.view.ActionsheetMenu;
import com.ixvera.launchersub.util.NotifyManager;
import com.ixvera.launchersub.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RemindFragment extends BaseFragment {
    private ListView mReminLv;
    private AlarmAdapter mAlarmAdapter;
    private ArrayList<AlarmModel> mAlarmList;
    private AlarmManager mAlarmManager;

    /**
     * Formats hour and minute in 24-hour form for daily alarms, so 7:05 in the evening gives
     * 19:05. One instance serves every row.
     */
    SimpleDateFormat HOUR_MIN_FOMAT2 = new SimpleDateFormat("HH:mm");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View weatherLayout = inflater.inflate(R.layout.fragment_remind_layout, container, false);
        mReminLv = (ListView) weatherLayout.findViewById(R.id.remind_list);
        mAlarmManager = new AlarmManager();
        mReminLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to the adapter index because this list has no header
                // view.
                showMenu(mAlarmAdapter.getItem(position));
            }
        });
        initData();
        return weatherLayout;
    }

    /**
     * Reloads all alarms and rebinds them. It runs when the view is created and again on message
     * 258.
     */
    private void initData() {
        mAlarmList = mAlarmManager.queryAllAlarm();
        if (mAlarmList != null) {
            // The loop sets the show flag on at most two alarms: the first one for which
            // TimeUtil.ifDay is true, and the first one for which it is false, where the loop
            // stops. For ifDay results true, true, false, false, the first and third alarms are
            // flagged. If every result is true, only the first alarm is flagged.
            boolean first = false;
            for (int i = 0; i < mAlarmList.size(); i++) {
                AlarmModel model = mAlarmList.get(i);
                if (!TimeUtil.ifDay(model.getDays())) {
                    model.setShow(true);
                    break;
                } else {
                    if (!first) {
                        model.setShow(true);
                        first = true;
                    }
                }
            }
        }

        // The adapter is built once and afterwards only given the new list, so the ListView keeps
        // the same adapter across reloads. A null list gives zero rows.
        if (mAlarmAdapter == null) {
            mAlarmAdapter = new AlarmAdapter(mAlarmList);
            mReminLv.setAdapter(mAlarmAdapter);
        } else {
            mAlarmAdapter.setList(mAlarmList);
            mAlarmAdapter.notifyDataSetChanged();
        }
        // Each load also clears the notification with id 100004.
        NotifyManager.getInstance(KnowApp.getContext()).clearNotify(100004);

    }


    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what) {
            case 258:
                // initData needs mReminLv, so message 258 does nothing until the view has been
                // created.
                if (mReminLv != null) {
                    initData();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Binds AlarmModel rows to item_remind_layout and reuses row views through ViewHolder tags.
     */
    class AlarmAdapter extends BaseAdapter {
        private ArrayList<AlarmModel> list;

        public void setList(ArrayList<AlarmModel> list) {
            this.list = list;
        }

        public AlarmAdapter(ArrayList<AlarmModel> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both give zero rows, so getView is only called while
            // the list has items.
            return list != null && !list.isEmpty() ? list.size() : 0;
        }

        @Override
        public AlarmModel getItem(int position) {
            return list != null && !list.isEmpty() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AlarmModel alarmModel = list.get(position);
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so the four findViewById
            // lookups run only for a newly inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_remind_layout, null, false);
                holder.nameTv = (TextView) convertView.findViewById(R.id.remain_name_tv);
                holder.contentTv = (TextView) convertView.findViewById(R.id.item_remind_content_tv);
                holder.countdownTv = (TextView) convertView.findViewById(R.id.item_remind_countdown_tv);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.item_remind_icon_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            setData(alarmModel, holder);
            return convertView;
        }

        /**
         * getDays is read as a time in milliseconds, both for the Date and Calendar built here and
         * for the icon check below.
         */
        private void setData(AlarmModel alarmModel, ViewHolder viewHolder) {
            Date date = new Date(alarmModel.getDays());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            viewHolder.nameTv.setText(alarmModel.getName());
            viewHolder.contentTv.setText("内容:" + alarmModel.getDesc());
            // This countdown text remains only for alarm types outside 1 to 7, because the switch
            // below replaces it for those types.
            viewHolder.countdownTv.setText(TimeUtil.getTimeDay(alarmModel.getNextTime()));
            long currTime = System.currentTimeMillis();
            // A type 1 alarm shows alarm_clock_icon while its time is still ahead and
            // alarm_clock_icon_a once it has passed. Every other type keeps alarm_clock_icon.
            if (alarmModel.getAlarmType() == 1) {
                if (currTime < alarmModel.getDays()) {
                    viewHolder.iconIv.setImageResource(R.drawable.alarm_clock_icon);
                } else {
                    viewHolder.iconIv.setImageResource(R.drawable.alarm_clock_icon_a);
                }
            } else {
                viewHolder.iconIv.setImageResource(R.drawable.alarm_clock_icon);
            }

            switch (alarmModel.getAlarmType()) {
                case 1:
                    // Type 1 shows a date from TimeUtil.getMonthFormat. Types 2, 3, 6 and 7 show a
                    // daily time, a weekday, a day of the month or a solar date after a fixed
                    // every-day, every-week, every-month or every-year prefix.
                    viewHolder.countdownTv.setText(TimeUtil.getMonthFormat(alarmModel.getDays()));
                    break;
                case 2:
                    viewHolder.countdownTv.setText(String.format("每天%s", HOUR_MIN_FOMAT2.format(date)));
                    break;
                case 3:
                    viewHolder.countdownTv.setText(String.format("每周(%s)", TimeUtil.getWeekDf(date)));
                    break;
                case 4:
                case 5:
                    // Calendar numbers Sunday as 1 and Saturday as 7. An alarm of type 4 or 5
                    // whose time falls on either day is labelled a weekly rest day, and any other
                    // day a weekly workday.
                    int itemWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    boolean isWeekend = itemWeek == 1 || itemWeek == 7;
                    if (isWeekend) {
                        viewHolder.countdownTv.setText("每周休息日");
                    } else {
                        viewHolder.countdownTv.setText("每周工作日");
                    }
                    break;
                case 6:
                    viewHolder.countdownTv.setText(String.format("每月(%s)", TimeUtil.getDayDf(date)));
                    break;
                case 7:
                    viewHolder.countdownTv.setText(String.format("每年(%s)", TimeUtil.getSolarDf(date)));
                    break;
            }
        }
    }

    /**
     * Holds the four views of one row so setData can refill a recycled row without searching its
     * layout again.
     */
    static final class ViewHolder {
        TextView nameTv;
        TextView contentTv;
        TextView countdownTv;
        ImageView iconIv;

    }


    /**
     * Builds an action sheet with an edit entry only for alarms named 我, followed by delete and
     * cancel entries. Each entry dismisses the sheet before it acts.
     */
    private void showMenu(final AlarmModel alarmModel) {
        final ActionsheetMenu actionsheetMenu = new ActionsheetMenu(mActivity);
        if ("我".equals(alarmModel.getName())) {
            ActionsheetMenu.SheetMenuItem editItem = new ActionsheetMenu.SheetMenuItem();
            editItem.setText("编辑提醒");
            editItem.setResId(R.drawable.editing_remind_icon);
            editItem.setType(4);
            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionsheetMenu.dismiss();
                    Intent intent = new Intent(mActivity, AddAlmanacActivity.class);
                    // The whole AlarmModel is passed to AddAlmanacActivity under almanac_key for
                    // editing.
                    intent.putExtra("almanac_key", alarmModel);
                    startActivity(intent);
                }
            });
            actionsheetMenu.addButton(editItem);
        }

        ActionsheetMenu.SheetMenuItem defaultItem = new ActionsheetMenu.SheetMenuItem();
        defaultItem.setText("删除提醒");
        defaultItem.setResId(R.drawable.delete_remind_icon);
        defaultItem.setType(1);
        defaultItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsheetMenu.dismiss();
                // Only the stored alarm is deleted here. The list on screen reloads only when
                // message 258 reaches this fragment.
                mAlarmManager.deleteAlarmById(alarmModel.getId());
            }
        });
        actionsheetMenu.addButton(defaultItem);


        ActionsheetMenu.SheetMenuItem cancelItem = new ActionsheetMenu.SheetMenuItem();
        cancelItem.setText("取消");
        cancelItem.setType(2);
        cancelItem.setResId(R.drawable.red_icon_cancel);
        cancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsheetMenu.dismiss();
            }
        });
        actionsheetMenu.addButton(cancelItem);
        View parentView = mActivity.getWindow().getDecorView();
        actionsheetMenu.show(parentView);
    }


}
