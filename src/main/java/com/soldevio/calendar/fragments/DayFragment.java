package com.soldevio.calendar.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.NotesUpdateActivity;
import com.soldevio.calendar.PeriodUpdateActivity;
import com.soldevio.calendar.R;
import com.soldevio.calendar.ScheduleListActivity;
import com.soldevio.calendar.TodoUpdateActivity;
import com.soldevio.calendar.adapters.DailyTodoAdapter;
import com.soldevio.calendar.helper.BounceInterpolator;
import com.soldevio.calendar.helper.SimpleDividerItemDecoration;
import com.soldevio.calendar.model.CurrentDayCycle;
import com.soldevio.calendar.model.Event;
import com.soldevio.calendar.model.TodoItem;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * One page of the day view; it also receives row clicks from both DailyTodoAdapter instances
 * through onItemClick.
 */
public class DayFragment extends Fragment implements DailyTodoAdapter.ClickListener {
    /**
     * Bundle keys written by getInstance and read back by onCreate; a key changed on one side only
     * makes onCreate read the Bundle's default for that value.
     */
    private static final String ARG_CURRENT_DATE = "ARG_CURRENT_DATE";
    private static final String ARG_START_DATE = "ARG_START_DATE";
    private static final String ARG_APP_CATEGORY = "ARG_APP_CATEGORY";

    private static final String ARG_PAGE_DIVIDER_ID = "ARG_PAGE_DIVIDER_ID";
    private static final String ARG_TODO_BACKGROUND_ID = "ARG_TODO_BACKGROUND_ID";
    private static final String ARG_BUTTON_MARGIN_TOP = "ARG_BUTTON_MARGIN_TOP";

    private static final String ARG_PAGE_PERIOD_DAY = "ARG_PAGE_PERIOD_DAY";
    private static final String ARG_PAGE_OVULATION_TEST = "ARG_PAGE_OVULATION_TEST";
    private static final String ARG_PAGE_PREGNANCY_TEST = "ARG_PAGE_PREGNANCY_TEST";
    private static final String ARG_PAGE_SEX = "ARG_PAGE_SEX";
    private static final String ARG_PAGE_NOTES = "ARG_PAGE_NOTES";
    private static final String ARG_PAGE_TEMPERATURE = "ARG_PAGE_TEMPERATURE";

    private static final String ARG_PAGE_PILLS_TAKEN = "ARG_PAGE_PILLS_TAKEN";
    private static final String ARG_PAGE_PILLS_MISSED = "ARG_PAGE_PILLS_MISSED";
    private static final String ARG_PAGE_PILLS_DELETED = "ARG_PAGE_PILLS_DELETED";
    private static final String ARG_PAGE_SCHEDULE_TIMES = "ARG_PAGE_SCHEDULE_TIMES";
    private static final String ARG_PAGE_SCHEDULE_TITLES = "ARG_PAGE_SCHEDULE_TITLES";
    private static final String ARG_PAGE_SCHEDULE_IDS = "ARG_PAGE_SCHEDULE_IDS";
    private static final String ARG_PAGE_SCHEDULE_COMMENTS = "ARG_PAGE_SCHEDULE_COMMENTS";
    private static final String ARG_PAGE_SCHEDULE_TIMES_LIST = "ARG_PAGE_SCHEDULE_TIMES_LIST";
    private static final String ARG_PAGE_SCHEDULE_DATES_LIST = "ARG_PAGE_SCHEDULE_DATES_LIST";
    private static final String ARG_PAGE_SCHEDULE_DAYS = "ARG_PAGE_SCHEDULE_DAYS";
    private static final String ARG_PAGE_SCHEDULE_CYCLES = "ARG_PAGE_SCHEDULE_CYCLES";
    private static final String ARG_PAGE_SCHEDULE_BREAKS = "ARG_PAGE_SCHEDULE_BREAKS";
    private static final String ARG_PAGE_SCHEDULE_COUNTS = "ARG_PAGE_SCHEDULE_COUNTS";
    private static final String ARG_PAGE_NEXT_SCHEDULES = "ARG_PAGE_NEXT_SCHEDULES";

    private static final String ARG_PAGE_NUMBER_OF_DAY = "ARG_PAGE_NUMBER_OF_DAY";
    private static final String ARG_PAGE_LENGTH_OF_PERIOD = "ARG_PAGE_LENGTH_OF_PERIOD";
    private static final String ARG_PAGE_IS_NEXT_PERIOD_FORECAST = "ARG_PAGE_IS_NEXT_PERIOD_FORECAST";
    private static final String ARG_PAGE_NEXT_PERIOD_FORECAST = "ARG_PAGE_NEXT_PERIOD_FORECAST";
    private static final String ARG_PAGE_OVULATION_START_DAY = "ARG_PAGE_OVULATION_START_DAY";
    private static final String ARG_PAGE_OVULATION_FINISH_DAY = "ARG_PAGE_OVULATION_FINISH_DAY";

    private static final String ARG_PAGE_CYCLE_DESCRIPTION = "ARG_PAGE_CYCLE_DESCRIPTION";
    private static final String ARG_PAGE_CYCLE = "ARG_PAGE_CYCLE";
    private static final String ARG_PAGE_CYCLE_TYPE = "ARG_PAGE_CYCLE_TYPE";
    private static final String ARG_PAGE_CYCLE_IS_OVULATION = "ARG_PAGE_CYCLE_IS_OVULATION";
    private static final String ARG_PAGE_CYCLE_OVULATION = "ARG_PAGE_CYCLE_OVULATION";
    private static final String ARG_PAGE_CYCLE_IS_NEXT_OVULATION = "ARG_PAGE_CYCLE_IS_NEXT_OVULATION";
    private static final String ARG_PAGE_CYCLE_NEXT_OVULATION = "ARG_PAGE_CYCLE_NEXT_OVULATION";

    private static final String ARG_PAGE_IS_PILLS_CALENDAR = "ARG_PAGE_IS_PILLS_CALENDAR";

    /**
     * Passed to DailyTodoAdapter so each adapter knows whether it serves the pending list or the
     * done list.
     */
    public static final int TODO_LIST_NEED = 0;
    public static final int TODO_LIST_DONE = 1;

    /**
     * The show/hide card's layout params; the change callbacks and doneListShow/doneListHide edit
     * its margins in place.
     */
    private LinearLayout.LayoutParams params;
    private FrameLayout layoutScroll;
    private CardView cardShowHide;
    private TextView textShowHide;
    private TextView textPeriodInfo;
    private TextView textPillsInfo;
    private CheckBox checkPeriod;

    private RelativeLayout itemPeriod;
    private RelativeLayout itemPills;
    private View todoStatus;

    /**
     * Set to false by updatePeriodDays so the next check change is ignored by the listener added
     * in onStart; that listener sets it back to true.
     */
    private boolean isListener;

    private BounceInterpolator interpolator;
    private Animation animationPeriodStart;
    private Animation animationTodoItem;

    /**
     * Pending holds times neither taken, missed nor deleted; done holds times taken or missed.
     * These list objects are handed to the adapters and then changed here, each change followed by
     * a notify call on the matching adapter.
     */
    ArrayList<TodoItem> todoItemListNeed;
    ArrayList<TodoItem> todoItemListDone;
    private RecyclerView mRecyclerViewNeed;
    private DailyTodoAdapter mDailyTodoAdapterNeed;
    private RecyclerView mRecyclerViewDone;
    private DailyTodoAdapter mDailyTodoAdapterDone;

