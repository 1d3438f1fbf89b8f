/*
 * Handles PIN entry for turning the lock on or off, changing the PIN and unlocking at start. Three
 * intent extras drive it: "category" names the lock operation, "flag" names which PIN this screen
 * asks for, and "id" carries a PIN typed on the previous screen. Each step of a multi-screen
 * operation starts a fresh LockActivity with the next flag. Setting a PIN runs new then confirm,
 * and changing it runs current, then new, then confirm. Lock state and password are written to
 * MainPreferences only after a confirm or current-PIN check passes.
 */
package com.soldevio.calendar;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;

public class LockActivity extends AppCompatActivity {

    /**
     * Lock categories name the operation of the whole flow and are passed unchanged from screen to
     * screen.
     */
    public static final int CATEGORY_LOCK_ON = 1;
    public static final int CATEGORY_LOCK_OFF = 2;
    public static final int CATEGORY_LOCK_CHANGE = 3;
    public static final int CATEGORY_LOCK_START = 4;
    /**
     * PIN categories name the PIN a single screen asks for. They share values with the lock
     * categories but are read from a different extra.
     */
    public static final int CATEGORY_PIN_NEW = 1;
    public static final int CATEGORY_PIN_CONFIRM = 2;
    public static final int CATEGORY_PIN_CURRENT = 3;
    public static final int CATEGORY_PIN_START = 4;
    private int lockCategory;
    private int pinCategory;
    /**
     * Holds the PIN typed on the new-PIN screen, which the confirm screen compares against; on
     * screens started without the extra it is null.
     */
    private String pinCode;
    /**
     * Shared by the text watcher and pinEnter, which hide and show it.
     */
    private TextView textError;
    private Typeface fontLight;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        TypedArray typedArray = getResources().obtainTypedArray(R.array.theme_style_array);
        int themeStyleId = MainPreferences.getInstance(this).getThemeId();
        setTheme(typedArray.getResourceId(themeStyleId, 0));
        typedArray.recycle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        MyApp.isApplicationVisible = true;
        // Loaded once here so initPin can reuse it for all its views.
        fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        initExtraParams();
        initToolBar();
        initPin();
    }

    private void initExtraParams() {
        lockCategory = getIntent().getIntExtra("category",0);
        pinCategory = getIntent().getIntExtra("flag",0);
        pinCode = getIntent().getStringExtra("id");
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        Typeface fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        toolbarTitle.setTypeface(fontTitle);
        // The start screen gets no up arrow and shows the app name chosen by
        // MyApp.getCategoryType(). A value outside 0 to 4 leaves the title as laid out.
        if (lockCategory == CATEGORY_LOCK_START) {
            switch (MyApp.getCategoryType()) {
                case 0:
                case 1:
                case 2: toolbarTitle.setText(R.string.app_vesta_name); break;
                case 3:
                case 4: toolbarTitle.setText(R.string.app_pills_name); break;
            }
        } else {
            // In right-to-left layouts the forward arrow points back, so it replaces the back
            // arrow.
            Drawable back = AppCompatResources.getDrawable(this, TrackerLab.isRTL() ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp);
            back.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
            getSupportActionBar().setHomeAsUpIndicator(back);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            toolbarTitle.setText(R.string.pref_security_settings);
        }
    }

    private void initPin() {
        TextView textPin = (TextView) findViewById(R.id.textPin);
        textPin.setTypeface(fontLight);
        TextView textNote = (TextView) findViewById(R.id.textNote);
        textNote.setTypeface(fontLight);
        // A flag outside 1 to 4 leaves the prompt and note as the layout defines them, and
        // pinEnter then takes no step for the entry.
        switch (pinCategory) {
            case CATEGORY_PIN_NEW: {
                textPin.setText(R.string.pref_password_new);
                textNote.setVisibility(View.VISIBLE);
                break;
            }
            case CATEGORY_PIN_CONFIRM: {
                textPin.setText(R.string.pref_password_confirm);
                textNote.setVisibility(View.INVISIBLE);
                break;
            }
            case CATEGORY_PIN_CURRENT: {
                textPin.setText(R.string.pref_password_current);
                textNote.setVisibility(View.INVISIBLE);
                break;
            }
            case CATEGORY_PIN_START: {
                textPin.setText(R.string.pref_password_start);
                textNote.setVisibility(View.INVISIBLE);
                break;
            }
        }
        textError = (TextView) findViewById(R.id.textError);
        textError.setTypeface(fontLight);
        EditText editPin = (EditText) findViewById(R.id.editPin);
        editPin.setGravity(Gravity.CENTER_HORIZONTAL);
        editPin.setTypeface(fontLight);
        // The Enter key sends whatever has been typed, of any length, straight to pinEnter,
        // without the delay and preference change of pinEnter2.
        editPin.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    EditText edit = (EditText) v;
                    pinEnter(edit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        editPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A complete 4-digit PIN is submitted automatically.
                String pin = s.toString();
                // Typing 1, 2, 3 and 4 fires at the fourth digit, and pinEnter2("1234") follows.
                // Any other length, including a fifth digit, only hides the error.
                if (pin.length() == 4) { pinEnter2(pin); }
                else { textError.setVisibility(View.INVISIBLE); }
            }
        });
    }


    private void pinEnter2(final String pin) {
        // The tutorial preference is cleared whenever a four-digit PIN is typed, before the check
        // runs.
        MainPreferences.getInstance(this).setIsTutorial(false);
        // The check runs 100 ms later on the current thread's looper instead of inside the text
        // watcher callback. It uses the PIN captured when the fourth digit arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pinEnter(pin);
            }
        }, 100);
    }

    private void pinEnter(final String pin) {
        boolean checkPin = true;
        // A PIN is rejected unless TrackerLab.checkInt returns a value from 0 to 9999. On
        // rejection the error is shown and no flow step runs.
        if (TrackerLab.checkInt(pin) < 0 || TrackerLab.checkInt(pin) > 9999) { checkPin = false; }
        if (!checkPin) { textError.setVisibility(View.VISIBLE); return; }
        switch (pinCategory) {
            case CATEGORY_PIN_NEW: {
                // The typed PIN is passed on as "id" so the confirm screen can compare it.
                // FLAG_ACTIVITY_NO_HISTORY drops the confirm screen from the back stack once the
                // user leaves it.
                Intent intent = new Intent(this, LockActivity.class);
                intent.putExtra("category", lockCategory);
                intent.putExtra("flag", CATEGORY_PIN_CONFIRM);
                intent.putExtra("id", pin);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;
            }
            case CATEGORY_PIN_CONFIRM: {
                boolean complete = true;
                // If pinCode is null because the extra was missing, equals returns false and the
                // error is shown.
                if (pin.equals(pinCode)) {
                    switch (lockCategory) {
                        // Only the lock-on flow sets the lock flag. A change flow reaches this
                        // point with CATEGORY_LOCK_CHANGE and only stores the new PIN.
                        case CATEGORY_LOCK_ON: MainPreferences.getInstance(this).setLock(true); break;
                    }
                    MainPreferences.getInstance(this).setPassword(pinCode);
                } else {
                    complete = false;
                }
                if (complete) { finish(); }
                else { textError.setVisibility(View.VISIBLE); }
                break;
            }
            case CATEGORY_PIN_CURRENT: {
                boolean real = true;
                // The PIN is compared with the stored password. A mismatch only shows the error,
                // so the user can try again on the same screen.
                if (pin.equals(MainPreferences.getInstance(this).getPassword())) {
                    switch (lockCategory) {
                        case CATEGORY_LOCK_OFF:    MainPreferences.getInstance(this).setLock(false); break;
                        // After a correct current PIN in a change flow, the next screen asks for
                        // the new PIN. This screen is not finished here.
                        case CATEGORY_LOCK_CHANGE: {
                            Intent intent = new Intent(this, LockActivity.class);
                            intent.putExtra("category", lockCategory);
                            intent.putExtra("flag", CATEGORY_PIN_NEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                            break;
                        }
                    }
                } else {
                    real = false;
                }
                if (!real) { textError.setVisibility(View.VISIBLE); }
                else {
                    switch (lockCategory) {
                        // Only the lock-off flow closes this screen after success. In a change
                        // flow the new-PIN screen started above takes over.
                        case CATEGORY_LOCK_OFF: finish(); break;
                    }
                }
                break;
            }
            case CATEGORY_PIN_START: {
                boolean fine = true;
                if (pin.equals(MainPreferences.getInstance(this).getPassword())) {
                    // A correct start PIN opens MainActivity without finishing this screen.
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    fine = false;
                }
                if (!fine) { textError.setVisibility(View.VISIBLE); }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the start screen Back sends the user to the home launcher instead of returning to
        // whatever was behind it. Other categories go back as normal.
        if (lockCategory == CATEGORY_LOCK_START) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else {
            super.onBackPressed();
        }
    }
}
