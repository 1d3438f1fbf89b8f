/*
 * Shows a detail screen for one cycle whose start and end dates, day counts and active flag arrive
 * as intent extras. onCreate sets the theme, reads the extras, builds the toolbar, labels and two
 * line charts, shows the wait view, then starts a loader that queries the period rows between the
 * two dates in ascending order. onLoadFinished either shows the empty view or runs getData, which
 * turns the rows into one chart point per day plus a day-indexed label list, and then showData.
 * The sliding panel swaps between a small chart and a full chart with a marker.
 */
package com.soldevio.calendar;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.soldevio.calendar.helper.CustomMarkerView;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class CycleInfoActivity extends VisibleActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id; only one loader is started, so it is not checked in the callbacks.
     */
    private final static int DATA_LOADER = 1;

    /**
     * Cycle bounds from the intent; they set both the query range and the chart's x range.
     */
    private Date dateFrom;
    private Date dateTo;
    private int daysGone;
    private int daysLeft;
    private boolean isActive;

    private int colorPrimary;

    private float density;
    private int colorChartLine;
    private int colorChartGrid;
    private int chartColorTransparent;

    private Typeface fontLight;
    private FrameLayout waitContainer;
    private FrameLayout dataContainer;
    private RelativeLayout noneContainer;
    private LinearLayout layoutTemperatureFull;
    private RelativeLayout layoutTemperatureSmall;
    private RelativeLayout layoutTemperature;
    private FrameLayout topPaddingLayout;
    private SlidingUpPanelLayout slidingPanel;
    private TextView cycleInfo;
    private LineChart lineChartSmall, lineChartFull;

    /**
     * Built by updateLineSet from the lists getData fills, so they are only valid after a
     * non-empty load.
     */
    private LineData  lineDataSmall, lineDataFull;
    /**
     * yLineVals holds one entry per day with a temperature; yEmptyVals holds one entry per day
     * across the whole padded range.
     */
    private ArrayList<Entry> yLineVals, yEmptyVals;
    /**
     * xVals and yMarkerVals are both indexed by day position, starting at the day before dateFrom.
     */
    private ArrayList<String> xVals, yMarkerVals;
    private CustomMarkerView mv;
    private DecimalFormat fullFormat;
    /**
     * Date of the last x position already accounted for; setBetweenData measures gaps from it and
     * moves it forward.
     */
    private Date lastDate;
    /**
     * Next free x index, shared by getData and setBetweenData so that chart entries and marker
     * labels stay aligned.
     */
    private int indexOfDay;
    /**
     * Set once any row has a temperature; showData uses it to choose between drawing the charts
     * and hiding the temperature panel.
     */
    private boolean isTemperature;
    /**
     * Count of rows in range whose is_period column equals 1, whether or not they hold a
     * temperature.
     */
    private int periodLength;

    private int temperatureType;
    private String temperatureUnits;

    /**
     * The order of the init calls matters: initLayout reads the intent values set by
     * initExtraParams, and initLineChart uses the font that initLayout loads. The loader must
     * start last because onCreateLoader reads dateFrom and dateTo.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // For Activity - set BEFORE calling super.onCreate
        TypedArray themeStyles = getResources().obtainTypedArray(R.array.theme_style_array);
        // The saved preference is an index into the style array, and 0 is the fallback resource
        // id; the TypedArray is recycled once the id has been read.
        this.setTheme(themeStyles.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0));
        themeStyles.recycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_info);

        initAttributes();
        initExtraParams();
        initToolBar();
        initLayout();
        initLineChart();

        waitData();
        LoaderManager.getInstance(this).initLoader(DATA_LOADER, Bundle.EMPTY, this);
    }

    /**
     * Resolves the theme's primary colour to a plain int, which is later used as the fill of each
     * chart circle's hole.
     */
    private void initAttributes() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        colorPrimary = typedValue.data;
    }

    /**
     * Missing extras fall back to 0, so a date missing from the intent becomes the epoch and the
     * flag defaults to a past cycle.
     */
    private void initExtraParams() {
        dateFrom = new Date(getIntent().getLongExtra("date_from", 0));
        dateTo = new Date(getIntent().getLongExtra("date_to", 0));
        daysGone = getIntent().getIntExtra("days_gone", 0);
        daysLeft = getIntent().getIntExtra("days_left", 0);
        isActive = getIntent().getBooleanExtra("flag", false);
    }

    private void initToolBar() {
        // Set a Toolbar for this activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView tvTitle = (TextView)toolbar.findViewById(R.id.toolbarTitle);

        // In right-to-left layouts the forward arrow points toward the start side, so it serves as
        // the up arrow there.
        Drawable upArrow = AppCompatResources.getDrawable(this,
                TrackerLab.isRTL() ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp);
        int arrowColor = ContextCompat.getColor(this, R.color.color_text_title);
        upArrow.setColorFilter(arrowColor, PorterDuff.Mode.SRC_IN);
        
        setSupportActionBar(toolbar);
        // No action bar title - the toolbar's own TextView is used
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // Routes the up button through onBackPressed, so an expanded panel collapses before the
        // activity closes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title)));
    }

    private void initLayout() {
        fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        fullFormat = new DecimalFormat(TrackerLab.FULL_FORMAT); // Without symbols
        temperatureType = MainPreferences.getInstance(this).getTemperatureType();
        // Any other temperature type leaves temperatureUnits null, and that null ends up in the
        // marker labels.
        if (temperatureType == TrackerLab.TEMPERATURE_TYPE_FAHRENHEIT) {
            temperatureUnits = getString(R.string.temperature_fahrenheit_short);
        } else if (temperatureType == TrackerLab.TEMPERATURE_TYPE_CELSIUS) {
            temperatureUnits = getString(R.string.temperature_celsius_short);
        }

        TextView noneText = (TextView) findViewById(R.id.noneText);
        noneText.setTypeface(fontLight);

        TextView labelFull = (TextView) findViewById(R.id.itemTemperatureFullName);
        labelFull.setTypeface(fontLight);

        TextView labelSmall = (TextView) findViewById(R.id.itemTemperatureSmallName);
        labelSmall.setTypeface(fontLight);

        TextView cycleDate = (TextView) findViewById(R.id.cycleDate);
        cycleDate.setTypeface(fontLight);
        // With no days left only the elapsed count is shown; otherwise the text is the ordinal day
        // followed by the total. For example, daysGone 5 and daysLeft 23 give the ordinal of 5 and
        // then 28, with a tilde before 28 when the cycle is active.
        if (daysLeft == 0) {
            cycleDate.setText(TrackerLab.multiFormat(daysGone,
                    getString(R.string.info_day), getString(R.string.info_days), getString(R.string.info_days_ex_1), getString(R.string.info_days_ex_2)));
        } else {
            cycleDate.setText(new StringBuilder().append(TrackerLab.ordinalFormat(daysGone,
                    getString(R.string.info_end_first), getString(R.string.info_end_second), getString(R.string.info_end_third), getString(R.string.info_end_th)))
                    .append(" ").append(getString(R.string.info_day)).append(getString(R.string.info_from))
                    .append(isActive ? (getString(R.string.tilda) + " ") : "").append((Integer.toString(daysGone + daysLeft))).toString());
        }

        TextView cycleState = (TextView) findViewById(R.id.cycleState);
        cycleState.setTypeface(fontLight);
        if (isActive) {
            cycleState.setText(R.string.info_current_cycle);
        } else {
            cycleState.setText(R.string.info_past_cycle);
        }

        cycleInfo = (TextView) findViewById(R.id.cycleInfo);
        cycleInfo.setTypeface(fontLight);

        waitContainer = (FrameLayout)findViewById(R.id.wait_container);
        noneContainer = (RelativeLayout) findViewById(R.id.noneContainer);
        dataContainer = (FrameLayout)findViewById(R.id.data_container);
        topPaddingLayout = (FrameLayout)findViewById(R.id.topPaddingLayout);
        layoutTemperature = (RelativeLayout) findViewById(R.id.layoutTemperature);
        layoutTemperatureFull = (LinearLayout) findViewById(R.id.layoutTemperatureFull);
        layoutTemperatureSmall = (RelativeLayout) findViewById(R.id.layoutTemperatureSmall);
        // The full chart layout starts hidden because the panel opens collapsed with only the
        // small chart showing.
        layoutTemperatureFull.setVisibility(View.INVISIBLE);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float fl) { }
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    lineChartFull.highlightValues(null);
                    layoutTemperatureFull.setVisibility(View.VISIBLE);
                    layoutTemperatureSmall.setVisibility(View.GONE);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    layoutTemperatureSmall.setVisibility(View.VISIBLE);
                    layoutTemperatureFull.setVisibility(View.INVISIBLE);
                    lineChartFull.highlightValues(null);
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
    }

    private void initLineChart() {
        density = getResources().getDisplayMetrics().density;
        // One Description with empty text is shared by both charts to hide the library's default
        // label.
        Description description = new Description();
        description.setText(""); // Hide description label
        mv = new CustomMarkerView(this, R.layout.marker_view); // Create custom MarkerView

        colorChartLine = ContextCompat.getColor(this, R.color.color_chart_line);
        colorChartGrid = ContextCompat.getColor(this, R.color.color_chart_grid);
        chartColorTransparent = ContextCompat.getColor(this, R.color.color_chart_transparent);

        // The small chart is a bare line with no axes, legend, zoom or grid background.
        lineChartSmall = (LineChart) findViewById(R.id.chartLineSmall);
        lineChartSmall.setScaleEnabled(false);
        lineChartSmall.setNoDataText("");
        lineChartSmall.getAxisLeft().setEnabled(false);
        lineChartSmall.getXAxis().setEnabled(false);
        lineChartSmall.getAxisRight().setEnabled(false);
        lineChartSmall.getLegend().setEnabled(false);
        lineChartSmall.setDescription(description);
        lineChartSmall.setDrawGridBackground(false);

        lineChartFull = (LineChart) findViewById(R.id.chartLineFull);
        YAxis yAxisFull = lineChartFull.getAxisLeft();
        yAxisFull.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisFull.setDrawZeroLine(false);
        yAxisFull.setDrawAxisLine(false);
        // Five labels are forced at evenly spaced positions, and the top and bottom spacing pads
        // the range by 150 percent each way, so the line sits in the middle band.
        yAxisFull.setLabelCount(5, true);
        yAxisFull.setSpaceTop(150.0f);
        yAxisFull.setSpaceBottom(150.0f);
        yAxisFull.setXOffset(10f);
        yAxisFull.setTextSize(14f);
        yAxisFull.setTypeface(fontLight);
        yAxisFull.enableGridDashedLine(density * 0.5f, density * 5.0f, 0f);
        yAxisFull.setGridColor(colorChartGrid);
        yAxisFull.setGridLineWidth(density * 0.5f);
        yAxisFull.setTextColor(colorChartLine);

        lineChartFull.setScaleEnabled(false);
        lineChartFull.setNoDataText("");
        lineChartFull.getXAxis().setEnabled(false);
        lineChartFull.getAxisRight().setEnabled(false);
        lineChartFull.getLegend().setEnabled(false);
        lineChartFull.setDescription(description);
        lineChartFull.setDrawGridBackground(false);
        lineChartFull.setMarker(mv);
        // Offsets are given in dp and converted with density; at density 2 the left offset is 96
        // pixels, which leaves room for the outside y labels.
        lineChartFull.setViewPortOffsets(density * 48f, density * 8f, density * 26f, density * 8f);
    }

    /**
     * Exactly one of the wait, none and data containers is visible in each of these three states.
     */
    private void waitData() {
        dataContainer.setVisibility(View.INVISIBLE);
        noneContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    private void noneData() {
        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        noneContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after getData, because it uses the lists and flags that getData fills.
     */
    private void showData() {
        if (isTemperature) {
            updateLineSet();
            updateLineChart();
        } else {
            // With no temperatures, the panel shadow, the temperature area and the top padding are
            // removed, and only the cycle text is shown.
            slidingPanel.setShadowHeight(0);

            layoutTemperature.setVisibility(View.INVISIBLE);
            topPaddingLayout.setVisibility(View.GONE);
        }
        updateCycleInfo();

        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Each chart pairs the temperature line with the transparent full-range line. The same label
     * list is passed twice, once for each data set in a LineData.
     */
    private void updateLineSet() {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(initLineSetFull());
        dataSets.add(initEmptySet());
        lineDataFull = new LineData(dataSets);

        ArrayList<ILineDataSet> dataSets2 = new ArrayList<>();
        dataSets2.add(initLineSetSmall());
        dataSets2.add(initEmptySet());
        lineDataSmall = new LineData(dataSets2);

        List<ArrayList<String>> markerValues = new ArrayList<>();
        markerValues.add(yMarkerVals);
        markerValues.add(yMarkerVals);
        mv.setXValuesArray(xVals, markerValues);
    }

    /**
     * Highlighting stays enabled so that a tap can show the marker, but the crosshair lines are
     * turned off.
     */
    private LineDataSet initLineSetFull() {
        LineDataSet set = new LineDataSet(yLineVals, ""); // Create dataset from each entry
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setDrawHighlightIndicators(false);
        set.setColor(colorChartLine); // Line line color
        set.setDrawValues(false); // Hide default line values
        set.setDrawCircles(true);
        set.setCircleColor(colorChartLine);
        set.setDrawCircleHole(true);
        set.setCircleColorHole(colorPrimary);
        set.setLineWidth(density * 1.2f); // Line line width
        set.setCircleRadius(density * 1.0f); // Circle dot radius
        set.setCircleHoleRadius(density * 0.8f); // Circle dot radius hole
        return set;
    }

    /**
     * Highlighting is disabled because the small chart has no marker.
     */
    private LineDataSet initLineSetSmall() {
        LineDataSet set = new LineDataSet(yLineVals, ""); // Create dataset from each entry
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setHighlightEnabled(false);
        set.setColor(colorChartLine); // Line line color
        set.setDrawValues(false); // Hide default line values
        set.setDrawCircles(true);
        set.setCircleColor(colorChartLine);
        set.setDrawCircleHole(true);
        set.setCircleColorHole(colorPrimary);
        set.setLineWidth(density * 1.2f); // Line line width
        set.setCircleRadius(density * 1.0f); // Circle dot radius
        set.setCircleHoleRadius(density * 0.8f); // Circle dot radius hole
        return set;
    }

    /**
     * Transparent and without circles, so it only widens the x range to every day of the padded
     * span.
     */
    private LineDataSet initEmptySet() {
        LineDataSet set = new LineDataSet(yEmptyVals, ""); // Create dataset from each entry
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setHighlightEnabled(false);
        set.setDrawValues(false); // Hide default line values
        set.setDrawHighlightIndicators(false);
        set.setDrawCircles(false);
        set.setColor(chartColorTransparent);
        return set;
    }

    /**
     * fitScreen resets any viewport left from earlier data, and clearing highlights hides a stale
     * marker.
     */
    private void updateLineChart() {
        lineChartSmall.setData(lineDataSmall); // Update chart by set data
        lineChartSmall.fitScreen();
        lineChartSmall.highlightValues(null);

        lineChartFull.setData(lineDataFull); // Update chart by set data
        lineChartFull.fitScreen();
        lineChartFull.highlightValues(null);
    }

    /**
     * Three lines: start date, end date (with a tilde while the cycle is active) and the number of
     * period days, with dates in the device's short date format.
     */
    private void updateCycleInfo() {
        StringBuilder string = new StringBuilder();
        string.append(getString(R.string.update_date_start_name) + getString(R.string.double_dots)+ " " +
                DateFormat.getDateFormat(getApplicationContext()).format(dateFrom));
        string.append("\n" + getString(R.string.update_date_finish_name) + getString(R.string.double_dots) + " " +
                (isActive ? (getString(R.string.tilda) + " ") : "") + DateFormat.getDateFormat(getApplicationContext()).format(dateTo));
        string.append("\n" + getString(R.string.update_period_day) + getString(R.string.double_dots) + " " +
                TrackerLab.multiFormat(periodLength, getString(R.string.info_day), getString(R.string.info_days), getString(R.string.info_days_ex_1), getString(R.string.info_days_ex_2)));
        cycleInfo.setText(string.toString());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // SQL BETWEEN includes both bounds. The ascending order is required, because getData fills
        // gaps by assuming each date is later than the one before.
        return new CursorLoader(this,
                ContractClass.Periods.CONTENT_URI, // Table for query
                ContractClass.Periods.ALL_COLUMNS_PROJECTION, // Columns list
                "date BETWEEN ? AND ?", // Selection
                new String[]{TrackerLab.dateToStore(dateFrom), TrackerLab.dateToStore(dateTo)}, // Selection args
                "date ASC" // Sort order
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // moveToFirst also places the cursor where getData's loop expects to begin; a null or
        // empty cursor shows the empty view.
        if (data != null) {
            if (data.moveToFirst()) {
                getData(data);
                showData();
            } else {
                noneData();
            }
        } else {
            noneData();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }

    /**
     * All counters and lists are reset so that a repeated load does not add to the previous
     * results.
     */
    private void getData(Cursor cursor) { // In this case cursor contains only data between 'datefrom' and 'dateto' with step in days
        periodLength = 0;
        indexOfDay = 0;
        isTemperature = false;
        float yVal = 0;

        yLineVals = new ArrayList<>();
        yEmptyVals = new ArrayList<>();
        yMarkerVals = new ArrayList<>();
        xVals = new ArrayList<>();

        int datePos = cursor.getColumnIndex("date"); // Ask column positions
        int periodPos = cursor.getColumnIndex("is_period");
        int temperaturePos = cursor.getColumnIndex("temperature");

        // The range is padded by one day on each side; for dateFrom on day 1 and dateTo on day 8,
        // the x axis runs from day 0 to day 9.
        Calendar xLeft = TrackerLab.getDatePart(dateFrom);
        xLeft.add(Calendar.DATE, -1);
        Calendar xRight = TrackerLab.getDatePart(dateTo);
        xRight.add(Calendar.DATE, 1);

        // Starting from the padded left day makes the first gap fill give the labels for day 0 up
        // to the day before the first reading.
        lastDate = xLeft.getTime();
        Date closingDate = xRight.getTime();
        // Always begin from first record of cycle !
        while (!cursor.isAfterLast()) {
            // Read date from DB
            Date storeDate = TrackerLab.storeToDate(cursor.getString(datePos));

            // Rows without a temperature add no point; their days are later covered by gap labels.
            if (!cursor.isNull(temperaturePos)) {
                // The first reading passes true so that the padded start day also gets a label.
                // For a first reading on day 3 this adds labels for days 0, 1 and 2, and the point
                // lands at index 3.
                setBetweenData(storeDate, !isTemperature, false);
                if (!isTemperature) {
                    isTemperature = true;
                }
                yVal = cursor.getFloat(temperaturePos);
                if (temperatureType == TrackerLab.TEMPERATURE_TYPE_FAHRENHEIT) {
                    yVal = TrackerLab.celsiusToFahrenheit(yVal);
                }
                String formatedYVal = fullFormat.format(yVal);
                yLineVals.add(new Entry(indexOfDay, yVal)); // From 0, not 1

                yMarkerVals.add(formatedYVal + " " + temperatureUnits + "\n" +
                        TrackerLab.ordinalFormat(indexOfDay, getString(R.string.info_end_first), getString(R.string.info_end_second), getString(R.string.info_end_third), getString(R.string.info_end_th))
                        + " " + getString(R.string.info_day));

                lastDate = storeDate;
                indexOfDay++;
            }
            // Checked for every row, so the period count includes days that have no temperature.
            if (cursor.getInt(periodPos) == 1) {
                periodLength++;
            }
            cursor.moveToNext();
        }
        // Closes the range at the right padded day; with the last reading on day 6 and dateTo on
        // day 8, this adds labels for days 7, 8 and 9.
        setBetweenData(closingDate, false, true);

        // Number items for empty line
        indexOfDay = 0;
        // Runs once per padded day, 10 times for days 0 to 9, so xVals and yEmptyVals cover the
        // same positions as the marker labels.
        while (!xLeft.after(xRight)) {
            // Every filler point uses the last temperature read, or 0 when there was none, so the
            // transparent line stays inside the data's own y range.
            yEmptyVals.add(new Entry(indexOfDay, yVal)); // From 0, not 1
            indexOfDay++;

            xVals.add(TrackerLab.dateToString(xLeft.getTime(), TrackerLab.DISPLAY_DATE_FORMAT));
            xLeft.add(Calendar.DATE, 1);
        }
    }

    // Fill with empty data
    private void setBetweenData(Date date2, boolean isOtherDataBefore, boolean isOtherDataAfter) {
        // Day difference measured on LocalDate, so the time of day does not affect the count.
        int diff = Days.daysBetween(new LocalDate(lastDate), new LocalDate(date2)).getDays();
        // A gap of one day matters only at the edges: after the padded start, or before the padded
        // end. Between two readings on consecutive days, nothing needs to be added.
        if ((diff > 1) || (diff == 1 && (isOtherDataBefore || isOtherDataAfter))) {
            Calendar labelDateCal = TrackerLab.getDatePart(lastDate);
            Calendar currentDateCal = TrackerLab.getDatePart(date2);

            // True when at least one reading has already taken an index; at the closing call this
            // lets the loop skip that reading's day instead of labelling it.
            boolean hasPreviousData = indexOfDay > 0;
            boolean skipAfter = isOtherDataAfter;

            // Walks from lastDate toward date2, adding a placeholder label and an index for each
            // day. Between readings on days 3 and 6, day 3 is skipped once, and days 4 and 5
            // become indexes 4 and 5.
            while (labelDateCal.before(currentDateCal)) {
                // Skip the first day once when it already holds data
                if (!isOtherDataBefore && !skipAfter || skipAfter && hasPreviousData) {
                    labelDateCal.add(Calendar.DATE, 1);
                    isOtherDataBefore = true;
                    skipAfter = false;
                } else {
                    // Each placeholder takes one x index, so the next real point lands on its own
                    // day.
                    yMarkerVals.add(getString(R.string.none_data));
                    indexOfDay++;
                    labelDateCal.add(Calendar.DATE, 1);
                    lastDate = labelDateCal.getTime();
                }
            }
            // At the closing call the loop stops before the padded end day, so that last day gets
            // its label here.
            if (isOtherDataAfter) {
                yMarkerVals.add(getString(R.string.none_data));
                indexOfDay++;
            }
        }
    }

    /**
     * An expanded panel is collapsed first; the activity only closes from the collapsed state.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
