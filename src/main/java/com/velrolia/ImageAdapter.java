/*
 * Backs the albums grid from four parallel vectors indexed by position, which MainActivity fills
 * and edits directly. They must stay the same length, because getCount reads only the names while
 * getView indexes all four. getView reuses convertView, sets the thumbnail and a caption of name,
 * size and state text, and highlights chosen files.
 */
package com.velrolia;

import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

/**
 * The albums grid: the camera's files with their thumbnails. mImgChosen holds each file's state:
 * 0 on the camera, 2 downloaded, 4 partly downloaded, and one more when the file is chosen.
 */
public class ImageAdapter extends BaseAdapter {
	/**
	 * Indexed by state / 2: states 0 and 1 add nothing, 2 and 3 add "downloaded", and 4 and 5 add
	 * "partly downloaded".
	 */
	private static final String[] STATE_TEXT = { "", "\ndownloaded", "\npartly downloaded" };

	Vector<Integer> mImgChosen = new Vector<Integer>();
	Vector<String> mImgName = new Vector<String>();
	Vector<Bitmap> mImage = new Vector<Bitmap>();
	Vector<Integer> mFileSize = new Vector<Integer>();

	@Override
	public int getCount() {
		return mImgName.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
		int state = mImgChosen.elementAt(position);
		((ImageView) convertView.findViewById(R.id.img_item)).setImageBitmap(mImage.elementAt(position));
		((TextView) convertView.findViewById(R.id.txt_filename)).setText(mImgName.elementAt(position) + "\n"
				+ Formatter.formatFileSize(parent.getContext(), mFileSize.elementAt(position)) + STATE_TEXT[state / 2]);
		// An odd state means chosen; resource 0 removes the background of a recycled view.
		convertView.setBackgroundResource(state % 2 == 1 ? R.drawable.albums_chosen : 0);
		return convertView;
	}
}
