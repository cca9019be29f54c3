/*
 * Renders a mixed list of RowComercio entries with two layouts: sector headers, which have a
 * background colour and an optional button, and shop rows, which show a title, a subtitle and a
 * logo loaded from the server. getViewTypeCount and getItemViewType declare the two kinds, so the
 * convertView handed to getView was built for the same kind as the row being bound. Header views
 * are tagged 0 and shop views with the shop id. Code reading the tag can therefore tell the two
 * kinds apart.
 */
package com.quanotix.adapter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.ComerciosFragment;
import com.quanotix.R;
import com.quanotix.constant.SERVER;
import com.quanotix.control.RowComercio;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

// Filas de sector (cabecera, tag 0) y de comercio (tag id_comercio)
public class RowComercioListAdapter extends BaseAdapter {

	/**
	 * These values must stay within 0..getViewTypeCount()-1, because the list view uses them as
	 * indexes into its recycled-view pools.
	 */
	private static final int TIPO_CABECERA = 0;
	private static final int TIPO_COMERCIO = 1;

	private Context _context;
	private ArrayList<RowComercio> _rows;
	private ImageLoader _imageLoader;
	private DisplayImageOptions _options_logo;

	public RowComercioListAdapter(Context context, ArrayList<RowComercio> rows) {
		_context = context;
		_rows = rows;
		_imageLoader = ImageLoader.getInstance();
		// Configures the ImageLoader singleton with the default configuration before any row asks
		// it to display a logo.
		_imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		_options_logo = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return _rows.size();
	}

	@Override
	public Object getItem(int position) {
		return _rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return _rows.get(position).getIsHeader() ? TIPO_CABECERA : TIPO_COMERCIO;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RowComercio row = _rows.get(position);
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (row.getIsHeader()) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_header_item, parent, false);
			}
			// Color.parseColor throws on a malformed colour string. A value such as "#C62828" is
			// accepted.
			convertView.setBackgroundColor(Color.parseColor(row.getBackground()));
			TextView header = (TextView) convertView.findViewById(R.id.header);
			header.setText(row.getHeaderTitle());

			Button btn_ver_mas = (Button) convertView.findViewById(R.id.btn_ver_mas);
			// Visibility is set on every bind, because a recycled header view may still show the
			// button from an earlier row.
			btn_ver_mas.setVisibility(row.getIsMas() ? View.VISIBLE : View.GONE);
			// The new listener replaces any listener left by an earlier binding and captures this
			// row's final reference. Clicking swaps the fragment in frame_container for this
			// sector's ComerciosFragment, and the back-stack entry lets Back return to this list.
			btn_ver_mas.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The Context given to the constructor must be an Activity, or this cast fails
					// when the button is clicked.
					FragmentTransaction ft = ((Activity) _context).getFragmentManager().beginTransaction();
					ft.replace(R.id.frame_container, new ComerciosFragment(row.getIdSector(), row.getIdUsuario()));
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			convertView.setTag(0);
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_comercio, parent, false);
			}
			TextView txt_title = (TextView) convertView.findViewById(R.id.txtTitle);
			txt_title.setText(row.getTitle());
			TextView txt_sub = (TextView) convertView.findViewById(R.id.txt_sub);
			txt_sub.setText(row.getSubtext());

			ImageView logo = (ImageView) convertView.findViewById(R.id.cIcon);
			// Logo URL example: shop id 20 with logo "abc" gives SERVER.PROFILES + "20/abc.png".
			// While loading, when the URI is empty, or when loading fails, the launcher icon is
			// shown.
			_imageLoader.displayImage(SERVER.PROFILES + row.getComercio().getIdComercio() + "/"
					+ row.getComercio().getLogo() + ".png", logo, _options_logo);
			convertView.setTag(row.getComercio().getIdComercio());
		}
		return convertView;
	}
}
