package com.zalvevia.china_erp.control.oldAcy;

import android.app.Activity;

/**
 * LogoActivity、GroupsActivity、WebActivity 的公共基类
 */
public class BaseActivity extends Activity {
}
