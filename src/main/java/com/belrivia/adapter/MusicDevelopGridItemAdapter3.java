/*
 * Supplies grid cells for a list of MusicDevelopInfoBean items, each showing the bean's name and a
 * drawable chosen by the bean's picture index. A caller builds it with a Context and hands it a
 * list through setData. The hosting AdapterView then calls getCount, getItem and getView, so
 * setData must come first: the list starts null and getCount reads it. getView reuses recycled
 * cells through a ViewHolder stored in the view tag, and getMusicImage turns the bean's pic number
 * into a resource id.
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

import com.belrivia.bean.MusicDevelopInfoBean;
import com.belrivia.yaer.R;

import java.util.List;

public class MusicDevelopGridItemAdapter3 extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Null until setData or a direct assignment sets it; every method below reads it without a
	 * null check.
	 */
	public List<MusicDevelopInfoBean> mBeanList;
	
	/**
	 * Stores the caller's list reference itself, so later edits to that list show up in the next
	 * getCount and getView calls; it triggers no redraw by itself.
	 */
	public void setData(List<MusicDevelopInfoBean> mBeans) {
		this.mBeanList = mBeans;
	}

	/**
	 * The inflater is derived from the given context once and reused for every new cell.
	 */
	public MusicDevelopGridItemAdapter3(Context mcontext) {
		this.mInflater = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
		// Size of the current list; throws NullPointerException if no list has been set yet.
		return mBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end yield null instead of an exception, e.g. with 3 items
		// getItem(3) returns null; negative positions still go to List.get.
		if (position >= getCount()) {
			return null;
		} else {
			return mBeanList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the slot, not the bean, when the
		// list is reordered or replaced.
		return position;
	}

	/**
	 * Holds the table built by the latest getMusicImage call, and is null until the first cell is
	 * bound.
	 */
	private int[] image = null;
	// Maps a picture index from the bean to its drawable resource
	private int getMusicImage(int pic) {
		// The table has 266 entries: indices 0 to 197 run through the first series, ending at
		// music_img_198, and from index 198 the series starts over. So pic 0 and pic 198 both give
		// music_img_1, and pic 199 gives music_img_2.
		image = new int[] {
				R.drawable.music_img_1, R.drawable.music_img_2,
				R.drawable.music_img_3, R.drawable.music_img_4,
				R.drawable.music_img_5, R.drawable.music_img_6,
				R.drawable.music_img_7, R.drawable.music_img_8,
				R.drawable.music_img_9, R.drawable.music_img_10,
				R.drawable.music_img_11, R.drawable.music_img_12,
				R.drawable.music_img_13, R.drawable.music_img_14,
				R.drawable.music_img_15, R.drawable.music_img_16,
				R.drawable.music_img_17, R.drawable.music_img_18,
				R.drawable.music_img_19, R.drawable.music_img_20,
				R.drawable.music_img_21, R.drawable.music_img_22,
				R.drawable.music_img_23, R.drawable.music_img_24,
				R.drawable.music_img_25, R.drawable.music_img_26,
				R.drawable.music_img_27, R.drawable.music_img_28,
				R.drawable.music_img_29, R.drawable.music_img_30,
				R.drawable.music_img_31, R.drawable.music_img_32,
				R.drawable.music_img_33, R.drawable.music_img_34,
				R.drawable.music_img_35, R.drawable.music_img_36,
				R.drawable.music_img_37, R.drawable.music_img_38,
				R.drawable.music_img_39, R.drawable.music_img_40,
				R.drawable.music_img_41, R.drawable.music_img_42,
				R.drawable.music_img_43, R.drawable.music_img_44,
				R.drawable.music_img_45, R.drawable.music_img_47,
				R.drawable.music_img_47, R.drawable.music_img_48,
				R.drawable.music_img_49, R.drawable.music_img_50,
				R.drawable.music_img_51, R.drawable.music_img_52,
				R.drawable.music_img_53, R.drawable.music_img_54,
				R.drawable.music_img_55, R.drawable.music_img_56,
				R.drawable.music_img_57, R.drawable.music_img_58,
				R.drawable.music_img_59, R.drawable.music_img_60,
				R.drawable.music_img_61, R.drawable.music_img_62,
				R.drawable.music_img_63, R.drawable.music_img_64,
				R.drawable.music_img_65, R.drawable.music_img_66,
				R.drawable.music_img_67, R.drawable.music_img_68,
				R.drawable.music_img_69, R.drawable.music_img_70,
				R.drawable.music_img_71, R.drawable.music_img_72,
				R.drawable.music_img_73, R.drawable.music_img_74,
				R.drawable.music_img_75, R.drawable.music_img_76,
				R.drawable.music_img_77, R.drawable.music_img_78,
				R.drawable.music_img_79, R.drawable.music_img_80,
				R.drawable.music_img_81, R.drawable.music_img_82,
				R.drawable.music_img_83, R.drawable.music_img_84,
				R.drawable.music_img_85, R.drawable.music_img_86,
				R.drawable.music_img_87, R.drawable.music_img_88,
				R.drawable.music_img_89, R.drawable.music_img_90,
				R.drawable.music_img_91, R.drawable.music_img_92,
				R.drawable.music_img_93, R.drawable.music_img_94,
				R.drawable.music_img_95, R.drawable.music_img_96,
				R.drawable.music_img_97, R.drawable.music_img_98,
				R.drawable.music_img_99, R.drawable.music_img_100,
				R.drawable.music_img_101, R.drawable.music_img_102,
				R.drawable.music_img_103, R.drawable.music_img_104,
				R.drawable.music_img_105, R.drawable.music_img_106,
				R.drawable.music_img_107, R.drawable.music_img_108,
				R.drawable.music_img_109, R.drawable.music_img_110,
				R.drawable.music_img_111, R.drawable.music_img_112,
				R.drawable.music_img_113, R.drawable.music_img_114,
				R.drawable.music_img_115, R.drawable.music_img_116,
				R.drawable.music_img_117, R.drawable.music_img_118,
				R.drawable.music_img_119, R.drawable.music_img_120,
				R.drawable.music_img_121, R.drawable.music_img_122,
				R.drawable.music_img_123, R.drawable.music_img_124,
				R.drawable.music_img_125, R.drawable.music_img_126,
				R.drawable.music_img_127, R.drawable.music_img_128,
				R.drawable.music_img_129, R.drawable.music_img_130,
				R.drawable.music_img_131, R.drawable.music_img_132,
				R.drawable.music_img_133, R.drawable.music_img_134,
				R.drawable.music_img_135, R.drawable.music_img_136,
				R.drawable.music_img_137, R.drawable.music_img_138,
				R.drawable.music_img_139, R.drawable.music_img_140,
				R.drawable.music_img_141, R.drawable.music_img_142,
				R.drawable.music_img_143, R.drawable.music_img_144,
				R.drawable.music_img_145, R.drawable.music_img_146,
				R.drawable.music_img_147, R.drawable.music_img_148,
				R.drawable.music_img_149, R.drawable.music_img_150,
				R.drawable.music_img_151, R.drawable.music_img_152,
				R.drawable.music_img_153, R.drawable.music_img_154,
				R.drawable.music_img_155, R.drawable.music_img_156,
				R.drawable.music_img_157, R.drawable.music_img_158,
				R.drawable.music_img_159, R.drawable.music_img_160,
				R.drawable.music_img_161, R.drawable.music_img_162,
				R.drawable.music_img_163, R.drawable.music_img_164,
				R.drawable.music_img_165, R.drawable.music_img_166,
				R.drawable.music_img_167, R.drawable.music_img_168,
				R.drawable.music_img_169, R.drawable.music_img_170,
				R.drawable.music_img_171, R.drawable.music_img_172,
				R.drawable.music_img_173, R.drawable.music_img_174,
				R.drawable.music_img_175, R.drawable.music_img_176,
				R.drawable.music_img_177, R.drawable.music_img_178,
				R.drawable.music_img_179, R.drawable.music_img_180,
				R.drawable.music_img_181, R.drawable.music_img_182,
				R.drawable.music_img_183, R.drawable.music_img_184,
				R.drawable.music_img_185, R.drawable.music_img_186,
				R.drawable.music_img_187, R.drawable.music_img_188,
				R.drawable.music_img_189, R.drawable.music_img_190,
				R.drawable.music_img_191, R.drawable.music_img_192,
				R.drawable.music_img_193, R.drawable.music_img_194,
				R.drawable.music_img_195, R.drawable.music_img_196,
				R.drawable.music_img_197, R.drawable.music_img_198,
				R.drawable.music_img_1, R.drawable.music_img_2,
				R.drawable.music_img_3, R.drawable.music_img_4,
				R.drawable.music_img_5, R.drawable.music_img_6,
				R.drawable.music_img_7, R.drawable.music_img_8,
				R.drawable.music_img_9, R.drawable.music_img_10,
				R.drawable.music_img_11, R.drawable.music_img_12,
				R.drawable.music_img_13, R.drawable.music_img_14,
				R.drawable.music_img_15, R.drawable.music_img_16,
				R.drawable.music_img_17, R.drawable.music_img_18,
				R.drawable.music_img_19, R.drawable.music_img_20,
				R.drawable.music_img_21, R.drawable.music_img_22,
				R.drawable.music_img_23, R.drawable.music_img_24,
				R.drawable.music_img_25, R.drawable.music_img_26,
				R.drawable.music_img_27, R.drawable.music_img_28,
				R.drawable.music_img_29, R.drawable.music_img_30,
				R.drawable.music_img_31, R.drawable.music_img_32,
				R.drawable.music_img_33, R.drawable.music_img_34,
				R.drawable.music_img_35, R.drawable.music_img_36,
				R.drawable.music_img_37, R.drawable.music_img_38,
				R.drawable.music_img_39, R.drawable.music_img_40,
				R.drawable.music_img_41, R.drawable.music_img_42,
				R.drawable.music_img_43, R.drawable.music_img_44,
				R.drawable.music_img_45, R.drawable.music_img_47,
				R.drawable.music_img_47, R.drawable.music_img_48,
				R.drawable.music_img_49, R.drawable.music_img_50,
				R.drawable.music_img_51, R.drawable.music_img_52,
				R.drawable.music_img_53, R.drawable.music_img_54,
				R.drawable.music_img_55, R.drawable.music_img_56,
				R.drawable.music_img_57, R.drawable.music_img_58,
				R.drawable.music_img_59, R.drawable.music_img_60,
				R.drawable.music_img_61, R.drawable.music_img_62,
				R.drawable.music_img_63, R.drawable.music_img_64,
				R.drawable.music_img_65, R.drawable.music_img_66,
				R.drawable.music_img_67, R.drawable.music_img_68, };
		// pic is used directly as a zero-based index, so any value below 0 or above 265 throws
		// ArrayIndexOutOfBoundsException out of getView.
		return image[pic];
	} 

	/**
	 * The cell is inflated with a null root, so it is not attached to the grid when created; the
	 * annotation silences the lint warning that this drops the layout root's layout parameters.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A cell is inflated and its child views looked up only when the grid passes no recycled
		// view; the holder saved in the tag lets a recycled cell skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_music_develop_item_item, null);
			holder.item_name = (TextView) convertView.findViewById(R.id.music_develop_item_text);
			holder.item_pause = (ImageView) convertView.findViewById(R.id.music_develop_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both the text and the image are rewritten on every call, so a recycled cell never keeps
		// the previous item's name or picture. The position is taken as valid here, since List.get
		// is called without the bounds check that getItem makes.
		MusicDevelopInfoBean infoBean = mBeanList.get(position);
		holder.item_name.setText(infoBean.getName());
		holder.item_pause.setImageResource(getMusicImage(infoBean.getPic()));

		return convertView;
	}
	
	/**
	 * Caches the text view and the image view of one inflated cell so that binding a recycled cell
	 * needs no lookups.
	 */
	class ViewHolder {
		public TextView item_name;
		public ImageView item_pause;
	}
}
