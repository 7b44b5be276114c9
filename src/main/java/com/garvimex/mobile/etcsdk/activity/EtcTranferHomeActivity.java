/*
 * Hosts the ETC recharge screen: after checking the application-wide login flag, it wires the
 * title bar and a ViewPager whose pages come from a fragment list filled once in iniView. onCreate
 * must call iniView before touching any view field, because every widget reference is looked up
 * there. Page changes are forwarded to tab layouts by simulating clicks on them.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.lib.ViewUtils;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;

import java.util.ArrayList;

public class EtcTranferHomeActivity extends FragmentActivity{

    private static final String LOG_TAG = "garvimex";

    private TextView txtRecharege, txtEtc, txtShip;
    private ViewPager myViewpage;
    protected ImageView btnBack;
    protected ImageView btnRight;
    TextView headTitle;
    private ImageView jiantouRight;
    private LinearLayout layoutEtc, layoutRecharege ;
    private RelativeLayout settingTitle;
    private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();
    LinearLayout progressLayout;
    /**
     * Static, so these values are shared by every instance of this activity and stay until the
     * process ends or something overwrites them.
     */
    public static String tempEtcNo = "";
    public static String tempCardNo = "";
    public static String tempName = "";

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_quancun_home);
        super.onCreate(savedInstanceState);
        // When the flag is false, the user gets a toast and the activity finishes; returning here
        // skips view setup, so no view field is ever assigned in that case.
        if (!BaseApplication.is_Login)
        {
            Common.showToast(this, "请先初始化ETC");
            finish();
            return;
        }
        ViewUtils.inject(this);
        iniView();
        // btnRight is assigned inside iniView, so this line must stay after that call or it throws
        // a NullPointerException.
        btnRight.setVisibility(View.GONE);
    }

    private void iniView() {
        progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
        layoutEtc = (LinearLayout)findViewById(R.id.layout_etc);
        layoutRecharege = (LinearLayout)findViewById(R.id.layout_recharege);
        txtRecharege = (TextView)findViewById(R.id.txt_recharege);
        txtEtc = (TextView)findViewById(R.id.txt_etc);
        myViewpage = (ViewPager)findViewById(R.id.my_viewpage);
        btnBack = (ImageView)findViewById(R.id.left_btn);
        btnRight = (ImageView)findViewById(R.id.right_btn);
        jiantouRight = (ImageView)findViewById(R.id.jiantou_right);
        headTitle = (TextView)findViewById(R.id.title);
        txtShip = (TextView)findViewById(R.id.txt_ship);
        settingTitle = (RelativeLayout)findViewById(R.id.setting_title);

        headTitle.setText("ETC充值");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list must be filled before the adapter is set, since getCount reads its size; here
        // it holds exactly one page.
        fragmentlist.add(new PreChangeEtc());
        myViewpage.setAdapter(new MyFragmentAdpter(getSupportFragmentManager()));
        myViewpage.setOnPageChangeListener(my_OnPageChangeListener);

        txtShip.setText("目前只支持山东ETC卡充值/写卡。");
        txtShip.setVisibility(View.GONE);
        jiantouRight.setImageResource(R.drawable.prompt_delete);
        // Tapping this icon hides the whole settingTitle block; nothing in this activity shows it
        // again.
        jiantouRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingTitle.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Serves pages straight from fragmentlist, so page position n is the fragment at index n in
     * that list.
     */
    private class MyFragmentAdpter extends FragmentPagerAdapter{

        public MyFragmentAdpter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentlist.get(position);
        }

        @Override
        public int getCount() {
            return fragmentlist.size();
        }

    }
    /**
     * Maps the selected page index to a tab: page 0 clicks layoutRecharege and page 1 clicks
     * layoutEtc, which runs whatever click listener those layouts carry. Other indices do nothing.
     */
    ViewPager.OnPageChangeListener my_OnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Log.i("MYW", String.valueOf(position));
            switch (position) {
                case 0:
                    layoutRecharege.performClick();
                    break;
                case 1:
                    layoutEtc.performClick();
                    break;

                default:
                    break;
            }
        }

        // The scroll callbacks are required by the interface but intentionally do nothing.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
