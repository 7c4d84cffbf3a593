package fr.lornelio.musicinstrumentalmp3;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads a screen's background image from its drawable resource into its view.
 */
final class ImageLoader {
	private ImageLoader() {
	}

	static void loadImage(ImageView view, Resources resources, int drawableId) {
		view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId));
	}
}
