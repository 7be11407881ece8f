/*
 * Shows a fixed FAQ page built from string resources, with no network or saved state. initView
 * looks up 45 text views tv1 to tv45 into an array, then calls initViewData. initViewData fills 22
 * question and answer pairs, each question at an even index and its answer at the next odd index.
 * onCreate sets the layout and title before initView, so every lookup runs against the inflated
 * layout; initEvent then wires the back button.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravovio.wm.client.R;

public class SetFaqActivity extends Activity{
    /**
     * Index i holds view tv(i+1), so index 0 is tv1 and index 44 is tv45.
     */
    private TextView [] tv_faq;
    /**
     * Must be at least the number of views looked up in initView, since an index of total or more
     * throws ArrayIndexOutOfBoundsException.
     */
    private int total = 45;
    /**
     * The array is allocated in the constructor, before onCreate, so initView can fill it
     * directly; the framework creates activities through this no-argument constructor.
     */
    public SetFaqActivity(){
        tv_faq = new TextView[total];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_faq);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.normal_problem);
        initView();
        initEvent();
    }

    private void initView() {
        // findViewById returns null when the layout has no such id, and the matching setText in
        // initViewData would then throw.
        tv_faq[0] = (TextView)findViewById(R.id.tv1);
        tv_faq[1] = (TextView)findViewById(R.id.tv2);
        tv_faq[2] = (TextView)findViewById(R.id.tv3);
        tv_faq[3] = (TextView)findViewById(R.id.tv4);
        tv_faq[4] = (TextView)findViewById(R.id.tv5);

        tv_faq[5] = (TextView)findViewById(R.id.tv6);
        tv_faq[6] = (TextView)findViewById(R.id.tv7);
        tv_faq[7] = (TextView)findViewById(R.id.tv8);
        tv_faq[8] = (TextView)findViewById(R.id.tv9);
        tv_faq[9] = (TextView)findViewById(R.id.tv10);

        tv_faq[10] = (TextView)findViewById(R.id.tv11);
        tv_faq[11] = (TextView)findViewById(R.id.tv12);
        tv_faq[12] = (TextView)findViewById(R.id.tv13);
        tv_faq[13] = (TextView)findViewById(R.id.tv14);
        tv_faq[14] = (TextView)findViewById(R.id.tv15);

        tv_faq[15] = (TextView)findViewById(R.id.tv16);
        tv_faq[16] = (TextView)findViewById(R.id.tv17);
        tv_faq[17] = (TextView)findViewById(R.id.tv18);
        tv_faq[18] = (TextView)findViewById(R.id.tv19);
        tv_faq[19] = (TextView)findViewById(R.id.tv20);

        tv_faq[20] = (TextView)findViewById(R.id.tv21);
        tv_faq[21] = (TextView)findViewById(R.id.tv22);
        tv_faq[22] = (TextView)findViewById(R.id.tv23);
        tv_faq[23] = (TextView)findViewById(R.id.tv24);
        tv_faq[24] = (TextView)findViewById(R.id.tv25);

        tv_faq[25] = (TextView)findViewById(R.id.tv26);
        tv_faq[26] = (TextView)findViewById(R.id.tv27);
        tv_faq[27] = (TextView)findViewById(R.id.tv28);
        tv_faq[28] = (TextView)findViewById(R.id.tv29);
        tv_faq[29] = (TextView)findViewById(R.id.tv30);

        tv_faq[30] = (TextView)findViewById(R.id.tv31);
        tv_faq[31] = (TextView)findViewById(R.id.tv32);
        tv_faq[32] = (TextView)findViewById(R.id.tv33);
        tv_faq[33] = (TextView)findViewById(R.id.tv34);
        tv_faq[34] = (TextView)findViewById(R.id.tv35);

        tv_faq[35] = (TextView)findViewById(R.id.tv36);
        tv_faq[36] = (TextView)findViewById(R.id.tv37);
        tv_faq[37] = (TextView)findViewById(R.id.tv38);
        tv_faq[38] = (TextView)findViewById(R.id.tv39);
        tv_faq[39] = (TextView)findViewById(R.id.tv40);

        tv_faq[40] = (TextView)findViewById(R.id.tv41);
        tv_faq[41] = (TextView)findViewById(R.id.tv42);
        tv_faq[42] = (TextView)findViewById(R.id.tv43);
        tv_faq[43] = (TextView)findViewById(R.id.tv44);
        tv_faq[44] = (TextView)findViewById(R.id.tv45);
        // Called only after all lookups, so every slot the texts go into is already filled.
        initViewData();
    }

    private void initEvent(){
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewData(){

        // Question n goes to index 2(n-1); for example FAQ_Q5 lands at index 8, which is view tv9.
        tv_faq[0].setText(R.string.FAQ_Q1);
        tv_faq[2].setText(R.string.FAQ_Q2);
        tv_faq[4].setText(R.string.FAQ_Q3);
        tv_faq[6].setText(R.string.FAQ_Q4);
        tv_faq[8].setText(R.string.FAQ_Q5);
        tv_faq[10].setText(R.string.FAQ_Q6);
        tv_faq[12].setText(R.string.FAQ_Q7);
        tv_faq[14].setText(R.string.FAQ_Q8);
        tv_faq[16].setText(R.string.FAQ_Q9);
        tv_faq[18].setText(R.string.FAQ_Q10);
        tv_faq[20].setText(R.string.FAQ_Q11);
        tv_faq[22].setText(R.string.FAQ_Q12);
        tv_faq[24].setText(R.string.FAQ_Q13);
        tv_faq[26].setText(R.string.FAQ_Q14);
        tv_faq[28].setText(R.string.FAQ_Q15);
        tv_faq[30].setText(R.string.FAQ_Q16);
        tv_faq[32].setText(R.string.FAQ_Q17);
        tv_faq[34].setText(R.string.FAQ_Q18);
        tv_faq[36].setText(R.string.FAQ_Q19);
        tv_faq[38].setText(R.string.FAQ_Q20);
        tv_faq[40].setText(R.string.FAQ_Q21);
        tv_faq[42].setText(R.string.FAQ_Q22);

        // Answer n goes to index 2n-1, directly after its question; for example FAQ_A5 lands at
        // index 9, which is view tv10.
        tv_faq[1].setText(R.string.FAQ_A1);
        tv_faq[3].setText(R.string.FAQ_A2);
        tv_faq[5].setText(R.string.FAQ_A3);
        tv_faq[7].setText(R.string.FAQ_A4);
        tv_faq[9].setText(R.string.FAQ_A5);
        tv_faq[11].setText(R.string.FAQ_A6);
        tv_faq[13].setText(R.string.FAQ_A7);
        tv_faq[15].setText(R.string.FAQ_A8);
        tv_faq[17].setText(R.string.FAQ_A9);
        tv_faq[19].setText(R.string.FAQ_A10);
        tv_faq[21].setText(R.string.FAQ_A11);
        tv_faq[23].setText(R.string.FAQ_A12);
        tv_faq[25].setText(R.string.FAQ_A13);
        tv_faq[27].setText(R.string.FAQ_A14);
        tv_faq[29].setText(R.string.FAQ_A15);
        tv_faq[31].setText(R.string.FAQ_A16);
        tv_faq[33].setText(R.string.FAQ_A17);
        tv_faq[35].setText(R.string.FAQ_A18);
        tv_faq[37].setText(R.string.FAQ_A19);
        tv_faq[39].setText(R.string.FAQ_A20);
        tv_faq[41].setText(R.string.FAQ_A21);
        tv_faq[43].setText(R.string.FAQ_A22);

    }
}
