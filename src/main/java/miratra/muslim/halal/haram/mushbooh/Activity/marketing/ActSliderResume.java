/*
 * Shows a swipeable slide carousel whose slide set is picked by the optional "TYPE_SLIDER" intent
 * extra. The extra is passed to the adapter, the tab indicator is bound to the pager, and a close
 * image finishes the activity.
 */
package miratra.muslim.halal.haram.mushbooh.Activity.marketing;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.R;

public class ActSliderResume extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout indicator;
    private SliderPageAdapter Spr_adapter;
    private ImageView btn_Close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts empty so a missing bundle still gives the adapter a value; empty matches no type,
        // so the adapter keeps its default slides.
        String ExtraType="";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_resume);
        // A failure reading extras is only logged, and the carousel still opens with the default
        // slides.
        try {
            Bundle bundle=getIntent().getExtras();
            if(bundle!=null) {
                ExtraType=bundle.getString("TYPE_SLIDER");
            }
        }
        catch (Exception ex) {
            AsLibGlobal.Log("ERROR-ActSliderResume: "+ex.getMessage());
        }
        viewPager=(ViewPager)findViewById(R.id.act_slider_viewpager);
        indicator=(TabLayout) findViewById(R.id.act_slider_indicator);
        btn_Close=(ImageView)findViewById(R.id.act_slider_btn_close);

        Spr_adapter=new SliderPageAdapter(ActSliderResume.this,ExtraType);
        viewPager.setAdapter(Spr_adapter);
        // Passing true lets the indicator rebuild its tabs when the adapter's data changes.
        indicator.setupWithViewPager(viewPager,true);
        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
