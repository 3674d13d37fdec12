/*
 * Supplies drawables for the images in HTML text. getDrawable returns an ImageHolder at once and
 * starts a Picasso load whose Target fills that holder later. The targets list keeps each pending
 * Target reachable until its success or failure callback removes it. On success the bitmap is
 * wrapped and, keeping its aspect ratio, narrowed to the TextView's content width. It is then put
 * into the holder, and the text is assigned again so layout picks up the new bounds. A holder with
 * no image has zero size and draws nothing.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * The image getter for Html.fromHtml: each <img> gets an empty drawable at once, and Picasso
 * loads the picture into it. When a picture arrives it is scaled down to the TextView's width if
 * wider, and the text is set again so the TextView lays out around it. Create it on the main
 * thread, since Picasso starts its loads there.
 */
public class HtmlTagHandler implements Html.ImageGetter {

    private final TextView textView;
    private final Resources resources;
    private final Picasso picasso;
    /**
     * Picasso keeps only weak references to its targets, so they are held here until they load.
     */
    private final List<Target> targets = new ArrayList<>();

    public HtmlTagHandler(TextView textView, Resources resources, Picasso picasso) {
        this.textView = textView;
        this.resources = resources;
        this.picasso = picasso;
    }

    @Override
    public Drawable getDrawable(String source) {
        // A new holder per image tag, so each image's bounds and picture are tracked on their own.
        final ImageHolder holder = new ImageHolder();
        // Picasso refuses an empty path; such an image stays empty.
        if (source == null || source.trim().isEmpty()) {
            return holder;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                BitmapDrawable image = new BitmapDrawable(resources, bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Content width is the view width minus horizontal padding; before the view has
                // been laid out this is zero or less, and the image then keeps its own size.
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    // Height is scaled first, while width still holds the bitmap width, using
                    // integer division; e.g. a 1200x800 bitmap in a 600 wide view gives
                    // 800*600/1200 = 400, then width becomes 600.
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                image.setBounds(0, 0, width, height);
                // The holder takes these bounds, so the span that measures the holder sees the
                // image's final size.
                holder.setImage(image);
                // Setting the same text again makes the TextView measure the new image.
                textView.setText(textView.getText());
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Held before the load starts; either callback removes it again, so the list only ever
        // holds loads still pending.
        targets.add(target);
        picasso.load(source).into(target);
        return holder;
    }

    /**
     * Stands in for the image in the text until it has loaded; it draws nothing before that.
     */
    private static class ImageHolder extends BitmapDrawable {
        private Drawable image;

        @SuppressWarnings("deprecation")
        ImageHolder() {
            super();
            // Zero bounds make the text reserve no space for the image until setImage gives it a
            // size.
            setBounds(0, 0, 0, 0);
        }

        void setImage(Drawable image) {
            this.image = image;
            // Copying the image's bounds resizes the holder itself, because the text measures the
            // holder, not the inner image.
            setBounds(image.getBounds());
        }

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
