/*
 * Shows one of three introduction sections, VIP, gold or level, chosen by the int extra TYPE. It
 * sets the title text to match, makes only that section's ScrollView visible, and closes on the
 * back view.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvatix.app.R;

public class VipIntroduce extends BaseFragmentActivity {
    private static final String TAG = "VipIntroduce";
    private View mBackView;
    public static final String TYPE = "type";
    /**
     * Callers put one of these three values under TYPE.
     */
    public static final int VIP = 17;
    public static final int GOLD = 18;
    public static final int LEVEL = 19;
    private int type;
    private TextView title;
    private ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_vip_introduce);
        // A missing extra falls back to VIP.
        type = getIntent().getIntExtra(TYPE, VIP);
        initView();
        changeSkin();
        changeColor();
    }

    @Override
    protected void initView() {
        mBackView = findViewById(R.id.vip_introduce_back_img);
        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.vip_introduce_title);

        // Only the chosen ScrollView is made visible. The others keep their layout visibility. For
        // an unknown type the title is left as in the layout and scrollView stays null.
        switch (type) {
            case VIP:
                title.setText("VIP特权");
                scrollView=(ScrollView) findViewById(R.id.vip_introduce_sv);
                scrollView.setVisibility(View.VISIBLE);
                break;
            case GOLD:
                title.setText("金币介绍");
                scrollView= (ScrollView) findViewById( R.id.gold_rule_sv);
                scrollView.setVisibility(View.VISIBLE);
                break;
            case LEVEL:
                title.setText("等级介绍");
                scrollView= (ScrollView) findViewById( R.id.level_rule_sv);
                scrollView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Empty, though onCreate still calls both hooks after initView.
     */
    @Override
    protected void changeSkin() {
    }

    @Override
    protected void changeColor() {
    }
}