    private Date currentDate;
    private Date startDate;
    private int appCategory;
    private int lineDividerResourceId;
    private int todoBackgroundResourceId;
    private int buttonMarginTop;

    private boolean isPeriod;
    private int ovulationTest;
    private int pregnancyTest;
    private int sex;
    private String notes;
    private float temperature;

    /**
     * Schedule time ids the day's Event records as taken, missed or deleted; onCreate tests each
     * time id against these.
     */
    private ArrayList<Integer> scheduleTakenTimesIds;
    private ArrayList<Integer> scheduleMissedTimesIds;
    private ArrayList<Integer> scheduleDeletedTimesIds;
    /**
     * Per-time data, each map keyed by the schedule time id, so one key joins a time to its title,
     * schedule, comment, days, cycles, breaks and count flag.
     */
    private Map<Integer, String> scheduleTimes;
    private Map<Integer, String> scheduleTitles;
    private Map<Integer, Integer> scheduleIds;
    private Map<Integer, String> scheduleComments;
    private Map<Integer, String> scheduleTimesList;
    private Map<Integer, String> scheduleDatesList;
    private Map<Integer, Integer> scheduleDays;
    private Map<Integer, Integer> scheduleCycles;
    private Map<Integer, Integer> scheduleBreaks;
    private Map<Integer, Boolean> scheduleCounts;
    private Map<Integer, String> nextSchedules;

    private int numberOfDay;
    private int lengthOfPeriod;
    private boolean isNextPeriodForecast;
    private int nextPeriodForecast;
    private int ovulationStartDay;
    private int ovulationFinishDay;

    private String currentDayCycleDescription;
    private boolean currentDayCycle;
    private int currentDayCycleType;
    private boolean currentDayCycleIsOvulation;
    private int currentDayCycleOvulation;
    private boolean isNextOvulationForecast;
    private int nextOvulationForecast;

    private boolean isPillsCalendarEnabled;

    private int todoListSize;
    private int missedListSize;
    private int deletedListSize;
    private int top;
    private int between;
    private int bottom;
    private boolean isDoneListShow;

    private ShowListener showListener;
    /**
     * Static, unlike showListener and changeListener, so one CheckListener and one FutureListener
     * are held for every DayFragment instance.
     */
    private static CheckListener checkListener;
    private ChangeListener changeListener;
    private static FutureListener futureListener;

    public DayFragment() {
    }

    /**
     * Builds a page by copying each value into the arguments Bundle, so the fragment can be
     * recreated from that Bundle alone; all maps must be Serializable because of the casts below.
     */
    public static DayFragment getInstance(Date currentDate, Date startDate, Event currentEvent,
                                          Map<Integer, String> scheduleTimes,
                                          Map<Integer, String> scheduleTitles,
                                          Map<Integer, Integer> scheduleIds,
                                          Map<Integer, String> scheduleComments,
                                          Map<Integer, String> scheduleTimesList,
                                          Map<Integer, String> scheduleDatesList,
                                          Map<Integer, Integer> scheduleDays,
                                          Map<Integer, Integer> scheduleCycles,
                                          Map<Integer, Integer> scheduleBreaks,
                                          Map<Integer, Boolean> scheduleCounts, boolean currentDayCycle,
                                          int currentDayCycleType, int numberOfDay,
                                          int lengthOfPeriod, boolean isNextPeriodForecast,
                                          int nextPeriodForecast, boolean currentDayCycleIsOvulation,
                                          int currentDayCycleOvulation, boolean isNextOvulationForecast,
                                          int nextOvulationForecast, int ovulationStartDay, int ovulationFinishDay,
                                          String currentDayCycleDescription, Map<Integer, String> nextSchedules,
                                          int lineDividerResourceId, int todoBackgroundResourceId,
                                          int buttonMarginTop,
                                          int appCategory, boolean isPillsCalendarEnabled) {
        DayFragment instance = new DayFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_CURRENT_DATE, currentDate);
        args.putSerializable(ARG_START_DATE, startDate);

        ArrayList<Integer> scheduleTakenTimesIds = new ArrayList<>();
        ArrayList<Integer> scheduleMissedTimesIds = new ArrayList<>();
        ArrayList<Integer> scheduleDeletedTimesIds = new ArrayList<>();

        // With no Event for the day the period fields get neutral defaults and the three pill id
        // lists stay empty.
        if (currentEvent != null) {
            args.putBoolean(ARG_PAGE_PERIOD_DAY, currentEvent.getIsPeriod());
            args.putInt(ARG_PAGE_OVULATION_TEST, currentEvent.getOvulationTest());
            args.putInt(ARG_PAGE_PREGNANCY_TEST, currentEvent.getPregnancyTest());
            args.putInt(ARG_PAGE_SEX, currentEvent.getSex());
            args.putString(ARG_PAGE_NOTES, currentEvent.getNotes());
            args.putFloat(ARG_PAGE_TEMPERATURE, currentEvent.getTemperature());

            // An Event's list is taken only when it has entries; otherwise the fresh empty list is
            // kept, so the Bundle always holds a list for each key.
            if (currentEvent.getPillsTakenIdSize() > 0)
                scheduleTakenTimesIds = currentEvent.getPillsTakenIdList();
            if (currentEvent.getPillsMissedIdSize() > 0)
                scheduleMissedTimesIds = currentEvent.getPillsMissedIdList();
            if (currentEvent.getPillsDeletedIdSize() > 0)
                scheduleDeletedTimesIds = currentEvent.getPillsDeletedIdList();
        } else {
            args.putBoolean(ARG_PAGE_PERIOD_DAY, false);
            args.putInt(ARG_PAGE_OVULATION_TEST, 0);
            args.putInt(ARG_PAGE_PREGNANCY_TEST, 0);
            args.putInt(ARG_PAGE_SEX, 0);
            args.putFloat(ARG_PAGE_TEMPERATURE, 0);
            args.putString(ARG_PAGE_NOTES, "");
        }

        args.putInt(ARG_APP_CATEGORY, appCategory);

        args.putInt(ARG_PAGE_DIVIDER_ID, lineDividerResourceId);
        args.putInt(ARG_TODO_BACKGROUND_ID, todoBackgroundResourceId);
        args.putInt(ARG_BUTTON_MARGIN_TOP, buttonMarginTop);

        args.putSerializable(ARG_PAGE_PILLS_TAKEN, scheduleTakenTimesIds);
        args.putSerializable(ARG_PAGE_PILLS_MISSED, scheduleMissedTimesIds);
        args.putSerializable(ARG_PAGE_PILLS_DELETED, scheduleDeletedTimesIds);

        // The cast throws ClassCastException if the caller passes a Map implementation that is not
        // Serializable.
        args.putSerializable(ARG_PAGE_SCHEDULE_TIMES, (Serializable) scheduleTimes);
        args.putSerializable(ARG_PAGE_SCHEDULE_TITLES, (Serializable) scheduleTitles);
        args.putSerializable(ARG_PAGE_SCHEDULE_IDS, (Serializable) scheduleIds);
        args.putSerializable(ARG_PAGE_SCHEDULE_COMMENTS, (Serializable) scheduleComments);
        args.putSerializable(ARG_PAGE_SCHEDULE_TIMES_LIST, (Serializable) scheduleTimesList);
        args.putSerializable(ARG_PAGE_SCHEDULE_DATES_LIST, (Serializable) scheduleDatesList);
        args.putSerializable(ARG_PAGE_SCHEDULE_DAYS, (Serializable) scheduleDays);
        args.putSerializable(ARG_PAGE_SCHEDULE_CYCLES, (Serializable) scheduleCycles);
        args.putSerializable(ARG_PAGE_SCHEDULE_BREAKS, (Serializable) scheduleBreaks);
        args.putSerializable(ARG_PAGE_SCHEDULE_COUNTS, (Serializable) scheduleCounts);

