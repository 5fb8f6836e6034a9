/*
 * Lists the devices found by a search, showing each SearchDevice either as one that can be picked
 * or as one already added, chosen by whether it carries a name. setData must supply the list
 * before the AdapterView calls getCount, getItem and getView. getView reuses recycled rows through
 * a ViewHolder kept in the view tag and switches between two sub-layouts of the same row layout.
 */
package com.belrivia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivia.bean.SearchDevice;
import com.belrivia.yaer.R;

import java.util.List;

public class SearchDeviceListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Kept only to resolve color resources while binding rows.
	 */
	private Context mcontext;
	public List<SearchDevice> mBeansList;
	
	public void setData(List<SearchDevice> mBeans) {
		this.mBeansList = mBeans;
	}

	public SearchDeviceListAdapter(Context mcontext) {
		this.mInflater = LayoutInflater.from(mcontext);
		this.mcontext = mcontext;
	}

	@Override
	public int getCount() {
		return mBeansList.size();
	}

	@Override
	public Object getItem(int position) {
		// Past-the-end positions return null, e.g. with two devices getItem(2) is null.
		if (position >= getCount()) {
			return null;
		} else {
			return mBeansList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its nine child views looked up; a recycled row
		// reuses the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_search_device, null);
			holder.added_name = (TextView) convertView.findViewById(R.id.search_added_name);
			holder.added_uid = (TextView) convertView.findViewById(R.id.search_added_uid);
			holder.added_ip = (TextView) convertView.findViewById(R.id.search_added_ip);
			holder.uid = (TextView) convertView.findViewById(R.id.search_uid);
			holder.uip = (TextView) convertView.findViewById(R.id.search_ip);
			holder.ischoose = (TextView) convertView.findViewById(R.id.search_ischoose);
			holder.added_rel = (RelativeLayout) convertView.findViewById(R.id.search_added_rel);
			holder.add_rel = (RelativeLayout) convertView.findViewById(R.id.search_add_rel);
			holder.rel = (RelativeLayout) convertView.findViewById(R.id.search_rel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchDevice infoBean = mBeansList.get(position);
		// A device without a name has not been added yet
		if (infoBean.getName() == null) {
			holder.added_rel.setVisibility(View.GONE);
			holder.add_rel.setVisibility(View.VISIBLE);
			holder.rel.setBackgroundResource(R.color.white);
			// getPass() fills the view held as uip here, and added_ip in the other branch.
			holder.uid.setText(infoBean.getUid());
			holder.uip.setText(infoBean.getPass());
			// The label "选择" (select) in orange marks a row that can still be picked.
			holder.ischoose.setText("选择");
			holder.ischoose.setTextColor(mcontext.getResources().getColor(R.color.orange));
		} else {
			holder.added_rel.setVisibility(View.VISIBLE);
			holder.add_rel.setVisibility(View.GONE);
			holder.rel.setBackgroundResource(R.color.bg);
			holder.added_name.setText(infoBean.getName());
			holder.added_uid.setText(infoBean.getUid());
			holder.added_ip.setText(infoBean.getPass());
			// The label "已添加" (added) in the singer font color marks a row that is already added.
			holder.ischoose.setText("已添加");
			holder.ischoose.setTextColor(mcontext.getResources().getColor(R.color.font_color_singer));
		}
		return convertView;
	}
	
	class ViewHolder {
		public RelativeLayout rel, added_rel, add_rel;
		public TextView added_name, added_uid, added_ip;
		public TextView uid, uip;
		public TextView ischoose;
	}
}
