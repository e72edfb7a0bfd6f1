/*
 * Runs a live camera text scanner that matches recognized text against a list of additives and
 * then opens a result screen for the product. A Vision TextRecognizer, wrapped in
 * MyTextRecognizer, is fed by a CameraSource preview on the SurfaceView; each frame's text blocks
 * are posted to the UI thread and stored in ObjectScanLiveOCR. A Timer ticking every 500 ms drives
 * autofocus, additive matching, the haram border and the final decision. When the scan ends, a
 * picture is taken, and the picture callbacks build a Product and start ActResultProduct. The
 * accelerometer keeps ParameterRotationCurrent.Rotation current for rotating captured frames, and
 * ObjectScanLiveOCR is the shared state that every step reads and writes.
 */
package miratra.muslim.halal.haram.mushbooh.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.Lib.ScanLiveOCR;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ListObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Product;
import miratra.muslim.halal.haram.mushbooh.R;

/**
 * Implements SensorEventListener so that onSensorChanged receives accelerometer samples from
 * registration in onResume until unregistration in onPause or onStop.
 */
public class ActCameraLiveOCR  extends AppCompatActivity implements SensorEventListener {

    //General
    private ScanLiveOCR                                 ObjectScanLiveOCR;


    //SensorManager
    private Sensor mAccelerometer;
    /**
     * Obtained in SensorActivity, which onCreate calls, so it is set before onResume first
     * registers the listener.
     */
    private SensorManager mSensorManager;

    //Flash Camera
    private boolean                                     isShowFlash = false;
    /**
     * Kept from onCreateOptionsMenu so Show_ButtonFlashCamera can update the flash item later;
     * while it is null, that method does nothing.
     */
    private Menu                                        ActionBarMenu;

    //DATA
    private ListObjAdditive                             lstObjGeneralAdditve = null;
    /**
     * The single request code used by both camera permission requests and checked again in
     * onRequestPermissionsResult.
     */
    final int                                           RequestCameraPermissionID = 1001;

    //GENERAL
    private RelativeLayout                              rl_general;
    /**
     * Shows the merged additive list; DetectingAddtive gives it a new adapter on every successful
     * match.
     */
    private GridView                                    gridView;
    /**
     * The border that signals a haram result; CheckAnimationBorderHaram shows it and
     * DesactiveAnimationBorderHaram hides it.
     */
    private ImageView                                   border_general_img;
    private Dialog                                      dialog_messageInfo = null;

    //CAMERA
    private CameraSource cameraSource;
    /**
     * Camera preview target; InitializeTextRecognizer attaches the surface callback that starts
     * and stops cameraSource.
     */
    private SurfaceView surfaceView;

    //TIMER_LOOPSCANNER
    private Timer Timer_FinishScanner;


    //admob
    private AdView                                  mAdView;

