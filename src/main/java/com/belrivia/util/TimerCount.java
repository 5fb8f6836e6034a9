/*
 * A CountDownTimer that drives a button's label while it counts.
 */
package com.belrivia.util;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.Button;

/** 获取验证码按钮的倒计时，结束后恢复按钮 */
public class TimerCount extends CountDownTimer {
	private Button button;
	private CharSequence text;
	private Drawable background;

	public TimerCount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		// Text and background are captured here, so create the timer before changing the button's
		// look; onFinish puts both back and makes the button clickable.
		this.text = button.getText();
		this.background = button.getBackground();
	}

	public void onTick(long millisUntilFinished) {
		// Whole seconds, rounded down: 59999 ms shows "59s".
		button.setText(millisUntilFinished / 1000 + "s");
	}

	public void onFinish() {
		button.setText(text);
		button.setBackgroundDrawable(background);
		button.setClickable(true);
	}
}
