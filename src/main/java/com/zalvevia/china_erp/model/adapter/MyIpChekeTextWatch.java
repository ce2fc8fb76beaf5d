/*
 * Moves focus to the next IP field once the watched field holds three characters, so each octet
 * box passes the cursor on when full.
 */
package com.zalvevia.china_erp.model.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * IP 的一段输满三位后，焦点移到下一段
 */
public class MyIpChekeTextWatch implements TextWatcher {

    private EditText next;

    public MyIpChekeTextWatch(EditText next) {
        this.next = next;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checked after every edit, so pasting exactly three characters also moves focus, but a
        // longer text does not.
        if (s.length() == 3) {
            next.requestFocus();
        }
    }
}
