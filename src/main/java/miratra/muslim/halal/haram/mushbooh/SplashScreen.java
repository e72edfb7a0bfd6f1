package miratra.muslim.halal.haram.mushbooh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;

public class SplashScreen extends Activity {
    private static final long SPLASH_SCREEN_DELAY = 1000;
    private Timer timer;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(R.style.AppTheme);
        // Premium status is checked here, before MainActivity starts and reads the AsCLT globals.
        AsCLT.CheckIsUserPremium(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);

        //ASSIGN FONT
        TextView tv = (TextView) findViewById(R.id.frm_splashscreen_txt);
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial_Round_Bold.TTF"));
        //ASIGNATION ANIMATION TO IMAGE
        ImageView img = (ImageView) findViewById(R.id.frm_splashscreen_img);
        img.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_button));

        //Java written PROGRESSBAR and her VISIBILITY, ISINDETERMINATE AND COLOR
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.frm_splashscreen_progressbar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            // The indeterminate spinner is tinted by multiplying its drawable with a fixed ARGB
            // colour.
            progressBar.getIndeterminateDrawable().setColorFilter(0xFF7DB500, PorterDuff.Mode.MULTIPLY);
        }

        // After SPLASH_SCREEN_DELAY (1000 ms), MainActivity is started and the splash is finished,
        // so back does not return to it; the task runs on the timer thread. onDestroy cancels the
        // timer, which ends its thread and drops the task when back closes the splash first.
        timer = new Timer();
        timer.schedule(new TimerTask() { public void run() {
            Intent intent = new Intent().setClass(SplashScreen.this, MainActivity.class);
            startActivity(intent);
            finish();
        }} , SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