        args.putSerializable(ARG_PAGE_NEXT_SCHEDULES, (Serializable) nextSchedules);

        args.putInt(ARG_PAGE_NUMBER_OF_DAY, numberOfDay);
        args.putInt(ARG_PAGE_LENGTH_OF_PERIOD, lengthOfPeriod);
        args.putBoolean(ARG_PAGE_IS_NEXT_PERIOD_FORECAST, isNextPeriodForecast);
        args.putInt(ARG_PAGE_NEXT_PERIOD_FORECAST, nextPeriodForecast);
        args.putInt(ARG_PAGE_OVULATION_START_DAY, ovulationStartDay);
        args.putInt(ARG_PAGE_OVULATION_FINISH_DAY, ovulationFinishDay);

        args.putString(ARG_PAGE_CYCLE_DESCRIPTION, currentDayCycleDescription);
        args.putBoolean(ARG_PAGE_CYCLE, currentDayCycle);
        args.putInt(ARG_PAGE_CYCLE_TYPE, currentDayCycleType);
        args.putBoolean(ARG_PAGE_CYCLE_IS_OVULATION, currentDayCycleIsOvulation);
        args.putInt(ARG_PAGE_CYCLE_OVULATION, currentDayCycleOvulation);
        args.putBoolean(ARG_PAGE_CYCLE_IS_NEXT_OVULATION, isNextOvulationForecast);
        args.putInt(ARG_PAGE_CYCLE_NEXT_OVULATION, nextOvulationForecast);

        args.putBoolean(ARG_PAGE_IS_PILLS_CALENDAR, isPillsCalendarEnabled);

        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loop below reads the schedule maps and id lists from these arguments, so the page
        // has to be created through getInstance.
        if (getArguments() != null) {
            appCategory = getArguments().getInt(ARG_APP_CATEGORY);
            currentDate = (Date) getArguments().getSerializable(ARG_CURRENT_DATE);
            startDate = (Date) getArguments().getSerializable(ARG_START_DATE);
            lineDividerResourceId = getArguments().getInt(ARG_PAGE_DIVIDER_ID);
            todoBackgroundResourceId = getArguments().getInt(ARG_TODO_BACKGROUND_ID);
            buttonMarginTop = getArguments().getInt(ARG_BUTTON_MARGIN_TOP);

            isPeriod = getArguments().getBoolean(ARG_PAGE_PERIOD_DAY);
            ovulationTest = getArguments().getInt(ARG_PAGE_OVULATION_TEST);
            pregnancyTest = getArguments().getInt(ARG_PAGE_PREGNANCY_TEST);
            sex = getArguments().getInt(ARG_PAGE_SEX);
            notes = getArguments().getString(ARG_PAGE_NOTES);
            temperature = getArguments().getFloat(ARG_PAGE_TEMPERATURE);

            scheduleTakenTimesIds = (ArrayList<Integer>) getArguments().getSerializable(ARG_PAGE_PILLS_TAKEN);
            scheduleMissedTimesIds = (ArrayList<Integer>) getArguments().getSerializable(ARG_PAGE_PILLS_MISSED);
            scheduleDeletedTimesIds = (ArrayList<Integer>) getArguments().getSerializable(ARG_PAGE_PILLS_DELETED);

            scheduleTimes = (Map<Integer, String>) getArguments().getSerializable(ARG_PAGE_SCHEDULE_TIMES);
            scheduleTitles = (Map<Integer, String>) getArguments().getSerializable(ARG_PAGE_SCHEDULE_TITLES);
            scheduleIds = (Map<Integer, Integer>) getArguments().getSerializable(ARG_PAGE_SCHEDULE_IDS);
            scheduleComments = (Map<Integer, String>) getArguments().getSerializable(ARG_PAGE_SCHEDULE_COMMENTS);
            scheduleTimesList = (Map<Integer, String>) getArguments().getSerializable(ARG_PAGE_SCHEDULE_TIMES_LIST);
            scheduleDatesList = (Map<Integer, String>) getArguments().getSerializable(ARG_PAGE_SCHEDULE_DATES_LIST);
            scheduleDays = (Map<Integer, Integer>) getArguments().getSerializable(ARG_PAGE_SCHEDULE_DAYS);
            scheduleCycles = (Map<Integer, Integer>) getArguments().getSerializable(ARG_PAGE_SCHEDULE_CYCLES);
            scheduleBreaks = (Map<Integer, Integer>) getArguments().getSerializable(ARG_PAGE_SCHEDULE_BREAKS);
            scheduleCounts = (Map<Integer, Boolean>) getArguments().getSerializable(ARG_PAGE_SCHEDULE_COUNTS);

            nextSchedules = (Map<Integer, String>) getArguments().getSerializable(ARG_PAGE_NEXT_SCHEDULES);

            numberOfDay = getArguments().getInt(ARG_PAGE_NUMBER_OF_DAY);
            lengthOfPeriod = getArguments().getInt(ARG_PAGE_LENGTH_OF_PERIOD);
            isNextPeriodForecast = getArguments().getBoolean(ARG_PAGE_IS_NEXT_PERIOD_FORECAST);
            nextPeriodForecast = getArguments().getInt(ARG_PAGE_NEXT_PERIOD_FORECAST);

            currentDayCycleDescription = getArguments().getString(ARG_PAGE_CYCLE_DESCRIPTION);
            currentDayCycle = getArguments().getBoolean(ARG_PAGE_CYCLE);
            currentDayCycleType = getArguments().getInt(ARG_PAGE_CYCLE_TYPE);
            currentDayCycleIsOvulation = getArguments().getBoolean(ARG_PAGE_CYCLE_IS_OVULATION);
            currentDayCycleOvulation = getArguments().getInt(ARG_PAGE_CYCLE_OVULATION);
            isNextOvulationForecast = getArguments().getBoolean(ARG_PAGE_CYCLE_IS_NEXT_OVULATION);
            nextOvulationForecast = getArguments().getInt(ARG_PAGE_CYCLE_NEXT_OVULATION);
            ovulationStartDay = getArguments().getInt(ARG_PAGE_OVULATION_START_DAY);
            ovulationFinishDay = getArguments().getInt(ARG_PAGE_OVULATION_FINISH_DAY);

            isPillsCalendarEnabled = getArguments().getBoolean(ARG_PAGE_IS_PILLS_CALENDAR);
        }

        // The lists and counters are rebuilt from the arguments on every onCreate, so no state
        // from a previous instance carries over.
        todoItemListNeed = new ArrayList<>();
        todoItemListDone = new ArrayList<>();

        missedListSize = 0;
        deletedListSize = 0;
        todoListSize = 0;
        // The map is replaced by TrackerLab.sortByValue's result, and the loop walks that result
        // in iteration order, so both lists start in that order.
        scheduleTimes = TrackerLab.sortByValue(scheduleTimes);

