/*
 * Shows the activity_group_search_message layout and adds no behaviour of its own.
 */
package com.zalvevia.china_erp.control.oldAcy;

import android.app.Activity;
import android.os.Bundle;

import com.zalvevia.china_erp.R;

public class GroupSearchMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search_message);
    }
}
