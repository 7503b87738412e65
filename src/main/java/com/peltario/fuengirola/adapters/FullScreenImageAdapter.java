/*
 * Feeds a ViewPager with one zoomable page per image path, each page loading its picture over the
 * network and showing its place in the set. The ViewPager calls instantiateItem to build a page
 * and add it to the container, and later calls destroyItem to remove that same page. The inflated
 * ConstraintLayout root is also the key object that isViewFromObject compares, so all three
 * methods depend on that layout's root type.
 */
package com.peltario.fuengirola.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.MainActivity;

import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
	private ArrayList<String> _imagePaths;
	private LayoutInflater inflater;

	// constructor
	public FullScreenImageAdapter(Activity activity,
			ArrayList<String> imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object is the page root itself, so an identity check is enough; the cast expects
		// the layout root to be a ConstraintLayout, as destroyItem does too.
		return view == ((ConstraintLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View viewLayout ;
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
				container, false);

		PhotoView imgDisplay;
		TextView txtIndice;

		imgDisplay = (PhotoView) viewLayout.findViewById(R.id.imgDisplay);
		txtIndice = (TextView) viewLayout.findViewById(R.id.txt_indice);

		// Index is shown 1-based: position 0 in a list of 5 paths reads "1/5".
		txtIndice.setText( (position + 1) + "/" + _imagePaths.size());

		// The full URL is a base prefix chosen from the screen width, followed by the stored path;
		// the no_foto drawable fills the PhotoView while Picasso loads.
		Picasso.get().load(VariablesGlobales.DatosGenerales.getUrlImagenes(MainActivity.screenWidth) +_imagePaths.get(position)).placeholder(R.drawable.no_foto).into(imgDisplay);

		((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((ConstraintLayout) object);

	}
}
