/*
 * Feeds a ListView from a list of RowItem. The list gives the count, each position is its own item
 * and id, and getView fills one list_item row per position, reusing a recycled row when the list
 * hands one back. The adapter holds the caller's list rather than a copy, so changes to that list
 * show once the list is redrawn.
 */
package com.branodor.gpstracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each RowItem of the report list in R.layout.list_item, with its Base64 photo as the icon.
 * A row with no photo, or with one that is not Base64, shows no icon.
 */
public class CustomBaseAdapter extends BaseAdapter {
	Context context;
	List<RowItem> rowItems;

	public CustomBaseAdapter(Context context, List<RowItem> items) {
		this.context = context;
		this.rowItems = items;
	}

	public int getCount() {
		return rowItems.size();
	}

	public Object getItem(int position) {
		return rowItems.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so an id names a slot in the list, not a particular report.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still holds the previous item's texts and icon. Every field below is set
		// each time, the icon even when it is null, so nothing carries over.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
		}
		RowItem rowItem = rowItems.get(position);
		((TextView) convertView.findViewById(R.id.lrepid)).setText(rowItem.getid());
		((TextView) convertView.findViewById(R.id.lstatus)).setText(rowItem.getstatus());
		((TextView) convertView.findViewById(R.id.lrepdate)).setText(rowItem.getdate());
		((TextView) convertView.findViewById(R.id.laddress)).setText(rowItem.getadd());
		((TextView) convertView.findViewById(R.id.ldesc)).setText(rowItem.getDesc());

		Bitmap icon = null;
		try {
			byte[] photo = Base64.decode(rowItem.getImages(), Base64.DEFAULT);
			icon = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		((ImageView) convertView.findViewById(R.id.icon)).setImageBitmap(icon);
		return convertView;
	}
}
