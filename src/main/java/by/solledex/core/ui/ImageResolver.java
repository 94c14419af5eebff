/*
 * A static helper that loads an image from a URL into an image view with Picasso, using the
 * application instance as the context.
 */
package by.solledex.core.ui;

import android.widget.ImageView;

import by.solledex.core.BaseApp;

import com.squareup.picasso.Picasso;

public final class ImageResolver {

    private ImageResolver() {}

    public static void resolve(String imageUrl, ImageView img) {
        Picasso.with(BaseApp.getInstance()).load(imageUrl).into(img);
    }
}