    /**
     * Picture callback for the final-result path: the captured bytes go straight to
     * FinishResumProduct, and anything it throws is only logged, so the activity stays on screen.
     */
    CameraSource.PictureCallback mResultOK = new CameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data) {
            try
            {
                // Runs on the thread CameraSource uses for picture callbacks; FinishResumProduct
                // then stops the camera and starts the result activity.
                FinishResumProduct(data);
            }
            catch (Exception ex)
            {
                AsLibGlobal.Log("mResultOK - Error- ex:" + ex.getMessage());
            }

        }
    };

    /**
     * Picture callback for the path where no additive was found. It builds a Product with status
     * NONE from the user id and the current OCR blocks, sends it and opens ActResultProduct.
     */
    CameraSource.PictureCallback mNotResultKO = new CameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data) {

            // A fresh Product is used, so nothing from the temporary additive list, such as
            // reasons or toxicity level, is attached on this path.
            Product ObjProduct  = new Product();

            ObjProduct.setIdUser(ObjectScanLiveOCR.getGeneral_AsUser().getIdUser());
            ObjProduct.setBlocOcr(ObjectScanLiveOCR.getBLOC_OCR());
            // NONE marks the product as not rated, unlike FinishResumProduct, which derives the
            // status from the found additives.
            ObjProduct.setStatus(Product.StatusProduct.NONE);

            // Vibrates for 100 ms, shorter than the 300 ms used for a final result, so the two
            // outcomes feel different.
            VibrateDevice(100);



            // Null data skips the image work, but the product is still sent and the result screen
            // still opens.
            if (data != null) {

                try
                {
                    Bitmap bitmap_src   = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Decodes and then scales to the square size ScanLiveOCR supplies, with the
                    // rotation index that SetRotationFrameOCR last set from the accelerometer.
                    Bitmap bitmap_2     = AsLibGlobal.ScaleAndRotationFrameBitmap( bitmap_src, ObjectScanLiveOCR.getPARAMETER_DIMEN_IMAGEPICTURE(), ObjectScanLiveOCR.getPARAMETER_DIMEN_IMAGEPICTURE(), false,  ParameterRotationCurrent.Rotation);
                    String b64String    = AsLibGlobal.ConvertBitmapToImageBase64(bitmap_2);
                    ObjProduct.setImageBase64(b64String);
                }catch(OutOfMemoryError ex)
                {
                    // Out-of-memory while handling the bitmaps is caught here, so the send and the
                    // activity start below still run.
                }
                catch (Exception ex1)
                {
                }
            }



            //Send Information
            ObjectScanLiveOCR.SendInformation(ObjectScanLiveOCR.getGeneral_AsUser(), ObjProduct);



            // The result screen receives the Product as the "Product" extra, the same key
            // FinishResumProduct uses.
            Intent ActResultProduct_Intent = new Intent(ActCameraLiveOCR.this, ActResultProduct.class);
            ActResultProduct_Intent.putExtra("Product", ObjProduct);
            startActivity(ActResultProduct_Intent);

        }
    };

    /*#############################################################################################################################################*/
    /************************************** INITIALIZE METHOD *****************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before the findViewById calls below, or they would return null.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cameralive);

        //Title
        this.getSupportActionBar().setTitle("");
        this.getSupportActionBar().setSubtitle("");

        //ActionBar
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar takes its background color from colorIcons; the title and subtitle are
        // left empty.
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.colorIcons)));


        //----------------------------------------------------------------
        //----------------------------------------------------------------
        rl_general          = (RelativeLayout)  findViewById(R.id.cameralive_general_rl);
        // The views are looked up once here; later methods use these fields and expect them to be
        // non-null.
        surfaceView         = (SurfaceView)     findViewById(R.id.cameralive_surface_view);
        gridView            = (GridView)        findViewById(R.id.cameralive_gridview);
        border_general_img  = (ImageView)       findViewById(R.id.cameralive_img_border);


        //----------------------------------------------------------------
        //----------------------------------------------------------------
        TextView        ViewOCRDebug            = (TextView)  findViewById(R.id.cameralive_text_view);
        TextView        ViewOCRIndicator        = (TextView)  findViewById(R.id.cameralive_text_indicator);
        TextView        ViewOCRCounterTime      = (TextView)  findViewById(R.id.cameralive_text_counter);
        ImageView       ViewOCRLevelToxic       = (ImageView) findViewById(R.id.cameralive_img_leveltoxic);

        // ScanLiveOCR receives the debug, indicator, counter and toxicity views so it can update
        // them itself. It must exist before SetTryAgain_ScanPicture and the detector processor
        // run, because both use it.
        ObjectScanLiveOCR                       = new ScanLiveOCR(this, ViewOCRDebug, ViewOCRIndicator, ViewOCRCounterTime, ViewOCRLevelToxic);
        //----------------------------------------------------------------
        //----------------------------------------------------------------
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //-----------------------------------------------------------------------------
        //Ads banner
        //-----------------------------------------------------------------------------
        LinearLayout general_banner_ll = (LinearLayout) findViewById(R.id.general_banner_ll);
        // Ads are initialised and loaded only when the AsCLT flag is on; otherwise the banner
        // container is hidden and mAdView stays null.
        if (AsCLT.CONSTANTS_SHOW_ADS)
        {
            general_banner_ll.setVisibility(View.VISIBLE);
            // The app id is read from string resources by name through AsLibGlobal.
            MobileAds.initialize(this, AsLibGlobal.getR_string(this, "admob_id"));
            mAdView = (AdView) findViewById(R.id.cameralive_adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else
        {
            general_banner_ll.setVisibility(View.GONE);
        }



        //-----------------------------------------------------------------------------
        //Get objectAdditve
        //-----------------------------------------------------------------------------
        if (AsCLT.lstObjGlobalAdditve != null) {
            // The in-memory global list takes priority, so the intent extra is read only when it
            // is null.
            lstObjGeneralAdditve = AsCLT.lstObjGlobalAdditve;
        }
        else
        {
            lstObjGeneralAdditve = null;
            //Get objectAdditve from intent
            try {
                // A missing extra yields null, and a failed cast is caught and also gives null; in
                // both cases onResume starts the asset load.
                lstObjGeneralAdditve = (ListObjAdditive) getIntent().getSerializableExtra("ListObjAdditive");
            }
            catch (Exception ex)
            {
                lstObjGeneralAdditve = null;
            }
        }



        //-----------------------------------------------------------------------------
        //  Set Try Again Scan Picture
        //-----------------------------------------------------------------------------
        SetTryAgain_ScanPicture();


        //-----------------------------------------------------------------------------
        //  Set Google Vision OCR
        //-----------------------------------------------------------------------------
        InitializeTextRecognizer();

        //-----------------------------------------------------------------------------
        //  Start Sensor Activity For detect rotation image
        //-----------------------------------------------------------------------------
        SensorActivity();


        //-----------------------------------------------------------------------------
        //-----------------------------------------------------------------------------
        //-----------------------------------------------------------------------------
    }
    /*#############################################################################################################################################*/

    /*#############################################################################################################################################*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_frg_actcameraliveocr, menu);

        // Kept so Show_ButtonFlashCamera can later find the flash item in this menu.
        ActionBarMenu = menu;
        // Each time the menu is built, the flash state goes back to off, so the first icon shown
        // is the off icon.
        isShowFlash = false;
        Show_ButtonFlashCamera();

        // Show_ButtonFlashCamera runs after inflation, because findItem needs the inflated flash
        // item.
        return super.onCreateOptionsMenu(menu);
    }
    /*#############################################################################################################################################*/

    /*#############################################################################################################################################*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_actcameralive_flash:
                Action_FlashCamera();
                return true;
            case R.id.menu_actcameralive_reset:
                // Reset clears the screen and restarts the 500 ms timer, so counting begins again
                // from 0 seconds.
                SetTryAgain_ScanPicture();
                // The camera is restarted after the timer, so the new scan's ticks may begin
                // before frames arrive.
                RestartCameraSource();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /*#############################################################################################################################################*/

    /*#############################################################################################################################################*/
    @Override
    public boolean onSupportNavigateUp() {
        // finish leads to onStop, which cancels the timer and stops the camera.
        this.finish();
        return true;
    }
    /*#############################################################################################################################################*/

    /*#############################################################################################################################################*/
    //------------------------------------
    //Sensor Activity Initialize
    //------------------------------------
    public void SensorActivity()
    {
        mSensorManager      = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no accelerometer.
        mAccelerometer      = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
    /*#############################################################################################################################################*/

    /*#############################################################################################################################################*/
    //------------------------------------
    //------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterListener in onPause and onStop, so rotation updates arrive only
        // while the activity is in the foreground.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        // onStop sets this flag and cancels the timer; coming back resets the screen and starts a
        // new timer from zero.
        if (ObjectScanLiveOCR.isStopApp())
        {
            ObjectScanLiveOCR.setStopApp(false);
            SetTryAgain_ScanPicture();
        }

        // With no list from the global or the intent, the additives are loaded from assets. A
        // failed load leaves the list null, so the load runs again on the next resume.
        if (lstObjGeneralAdditve == null)
        {
            // The argument is ignored by doInBackground; only the asset file is read.
            new AsyncTask_ListAdditive(ActCameraLiveOCR.this).execute("");
        }
    }
    /*#############################################################################################################################################*/

    /*#############################################################################################################################################*/
    //------------------------------------
    //------------------------------------
    @Override
    protected void onPause() {
        super.onPause();
        // Only unregisters here; the timer and camera keep running while paused and are stopped in
        // onStop.
        mSensorManager.unregisterListener(this);
    }
    /*#############################################################################################################################################*/

    /*#############################################################################################################################################*/
    //------------------------------------
    //------------------------------------
    @Override
    public void onStop() {
        // Unregistering again is needed when onPause was skipped.
        super.onStop();
        mSensorManager.unregisterListener(this);

        // Cancelling the timer stops detection ticks and picture capture while the activity is
        // hidden.
        SetStop_ScanPicture();
        // This flag tells onResume to start a fresh scan when the activity returns.
        ObjectScanLiveOCR.setStopApp(true);

        //------------------------------------------------
        try {
            // A failure while stopping the camera is swallowed, so onStop always completes.
            if (cameraSource != null) {
                cameraSource.stop();
            }
        }catch (Exception ex) {}
    }
    /*#############################################################################################################################################*/


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the timer is then cancelled at once
        // rather than waiting for onStop.
        super.onBackPressed();
        SetTimerTaskFinishScanner_Stop();
    }

    /*#############################################################################################################################################*/
    /************************************** METHODS GENERALS *****************************************************************************************/
    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // Only one sensor is registered, but the type check keeps other events out.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            float[] values;
            // A copy is passed on, so SetRotationFrameOCR works on its own array and not on the
            // event's.
            values = sensorEvent.values.clone();
            SetRotationFrameOCR(values);
        }

    }

    /**
     * Normalises the gravity vector, takes the in-plane angle atan2(x, y) in degrees as the
     * inclination and maps it to a rotation index from 0 to 3 stored in
     * ParameterRotationCurrent.Rotation. Example: held upright, x≈0 and y≈9.8 give 0°, so
     * Rotation=1. With x≈9.8 and y≈0 the angle is 90°, so Rotation=0. With x≈-9.8 it is -90°, so
     * Rotation=2.
     */
    public void SetRotationFrameOCR(float[] values)
    {
        double norm_Of_g        = 0.0;
        double[] normalized_g   = new double[3];
        //
        if (values!= null)
        {
            // An all-zero sample gives a norm of 0 and NaN components; Math.round(NaN) returns 0,
            // so the inclination becomes 0 and Rotation falls to 1.
            norm_Of_g           = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
            normalized_g[0]     = values[0] / norm_Of_g;
            normalized_g[1]     = values[1] / norm_Of_g;
            normalized_g[2]     = values[2] / norm_Of_g;
            // atan2 returns angles in (-180°, 180°], so only -135° to -180° can reach the -225
            // branch below.
            int inclination     = (int) Math.round(Math.toDegrees(Math.atan2(normalized_g[0], normalized_g[1])));
            int rotation        = (int) Math.round     (Math.toDegrees(Math.acos(normalized_g[2])));
            //
            if (-45 >= inclination && inclination >= -135) {
                ParameterRotationCurrent.Rotation   = 2;
            }
            else if (-45 <= inclination && inclination <= 45) {
                ParameterRotationCurrent.Rotation   = 1;
            }
            else if ( 45 <= inclination && inclination <= 135) {
                ParameterRotationCurrent.Rotation   = 0;
            }
            else if (-135 >= inclination && inclination >= -225) {
                ParameterRotationCurrent.Rotation   = 3;
            }
            else if (136 <= inclination && inclination <= 180) {
                ParameterRotationCurrent.Rotation   = 3;
            }
            else
            {
                ParameterRotationCurrent.Rotation   = 1;
            }
        }
        else
        {
            // Null values fall back to index 1, the same as an upright device.
            ParameterRotationCurrent.Rotation   = 1;
        }
    }

    /**
     * Accuracy changes are ignored; only raw values reach SetRotationFrameOCR.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Called from onPostExecute once the asset load ends. With an empty body, the loaded list is
     * picked up only when the timer's next DetectingAddtive call reads lstObjGeneralAdditve.
     */
    public void InitializeAll()
    {

    }

    /**
     * Builds the recognizer, the camera source, the surface callback and the detection processor.
     * If the recognizer is not operational it only logs and leaves cameraSource null;
     * RestartCameraSource then calls this method again.
     */
    public void InitializeTextRecognizer()
    {

        TextRecognizer tRecognizer = new TextRecognizer.Builder(getApplicationContext())
                .build();

        // When not operational, nothing is built, so the flash, focus and picture calls later hit
        // a null cameraSource and fail inside their try blocks.
        if (!tRecognizer.isOperational())
        {
            AsLibGlobal.Log(">>>>> ERROR: Detector dependencies are not yet available");
        }
        else {
            //-----------------------------------------------------------------------------
            //  INITIALIZE TEXT RECOGNIZER
            //-----------------------------------------------------------------------------

            int dWidth          = Resources.getSystem().getDisplayMetrics().widthPixels;
            // The preview size requested below comes from the full display in pixels.
            int dHeight         = Resources.getSystem().getDisplayMetrics().heightPixels;


            //-----------------------------------------------------------------------------
            //-----------------------------------------------------------------------------
            //-----------------------------------------------------------------------------
            if (dHeight < 100 )         dWidth   = 768;
            else if (dWidth < 100 )     dWidth   = 1024;

            // CameraSource feeds frames to this wrapper, and the processor is attached to it
            // below, so detections come out through the wrapper.
            final MyTextRecognizer  tRecognizer2     = new MyTextRecognizer(tRecognizer);
            // Requests the rear camera, a preview near the display size, 2 frames per second and
            // autofocus. At 2 fps, detections arrive about every 500 ms, the same rate as the
            // scanner timer.
            cameraSource                        = new CameraSource.Builder(getApplicationContext(), tRecognizer2)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(dWidth, dHeight)
                    .setRequestedFps(2.0f)
                    .setAutoFocusEnabled(true)
                    .build();



            //-----------------------------------------------------------------------------
            //SurfaceHolder.Callback
            //-----------------------------------------------------------------------------
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                // The camera can only start once the surface exists. Without permission on Android
                // M and later, the method requests it and returns; the grant then reaches
                // RestartCameraSource, which starts the camera.
                @Override
                public void surfaceCreated(SurfaceHolder holder) {

                    try {

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    // The request is asynchronous, and its answer comes back
                                    // through onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(ActCameraLiveOCR.this, new String[]{Manifest.permission.CAMERA}, RequestCameraPermissionID);

                                    return;
                                }
                            }
                        } catch (Exception exr) { }

                        // The null checks cover the activity being torn down before the surface
                        // callback fires.
                        if (cameraSource != null && surfaceView != null && surfaceView.getHolder() != null )
                            cameraSource.start(surfaceView.getHolder());
                    }
                    catch (IOException ex)
                    {
                        // An IOException from start means the camera could not be opened; it is
                        // only logged, and the preview stays black.
                        AsLibGlobal.Log("------> ERROR :" + ex.getMessage());
                    }
                    catch (OutOfMemoryError ex1)
                    {
                        AsLibGlobal.Log("------> ERROR :" + ex1.getMessage());
                    }
                    catch (RuntimeException ex2)
                    {

                    }
                    catch (Exception ex3)
                    {

                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
                {

                }

                // Stops the camera when the surface goes away; a stop that throws, for example on
                // an unstarted source, is swallowed.
                @Override
                public void surfaceDestroyed(SurfaceHolder holder)
                {
                    try{  cameraSource.stop();
                    }catch (Exception ex) { }
                }
            });




            //-----------------------------------------------------------------------------
            //void receiveDetections(Detector.Detections<T> paramDetections)
            //Called by the detector to deliver detection results to the processor.
            //-----------------------------------------------------------------------------
            tRecognizer2.setProcessor(new Detector.Processor<TextBlock>()
            {
                // No resources are held by this processor, so release has nothing to free.
                @Override
                public void release()
                {

                }

                // Runs on the detector's worker thread, so the view and ScanLiveOCR updates are
                // posted to the UI thread through the debug TextView.
                @Override
                public void receiveDetections(Detector.Detections<TextBlock> detections)
                {

                    if ( detections != null)
                    {

                        // The SparseArray is captured by the posted Runnable and read later on the
                        // UI thread.
                        final SparseArray<TextBlock> items = detections.getDetectedItems();
                        // Frames with no text blocks post nothing, so the last stored text and
                        // blocks stay as they were.
                        if (items.size() != 0 )
                        {



                            //Posting on UI thread
                            ObjectScanLiveOCR.getTextViewDebug().post(new Runnable() {
                                @Override
                                public void run()
                                {

                                    StringBuilder StrBuilder    = new StringBuilder();
                                    List<String> blocsOCR       = new ArrayList<>();

                                    // Blocks are read in SparseArray index order, joined with
                                    // newlines into one string and also kept as a separate list.
                                    for(int i=0;i<items.size();i++)
                                    {
                                        TextBlock item = items.valueAt(i);
                                        StrBuilder.append(item.getValue());
                                        StrBuilder.append("\n");

                                        blocsOCR.add(item.getValue());
                                    }

                                    // The blocks from this frame are handed to ScanLiveOCR;
                                    // FinishResumProduct and mNotResultKO later read them back
                                    // through getBLOC_OCR.
                                    ObjectScanLiveOCR.setBLOC_OCR(blocsOCR);


                                    //----------------------------------------------------
                                    String stringContent  = StrBuilder.toString();
                                    // The joined text goes through ControlText, which drops empty
                                    // strings before storing.
                                    ControlText(stringContent);




                                }
                            });



                        }

                    }
                }
            });


        }

    }


    /*#############################################################################################################################################*/
    /************************************** METHODS ControlState *****************************************************************************************/

    public void Show_ButtonFlashCamera()
    {
        // Does nothing before the menu exists; it is called from onCreateOptionsMenu and after
        // each flash toggle so the icon follows isShowFlash.
        if ( ActionBarMenu != null)
        {
            // On a device without a flash, the item is hidden rather than disabled.
            boolean hasFlash    =  getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (hasFlash)
            {
                //ActionBarMenuItem
                ActionBarMenu.findItem(R.id.menu_actcameralive_flash).setVisible(true);
                // The icon reflects the requested state in isShowFlash, not the camera's actual
                // flash mode.
                if (isShowFlash){
                    ActionBarMenu.findItem(R.id.menu_actcameralive_flash).setIcon(R.drawable.icon_flash_on);
                }else {
                    ActionBarMenu.findItem(R.id.menu_actcameralive_flash).setIcon(R.drawable.icon_flash_off);
                }
            }
            else
            {
                ActionBarMenu.findItem(R.id.menu_actcameralive_flash).setVisible(false);
            }
        }
    }

    /**
     * Toggles the flash only on devices that report a camera flash; exceptions from
     * Control_FlashCamera, such as a missing camera, are logged here.
     */
    public void Action_FlashCamera()
    {

        try
        {
            boolean hasFlash    =  getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (hasFlash)
            {
                // The flag is flipped first, because Control_FlashCamera reads it to choose torch
                // or off.
                isShowFlash = !isShowFlash;
                Control_FlashCamera();
            }
        }
        catch (Exception ex){AsLibGlobal.Log("Action_FlashCamera-ERROR:" + ex.getMessage());}
    }

    /**
     * Gets the running Camera out of cameraSource by reflection and sets torch or off from
     * isShowFlash. It needs a started camera; otherwise getCamera returns null and the next line
     * throws, so callers wrap it in try blocks.
     */
    public void Control_FlashCamera()
    {
        Camera camera = getCamera(cameraSource);
        Camera.Parameters parameters = camera.getParameters();
        if (isShowFlash) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        else
        {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        // The icon is updated before setParameters, so a failure while applying the parameters
        // still leaves the icon changed.
        Show_ButtonFlashCamera();
        camera.setParameters(parameters);



    }

    // Reads the private Camera field of CameraSource through reflection
    private Camera getCamera(CameraSource cameraSource)
    {
        // Scans the declared fields for the first one of type Camera. It returns that field's
        // value, or null when the value is null (camera not started), when no such field exists,
        // or when reading fails.
        Field[] declaredFields = CameraSource.class.getDeclaredFields();
        for (Field field : declaredFields)
        {
            if (field.getType() == Camera.class)
            {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    if (camera != null)
                    {
                        return  camera;
                    }

                    return null;
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                // Only the first Camera-typed field is tried; after a read failure the loop stops
                // and null is returned.
                break;
            }
        }
        return null;
    }

    /**
     * Forces auto focus mode and triggers a single focus pass whose result is ignored. It is
     * called from the Timer thread, and any failure, such as a camera not yet open, is swallowed.
     */
    public void Set_FocusCamera()
    {
        try
        {
            Camera camera = getCamera(cameraSource);
            if (camera != null)
            {
                Camera.Parameters params = camera.getParameters();
                if (params != null)
                {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(params);
                    // The focus pass finishes asynchronously, and the empty callback means nothing
                    // waits for it.
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
                }
            }
        }
        catch (Exception ex)
        {}    }
    /*#############################################################################################################################################*/

    /*#############################################################################################################################################*/
    /************************************** METHODS OCR *****************************************************************************************/

    public void ControlText(String stringContent)
    {
        // Empty text is never stored, so a frame without text cannot clear the last non-empty OCR
        // content.
        if (!stringContent.equals("") && stringContent.length() > 0 )
        {
            ObjectScanLiveOCR.SetStringContentOCR_Debug(stringContent);
        }
    }

    /**
     * Matches the OCR text only when ScanLiveOCR marks it as changed. It merges the hits into the
     * temporary list, rebinds the grid, re-rates toxicity and the haram border, then clears the
     * flag so the same text is not matched twice. It returns true when the merged list is not
     * empty, but unchanged text returns false even if additives were found earlier.
     */
    public boolean DetectingAddtive(String textForAdditive)
    {
        boolean isResult = false;
        try
        {
            if ( !ObjectScanLiveOCR.isPARAMETER_DEBUG_OCR_TEXT_CHANGE())
            {
                return isResult;
            }

            // The list passed in may still be null while the asset load runs; matching splits the
            // text into words and also uses the ingredient-part blocks from ScanLiveOCR.
            List<ObjAdditive> lstAdditve = AsCLT.GetDetectionAdditiveObject("CAMERAOCR", textForAdditive, lstObjGeneralAdditve, AsCLT.TypeSearchAddtivie.INDEX_SPLIT_WORDS, ObjectScanLiveOCR.getBLOC_OCR_PARTINGREDIENT());


            // This frame's hits are combined with the earlier list, so additives seen in previous
            // frames stay counted while the camera moves.
            ObjectScanLiveOCR.setLstObjectAdditiveTMP(AsCLT.CombinationListObjectAdditive(ObjectScanLiveOCR.getLstObjectAdditiveTMP(), lstAdditve));

            //-----------------------------------
            GridAdditivesAdapter adapter = new GridAdditivesAdapter(this, ObjectScanLiveOCR.getLstObjectAdditiveTMP());
            // A new adapter on each call redraws the whole grid from the merged list.
            gridView.setAdapter(adapter);
            //-----------------------------------

            ObjectScanLiveOCR.CheckLevelToxicity(null);
            CheckAnimationBorderHaram();

            // The result depends on the whole merged list, not on whether this frame added
            // anything.
            isResult = ( ObjectScanLiveOCR.getLstObjectAdditiveTMP().size() > 0);

        }catch (Exception ex) { return isResult; }

        // Reached only when matching did not throw; an exception returns early above and leaves
        // the change flag set, so the same text is tried again on the next tick.
        try
        {
            ObjectScanLiveOCR.setPARAMETER_DEBUG_OCR_TEXT_CHANGE(false);
        }
        catch (Exception ex) {}

        return  isResult;
    }


    //---------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    public void ValidateProduct(String textForAdditive, boolean isFinishScan)
    {
        // The decision runs in this order. If additives were found, the scan finishes with the
        // final-result picture. Otherwise a located ingredient section also leads to the final
        // result. Otherwise, on the last pass only, one more match is tried, and if it still finds
        // nothing, the not-found picture is taken.
        if (ObjectScanLiveOCR.getLstObjectAdditiveTMP().size() > 0)
        {
            // CheckResumProduct checks the size again, which is always true here, and launches the
            // final result.
            CheckResumProduct();
        }
        else
        {
            if (ObjectScanLiveOCR.isFindPartProductIngredient())
            {
                LaunchFinalOkProduct();
            }
            else
            {
                // With isFinishScan false and nothing found, nothing happens, and the timer
                // continues to the next tick.
                if (isFinishScan)
                {
                    if(!DetectingAddtive(textForAdditive))
                    {
                        //Launch Summary in picture
                        GenerateImageBitMap(false);
                    }
                    else
                    {
                        // A last-moment match still ends with the final-result picture.
                        CheckResumProduct();
                    }
                }
            }
        }
    }

    /**
     * Launches the final result only when the temporary list holds at least one additive;
     * otherwise it does nothing.
     */
    public void CheckResumProduct()
    {
        if (ObjectScanLiveOCR.getLstObjectAdditiveTMP().size() > 0)
        {
            LaunchFinalOkProduct();
        }
    }

    /**
     * Takes the final-result picture and marks the scan finished; the timer's next tick sees the
     * flag and stops itself.
     */
    public void LaunchFinalOkProduct()
    {

        // The picture is requested first, and its callback arrives later, after setFinishScan has
        // already run.
        GenerateImageBitMap(true);
        ObjectScanLiveOCR.setFinishScan(true);
    }
    /*#############################################################################################################################################*/

    /*#############################################################################################################################################*/
    /************************************** METHODS GENERAL VIEW *****************************************************************************************/

    //---------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    public void SetTryAgain_ScanPicture()
    {
        // The screen is reset before the timer restarts, so the new run starts from 0 seconds with
        // the border hidden.
        clearAllScreen();
        // Starting the timer also cancels any timer still running, so two scanners never run at
        // once.
        SetTimerTaskFinishScanner_Start();
    }

    public void SetStop_ScanPicture()
    {
        // Only the timer is stopped; the camera and the OCR state are left as they are.
        SetTimerTaskFinishScanner_Stop();
    }

    public void clearAllScreen()
    {
        // ScanLiveOCR receives the grid so it can reset the displayed additives together with its
        // own state.
        ObjectScanLiveOCR.Restart(gridView);
        // Hides the haram border along with clearing the screen.
        DesactiveAnimationBorderHaram();
    }
    /*#############################################################################################################################################*/


    /*#############################################################################################################################################*/
    /************************************** Bitmap Actions ***********************************************************************************************/
    private void GenerateImageBitMap(boolean isFinalResult)
    {
        // Without camera permission the method returns silently, so no picture is taken and no
        // result screen opens.
        try {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Called before takePicture so that a camera stopped earlier is running again for the
            // capture.
            cameraSource.start();

            if (isFinalResult)
            {

                // The result is handled asynchronously in mResultOK, which passes the bytes to
                // FinishResumProduct.
                cameraSource.takePicture(null, mResultOK);
            }
            else
            {
                // The not-found path goes through mNotResultKO, which sends the product with
                // status NONE.
                cameraSource.takePicture(null, mNotResultKO);
            }

        }
        catch (Exception ex)
        {
            AsLibGlobal.Log("GenerateImageBitMap-Error :" + ex.toString());
            // Any failure still produces a result: FinishResumProduct with null data builds the
            // Product without an image and opens the result screen.
            FinishResumProduct(null);
        }
        catch (OutOfMemoryError ex2)
        {
            AsLibGlobal.Log("GenerateImageBitMap-Error OutOfMemoryError -  :" + ex2.toString());
            FinishResumProduct(null);
        }
    }

    /**
     * Builds a Product from the OCR text, the blocks and the temporary additive list, stops the
     * camera, vibrates and opens ActResultProduct. With image data it also decodes the image,
     * stores the result through AsCLT and sends it, receiving the PRSID.
     */
    public void FinishResumProduct(byte[] imageData)
    {


        try {

            // The timestamp is taken when the result is built, not when the picture was requested.
            Date currentTime_Date = new Date();
            Product ObjProduct  = new Product();

            ObjProduct.setDate(currentTime_Date);
            ObjProduct.setIdUser(ObjectScanLiveOCR.getGeneral_AsUser().getIdUser());
            ObjProduct.setTextOcr(ObjectScanLiveOCR.getStringContentOCR_Debug());
            ObjProduct.setBlocOcr(ObjectScanLiveOCR.getBLOC_OCR());

            //------------------------------------------------------------------------
            ObjectScanLiveOCR.SetStatus_None();
            //------------------------------------------------------------------------
            if (cameraSource != null) {
                // The camera is stopped before the result screen opens, so the preview does not
                // keep running behind it.
                cameraSource.stop();
            }

            //------------------------------------------------------------------------
            VibrateDevice(300);




            //------------------------------------------------------------------------
            String[] AdditiveAccuracy = AsCLT.GetResumStatusProduct(ActCameraLiveOCR.this,ObjectScanLiveOCR, ObjectScanLiveOCR.getLstObjectAdditiveTMP());
            // GetResumStatusProduct returns two strings: index 0 is the status text mapped to a
            // Product status, and index 1 is the additive text.
            ObjProduct.setTextAddiditive(AdditiveAccuracy[1]);
            ObjProduct.setStatus(Product.GetStatusProduct(AdditiveAccuracy[0]));
            //------------------------------------------------------------------------
            String reasonAdditive = "";

            // Joins the entries as "code => reason" separated by |. For additives A with reason r1
            // and B with reason r2, this gives "A => r1|B => r2|", and the trailing bar is cut
            // below to "A => r1|B => r2".
            for (int i=0; i < ObjectScanLiveOCR.getLstObjectAdditiveTMP().size(); i++)
            {
                reasonAdditive = reasonAdditive + ObjectScanLiveOCR.getLstObjectAdditiveTMP().get(i).getCode() + " => " + ObjectScanLiveOCR.getLstObjectAdditiveTMP().get(i).getReason() + "|";
            }

            if (AsLibGlobal.RightString(reasonAdditive, 1).equals("|"))
            {
                // LeftString keeps all characters except the last one, which removes the trailing
                // separator.
                reasonAdditive = AsLibGlobal.LeftString(reasonAdditive, (reasonAdditive.length() - 1));
            }


            ObjProduct.setReasonAdditive(reasonAdditive);

            //------------------------------------------------------------------------
            if (imageData != null)
            {

                // Decode, encode, insert and send share one try block, so a failure at any step
                // skips the remaining steps, but the result screen still opens.
                try
                {
                    Bitmap bitmap_2     = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    ObjProduct.setBitmap(bitmap_2);
                    String b64String    = AsLibGlobal.ConvertBitmapToImageBase64(bitmap_2);
                    ObjProduct.setImageBase64(b64String);

                    //Insert result
                    String PRSID = AsCLT.InsertResult_PRODUCT(ActCameraLiveOCR.this, ObjectScanLiveOCR, ObjProduct);
                    // The id returned by the insert is set before sending, so the sent product
                    // carries it.
                    ObjProduct.setPRSID(PRSID);

                    //Send Information
                    ObjectScanLiveOCR.SendInformation(ObjectScanLiveOCR.getGeneral_AsUser(), ObjProduct);

                }catch (Exception | OutOfMemoryError ex) {
                    AsLibGlobal.Log("FinishResumProduct - Error- ex:" + ex.getMessage());
                }
            }

            //Clear Memory Bitmap
            ObjProduct.setBitmap(null);
            // The bitmap and base64 text are dropped before the Product goes into the intent,
            // which keeps the extra small; the insert and send above have already used them.
            ObjProduct.setImageBase64("");

            //------------------------------------------------------------------------
            ObjProduct.setLevelToxic(ObjectScanLiveOCR.getLevelToxicProduct());


            //Start Result Activity
            Intent ActResultProduct_Intent = new Intent(ActCameraLiveOCR.this, ActResultProduct.class);
            // The same "Product" key as in mNotResultKO, so ActResultProduct reads both paths the
            // same way.
            ActResultProduct_Intent.putExtra("Product", ObjProduct);
            startActivity(ActResultProduct_Intent);



        }
        catch (Exception ex)
        {
            // On failure only a log entry is written, and no result screen opens.
            AsLibGlobal.Log("mPicture - Error- ex:" + ex.getMessage());
        }
    }
    /*#############################################################################################################################################*/


    /*#############################################################################################################################################*/
    /**************************** HARAM BORDER ANIMATION ***********************************************************************************************/
    //-----------------------------------------------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------------------------------------
    public void CheckAnimationBorderHaram()
    {
        // Recomputes the overall status from the temporary list after each match. "HARAM" shows
        // the border with a fade-in, and any other status hides it.
        String[] AdditiveAccuracy   = AsCLT.GetResumStatusProduct(ActCameraLiveOCR.this, ObjectScanLiveOCR, ObjectScanLiveOCR.getLstObjectAdditiveTMP());
        //
        if( AdditiveAccuracy[0].equals("HARAM") )
        {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
            // The fade starts only when no animation is attached, so repeated calls every half
            // second do not restart it.
            if ( border_general_img.getAnimation() == null) border_general_img.startAnimation(animation);
            border_general_img.setVisibility(View.VISIBLE);
        }
        else
        {
            DesactiveAnimationBorderHaram();
        }
    }

    public void DesactiveAnimationBorderHaram()
    {
        // Clearing the animation lets the next haram result start the fade again.
        border_general_img.clearAnimation();
        border_general_img.setVisibility(View.GONE);
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------------------------------------
    /*#############################################################################################################################################*/


    /*#############################################################################################################################################*/
    /*#############################################################################################################################################*/
    /************************************** Class Timer LoopScanner  *********************************************************************************/
    //Timer Check Result product
    public void SetTimerTaskFinishScanner_Start()
    {
        // Stopping first means a restart never leaves two timers running.
        SetTimerTaskFinishScanner_Stop();
        Timer_FinishScanner = new Timer();
        TimerTaskFinishScanner TimerTaskFinishScanner = new TimerTaskFinishScanner();
        // The first run is immediate, then one every 500 ms; each run adds 0.5 to its own
        // CountSegond, so a fresh task counts from 0.
        Timer_FinishScanner.scheduleAtFixedRate(TimerTaskFinishScanner, 0, 500);
    }

    public void SetTimerTaskFinishScanner_Stop()
    {
        if (Timer_FinishScanner != null)
        {
            // cancel prevents future runs; purge removes the cancelled task from the queue.
            Timer_FinishScanner.cancel();
            Timer_FinishScanner.purge();
            // Setting the field to null makes a second stop do nothing.
            Timer_FinishScanner = null;
        }
    }

    /**
     * Each run is one half-second tick on the Timer's background thread, and CountSegond is the
     * elapsed time in seconds. It runs a search phase up to PARAMETER_MAX_SEARCH_PRODUCT, an
     * analysis phase up to PARAMETER_MAX_FINISH_PRODUCT, then a final validation, posting all UI
     * work with runOnUiThread.
     */
    class TimerTaskFinishScanner extends TimerTask
    {
        /**
         * Elapsed seconds for this task only, advanced by 0.5 at the end of every run.
         */
        private double  CountSegond     = 0.0d;
        TimerTaskFinishScanner()
        {
            CountSegond             = 0.0d;
        }

        @Override
        public void run()
        {

            // Ticks at 0.5 s and 7.5 s are the only multiples of 0.5 strictly inside (0,1) and
            // (7,8). Autofocus therefore fires at most twice, and only while the stored OCR text
            // is shorter than 100 characters.
            if ((0.0d < CountSegond && CountSegond < 1.0d)  || (7.0d < CountSegond && CountSegond < 8.0d))
            {
                if (ObjectScanLiveOCR.getStringContentOCR_Debug().length() < 100 )
                {
                    AsLibGlobal.Log("CountSegond:" + CountSegond + " - **** Set_FocusCamera *****"  );
                    // Runs on the Timer thread, not the UI thread.
                    Set_FocusCamera();
                }
            }

            // Once the scan is finished, the else branch below stops the timer on the UI thread.
            if ( ! ObjectScanLiveOCR.isFinishScan() )
            {
                // Search phase: for example, if getPARAMETER_MAX_SEARCH_PRODUCT() returned 5,
                // ticks from 0.0 to 5.0 would land here. A tick exactly on the limit matches this
                // branch first.
                if ( 0.0d <= CountSegond && CountSegond <= ObjectScanLiveOCR.getPARAMETER_MAX_SEARCH_PRODUCT())
                {
                    //Posting on UI thread
                    runOnUiThread(new TimerTask() {
                        @Override
                        public void run() {
                            //
                            ObjectScanLiveOCR.SetCounterTime(CountSegond);


                            //
                            if ( !DetectingAddtive(ObjectScanLiveOCR.getStringContentOCR_Debug()))
                            {
                                // No match, or unchanged text, shows the searching status.
                                ObjectScanLiveOCR.SetStatusSearch();
                            }
                            else
                            {
                                // A non-empty merged list after matching shows the waiting status.
                                ObjectScanLiveOCR.SetStatusWait();
                            }

                        }
                    });
                }
                else if ( ObjectScanLiveOCR.getPARAMETER_MAX_SEARCH_PRODUCT() <= CountSegond && CountSegond <= ObjectScanLiveOCR.getPARAMETER_MAX_FINISH_PRODUCT())
                {
                    //Posting on UI thread
                    runOnUiThread(new TimerTask() {
                        @Override
                        public void run()
                        {
                            //
                            ObjectScanLiveOCR.SetCounterTime(CountSegond);


                            // Analysis phase: once at least PARAMETER_MINIMUM_ADDITIVE_LFINISH
                            // additives are collected, the product is validated early without the
                            // final-pass fallback; otherwise matching simply continues.
                            if (ObjectScanLiveOCR.getLstObjectAdditiveTMP().size() >= ObjectScanLiveOCR.getPARAMETER_MINIMUM_ADDITIVE_LFINISH())
                            {
                                //
                                ObjectScanLiveOCR.SetStatusAnalyzer();
                                // Passing false means an empty list does not lead to the not-found
                                // picture yet.
                                ValidateProduct(ObjectScanLiveOCR.getStringContentOCR_Debug(), false);
                            }
                            else
                            {
                                DetectingAddtive(ObjectScanLiveOCR.getStringContentOCR_Debug());
                            }

                        }
                    });
                }
                else
                {
                    //Posting on UI thread
                    runOnUiThread(new TimerTask() {
                        @Override
                        public void run()
                        {
                            //
                            ObjectScanLiveOCR.SetCounterTime(CountSegond);

                            // The flag is checked again on the UI thread, because an earlier
                            // posted runnable may have finished the scan after this tick's check.
                            // This keeps the final validation to a single run.
                            if (!ObjectScanLiveOCR.isFinishScan())
                            {
                                // The flag is set before validating, so later ticks take the stop
                                // branch whatever ValidateProduct does.
                                ObjectScanLiveOCR.setFinishScan(true);
                                // Passing true allows the not-found picture when nothing was
                                // matched.
                                ValidateProduct(ObjectScanLiveOCR.getStringContentOCR_Debug(), true);
                            }
                        }
                    });
                }
            }
            else
            {
                //Posting on UI thread
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {

                        // The timer stops itself from the UI thread once the scan is finished; the
                        // field is nulled, so SetTimerTaskFinishScanner_Start can create a new
                        // one.
                        SetTimerTaskFinishScanner_Stop();
                        ObjectScanLiveOCR.setFinishScan(true);
                    }
                });
            }
            // The increment runs after posting, so runnables that execute later may read the next
            // tick's value.
            CountSegond = CountSegond + 0.500d;
        }
    }
    /*#############################################################################################################################################*/






    /*#############################################################################################################################################*/
    /************************************** METHODS SYSTEM ACTIONS ***********************************************************************************/

    //------------------------------------------------------------------------------------------

    public void VibrateDevice(int milliseconds)
    {

        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // API 26 and later use a one-shot effect at default amplitude; older versions use the
        // plain millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else
        {
            v.vibrate(milliseconds);
        }
    }

    /**
     * Restarts the preview on the existing surface and reapplies the flash state. If permission is
     * missing it requests it and returns; if cameraSource was never built it tries to build
     * everything again. All failures are swallowed.
     */
    public void RestartCameraSource()
    {
        try
        {
            try {
                try {
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                            // The grant comes back through onRequestPermissionsResult, which calls
                            // this method again.
                            ActivityCompat.requestPermissions(ActCameraLiveOCR.this, new String[]{Manifest.permission.CAMERA}, RequestCameraPermissionID);

                            return;
                        }
                    }
                }catch (Exception exr) { }

                //-----------------------------------------

                if (cameraSource == null)
                {
                   // A null cameraSource means the recognizer was not operational earlier, so the
                   // whole setup is attempted again. The surface already exists and its new
                   // callback will not fire for it, so the new source is started below.
                   InitializeTextRecognizer();
                }
                if(cameraSource != null && surfaceView.getHolder() !=null ) {
                    // Starting an already running source can throw; the catches below absorb that.
                    cameraSource.start(surfaceView.getHolder());
                    // Reapplies isShowFlash so the torch matches the menu icon after the restart.
                    Control_FlashCamera();
                }
            }
            catch (IOException ex)
            {
            }
            catch (OutOfMemoryError ex1)
            {
            }
            catch (RuntimeException ex2)
            {
            }
            catch (Exception ex)
            {}
        }
        catch (Exception ex)
        {

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read, because just one permission is requested with this
        // code.
        if (requestCode == RequestCameraPermissionID) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Permission is checked again before touching the camera.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // Starts the camera the surface callback could not start while permission was
                // missing.
                RestartCameraSource();
            }
        }
    }
    /*#############################################################################################################################################*/


    /*#############################################################################################################################################*/
    /********************************************** Async Task *******************************************************************************/
    /*#############################################################################################################################################*/

    /*#############################################################################################################################################*/
    //-----------------------------------------------------------------------------------------------------
    private class AsyncTask_ListAdditive extends AsyncTask<String, Integer, Boolean>
    {
        private ArrayList<HashMap<String, String>> elementList;
        /**
         * Kept from the constructor, but the dialog below is built on the outer activity instead.
         */
        private Activity activity_Async;
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        private Dialog dialog_loading;


        public AsyncTask_ListAdditive(Activity activity_param)
        {
            this.elementList    = new ArrayList<>();
            this.activity_Async = activity_param;
        }

        /**
         * The non-cancelable dialog blocks input until onPostExecute dismisses it, whether or not
         * the load succeeded.
         */
        @Override
        protected void onPreExecute()
        {
            //----------------------------------------------------------------------------------------------------------------
            //-------------------------------------------- Loading Message ---------------------------------------------------
            dialog_loading = new Dialog(ActCameraLiveOCR.this);
            dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_loading.setContentView(R.layout.dialog_loading);
            elementList            = new ArrayList<>();
            dialog_loading.setCancelable(false);
            dialog_loading.show();
            //----------------------------------------------------------------------------------------------------------------

        }

        /**
         * Runs off the UI thread and writes lstObjGeneralAdditve directly. A null JSON string
         * makes Gson return a null list, and any exception returns false and leaves the previous
         * value.
         */
        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                //---------------------------------------------------------------------------------
                //Load additives from asset JSON
                //---------------------------------------------------------------------------------
                Gson gson = new Gson();
                // The timer's DetectingAddtive reads this field on the UI thread and sees the list
                // once this assignment happens.
                lstObjGeneralAdditve    = gson.fromJson (loadJSONFromAsset(), ListObjAdditive.class );
                return  true;
            }
            catch (Exception ex)
            {
                return  false;
            }
        }

        /**
         * The result flag is not checked: the dialog closes and InitializeAll runs after both
         * success and failure.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            try {
                // Dismissing can throw if the activity is already gone; the catch lets
                // onPostExecute finish quietly.
                dialog_loading.dismiss();
                InitializeAll();
             }catch (Exception ex) {
            }
        }

        /**
         * Reads files/hhm_additives_<lang>.json, where the language code comes from AsLibGlobal
         * with "en" and the available languages as arguments, lower-cased. For example, a code
         * "FR" opens files/hhm_additives_fr.json.
         */
        public String loadJSONFromAsset()
        {
            String json = null;
            try
            {
                String fileName =  "files/hhm_additives_" + AsLibGlobal.getLanguageAppSpecific("en", AsCLT.LANGUAGE_AVAILABLE).toLowerCase().toString() + ".json";
                InputStream is = getAssets().open(fileName);

                // The buffer is sized by available() and filled by a single read.
                int size = is.available();
                byte[] buffer = new byte[size];

                is.read(buffer);
                is.close();

                // The bytes are decoded as UTF-8 before the text is handed to AsCLT.
                json = new String(buffer, "UTF-8");

                // The text passes through AsCLT.ChangethisFile before Gson parses it.
                json    = AsCLT.ChangethisFile(json);


            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // Returns null on any read failure; Gson then yields a null list, and onResume
                // starts the load again next time.
                return null;
            }
            return json;
        }
    }
    /*#############################################################################################################################################*/
}
