/*
 * Lists the in-app messages whose preferences are enabled and opens MessageActivity for the one
 * tapped. messagesUpdate rebuilds the list from MainPreferences each time it is called. initPager
 * calls it once while wiring the RecyclerView and adapter, and onStart calls it again on later
 * visits so flags changed by MessageActivity show up. The empty-state container replaces the
 * scroll container whenever the list is empty.
 */
package com.soldevio.calendar;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.adapters.MessagesAdapter;
import com.soldevio.calendar.helper.Message;
import com.soldevio.calendar.helper.SimpleDividerItemDecoration;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;

import java.util.ArrayList;

/**
 * Activity that shows a list of messages.
 */

public class MessagesActivity extends VisibleActivity {

    /**
     * Only one of these two containers is shown at a time: dataContainer when messages has
     * entries, noneContainer when it is empty.
     */
    private ScrollView dataContainer;
    private RelativeLayout noneContainer;

    /**
     * Replaced by a new list on every messagesUpdate call, then handed to the adapter.
     */
    private ArrayList<Message> messages;
    private MessagesAdapter mMessagesAdapter;
    /**
     * False only between initPager and the first onStart, so the list built in onCreate is not
     * rebuilt straight away. onStart then sets it true, so each later onStart rebuilds the list.
     */
    private boolean isDataChanged;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Load current style
        TypedArray array = getResources().obtainTypedArray(R.array.theme_style_array);
        int style = array.getResourceId(MainPreferences.getInstance(MessagesActivity.this).getThemeId(), 0);
        setTheme(style);
        array.recycle();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages);

        initToolBar();
        initPager();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Trace: onCreate builds the list and clears the flag, and the first onStart skips the
        // rebuild and sets the flag. When the user returns from MessageActivity, onStart finds the
        // flag true and rebuilds, picking up the preference that screen just set to false.
        if (isDataChanged) {
            messagesUpdate();
            // The adapter must be given the new list object because messagesUpdate replaced the
            // old one rather than changing it.
            mMessagesAdapter.setMessages(messages);
            mMessagesAdapter.notifyDataSetChanged();

            if (messages.size() > 0) {
                noneContainer.setVisibility(View.GONE);
                dataContainer.setVisibility(View.VISIBLE);
            } else {
                dataContainer.setVisibility(View.GONE);
                noneContainer.setVisibility(View.VISIBLE);
            }
        }

        isDataChanged = true;
    }

    private void initToolBar() {
        // Set a toolbar to replace the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);

        Drawable drawable = AppCompatResources.getDrawable(this, TrackerLab.isRTL()
                ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title),
                PorterDuff.Mode.SRC_IN);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Typeface fontToolbar = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_title));
        toolbarTitle.setTypeface(fontToolbar);
    }

    private void initPager() {

        // The list is built before the adapter, which receives it in its constructor below.
        messagesUpdate();
        isDataChanged = false;

        Typeface fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_light));

        RecyclerView recyclerView;

        dataContainer = findViewById(R.id.data_container);
        noneContainer = findViewById(R.id.noneContainer);

        TextView textError = (TextView) findViewById(R.id.textError);
        textError.setTypeface(fontLight);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addItemDecoration(
                new SimpleDividerItemDecoration(this, R.drawable.line_divider_padding,
                        getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin)));

        mMessagesAdapter = new MessagesAdapter(this, messages);
        recyclerView.setAdapter(mMessagesAdapter);
        mMessagesAdapter.setOnItemClickListener(new MessagesAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, int id) {
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                // The clicked message's id selects the branch in MessageActivity, and "flag" set
                // to true gives it the email toolbar title.
                intent.putExtra("id", id);
                intent.putExtra("flag", true);
                startActivity(intent);
            }
        });

        // Same visibility rule as in onStart, applied once for the first build.
        if (messages.size() > 0) {
            noneContainer.setVisibility(View.GONE);
            dataContainer.setVisibility(View.VISIBLE);
        } else {
            dataContainer.setVisibility(View.GONE);
            noneContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds at most three entries, in the fixed order rate, sleep mode, remove ads, each only when
     * its is...Message preference is true. The last constructor argument is the getIsDialog value
     * under the key that MessageActivity sets to false when that message is opened.
     */
    private void messagesUpdate() {

        messages = new ArrayList<>();

        if (MainPreferences.getInstance(MessagesActivity.this).isRateMessage()) {
            messages.add(new Message(
                    Message.ID_APP_RATE,
                    getString(R.string.rate_dialog_title),
                    getString(R.string.rate_dialog_message),
                    MainPreferences.getInstance(MessagesActivity.this).getIsDialog("PREF_IS_RATE_DIALOG")));
        }

        if (MainPreferences.getInstance(MessagesActivity.this).isProtectedMessage()) {
            messages.add(new Message(
                    Message.ID_SLEEP_MODE,
                    getString(R.string.notifications_not_working_question),
                    getString(R.string.notifications_not_working_intro),
                    MainPreferences.getInstance(MessagesActivity.this).getIsDialog(MainPreferences.PREF_IS_PROTECTED_DIALOG)));
        }

        if (MainPreferences.getInstance(MessagesActivity.this).isRemoveAdsMessage()) {
            messages.add(new Message(
                    Message.ID_REMOVE_ADS_MODE,
                    getString(R.string.drawer_item_pro),
                    getString((MyApp.getCategoryType() == 4
                            || MyApp.getCategoryType() == 3)
                            ? R.string.premium_advantages_pills : R.string.premium_advantages),
                    MainPreferences.getInstance(MessagesActivity.this).getIsDialog("PREF_IS_REMOVE_ADS_DIALOG")));
        }
    }
}
