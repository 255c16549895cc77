/*
 * Binds one scene row of a swipeable list. The constructor only looks up views; prepareCalendar
 * then sets their selected states from a Scene and installs click listeners that write back into
 * that scene. Two scheduling modes are shown: weekly repeat, with seven day buttons plus a time,
 * and one-off, with a full date and time. The date button opens a TimePopup or DateTimePopup in a
 * PopupWindow, and this holder is the popup's listener, so onOK stores the picked values into the
 * current scene and refreshes the label. mCurrentScene is shared by the listeners, updateDateTime
 * and the popup callbacks, so prepareCalendar must run before any of them.
 */
package it.obderix.sealux.holders;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.popups.DateTimePopup;
import it.obderix.sealux.helpers.popups.PopupView;
import it.obderix.sealux.helpers.popups.TimePopup;
import it.obderix.sealux.helpers.popups.listener.TimePopupListener;
import it.obderix.sealux.objects.Scene;

import java.util.Calendar;

import me.grantland.widget.AutofitTextView;

public class ScenarioViewHolder extends OmolistBaseRVHolder implements TimePopupListener {

    private SwipeLayout swipeLayout;
    private TextView textButtonView;
    /**
     * This class sets no listener on deleteButton, deleteButton1 or editButton1; callers wire them
     * through the getters.
     */
    private Button deleteButton;
    private Button deleteButton1;
    private Button editButton1;
    private Button scenarioCalendarButton;
    private Button scenarioCalendarSetButton;
    private Button scenarioCalendarDeleteButton;
    private ConstraintLayout scenarioExtraLayout;
    /**
     * Seven day buttons indexed 0 to 6, matching the indices passed to Scene.isDayOfWeekSelected
     * and selectDayOfWeek.
     */
    private Button week0Button;
    private Button week1Button;
    private Button week2Button;
    private Button week3Button;
    private Button week4Button;
    private Button week5Button;
    private Button week6Button;
    /**
     * Shows the scene's time or date-time and opens the picker when clicked.
     */
    private AutofitTextView dateButton;
    /**
     * repeatWeeklyButton and atButton form the mode pair; after prepareCalendar exactly one of
     * them is selected in every branch.
     */
    private Button repeatWeeklyButton;
    private Button atButton;
    private View mBaseView;
    /**
     * Popup currently open from the date button; replaced on each date click and cleared by onOK
     * and onCancel.
     */
    private PopupWindow mPopupWindow;
    private Context mContext;
    /**
     * Scene last passed to prepareCalendar; read by the mode listeners, updateDateTime,
     * createDateTimeText and the popup callbacks, all of which require it to be set.
     */
    private Scene mCurrentScene;
    private TextView positionText;

    /**
     * Only looks up views; no listener is attached until prepareCalendar.
     */
    public ScenarioViewHolder(final View itemView) {
        super(itemView);
        mBaseView = itemView.findViewById(R.id.scenario_item_base);
        mContext = ArcaApp.get().getApplicationContext();
        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
        //bottom swipe buttons
        textButtonView = (TextView) itemView.findViewById(R.id.scenario_item_button);
        positionText = (TextView) itemView.findViewById(R.id.scenario_item_position_txt);
        deleteButton = (Button) itemView.findViewById(R.id.delete_button);
        deleteButton1 = (Button) itemView.findViewById(R.id.scene_delete_btn);
        editButton1 = (Button) itemView.findViewById(R.id.scene_edit_btn);
        scenarioCalendarButton = (Button) itemView.findViewById(R.id.scene_calendar_edit);
        scenarioCalendarSetButton = (Button) itemView.findViewById(R.id.scenario_calendar_set);
        scenarioCalendarDeleteButton = (Button) itemView.findViewById(R.id.scenario_calendar_delete);
        //scenario extra layout
        scenarioExtraLayout = (ConstraintLayout) itemView.findViewById(R.id.scenario_item_extra);
        atButton = (Button) itemView.findViewById(R.id.scenario_item_at);
        repeatWeeklyButton = (Button) itemView.findViewById(R.id.scenario_item_repeat_weekly);
        dateButton = (AutofitTextView) itemView.findViewById(R.id.scenario_item_date);
        //week buttons
        week0Button = (Button) itemView.findViewById(R.id.scenario_week_day_0);
        week1Button = (Button) itemView.findViewById(R.id.scenario_week_day_1);
        week2Button = (Button) itemView.findViewById(R.id.scenario_week_day_2);
        week3Button = (Button) itemView.findViewById(R.id.scenario_week_day_3);
        week4Button = (Button) itemView.findViewById(R.id.scenario_week_day_4);
        week5Button = (Button) itemView.findViewById(R.id.scenario_week_day_5);
        week6Button = (Button) itemView.findViewById(R.id.scenario_week_day_6);
    }

