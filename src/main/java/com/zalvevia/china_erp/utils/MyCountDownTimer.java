/*
 * Runs a countdown shown on a TextView: each tick disables the view, changes its background and
 * shows the whole seconds left; onFinish restores the "验证码" label with another background,
 * re-enables the view and sets RegisterActivity.TIME to 0.
 */
package com.zalvevia.china_erp.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalvevia.china_erp.control.home.RegisterActivity;

public class MyCountDownTimer extends CountDownTimer{

	private TextView mTextView;
	public MyCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		mTextView = textView;
	}

	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@SuppressLint("NewApi")
    @Override
	public void onTick(long millisUntilFinished) {
		mTextView.setEnabled(false); 
		// Integer division drops the remainder: 59500 ms left shows "59s".
		mTextView.setText(millisUntilFinished / 1000 + "s"); 
		mTextView.setBackgroundColor(Color.parseColor("#cdd8dc"));
	}

	@Override
	public void onFinish() {
		mTextView.setText("验证码");
		mTextView.setBackgroundColor(Color.parseColor("#0f88e8"));
		mTextView.setEnabled(true); 
		RegisterActivity.TIME=0;
	}

}
