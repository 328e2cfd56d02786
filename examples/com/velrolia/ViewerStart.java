package com.velrolia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.velrotix.panoram.PanoramaGLActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Opens the viewer on one photo or video from any folder, as a file explorer hands it over
 * (explorPath and the file's name). Only the host's part is done here: the intent, the host's
 * media player told about a video (its duration read from the file's mvhd box), the clock, a
 * screenshot and the texts on screen.
 * Run: mvn -q test -Dtest=ViewerStart -Dfile=PATH [-Dseconds=3]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class ViewerStart {

	@Test
	public void start() throws Exception {
		File file = new File(System.getProperty("file")).getAbsoluteFile();
		if (file.getName().toLowerCase().endsWith(".mp4"))
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()),
					new ShadowMediaPlayer.MediaInfo(durationMs(file), 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaGLActivity.class);
		intent.putExtra("explorPath", file.getParent());
		intent.putExtra("Count", 1);
		intent.putExtra("File0", file.getName());

		ActivityController<PanoramaGLActivity> controller = Robolectric.buildActivity(PanoramaGLActivity.class, intent).setup();
		MainStart.run(Integer.getInteger("seconds", 3));

		View root = controller.get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File(System.getProperty("build.dir", "target"), "viewer.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
		MainStart.printTexts(root);
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
	}

	/** The mvhd box's duration over its time scale, in ms; 0 if the file has none. */
	static int durationMs(File file) throws Exception {
		try (FileChannel channel = FileChannel.open(file.toPath())) {
			// One buffer maps at most 2 GB: a larger file's end, where its boxes are read.
			long start = Math.max(0, channel.size() - Integer.MAX_VALUE);
			MappedByteBuffer bytes = channel.map(FileChannel.MapMode.READ_ONLY, start, channel.size() - start);
			for (int i = 0; i + 24 <= bytes.limit(); i++)
				if (bytes.getInt(i) == 0x6D766864 && bytes.getInt(i + 16) > 0) // "mvhd"
					return (int) (bytes.getInt(i + 20) * 1000L / bytes.getInt(i + 16));
		}
		return 0;
	}
}