    /**
     * Clears view, context and scene references; prepareCalendar and the popup callbacks
     * dereference these fields, so neither may run afterwards.
     */
    public void deinit() {
        mBaseView = null;
        atButton = null;
        dateButton = null;
        deleteButton = null;
        deleteButton1 = null;
        mContext = null;
        mCurrentScene = null;
        positionText = null;
        repeatWeeklyButton = null;
        scenarioCalendarSetButton = null;
        scenarioExtraLayout = null;
        scenarioCalendarSetButton = null;
        scenarioExtraLayout = null;
        swipeLayout = null;
        textButtonView = null;
        week0Button = null;
        week1Button = null;
        week2Button = null;
        week3Button = null;
        week4Button = null;
        week5Button = null;
        week6Button = null;
    }

    public TextView getTextButtonView() {
        return textButtonView;
    }

    public TextView getPositionText() {
        return positionText;
    }

    public Button getDeleteButton() {
        return deleteButton;
    }

    public Button getDeleteExtraButton() {
        return deleteButton1;
    }

    public Button getEditExtraButton() {
        return editButton1;
    }

    public Button getScenarioCalendarButton() {
        return scenarioCalendarButton;
    }

    public ConstraintLayout getScenarioExtraLayout() {
        return scenarioExtraLayout;
    }

    public View getBaseView() {
        return mBaseView;
    }

    /**
     * Refreshes the date label and aligns the scene's stored date and time with its mode: a
     * calendar scene keeps its own values, while any other scene is stamped with the current
     * server time.
     */
    private void updateDateTime() {
        // The scene's month is passed to the label exactly as stored.
        if (mCurrentScene.isCalendar()) {
            mCurrentScene.setMinute(mCurrentScene.getMinute());
            mCurrentScene.setHour(mCurrentScene.getHour());
            mCurrentScene.setYear(mCurrentScene.getYear());
            mCurrentScene.setMonth(mCurrentScene.getMonth());
            mCurrentScene.setDay(mCurrentScene.getDay());
            dateButton.setText(createDateTimeText(mCurrentScene.getHour(), mCurrentScene.getMinute(), mCurrentScene.getYear(), mCurrentScene.getMonth(),mCurrentScene.getDay()));
        } else {
            // Server time is in seconds; when it is 0, nothing is written and the label keeps its
            // previous text.
            double serverTime = ObjectStore.get().getServerTime();
            if (serverTime != 0) {
                Calendar c = Calendar.getInstance();
                // Seconds are scaled to milliseconds, and the cast truncates any fraction, e.g.
                // 12.3456 s becomes 12345 ms.
                c.setTimeInMillis((long) (serverTime * 1000));
                int currentYear = c.get(Calendar.YEAR);
                int currentMonth = c.get(Calendar.MONTH);
                int currentDay = c.get(Calendar.DATE);
                int currentHour = c.get(Calendar.HOUR_OF_DAY);
                int currentMinute = c.get(Calendar.MINUTE);
                mCurrentScene.setMinute(currentMinute);
                mCurrentScene.setHour(currentHour);
                mCurrentScene.setYear(currentYear);
                // The scene receives Calendar.MONTH, which is zero-based (January is 0).
                mCurrentScene.setMonth(currentMonth);
                mCurrentScene.setDay(currentDay);
                // The label adds 1 to the month, so a stored 0 is displayed as 1.
                dateButton.setText(createDateTimeText(currentHour, currentMinute, currentYear, currentMonth+1,currentDay));
            }
        }
    }

