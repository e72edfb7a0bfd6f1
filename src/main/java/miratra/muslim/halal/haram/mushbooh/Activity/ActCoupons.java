/*
 * Lets the user redeem a coupon code for premium days and shows how long an active coupon still
 * lasts. onCreate fills the email field from the stored AsUser. The validate button checks that
 * email, saves it and hands the code to AsCLT.SendDataServer_Coupon. ReponseServer applies the
 * outcome by storing the coupon start time, day count and id and then switching the user to
 * premium. While a stored coupon is still running, a java.util.Timer ticks every half second and
 * an inner TimerTask redraws the remaining time on the UI thread, then asks
 * AsCLT.CheckIsUserPremium to re-check once the time runs out. onStop cancels that timer.
 */
package miratra.muslim.halal.haram.mushbooh.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.R;

public class ActCoupons extends AppCompatActivity {
    
    
    //Form
    private Button Btn_Validate;
    private ImageView Btn_Cancel;
    
    private ImageView Img_result;
    private TextView  txt_result;
    private TextView  txt_finish;
    private EditText ed_text;
    private EditText ed_email;
    //Objects Globals
    private AsUser  General_User;
    
    


    /*******************************************************************************************************************************************************************************************
     ************** ACTIVITY - CONSTRUCTOR - INITIALITZATION ***************
     *******************************************************************************************************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Show layout
        setContentView(R.layout.activity_coupons);


        //Objects from Layout
        Btn_Validate 	= (Button) findViewById(R.id.act_coupons_btn_validate);
        Btn_Cancel 		= (ImageView) findViewById(R.id.act_coupons_img_close);
        Img_result 		= (ImageView) findViewById(R.id.act_coupons_img_result);
        txt_result 		= (TextView) findViewById(R.id.act_coupons_txt_result);
		txt_finish 		= (TextView) findViewById(R.id.act_coupons_txt_finish);
        ed_text			= (EditText) findViewById(R.id.act_coupons_code);
        ed_email		= (EditText) findViewById(R.id.act_coupons_email);
        
        //Internal Values
        General_User 	= new AsUser(this);
        
        // The email field starts with the stored address, so a saved address only needs confirming
        // before a code is checked.
        ed_email.setText(General_User.getEmail());
        
		
        Btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActCoupons.this.finish();
            }
        });
        
    
        Btn_Validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(ed_email.getText().toString().trim().equals("") || !ed_email.getText().toString().contains("@") || ed_email.getText().toString().toUpperCase().toString().equals("USER@MAIL.EXAMPLE")){
					Toast myToast = Toast.makeText(ActCoupons.this, R.string.lib_error_email_incorrect, Toast.LENGTH_LONG);
					myToast.show();
				}else {

					// Any earlier result message is hidden while a new check runs; ReponseServer
					// makes it visible again.
					txt_result.setVisibility(View.GONE);

					//Save Email
					General_User.setEmail(ed_email.getText().toString());
					// The edited email is persisted before the request, so it stays saved even if
					// the coupon check fails.
					General_User.Save();

					//Check coupon
					AsCLT.SendDataServer_Coupon(ActCoupons.this, getString(R.string.User_Server), getString(R.string.UserPwd_Server), General_User, ed_text.getText().toString());


				}

            } // public void onClick(View view) {
        });
	
		//Reset time
		txt_finish.setText("");
		// The countdown line stays hidden unless a still-running coupon is found below.
		txt_finish.setVisibility(View.GONE);
		SetTimer_NextPrayer_Stop();
		//Have coupon or have premium
		if(General_User.getCouponNumberDay() > 0 && General_User.getCouponDt() > 0) {


			// Coupon days become seconds, e.g. 30 days gives 30 × 86400 = 2,592,000, which is
			// added to the stored redemption time (epoch milliseconds) to get the end of the
			// premium period; the int product stays in range up to 24,855 days.
			int timeSeconds = General_User.getCouponNumberDay() * 24 * 60 * 60;
			Date dt_premium = AsLibGlobal.getDateAdd(new Date(General_User.getCouponDt()), "sec", timeSeconds);

			// Seconds from now until that end; only a positive value shows the countdown, and zero
			// or less leaves it hidden.
			double DiffSeconds = AsLibGlobal.getDifferenceSegonsByDates(new Date(), dt_premium);

			if (DiffSeconds > 0) {//still is premium day
				txt_finish.setVisibility(View.VISIBLE);
				SetTimer_NextPrayer_Start(DiffSeconds);

			}
		}
		
    } //public void onCreate(Bundle savedInstanceState) {
    
    


    /*******************************************************************************************************************************************************************************************
     ************** SLEEP / RESTART ACTIVITY ***************
     *******************************************************************************************************************************************************************************************/

   
    @Override
    public void onStop(){
        super.onStop();
	    // Stopping here ends the background Timer thread when the screen is no longer visible;
	    // only onCreate starts the countdown.
	    SetTimer_NextPrayer_Stop();
        
    }

    /*******************************************************************************************************************************************************************************************
     ************** COLSE ACTIVITY - RESPONSE SERVER ***************
     *******************************************************************************************************************************************************************************************/

