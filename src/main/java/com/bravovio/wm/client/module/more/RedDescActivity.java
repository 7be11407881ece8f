/*
 * Reuses the description screen with the red-packet title and text ids, set before onCreate reads
 * them.
 */
package com.bravovio.wm.client.module.more;

import com.bravovio.wm.client.R;

/**
 * 红包说明（静态文字）。
 */
public class RedDescActivity extends PointDescActivity {
    {
        titleRes = R.string.red_desc_title;
        textRes = R.string.red_desc_text;
    }
}
