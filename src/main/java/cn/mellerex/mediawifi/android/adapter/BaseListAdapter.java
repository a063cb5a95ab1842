/*
 * Generic list adapter. It holds the item list, answers count, item and id from it, and gives
 * subclasses a view-recycling helper for their getView.
 */
package cn.mellerex.mediawifi.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据的适配器：数据由 setData 设置，条目视图由子类填写
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected final Context context;
	/**
	 * Starts empty and is never null, so getCount works before setData is called.
	 */
	private List<T> data = new ArrayList<T>();

	protected BaseListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<T> data) {
		// Keeps the caller's list itself rather than a copy; callers still have to call
		// notifyDataSetChanged afterwards.
		this.data = data == null ? new ArrayList<T>() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the data changes.
		return position;
	}

	/** 复用的或新填充的条目视图 */
	protected View itemView(int layout, View convertView, ViewGroup parent) {
		// Inflates against the parent without attaching to it, as an AdapterView expects; a
		// recycled view is returned unchanged.
		return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
	}
}