    public void ReponseServer(String Coupon, String Result, int Premium_day){
    	// Handles the coupon check outcome: OK, INCORRECT and CONSUMIT are recognised, any other
    	// Result string is shown as a server access error, and Premium_day is used only on OK.
    	AsLibGlobal.Log("ConfirmCoupon:" + Result);

		if(Result.equals("OK")){
			//Save Coupon
			General_User.setCouponDt(new Date().getTime());
			// The redemption time set just above is the current epoch time, so onCreate can later
			// compute the end as that time plus this many days.
			General_User.setCouponNumberDay(Premium_day);
			General_User.setCouponId(Coupon);
			// Coupon data is saved before AsCLT.SetUserPremium turns premium on with "COUPONS" as
			// the source.
			General_User.Save();


			//Set Premium User
			AsCLT.SetUserPremium(General_User, true, "COUPONS");

			//Show User
			LinearLayout ll_ed 		= (LinearLayout) findViewById(R.id.act_coupons_ll_ed);
			// After success the code and email inputs and the validate button are hidden, leaving
			// only the result text.
			ll_ed.setVisibility(View.GONE);
			Btn_Validate.setVisibility(View.GONE);


			txt_result.setTextColor(Color.parseColor("#4CAF50"));
			// "_1_" in the message template becomes the day count, so 30 days puts "30" into the
			// text.
			txt_result.setText(getString(R.string.lib_coupon_correct).replace("_1_", String.valueOf(Premium_day)));
			txt_result.setVisibility(View.VISIBLE);


		}else if(Result.equals("INCORRECT")) {
			// All failure outcomes share one colour and differ only in their message.
			txt_result.setTextColor(Color.parseColor("#FF5722"));
			txt_result.setText(R.string.lib_error_coupon_incorrect);
			txt_result.setVisibility(View.VISIBLE);


		}else if(Result.equals("CONSUMIT")) {
			txt_result.setTextColor(Color.parseColor("#FF5722"));
			txt_result.setText(R.string.lib_error_coupon_consumit);
			txt_result.setVisibility(View.VISIBLE);
		}else {
			txt_result.setTextColor(Color.parseColor("#FF5722"));
			txt_result.setText(R.string.lib_error_server_access);
			txt_result.setVisibility(View.VISIBLE);
		}


    }
 
	/**
	 * Stops any running countdown first so only one Timer exists, then runs the task at once and
	 * every 500 ms at a fixed rate.
	 */
	public void SetTimer_NextPrayer_Start(double DiffSeconds){
		SetTimer_NextPrayer_Stop();
		Timer_CurrentCoupons = new Timer();
		TimerTaskCoupons myTimerTask = new TimerTaskCoupons(DiffSeconds);
		Timer_CurrentCoupons.scheduleAtFixedRate(myTimerTask, 0, 500);
	}
	public void SetTimer_NextPrayer_Stop(){
		// Cancelling, purging and clearing the field makes repeated calls harmless and lets Start
		// create a new Timer, since a cancelled Timer cannot schedule again.
		if(Timer_CurrentCoupons!=null) {
			Timer_CurrentCoupons.cancel();
			Timer_CurrentCoupons.purge();
			Timer_CurrentCoupons = null;
		}
	}
	
	/**
	 * Timer driving the countdown; null whenever no countdown runs.
	 */
	private Timer Timer_CurrentCoupons;
	/**
	 * Counts elapsed time in half-second steps against the remaining seconds captured at start;
	 * display updates go through runOnUiThread because Timer runs tasks on its own thread.
	 */
	class TimerTaskCoupons extends TimerTask{

		private double CountSegond 	= 0;
		private double FinishSecond	= 0 + 1;
		private boolean Finish		= false;
		/**
		 * The constructor overrides the field defaults: FinishSecond becomes the remaining seconds
		 * passed in and counting restarts at zero.
		 */
		TimerTaskCoupons(double Second){
			CountSegond 	= 0;
			FinishSecond	= 0 + Second;
			Finish			= false;
		}

		/**
		 * While elapsed time has not passed the target, each tick posts FinishSecond minus
		 * CountSegond to the label; with 10 seconds left, tick 21 (CountSegond 10) still shows 0
		 * and tick 22 (10.5) takes the finish branch.
		 */
		@Override
		public void run() {
			//Timer
			if(CountSegond <= FinishSecond){
				if(ActCoupons.this != null) {
					ActCoupons.this.runOnUiThread(new TimerTask() {
						@Override
						public void run() {
							try {
								double DiffSeconds = FinishSecond - CountSegond;
								// The int cast drops the fraction, so 9.5 seconds is shown as 9.
								String timer = AsLibGlobal.GetFormatTimerDD_HH_MM_SS(ActCoupons.this, (int) DiffSeconds);
								txt_finish.setText(timer);
							} catch (Exception e) {
								AsLibGlobal.Log("ERROR:" + e.getMessage());
								
							}
						}
					});
					
				}
				
			}else{
				// The Finish flag makes the end handling post only once, because the timer can
				// tick again before the UI thread stops it.
				if(!Finish) {
					Finish = true;
					ActCoupons.this.runOnUiThread(new TimerTask() {
						@Override
						public void run() {
							try {
								// On the UI thread the timer is stopped, then the thread waits one
								// second before AsCLT.CheckIsUserPremium re-checks premium; an
								// interruption skips that re-check.
								SetTimer_NextPrayer_Stop();
								Thread.sleep(1000);

                                //Check it's still have premium
                                AsCLT.CheckIsUserPremium(ActCoupons.this);
							} catch (InterruptedException e) {
                            
                            }
						}
					});
					

				}
			}
			// Each tick adds half a second, matching the 500 ms period.
			CountSegond = CountSegond + 0.5;
		}
	
	}
    


}
