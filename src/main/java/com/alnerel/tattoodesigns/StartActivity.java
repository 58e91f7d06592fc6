/*
 * Launch screen that moves on to SplashActivity, either after a delay or at once when the image is
 * tapped. onCreate creates the notification channel on API 26 and later, notes whether the launch
 * intent carried any extras, and schedules launchRunnable after 2000 ms. Both launch paths add
 * "notify_open" when extras were present, use the same flags and use request code 9824; an OK
 * result for that code finishes this activity. onNewIntent schedules the launch again after 1000
 * ms, while a back press or onDestroy cancels any pending launch.
 */
package com.alnerel.tattoodesigns;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.DependencyValidator;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

public class StartActivity extends AppCompatActivity {

    private String logTag = this.getClass().getSimpleName();
    /**
     * Created while the activity is built, so it posts to the looper of the thread that built the
     * activity; every timed launch goes through it.
     */
    public Handler handler = new Handler();
    /**
     * Set in setupNotificationChannel and read by both launch paths.
     */
    boolean hasNotifyExtra = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_start);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setupNotificationChannel();

        // Removing the callback before posting leaves at most one timed launch pending.
        handler.removeCallbacks(launchRunnable);
        handler.postDelayed(launchRunnable, 2000);

        ImageView imgSplashStart = (ImageView) findViewById(R.id.img_splash_start);
        imgSplashStart.setOnClickListener(this::onSplashClick);
    }

    private void onSplashClick(View view) {
        // Cancelling the timed launch keeps SplashActivity from being started a second time once
        // the delay runs out.
        handler.removeCallbacks(launchRunnable);

        Intent invokeIntent = new Intent(getActivity(), SplashActivity.class);
        if (hasNotifyExtra) {
            invokeIntent.putExtra("notify_open", "notify_open");
        }
        invokeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(invokeIntent, 9824);
    }

    private void setupNotificationChannel() {
        // Notification channels exist only from API 26 (O), so older versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        // Any extra on the launch intent means the app was opened from a notification.
        if (getIntent().getExtras() != null) {
            // The flag is set inside the loop, so a bundle with at least one key sets it, while a
            // bundle with no keys leaves it false.
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logInfo(logTag, "Key: " + key + " Value: " + value);
                hasNotifyExtra = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on the first start.
        DependencyValidator.validateDependencies(this);
    }

    @Override
    public void onBackPressed() {
        Logger.logDebug(logTag, "onBackPressed");

        handler.removeCallbacks(launchRunnable);

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(logTag, "onDestroy");
        handler.removeCallbacks(launchRunnable);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logInfo(logTag, "onUserLeaveHint onNewIntent");
        handler.removeCallbacks(launchRunnable);
        // A new intent pushes the launch back to 1000 ms from now, shorter than the first 2000 ms
        // delay.
        handler.postDelayed(launchRunnable, 1000);
    }

    Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(launchRunnable);
            Intent invokeIntent = new Intent(getActivity(), SplashActivity.class);
            if (hasNotifyExtra) {
                invokeIntent.putExtra("notify_open", "notify_open");
            }
            invokeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivityForResult(invokeIntent, 9824);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other results, such as a cancelled SplashActivity, keep this screen open with no launch
        // scheduled.
        if (requestCode == 9824 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Returns this activity, used as the Context for the launch intents.
     */
    public FragmentActivity getActivity() {
        return StartActivity.this;
    }
}
