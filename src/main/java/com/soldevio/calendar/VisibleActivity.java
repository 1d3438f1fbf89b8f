/*
 * Base activity that shows the PIN lock screen when the app comes back into view while the lock
 * preference is on. onStop clears MyApp's visibility flag once MyLifecycleHandler reports the app
 * is hidden. The next onStart of any subclass sees the cleared flag, opens LockActivity and
 * finishes itself.
 */
package com.soldevio.calendar;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.soldevio.calendar.helper.MyLifecycleHandler;
import com.soldevio.calendar.settings.MainPreferences;

public abstract class VisibleActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();
        if (MainPreferences.getInstance(this).getLock()) {
            if (!MyApp.isApplicationVisible) {
                Intent intent = new Intent(this, LockActivity.class);
                intent.putExtra("category", LockActivity.CATEGORY_LOCK_START);
                intent.putExtra("flag", LockActivity.CATEGORY_PIN_START);
                startActivity(intent);
                finish();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!MyLifecycleHandler.isApplicationVisible()) {
            MyApp.isApplicationVisible = false;
        }
    }
}