    /**
     * Binds the row to scene. It sets mCurrentScene, fixes the mode buttons, shows or hides the
     * day buttons and refreshes the label. It then replaces every click listener, so a recycled
     * holder keeps no listener from an earlier bind.
     */
    public void prepareCalendar(final Scene scene) {
        dateButton.setSelected(true);
        mCurrentScene = scene;
        // Calendar scenes show the weekly layout when isRepeatWeekly is true and the one-off
        // layout otherwise; the selections made just before the inner branch are overwritten by
        // it.
        if (scene.isCalendar()) {
            scenarioCalendarButton.setSelected(false);
            // set the normal layout
            repeatWeeklyButton.setSelected(true);
            setWeekOfDayVisibility(true);
            //check the actual calendar settings to set week button state
            if (mCurrentScene.isRepeatWeekly()) {
                repeatWeeklyButton.setSelected(true);
                atButton.setSelected(false);
                setWeekOfDayVisibility(true);
            } else {
                repeatWeeklyButton.setSelected(false);
                atButton.setSelected(true);
                setWeekOfDayVisibility(false);
            }
        } else {
            // A scene without a calendar collapses its extra layout and is forced into one-off
            // mode by clearing repeatWeekly. As a result, updateDateTime stamps it with server
            // time and formats a full date.
            scene.setLayoutOpened(false);
            scenarioExtraLayout.setVisibility(View.GONE);
            scenarioCalendarButton.setSelected(true);
            atButton.setSelected(true);
            mCurrentScene.setRepeatWeekly(false);
            repeatWeeklyButton.setSelected(false);
            setWeekOfDayVisibility(false);
        }
        // Runs after the mode is fixed, because createDateTimeText chooses the HH:mm or full-date
        // format from isRepeatWeekly.
        updateDateTime();
        // Day buttons mirror the scene's selection whether or not they are currently visible.
        week0Button.setSelected(scene.isDayOfWeekSelected(0));
        week1Button.setSelected(scene.isDayOfWeekSelected(1));
        week2Button.setSelected(scene.isDayOfWeekSelected(2));
        week3Button.setSelected(scene.isDayOfWeekSelected(3));
        week4Button.setSelected(scene.isDayOfWeekSelected(4));
        week5Button.setSelected(scene.isDayOfWeekSelected(5));
        week6Button.setSelected(scene.isDayOfWeekSelected(6));

        // The mode buttons act as a radio pair. Clicking the selected one changes nothing in the
        // scene. Clicking the other switches repeatWeekly, swaps the selection and reformats the
        // label.
        repeatWeeklyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is applied before the early return, so the day buttons show even when
                // weekly mode was already selected.
                setWeekOfDayVisibility(true);
                boolean isClicked = v.isSelected();
                if (isClicked == true) return;
                mCurrentScene.setRepeatWeekly(true);
                v.setSelected(!isClicked);
                // isClicked is false at this point, so this deselects the at button.
                atButton.setSelected(isClicked);
                updateDateTime();
            }
        });

        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day buttons are hidden before the early return, mirroring the weekly listener.
                setWeekOfDayVisibility(false);
                boolean isClicked = v.isSelected();
                if (isClicked == true) return;
                mCurrentScene.setRepeatWeekly(false);
                v.setSelected(!isClicked);
                repeatWeeklyButton.setSelected(isClicked);
                updateDateTime();
            }
        });

        // Each day button flips its own selected state and stores the new value under its index.
        // It writes through the scene captured from prepareCalendar's parameter, not through
        // mCurrentScene.
        week0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClicked = v.isSelected();
                v.setSelected(!isClicked);
                scene.selectDayOfWeek(0, !isClicked);
            }
        });

        week1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClicked = v.isSelected();
                v.setSelected(!isClicked);
                scene.selectDayOfWeek(1, !isClicked);
            }
        });

        week2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClicked = v.isSelected();
                v.setSelected(!isClicked);
                scene.selectDayOfWeek(2, !isClicked);
            }
        });

        week3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClicked = v.isSelected();
                v.setSelected(!isClicked);
                scene.selectDayOfWeek(3, !isClicked);
            }
        });

        week4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClicked = v.isSelected();
                v.setSelected(!isClicked);
                scene.selectDayOfWeek(4, !isClicked);
            }
        });

        week5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClicked = v.isSelected();
                v.setSelected(!isClicked);
                scene.selectDayOfWeek(5, !isClicked);
            }
        });

        week6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClicked = v.isSelected();
                v.setSelected(!isClicked);
                scene.selectDayOfWeek(6, !isClicked);
            }
        });

        // Opens a picker centred on the clicked view; its initial values follow the same mode
        // rules as updateDateTime.
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year;
                int monthOfYear;
                int dayOfMonth;
                int hour;
                int minute;
                PopupView popupView;

                //  GET DATE AND BUILD DIALOG
                if (mCurrentScene.isRepeatWeekly()) {
                    // Weekly mode opens the time popup at the scene's stored hour and minute,
                    // the same values that createDateTimeText shows as "HH:mm".
                    popupView = TimePopup.newInstance("", mCurrentScene.getHour(), mCurrentScene.getMinute(),
                            R.string.playlist_edit_quit, R.string.generic_user_cancel, ScenarioViewHolder.this);
                } else {
                    // Calendar scenes start the picker from their stored values.
                    if (mCurrentScene.isCalendar()) {
                        year = mCurrentScene.getYear();
                        monthOfYear = mCurrentScene.getMonth();
                        dayOfMonth = mCurrentScene.getDay();
                        hour = mCurrentScene.getHour();
                        minute = mCurrentScene.getMinute();
                    } else {
                        // Other scenes start from current server time, or all zeros when server
                        // time is 0; monthOfYear is Calendar.MONTH, which is zero-based.
                        double serverTime = ObjectStore.get().getServerTime();
                        if (serverTime != 0) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis((long) (serverTime * 1000));
                            year = c.get(Calendar.YEAR);
                            monthOfYear = c.get(Calendar.MONTH);
                            dayOfMonth = c.get(Calendar.DATE);
                            hour = c.get(Calendar.HOUR_OF_DAY);
                            minute = c.get(Calendar.MINUTE);
                        } else {
                            year = 0;
                            monthOfYear = 0;
                            dayOfMonth = 0;
                            hour = 0;
                            minute = 0;
                        }
                    }
                    popupView = DateTimePopup.newInstance("", year, monthOfYear, dayOfMonth, hour, minute,
                            R.string.playlist_edit_quit, R.string.generic_user_cancel, ScenarioViewHolder.this);
                }
                if (null != popupView) {
                    // The popup wraps its content, which is created with the application context.
                    mPopupWindow = new PopupWindow(popupView.createView(mContext), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setFocusable(true);
                    // A background drawable, outside-touchable and focusable are set together, so
                    // a touch outside the popup closes it.
                    mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    // show popup window dialog
                    mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

                    // Registered after showAtLocation. It dismisses whatever window mPopupWindow
                    // holds at that moment, but unlike onOK and onCancel it does not clear the
                    // field.
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (null != mPopupWindow) {
                                mPopupWindow.dismiss();
                            }
                        }
                    });
                }
            }
        });

        // Setting and deleting the calendar delegate entirely to the scene; no view state is
        // refreshed here afterwards.
        scenarioCalendarSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scene.setCalendar();
            }
        });

        scenarioCalendarDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scene.deleteCalendar();
            }
        });
    }

    /**
     * Weekly scenes get only the zero-padded time, e.g. hour 7 and minute 5 give "07:05". Other
     * scenes get day/month/year, unpadded, followed by the same time. The result is never null.
     */
    public String createDateTimeText(int hour, int minute, int year, int month, int dayOfMonth) {
        String dateTimeString = null;
        if (mCurrentScene.isRepeatWeekly()) {
            dateTimeString = String.format("%02d:%02d", hour, minute);
        } else {
            dateTimeString = String.format("%d/%d/%d %02d:%02d", dayOfMonth, month, year, hour, minute);
        }
        return dateTimeString;
    }

    /**
     * Passing true shows all seven day buttons; passing false removes them from the layout with
     * GONE.
     */
    private void setWeekOfDayVisibility(boolean v) {
        int vv = View.VISIBLE;
        if (!v) vv = View.GONE;
        week0Button.setVisibility(vv);
        week1Button.setVisibility(vv);
        week2Button.setVisibility(vv);
        week3Button.setVisibility(vv);
        week4Button.setVisibility(vv);
        week5Button.setVisibility(vv);
        week6Button.setVisibility(vv);
    }

    //MARK: date time popup callback
    @Override
    public void onOK(View view, int hour, int minute, int dayOfMonth, int month, int year) {
        // Picker confirmed: the popup is closed and forgotten, then the label and the current
        // scene are updated from the chosen values.
        if (null != mPopupWindow)
            mPopupWindow.dismiss();
        mPopupWindow = null;

        // The callback delivers day, month, year, while createDateTimeText takes year, month, day,
        // hence the reordering; the month is shown as delivered, with no +1.
        String dateTimeText = createDateTimeText(hour, minute, year, month, dayOfMonth);

        if (null != dateTimeText) {
            dateButton.setText(dateTimeText);
        }
        // Written after the label, so the scene holds exactly the values the label displays.
        mCurrentScene.setMinute(minute);
        mCurrentScene.setHour(hour);
        mCurrentScene.setYear(year);
        mCurrentScene.setMonth(month);
        mCurrentScene.setDay(dayOfMonth);
    }

    /**
     * Cancel only closes the popup; the scene and the label keep their previous values.
     */
    @Override
    public void onCancel(View view) {
        if (null != mPopupWindow)
            mPopupWindow.dismiss();
        mPopupWindow = null;
    }

    public SwipeLayout getSwipeLayout() {
        return swipeLayout;
    }

}
