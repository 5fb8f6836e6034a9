//A small stand-in for the SlidingMenu library (jfeinstein10), written from this app's calls:
//a left menu behind the activity's content, which slides aside when toggle() opens it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout
{
	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;

	private View mMenu;
	private View mContent;
	private int mBehindWidth;
	private float mFadeDegree;
	private boolean mShowing;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	public interface OnOpenListener
	{
		void onOpen();
	}

	public interface OnCloseListener
	{
		void onClose();
	}

	public SlidingMenu(Context context)
	{
		super(context);
	}

	//only LEFT is used
	public void setMode(int mode)
	{
	}

	public void setBehindWidth(int width)
	{
		mBehindWidth = width;
		if (mMenu != null) {
			mMenu.getLayoutParams().width = width;
			mMenu.requestLayout();
		}
	}

	//how much the menu is dimmed while it slides in
	public void setFadeDegree(float degree)
	{
		mFadeDegree = degree;
	}

	//Moves the activity's content view into this menu, which becomes the content.
	public void attachToActivity(Activity activity, int slideStyle)
	{
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		mContent = parent.getChildAt(0);
		parent.removeView(mContent);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId)
	{
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		mMenu.setVisibility(mShowing ? VISIBLE : INVISIBLE);
		addView(mMenu, 0, new LayoutParams(mBehindWidth > 0 ? mBehindWidth : LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener)
	{
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener)
	{
		mCloseListener = listener;
	}

	public void toggle()
	{
		mShowing = !mShowing;
		if (mMenu != null) {
			mMenu.setVisibility(VISIBLE);
			mMenu.setAlpha(mShowing ? 1 - mFadeDegree : 1);
			mMenu.animate().alpha(mShowing ? 1 : 1 - mFadeDegree);
		}
		if (mContent != null) {
			mContent.animate().translationX(mShowing ? mBehindWidth : 0).withEndAction(new Runnable() {
				@Override
				public void run() {
					if (!mShowing && mMenu != null) {
						mMenu.setVisibility(INVISIBLE);
					}
				}
			});
		}
		if (mShowing && mOpenListener != null) {
			mOpenListener.onOpen();
		} else if (!mShowing && mCloseListener != null) {
			mCloseListener.onClose();
		}
	}

	//A touch on the content beside the open menu closes it.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Here only a touch on the content while the menu is open is taken. The SlidingMenu
		// library also lets a swipe open and drag the menu.
		return mShowing && ev.getX() >= mBehindWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mShowing && ev.getAction() == MotionEvent.ACTION_UP) {
			toggle();
		}
		return mShowing || super.onTouchEvent(ev);
	}
}
