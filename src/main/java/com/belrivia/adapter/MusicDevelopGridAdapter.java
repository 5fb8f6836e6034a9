/*
 * Shows a list of MusicDevelopBean in a grid, one cell per bean, with the bean's name value as
 * text and its picture value passed straight to setImageResource. The list must be supplied
 * through setData before the grid asks for a count or a view. Cells are recycled through a
 * ViewHolder stored in each view's tag.
 */
package com.belrivia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivia.bean.MusicDevelopBean;
import com.belrivia.yaer.R;

import java.util.List;

public class MusicDevelopGridAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	public List<MusicDevelopBean> mBeanList;

	/**
	 * Keeps the caller's list itself rather than a copy, and does not refresh the grid.
	 */
	public void setData(List<MusicDevelopBean> mBeanList)
	{
		this.mBeanList = mBeanList;
	}

	public MusicDevelopGridAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		// Throws NullPointerException until setData has been called; an empty list gives no cells.
		return mBeanList.size();
	}

	public Object getItem(int position)
	{
		return position >= getCount() ? null : mBeanList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// With no recycled cell, the row is inflated once and its holder is tagged, so later reuse
		// skips findViewById.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_music_develop_item, null);
			viewHolder.item_name = (TextView) convertView.findViewById(R.id.music_develop_item_text);
			viewHolder.item_pause = (ImageView) convertView.findViewById(R.id.music_develop_item_image);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MusicDevelopBean mdb = mBeanList.get(position);
		viewHolder.item_name.setText(mdb.getNameid());
		viewHolder.item_pause.setImageResource(mdb.getPicid());
		return convertView;
	}

	class ViewHolder
	{
		public TextView item_name;
		public ImageView item_pause;
	}
}
