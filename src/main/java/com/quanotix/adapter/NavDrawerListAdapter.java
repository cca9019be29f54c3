/*
 * Feeds a list view with one row per NavDrawerItem. Each row shows the item's title, and the row
 * view's tag is set to the id of the item's Sector. Code that only has the clicked view can read
 * that tag instead of looking the item up again.
 */
package com.quanotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotix.R;
import com.quanotix.model.NavDrawerItem;

import java.util.ArrayList;

// Filas del menu deslizante; cada fila lleva el id de su sector como tag
public class NavDrawerListAdapter extends BaseAdapter {

	private Context _context;
	private ArrayList<NavDrawerItem> _navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		_context = context;
		_navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return _navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids change whenever the backing list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new layout is inflated only when no recycled view is offered. Title and tag are
		// rewritten on every bind, so a reused view never keeps the previous row's values.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
		}
		NavDrawerItem item = _navDrawerItems.get(position);
		TextView txt_title = (TextView) convertView.findViewById(R.id.title);
		txt_title.setText(item.getTitle());
		// getSector must not return null here, or binding the row throws.
		convertView.setTag(item.getSector().getIdSector());
		return convertView;
	}
}
