package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the afinal library's image loader (not on a public registry): shows the image of
 * a URL in an ImageView, fetched off the UI thread.
 */
public class FinalBitmap {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private FinalBitmap() {
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public void display(final ImageView view, final String url) {
        LOADER.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                view.post(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                // the view keeps what it showed
            }
        });
    }
}
