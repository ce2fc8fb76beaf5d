/*
 * Returns true and shows an inline error on the wrapped EditText when its text is empty, otherwise
 * false.
 */
package com.zalvevia.china_erp.model.adapter;

import android.widget.EditText;

public class ChekeEditTextIsNull {

    private EditText editText;

    public ChekeEditTextIsNull(EditText editText) {
        this.editText = editText;
    }

    public boolean chekeNull() {
        if (0 == editText.getText().length()) {
            editText.setError("不能为空");
            return true;
        } else {
            return false;
        }
    }


}
