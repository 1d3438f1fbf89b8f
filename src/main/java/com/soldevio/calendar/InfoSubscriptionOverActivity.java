/*
 * Shown after a subscription has ended, it offers two paths: renew through PremiumActivity or keep
 * a limited set of pill schedules. Choosing the limit opens SelectSchedulesActivity for a result.
 * The returned ids become one content-provider batch that hides every schedule and shows only the
 * chosen ones again, and MainActivity is then started. The app_category extra picks the toolbar
 * title and is passed on to the selection screen. Back does not return to an earlier screen but
 * sends the user to the home launcher.
 */
package com.soldevio.calendar;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;

import java.util.ArrayList;

public class InfoSubscriptionOverActivity extends AppCompatActivity {

    /**
     * Read once in initExtraParams, and 0 when the extra is absent, which selects the first app
     * name below.
     */
    private int appCategory;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        TypedArray typedArray = getResources().obtainTypedArray(R.array.theme_style_array);
        int themeStyleId = MainPreferences.getInstance(this).getThemeId();
        setTheme(typedArray.getResourceId(themeStyleId, 0));
        typedArray.recycle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_subscription_over);
        initExtraParams();
        initToolBar();
        initLayout();
    }

    private void initExtraParams() {
        appCategory = getIntent().getIntExtra("app_category",0);
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        Typeface fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        toolbarTitle.setTypeface(fontTitle);
        // Values 0 to 2 and 3 to 4 map to the two app names. Any other value leaves toolbarTitle
        // with whatever text the layout gives it.
        switch (appCategory) {
            case 0:
            case 1:
            case 2: toolbarTitle.setText(R.string.app_vesta_name); break;
            case 3:
            case 4: toolbarTitle.setText(R.string.app_pills_name); break;
            default:break;
        }
    }

    private void initLayout() {
        final Typeface fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        final Typeface fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_bold));
        TextView itemPremiumOver = (TextView) findViewById(R.id.itemPremiumOver);
        itemPremiumOver.setTypeface(fontLight);
        TextView itemLimitTerms = (TextView) findViewById(R.id.itemLimitTerms);
        // The placeholder is filled from MainPreferences.MAX_PILLS_SCHEDULES, so the terms shown
        // follow that constant.
        itemLimitTerms.setText(getString(R.string.premium_limit_terms, Integer.toString(MainPreferences.MAX_PILLS_SCHEDULES)));
        itemLimitTerms.setTypeface(fontLight);
        TextView textOrLimit = (TextView) findViewById(R.id.textOrLimit);
        textOrLimit.setTypeface(fontBold);
        Button btnRenew = (Button) findViewById(R.id.btnRenew);
        btnRenew.setTypeface(fontBold);
        btnRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
                intent.putExtra("source", "subscription_over");
                startActivity(intent);
            }
        });
        Button btnLimit = (Button) findViewById(R.id.btnLimit);
        btnLimit.setTypeface(fontBold);
        btnLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SelectSchedulesActivity.class);
                intent.putExtra("app_category",appCategory);
                // Request code 1 is what onActivityResult matches to recognize the reply from this
                // selection.
                startActivityForResult(intent, 1);
            }
        });
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent returnedIntent) {
        // Any other request code, or a selection that was cancelled, leaves the schedules
        // untouched.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // The selection screen returns the ids as strings under the "id" key, and they are
                // turned into integers before the batch is built.
                selectFields(TrackerLab.stringListToIntegerList(returnedIntent.getStringArrayListExtra("id")));
            } catch (RemoteException | OperationApplicationException e) {
            }
        }
    }

    // Hides every schedule, then makes only the selected ones visible again.
    private void selectFields(ArrayList<Integer> mIds) throws RemoteException, OperationApplicationException {
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put("visible", 0);
        // This update has no selection, so it sets visible to 0 on every schedule row. It must
        // come before the per-id updates, because the batch runs in list order and placing it
        // later would hide the chosen rows again. With an empty id list every schedule ends up
        // hidden.
        operationList.add(ContentProviderOperation.newUpdate(ContractClass.PillsSchedule.CONTENT_URI).withValues(values).build());
        values = new ContentValues();
        values.put("visible", 1);
        for (Integer item : mIds) {
            // Each id gets its own update matched on _id. For ids 3 and 7 the batch holds three
            // operations: hide all, then show 3, then show 7. A repeated id just sets visible to 1
            // again.
            operationList.add(ContentProviderOperation.newUpdate(ContractClass.PillsSchedule.CONTENT_URI)
                    .withSelection("_id == ?", new String[]{Integer.toString(item)})
                    .withValues(values)
                    .build());
        }
        // All operations go to the provider in one applyBatch call. If it throws RemoteException
        // or OperationApplicationException, MainActivity is not started.
        getContentResolver().applyBatch(ContractClass.AUTHORITY, operationList);
        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Launching the home category moves the app to the background instead of finishing, so
        // Back never returns from this screen to an earlier one.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

}