        for (Map.Entry<Integer, String> entry : scheduleTimes.entrySet())
        {
            int key = entry.getKey();
            TodoItem item = new TodoItem(scheduleTitles.get(key), key, entry.getValue(),
                    scheduleIds.get(key), scheduleComments.get(key), scheduleTimesList.get(key),
                    scheduleDays.get(key), scheduleCycles.get(key), scheduleBreaks.get(key),
                    scheduleTakenTimesIds.contains(key), scheduleMissedTimesIds.contains(key),
                    scheduleDeletedTimesIds.contains(key), scheduleDatesList.get(key),
                    scheduleCounts.get(key));
            if (scheduleDeletedTimesIds.contains(key))
            {
                deletedListSize++;
            }
            else
            {
                todoListSize++;
                if (scheduleTakenTimesIds.contains(key) || scheduleMissedTimesIds.contains(key))
                {
                    if (scheduleMissedTimesIds.contains(key)) missedListSize++;
                    todoItemListDone.add(item);
                }
                else todoItemListNeed.add(item);
            }
        }

        isDoneListShow = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_day, container, false);

        // Mirrors the whole page around the vertical axis for right-to-left layouts.
        if (TrackerLab.isRTL())
        {
            rootView.setRotationY(180);
        }

        return rootView;
    }

    public void updatePeriodDays() {
        // A box that is already ticked fires no change, so isListener is only cleared when there
        // is one for the listener to skip.
        if (checkPeriod != null && !checkPeriod.isChecked()) {
            isListener = false;
            // This fires the check listener added in onStart, which sees isListener false, skips
            // the animation and the CheckListener call, and sets isListener back to true.
            checkPeriod.setChecked(true);
        }
    }

    /**
     * Returns null when appCategory hid the period section or before onViewCreated has run.
     */
    public View getCheckPeriod()
    {
        return checkPeriod;
    }

    public View getItemPeriod()
    {
        return itemPeriod;
    }

    /**
     * Returns null unless the pills section was built for this appCategory.
     */
    public View getItemPills()
    {
        return itemPills;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        interpolator = new BounceInterpolator(0.2, 20);
        animationPeriodStart = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        animationPeriodStart.setInterpolator(interpolator);
        animationTodoItem = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        animationTodoItem.setInterpolator(interpolator);

        isListener = true;

        // Font files are named by string resources and loaded from the app's assets on each view
        // creation.
        Typeface fontLight = Typeface.createFromAsset(getActivity().
                getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        Typeface fontBold = Typeface.createFromAsset(getActivity().
                getApplicationContext().getAssets(), getString(R.string.custom_font_bold));

        layoutScroll = (FrameLayout) view.findViewById(R.id.layoutScroll);

        TextView textDate = (TextView) view.findViewById(R.id.text_date);
        textDate.setTypeface(fontLight);
        textDate.setText(TrackerLab.dateToString(currentDate, "d MMMM"));

        TextView textWeek = (TextView) view.findViewById(R.id.text_day_week);
        textWeek.setTypeface(fontLight);
        textWeek.setText(TrackerLab.dateToString(currentDate, TrackerLab.DAY_OF_WEEK_FORMAT_FULL));

        cardShowHide = (CardView) view.findViewById(R.id.card_show_hide);

        // The period section exists only for categories 0 and 1; otherwise it is hidden and
        // textPeriodInfo, checkPeriod and itemPeriod stay null, so updatePeriodInfo2 and
        // updatePeriodInfo3 need this section to have been built.
        if (appCategory == 0 || appCategory == 1)
        {
            TextView textPeriodTitle = (TextView) view.findViewById(R.id.period_title);
            textPeriodTitle.setTypeface(fontBold);

            textPeriodInfo = (TextView) view.findViewById(R.id.period_info);
            textPeriodInfo.setTypeface(fontLight);

            // Rebuilds a CurrentDayCycle from the unpacked arguments; recalculate false sets the
            // text at once instead of after a delay.
            updatePeriodInfo3(new CurrentDayCycle(currentDayCycle, currentDayCycleType, numberOfDay,
                    lengthOfPeriod, isNextPeriodForecast, nextPeriodForecast, currentDayCycleIsOvulation,
                    currentDayCycleOvulation, isNextOvulationForecast, nextOvulationForecast,
                    ovulationStartDay, ovulationFinishDay, currentDayCycleDescription), false);

            checkPeriod = (CheckBox) view.findViewById(R.id.check_period);
            // Keeps the framework from restoring a saved check state over the value that comes
            // from the arguments.
            checkPeriod.setSaveEnabled(false);
            // Set before onStart adds the change listener, so this initial state triggers no
            // callback.
            checkPeriod.setChecked(isPeriod);

            itemPeriod = (RelativeLayout) view.findViewById(R.id.item_period);
            // Opens the period editor with the box's current state rather than isPeriod, so a tick
            // made on this page is carried over.
            itemPeriod.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PeriodUpdateActivity.class);
                    intent.putExtra("date", currentDate.getTime());
                    intent.putExtra("period_day", checkPeriod.isChecked());
                    intent.putExtra("ovulation_test", ovulationTest);
                    intent.putExtra("pregnancy_test", pregnancyTest);
                    intent.putExtra("sex", sex);
                    intent.putExtra("temperature", temperature);
                    startActivity(intent);
                }
            });
        }
        else
        {
            LinearLayout layoutPeriod = (LinearLayout) view.findViewById(R.id.layout_period);
            layoutPeriod.setVisibility(View.GONE);
        }

        // The pills section is built for categories 2, 3 and 4, and for category 0 only when the
        // pills calendar is enabled; category 1 never shows it.
        if (appCategory == 3 || appCategory == 4 || (appCategory == 0 && isPillsCalendarEnabled)
                || appCategory == 2)
        {
            FrameLayout layoutPeriodFooter = (FrameLayout) view.findViewById(R.id.footer_period);
            layoutPeriodFooter.setVisibility(View.GONE);

            TextView textPillsTitle = (TextView) view.findViewById(R.id.pills_title);
            textPillsTitle.setTypeface(fontBold);

            textPillsInfo = (TextView) view.findViewById(R.id.pills_info);
            textPillsInfo.setTypeface(fontLight);
            updatePillsInfo();

            itemPills = (RelativeLayout) view.findViewById(R.id.item_pills);
            itemPills.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ScheduleListActivity.class);
                    intent.putExtra("app_category", appCategory);
                    startActivity(intent);
                }
            });

            // The status mark is empty when no times are scheduled, when any time is still
            // pending, or when any is missed; only all taken gives the filled background. Example:
            // 3 times with 2 taken and 1 missed stays empty.
            todoStatus = view.findViewById(R.id.todo_color);
            if (todoListSize > 0)
            {
                if (todoItemListNeed.size() > 0 || missedListSize > 0)
                    todoStatus.setBackgroundResource(R.drawable.checkbox_empty);
                else todoStatus.setBackgroundResource(todoBackgroundResourceId);
            }
            else todoStatus.setBackgroundResource(R.drawable.checkbox_empty);

            textShowHide = (TextView) view.findViewById(R.id.text_show_hide_list);
            textShowHide.setTypeface(fontLight);

            // The show/hide card only makes sense with something in the done list, so it starts
            // hidden when that list is empty.
            if (todoItemListDone.size() == 0) cardShowHide.setVisibility(View.GONE);

            cardShowHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle itself is left to the host; doneListShow and doneListHide are the
                    // methods that change the view.
                    showListener.onButtonShow();
                }
            });

            // Held as a field so the change callbacks can move the card by editing these params
            // later.
            params = (LinearLayout.LayoutParams) cardShowHide.getLayoutParams();

            // buttonMarginTop is added here directly as a pixel count to the resolved
            // dimension.
            between = (int) getResources().getDimension(R.dimen.cardview_margin_between) + buttonMarginTop;
            // top is the vertical margin minus the card shadow height, and bottom is top minus the
            // between-cards dimension.
            top = (int) getResources().getDimension(R.dimen.activity_vertical_margin)
                    - (int) getResources().getDimension(R.dimen.card_shadow_height);
            bottom = top - (int) getResources().getDimension(R.dimen.cardview_margin_between);

            // With pending items the card sits at top below them; with none it uses between.
            if (todoItemListNeed.size() > 0) params.topMargin = top;
            else params.topMargin = between;

            mRecyclerViewNeed = (RecyclerView) view.findViewById(R.id.recyclerViewNeed);
            mRecyclerViewNeed.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The divider decoration gets true for the pending list and false for the done list.
            mRecyclerViewNeed.addItemDecoration(new SimpleDividerItemDecoration(getActivity(),
                    lineDividerResourceId, true));
            mDailyTodoAdapterNeed = new DailyTodoAdapter(getActivity(), currentDate, startDate,
                    todoItemListNeed, TODO_LIST_NEED);
            mRecyclerViewNeed.setAdapter(mDailyTodoAdapterNeed);

            // Both adapters forward future-date events to the static futureListener.
            mDailyTodoAdapterNeed.setOnItemFutureListener(new DailyTodoAdapter.FutureListener() {
                @Override
                public void onItemFuture() {
                    futureListener.onItemFuture();
                }
            });

            mDailyTodoAdapterNeed.setOnItemMissedToTakenListener(new DailyTodoAdapter.MissedToTakenListener() {
                @Override
                public void onItemMissedToTaken(Date currentDate, TodoItem todoItem) {

                }
            });

            // Handles a pending item being marked done. isAllDone needs the pending list empty and
            // no missed items, and then fills the status mark with a bounce.
            mDailyTodoAdapterNeed.setOnItemChangeListener(new DailyTodoAdapter.ChangeListener() {
                @Override
                public void onItemChange(Date currentDate, TodoItem item) {
                    boolean isAllDone = todoItemListNeed.size() == 0 && missedListSize == 0;
                    if (isAllDone)
                    {
                        todoStatus.setBackgroundResource(todoBackgroundResourceId);
                        todoStatus.startAnimation(animationTodoItem);
                    }

                    int scheduleTimeId = item.getTimeId();
                    int scheduleId = item.getScheduleId();
                    // formerState is true when an item reaches the done list and false when it
                    // leaves it, as in the done list's change listener below.
                    changeListener.onItemChange(isAllDone, currentDate, scheduleTimeId, scheduleId, true);

                    // Finds the first done item later than the new one, or at the same time with a
                    // larger schedule id, and inserts before it, so a done list ordered by time
                    // then schedule id stays ordered. Example: done [08:00 id 2, 12:00 id 1] and
                    // item 12:00 id 3 gives index 2 (end); item 12:00 id 0 gives index 1.
                    int index = 0;
                    for (int i = 0; i < todoItemListDone.size(); i++)
                    {
                        Date time1 = TrackerLab.storeToTime(item.getTime());
                        Date time2 = TrackerLab.storeToTime(todoItemListDone.get(i).getTime());

                        if (time1.before(time2) || (!time1.after(time2) && item.getScheduleId() <
                                todoItemListDone.get(i).getScheduleId())) break;
                        index++;
                    }

                    todoItemListDone.add(index, item);

                    // The range change after the insert rebinds every row from the new position
                    // onward, not only the inserted one.
                    mDailyTodoAdapterDone.notifyItemInserted(index);
                    mDailyTodoAdapterDone.notifyItemRangeChanged(index, todoItemListDone.size());

                    // The need list has just emptied, so the card moves to the between margin; the
                    // done list's change listener reverses this.
                    if (todoItemListNeed.size() == 0) params.topMargin = between;

                    // A size of 1 means this is the first done item, so the card becomes visible
                    // again.
                    if (todoItemListDone.size() == 1) cardShowHide.setVisibility(View.VISIBLE);

                    updatePillsInfo();
                }
            });

            // Rows in both lists open the editor through onItemClick.
            mDailyTodoAdapterNeed.setOnItemClickListener(this);

            mRecyclerViewDone = (RecyclerView) view.findViewById(R.id.recyclerViewDone);
            mRecyclerViewDone.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerViewDone.addItemDecoration(new SimpleDividerItemDecoration(getActivity(),
                    lineDividerResourceId, false));
            mDailyTodoAdapterDone = new DailyTodoAdapter(getActivity(), currentDate, startDate,
                    todoItemListDone, TODO_LIST_DONE);
            mRecyclerViewDone.setAdapter(mDailyTodoAdapterDone);

            mDailyTodoAdapterDone.setOnItemFutureListener(new DailyTodoAdapter.FutureListener() {
                @Override
                public void onItemFuture() {
                    futureListener.onItemFuture();
                }
            });

            // A missed done item turned taken stays in the done list; only missedListSize drops,
            // so the status mark can fill when nothing is pending and the last missed item is
            // resolved. It is reported with formerState true because the item remains done.
            mDailyTodoAdapterDone.setOnItemMissedToTakenListener(new DailyTodoAdapter.MissedToTakenListener() {
                @Override
                public void onItemMissedToTaken(Date currentDate, TodoItem item) {
                    missedListSize--;

                    boolean isAllDone = todoItemListNeed.size() == 0 && missedListSize == 0;
                    if (isAllDone) todoStatus.setBackgroundResource(todoBackgroundResourceId);

                    int pillsItemId = item.getTimeId();
                    int pillsScheduleId = item.getScheduleId();
                    changeListener.onItemChange(isAllDone, currentDate, pillsItemId, pillsScheduleId, true);

                    updatePillsInfo();
                }
            });

            mDailyTodoAdapterDone.setOnItemChangeListener(new DailyTodoAdapter.ChangeListener() {
                @Override
                public void onItemChange(Date currentDate, TodoItem item) {
                    boolean isAllDone = todoItemListDone.size() == todoListSize - 1;
                    if (isAllDone)
                    {
                        todoStatus.setBackgroundResource(R.drawable.checkbox_empty);
                        todoStatus.startAnimation(animationTodoItem);
                    }

                    int pillsItemId = item.getTimeId();
                    int pillsScheduleId = item.getScheduleId();
                    changeListener.onItemChange(isAllDone, currentDate, pillsItemId, pillsScheduleId, false);

                    // Same ordered insertion as for the done list, by time and then schedule id,
                    // into the pending list.
                    int index = 0;
                    for (int i = 0; i < todoItemListNeed.size(); i++)
                    {
                        Date time1 = TrackerLab.storeToTime(item.getTime());
                        Date time2 = TrackerLab.storeToTime(todoItemListNeed.get(i).getTime());

                        if (time1.before(time2) || (!time1.after(time2) && item.getScheduleId() <
                                todoItemListNeed.get(i).getScheduleId())) break;
                        index++;
                    }

                    todoItemListNeed.add(index, item);

                    mDailyTodoAdapterNeed.notifyItemInserted(index);
                    mDailyTodoAdapterNeed.notifyItemRangeChanged(index, todoItemListNeed.size());

                    // The first item back in the pending list moves the card back to the top
                    // margin.
                    if (todoItemListNeed.size() == 1) params.topMargin = top;

                    if (todoItemListDone.size() == 0) cardShowHide.setVisibility(View.GONE);

                    updatePillsInfo();
                }
            });

            mDailyTodoAdapterDone.setOnItemClickListener(this);

            // When the preference getDoneListShow returns true the done list starts hidden and the
            // button offers to show it; otherwise it starts visible with the bottom margin.
            if (MainPreferences.getInstance(getActivity()).getDoneListShow())
            {
                textShowHide.setText(R.string.button_show_done);
                mRecyclerViewDone.setVisibility(View.GONE);
                params.bottomMargin = 0;
            }
            else
            {
                textShowHide.setText(R.string.button_hide_done);
                params.bottomMargin = bottom;
            }
        }
        else
        {
            // Without the pills section the show/hide card is hidden too, so doneListShow and
            // doneListHide need this section to have been built.
            LinearLayout layoutPills = (LinearLayout) view.findViewById(R.id.layout_pills);
            layoutPills.setVisibility(View.GONE);

            cardShowHide.setVisibility(View.GONE);
        }

        // Notes appear only for categories 0 and 3 and only when the note is non-empty.
        if ((appCategory == 0 || appCategory == 3) && !notes.equals(""))
        {
            TextView textNotesTitle = (TextView) view.findViewById(R.id.notes_title);
            textNotesTitle.setTypeface(fontBold);

            TextView textNotesInfo = (TextView) view.findViewById(R.id.notes_info);
            textNotesInfo.setTypeface(fontLight);
            textNotesInfo.setText(TrackerLab.getPreviewNote(getActivity(), notes));

            View notesStatus = view.findViewById(R.id.notes_color);
            notesStatus.setBackgroundResource(todoBackgroundResourceId);

            RelativeLayout itemNotes = (RelativeLayout) view.findViewById(R.id.item_notes);
            itemNotes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NotesUpdateActivity.class);
                    intent.putExtra("date", currentDate.getTime());
                    intent.putExtra("comment", notes);
                    startActivity(intent);
                }
            });
        }
        else
        {
            LinearLayout layoutNotes = (LinearLayout) view.findViewById(R.id.layout_notes);
            layoutNotes.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the period summary from separate values and writes it to textPeriodInfo, spelling out
     * the ovulation wording inline; updatePeriodInfo3 produces its text from a CurrentDayCycle and
     * TrackerLab formatters instead.
     */
    public void updatePeriodInfo2(boolean currentDayCycle, int currentDayCycleType, int numberOfDay,
                                  int lengthOfPeriod, boolean isNextPeriodForecast,
                                  int nextPeriodForecast, boolean currentDayCycleIsOvulation,
                                  int currentDayCycleOvulation, boolean isNextOvulationForecast,
                                  int nextOvulationForecast, int ovulationStartDay, int ovulationFinishDay,
                                  String currentDayCycleDescription, boolean recalculate) {
        String textPeriods = "";
        // Dates are compared by formatting both with DATE_TO_INT_FORMAT and comparing the strings,
        // so two dates count as the same when their formatted strings match.
        SimpleDateFormat dateFormat = new SimpleDateFormat(TrackerLab.DATE_TO_INT_FORMAT);

        // The greeting line is added only on the page whose date matches startDate and only when a
        // name is stored in preferences.
        String hello = "";
        if (dateFormat.format(currentDate).equals(dateFormat.format(startDate)) &&
                !MainPreferences.getInstance(getActivity()).getName().equals(""))
        {
            hello = TrackerLab.helloFormat(getActivity()) + "\n";
        }

        if (currentDayCycle) {
            if (dateFormat.format(currentDate).equals(dateFormat.format(startDate))) {
                textPeriods = hello + getString(R.string.info_today) + " ";
            } else {
                textPeriods = hello + getString(R.string.info_the);
            }
            textPeriods += TrackerLab.ordinalFormat(numberOfDay, getString(R.string.info_end_first),
                    getString(R.string.info_end_second), getString(R.string.info_end_third),
                    getString(R.string.info_end_th)) + " " + getString(R.string.info_day);
            // Type 1 adds the cycle length with the past-cycle wording, 2 and 3 add current and
            // next cycle wording, and any other value adds nothing.
            if (currentDayCycleType == 1) {
                textPeriods += getString(R.string.info_from) + lengthOfPeriod + " " +
                        getString(R.string.info_of_cycle, getString(R.string.info_of_past_cycle));
            } else if (currentDayCycleType == 2) {
                textPeriods += " " + getString(R.string.info_of_cycle,
                        getString(R.string.info_of_current_cycle));
            } else if (currentDayCycleType == 3) {
                textPeriods += " " + getString(R.string.info_of_cycle,
                        getString(R.string.info_of_next_cycle));
            }
            if (currentDayCycleIsOvulation) {
                if (!textPeriods.equals("")) textPeriods += "\n";

                textPeriods += getString(R.string.info_the);

                if (currentDayCycleOvulation == 1) {
                    textPeriods += getString(R.string.info_day) + " " +
                            getString(R.string.info_ovulation_false);
                } else {
                    // For a window longer than one day this gives the day's position in it,
                    // numberOfDay - ovulationStartDay + 1. Example: window 12 to 16 on day 14
                    // gives 3rd and, since 14 < 16, "from 5"; day 16 gives 5th plus the last-day
                    // wording and no total.
                    if (ovulationFinishDay > ovulationStartDay) {
                        textPeriods += TrackerLab.ordinalFormat(numberOfDay - ovulationStartDay + 1,
                                getString(R.string.info_end_first),
                                getString(R.string.info_end_second),
                                getString(R.string.info_end_third),
                                getString(R.string.info_end_th)) + " ";
                        if (numberOfDay == ovulationFinishDay)
                            textPeriods += getString(R.string.info_and_last) + " ";
                    } else textPeriods += getString(R.string.info_the);

                    textPeriods += getString(R.string.info_day);

                    if (numberOfDay < ovulationFinishDay)
                        textPeriods += getString(R.string.info_from) +
                                (ovulationFinishDay - ovulationStartDay + 1);

                    textPeriods += " ";

                    if (currentDayCycleOvulation == 2) {
                        textPeriods += getString(R.string.info_ovulation_true);
                    } else if (currentDayCycleOvulation == 3) {
                        if (currentDayCycleType == 1) {
                            textPeriods += getString(R.string.info_of_fertility_window,
                                    getString(R.string.info_of_past_fertility_window));
                        } else if (currentDayCycleType == 2) {
                            textPeriods += getString(R.string.info_of_fertility_window,
                                    getString(R.string.info_of_current_fertility_window));
                        } else if (currentDayCycleType == 3) {
                            textPeriods += getString(R.string.info_of_fertility_window,
                                    getString(R.string.info_of_next_fertility_window));
                        }
                    }
                }
            }
            // The forecast is shown only when it falls within the number of days set in the
            // ovulation preference.
            if (isNextOvulationForecast && nextOvulationForecast <=
                    MainPreferences.getInstance(getActivity()).getOvulationBeforeDays()) {
                if (!textPeriods.equals("")) textPeriods += "\n";

                textPeriods += getString(R.string.info_expected_ovulation_in) + " " +
                        TrackerLab.multiFormat(nextOvulationForecast, getString(R.string.info_day),
                                getString(R.string.info_days), getString(R.string.info_days_ex_1),
                                getString(R.string.info_days_ex_2));
            }
            if (isNextPeriodForecast && nextPeriodForecast <=
                    MainPreferences.getInstance(getActivity()).getPeriodBeforeDays()) {
                if (!textPeriods.equals("")) textPeriods += "\n";

                // A positive forecast reads as days until the period; zero or below means it has
                // begun, and 1 - nextPeriodForecast gives the day number. Example: 0 gives the 1st
                // day and -2 the 3rd.
                if (nextPeriodForecast > 0) {
                    textPeriods += getString(R.string.info_expected_period_in) + " " +
                            TrackerLab.multiFormat(nextPeriodForecast, getString(R.string.info_day),
                                    getString(R.string.info_days), getString(R.string.info_days_ex_1),
                                    getString(R.string.info_days_ex_2));
                } else {
                    textPeriods += getString(R.string.info_the) +
                            TrackerLab.ordinalFormat(1 - nextPeriodForecast,
                                    getString(R.string.info_end_first),
                                    getString(R.string.info_end_second),
                                    getString(R.string.info_end_third),
                                    getString(R.string.info_end_th)) + " " +
                            getString(R.string.info_day) + " " + getString(R.string.info_of_cycle,
                                    getString(R.string.info_of_expected_period));
                }
            }
        } else {
            if (dateFormat.format(currentDate).equals(dateFormat.format(startDate))) {
                textPeriods = hello + getString(R.string.info_no_data_period) + " " + getString(R.string.info_for_today);
            } else {
                textPeriods = hello + getString(R.string.info_no_data_period) + " " + getString(R.string.info_for_this_day);
            }
        }

        // With recalculate the text is set 300 ms later through the view's message queue; the copy
        // into a local is needed because the anonymous Runnable can only capture an effectively
        // final variable.
        if (recalculate)
        {
            String finalTextPeriods = textPeriods;
            textPeriodInfo.postDelayed(new Runnable() {
                public void run() {
                    textPeriodInfo.setText(finalTextPeriods);
                }
            }, 300);
        }
        else textPeriodInfo.setText(textPeriods);
    }

    /**
     * Builds the same period summary as updatePeriodInfo2 from a CurrentDayCycle, leaving the
     * ovulation and forecast sentences to TrackerLab and joining parts with the info_hello_space
     * string instead of a newline.
     */
    public void updatePeriodInfo3(CurrentDayCycle cycle, boolean recalculate) {
        String textPeriods = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(TrackerLab.DATE_TO_INT_FORMAT);

        String hello = "";
        if (dateFormat.format(currentDate).equals(dateFormat.format(startDate)) &&
                !MainPreferences.getInstance(getActivity()).getName().equals(""))
        {
            hello = TrackerLab.helloFormat(getActivity()) + "\n";
        }

        if (cycle.getCycle()) {
            if (dateFormat.format(currentDate).equals(dateFormat.format(startDate))) {
                textPeriods = hello + getString(R.string.info_today) + " ";
            } else {
                textPeriods = hello + getString(R.string.info_the);
            }
            textPeriods += TrackerLab.ordinalFormat(cycle.getNumberOfDay(),
                    getString(R.string.info_end_first), getString(R.string.info_end_second),
                    getString(R.string.info_end_third), getString(R.string.info_end_th)) + " " +
                    getString(R.string.info_day);
            if (cycle.getCycleType() == 1) {
                textPeriods += getString(R.string.info_from) + cycle.getCycleLength() + " " +
                        getString(R.string.info_of_cycle, getString(R.string.info_of_past_cycle));
            } else if (cycle.getCycleType() == 2) {
                textPeriods += " " + getString(R.string.info_of_cycle,
                        getString(R.string.info_of_current_cycle));
            } else if (cycle.getCycleType() == 3) {
                textPeriods += " " + getString(R.string.info_of_cycle,
                        getString(R.string.info_of_next_cycle));
            }
            if (cycle.getIsOvulation())
            {
                if (!textPeriods.equals("")) textPeriods += getString(R.string.info_hello_space);
                textPeriods += TrackerLab.ovulationFormat(getActivity(), cycle, false);
            }
            // Ovulation and period forecasts are appended only when within the day counts set in
            // preferences, as in updatePeriodInfo2.
            if (cycle.getIsNextOvulationForecast() && cycle.getNextOvulationForecast() <=
                    MainPreferences.getInstance(getActivity()).getOvulationBeforeDays())
            {
                if (!textPeriods.equals("")) textPeriods += getString(R.string.info_hello_space);
                textPeriods += TrackerLab.nextOvulationFormat(getActivity(), cycle);
            }
            if (cycle.getIsNextPeriodForecast() && cycle.getNextPeriodForecast() <=
                    MainPreferences.getInstance(getActivity()).getPeriodBeforeDays())
            {
                if (!textPeriods.equals("")) textPeriods += getString(R.string.info_hello_space);
                textPeriods += TrackerLab.nextPeriodFormat(getActivity(), cycle);
            }
        } else {
            if (dateFormat.format(currentDate).equals(dateFormat.format(startDate))) {
                textPeriods = hello + getString(R.string.info_no_data_period) + " " +
                        getString(R.string.info_for_today);
            } else {
                textPeriods = hello + getString(R.string.info_no_data_period) + " " +
                        getString(R.string.info_for_this_day);
            }
        }

        // Same delayed or immediate setText choice as in updatePeriodInfo2.
        if (recalculate)
        {
            String finalTextPeriods = textPeriods;
            textPeriodInfo.postDelayed(new Runnable() {
                public void run() {
                    textPeriodInfo.setText(finalTextPeriods);
                }
            }, 300);
        }
        else textPeriodInfo.setText(textPeriods);
    }

    private void updatePillsInfo() {
        String textPills = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(TrackerLab.DATE_TO_INT_FORMAT);

        String hello = "";
        // Categories 0 and 1 also build the period section, whose text carries the greeting, so
        // the pills text greets only for the other categories.
        if (appCategory != 0 && appCategory != 1
                && dateFormat.format(currentDate).equals(dateFormat.format(startDate)) &&
                !MainPreferences.getInstance(getActivity()).getName().equals(""))
        {
            hello = TrackerLab.helloFormat(getActivity()) + "\n";
        }

        if (todoListSize > 0) {
            // Taken count is the done list minus missed items. Example: 3 done with 1 missed reads
            // as 2 taken and 1 missed.
            int todoListDoneSize = todoItemListDone.size() - missedListSize;
            textPills = hello + TrackerLab.multiFormat(todoListSize, getString(R.string.info_scheduled_pill),
                    getString(R.string.info_scheduled_pills),
                    getString(R.string.info_scheduled_pills_ex_1),
                    getString(R.string.info_scheduled_pills_ex_2));
            if (dateFormat.format(currentDate).equals(dateFormat.format(startDate))) {
                textPills += " " + getString(R.string.info_for_today);
            } else {
                textPills += " " + getString(R.string.info_for_this_day);
            }
            if (todoListDoneSize > 0) {
                textPills += getString(R.string.info_hello_space) +
                        TrackerLab.multiFormat(todoListDoneSize, getString(R.string.info_pill) +
                                        " " + getString(R.string.info_taken),
                                getString(R.string.info_pills) +
                                        " " + getString(R.string.info_taken_ex),
                                getString(R.string.info_pills_ex_1) +
                                        " " + getString(R.string.info_taken_ex),
                                getString(R.string.info_pills_ex_2) +
                                        " " + getString(R.string.info_taken_ex));
            }
            if (missedListSize > 0) {
                textPills += getString(R.string.info_hello_space) +
                        TrackerLab.multiFormat(missedListSize, getString(R.string.info_pill) +
                                        " " + getString(R.string.info_missed),
                                getString(R.string.info_pills) +
                                        " " + getString(R.string.info_missed_ex),
                                getString(R.string.info_pills_ex_1) +
                                        " " + getString(R.string.info_missed_ex),
                                getString(R.string.info_pills_ex_2) +
                                        " " + getString(R.string.info_missed_ex));
            }
            // With nothing taken or missed yet, a none-taken phrase is added instead of the two
            // counts.
            if (todoListDoneSize == 0 && missedListSize == 0)
            {
                textPills += getString(R.string.info_hello_space) + getString(R.string.info_none_pills_taken);
            }
        } else {
            if (dateFormat.format(currentDate).equals(dateFormat.format(startDate))) {
                textPills = hello + getString(R.string.info_no_scheduled_pills) + " " +
                        getString(R.string.info_for_today);
            } else {
                textPills = hello + getString(R.string.info_no_scheduled_pills) + " " +
                        getString(R.string.info_for_this_day);
            }
        }

        // Upcoming schedules are appended after a comma whenever the map has entries, in both the
        // scheduled and the nothing-scheduled case.
        if (nextSchedules.size() > 0)
        {
            if (!textPills.equals("")) textPills += ", ";
            textPills += TrackerLab.nextSchedulesFormat(getActivity(), nextSchedules);
        }

        textPillsInfo.setText(textPills);
    }

    /**
     * Requests focus for layoutScroll, which is bound in onViewCreated, so it has to be called
     * after the view exists.
     */
    public void scrollUp()
    {
        layoutScroll.requestFocus();
    }

    /**
     * Hides the done list and drops the card's bottom margin to 0; needs the pills section to have
     * been built.
     */
    public void doneListHide()
    {
        mRecyclerViewDone.setVisibility(View.GONE);
        textShowHide.setText(R.string.button_show_done);
        params.bottomMargin = 0;
    }

    /**
     * Shows the done list and restores the bottom margin computed in onViewCreated.
     */
    public void doneListShow()
    {
        mRecyclerViewDone.setVisibility(View.VISIBLE);
        textShowHide.setText(R.string.button_hide_done);

        params.bottomMargin = bottom;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (checkPeriod != null) checkPeriod.destroyDrawingCache();
    }

    /**
     * The listener is added here, after onViewCreated has set the initial state, and replaced on
     * every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (checkPeriod != null) {
            checkPeriod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A false isListener means the change came from updatePeriodDays; it is
                    // swallowed once and the flag is restored.
                    if (isListener) {
                        checkPeriod.startAnimation(animationPeriodStart);

                        // Ticking a date after startDate is undone at once. That setChecked(false)
                        // re-enters this listener with isListener still true, so it animates again
                        // and, being unchecked, reports false to checkListener; futureListener
                        // then runs 200 ms later.
                        if (checkPeriod.isChecked() && currentDate.after(startDate)) {
                            checkPeriod.setChecked(false);
                            checkPeriod.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    futureListener.onItemFuture();
                                }
                            }, 200);
                        } else {
                            checkListener.onPeriodCheck(currentDate, isChecked);
                        }
                    } else isListener = true;
                }
            });
        }
    }

    /**
     * The ShowListener and ChangeListener are kept per instance, while setOnPeriodCheckListener
     * and setOnItemFutureListener replace a value shared by every instance.
     */
    public void setOnButtonShowListener(ShowListener listener) {
        this.showListener = listener;
    }

    public void setOnItemChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnPeriodCheckListener(CheckListener listener) {
        checkListener = listener;
    }

    public void setOnItemFutureListener(FutureListener listener) {
        futureListener = listener;
    }

    @Override
    public void onItemClick(int position, View view, Date currentDate, TodoItem todoItem, boolean formerState) {
        ArrayList<Integer> scheduleTimesIds = new ArrayList<>();
        ArrayList<String> scheduleTimes = new ArrayList<>();

        for (Map.Entry<Integer, String> entry : todoItem.getMapIdTime().entrySet()) {
            scheduleTimesIds.add(entry.getKey());
            scheduleTimes.add(entry.getValue());
        }

        String countText = "";
        // For counted schedules the title gets the day number, computed from the days between the
        // schedule start and this page. With days plus breaks above zero it wraps: days 21, breaks
        // 7 and 30 days elapsed give 30 % 28 + 1 = 3. Otherwise it is the elapsed days plus 1.
        if (todoItem.getIsCount()) {
            int count = TrackerLab.getDaysBetweenTwoDates(TrackerLab.storeToDate(todoItem.getStartDate()), currentDate);
            if (todoItem.getDays() + todoItem.getBreaks() > 0) {
                countText = getActivity().getString(R.string.info_hello_space) + getActivity().getString(R.string.info_day) + " " +
                        (count % (todoItem.getDays() + todoItem.getBreaks()) + 1);
            } else {
                countText = getActivity().getString(R.string.info_hello_space) + getActivity().getString(R.string.info_day) + " " + (count + 1);
            }
        }

        Intent intent;
        intent = new Intent(getActivity(), TodoUpdateActivity.class);
        intent.putExtra("time_id", todoItem.getTimeId());
        intent.putExtra("schedule_id", todoItem.getScheduleId());
        intent.putExtra("schedule_count", todoItem.getIsCount());
        intent.putExtra("date", currentDate.getTime());
        intent.putExtra("title", todoItem.getTitle());
        intent.putExtra("title_count", todoItem.getTitle() + countText);
        intent.putExtra("time", todoItem.getTime());
        intent.putExtra("comment", todoItem.getDescription());
        // The adapter's formerState is passed on unchanged as the flag extra.
        intent.putExtra("flag", formerState);
        intent.putExtra("flag_missed", todoItem.getIsMissed());
        intent.putExtra("schedule_ids", scheduleTimesIds);
        intent.putExtra("schedule_date", todoItem.getStartDate());
        intent.putExtra("schedule_times", scheduleTimes);
        intent.putExtra("schedule_days", todoItem.getDays());
        intent.putExtra("schedule_cycles", todoItem.getCycles());
        intent.putExtra("schedule_breaks", todoItem.getBreaks());
        startActivity(intent);
    }

    /**
     * Reports each move of a time: formerState is true when it reaches the done list or a missed
     * item turns taken, false when it returns to pending; isAllListDone carries the callback's
     * isAllDone value.
     */
    public interface ChangeListener {
        void onItemChange(boolean isAllListDone, Date currentDate, int scheduleTimeId, int scheduleId, boolean formerState);
    }

    /**
     * Called with the date and the box's new state whenever the listener added in onStart handles
     * a change.
     */
    public interface CheckListener {
        void onPeriodCheck(Date currentDate, boolean checked);
    }

    /**
     * Called when the user acts on a future date, from the period check box or forwarded from
     * either adapter.
     */
    public interface FutureListener {
        void onItemFuture();
    }

    /**
     * Called when the show/hide card is tapped.
     */
    public interface ShowListener {
        void onButtonShow();
    }
}
