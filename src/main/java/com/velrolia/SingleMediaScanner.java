package com.velrolia;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Scans one new file into the media store, so that a downloaded photo or video shows in the
 * phone's gallery.
 */
public class SingleMediaScanner {

	public SingleMediaScanner(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}
