/*
 * Supplies images for Html text, keyed by the path segment that follows a "Skin" directory in each
 * source URL. getDrawable tries the AppContext memory cache, then a JPEG file under the save-image
 * path, and otherwise returns an empty URLDrawable while an ImageGetterAsyncTask downloads the
 * URL. The task scales the download to the screen, fills that placeholder, passes a rendered
 * bitmap to cacheBitmap for both caches, and asks the TextView to lay out again. The context given
 * must be an Activity, since getDefaultImageBounds casts it.
 */
package com.welvivio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Display;
import android.widget.TextView;

import com.norvatix.app.core.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class JGHtmlImageGetter implements Html.ImageGetter {
    /**
     * The context is cast to Activity when download bounds are computed; the TextView is re-laid
     * out after each download lands.
     */
    Context context;
    TextView textView;
    AppContext appContext;

    public JGHtmlImageGetter(Context context, AppContext appContext, TextView textView) {
        this.context = context;
        this.textView = textView;
        this.appContext = appContext;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Skips "Skin" and the one character after it, then keeps text up to the next slash; e.g.
        // "logo.png" is the memory key and "logopng.jpg" the disk file name.
        String imgName = source.substring(source.indexOf("Skin") + 5);
        imgName = imgName.substring(0, imgName.indexOf("/"));
        Drawable drawable = null;
        Bitmap bitmap = appContext.getmMemoryCache().get(imgName);
        if (bitmap != null) {
            drawable = ImageUtils.bitmap2Drawable(bitmap);
            return drawable;
        }
        String fileName = imgName.replace(".", "");
        fileName += ".jpg";
        File file = new File(appContext.getSaveImagePath(), fileName);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
                appContext.getmMemoryCache().put(imgName, bitmap);
                drawable = ImageUtils.bitmap2Drawable(bitmap);

                return drawable;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only when opening the file threw; a blank placeholder is returned and no
            // download is started.
            drawable = new URLDrawable(context);
        } else {
            URLDrawable urlDrawable = new URLDrawable(context);
            drawable = urlDrawable;
            // The placeholder goes back to the TextView now; the task fills it in later and
            // triggers a relayout.
            ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
            asyncTask.execute(source);
        }
        return drawable;
    }

    /**
     * Downloads one image off the UI thread; source is recorded in doInBackground so onPostExecute
     * can hand it to cacheBitmap.
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        URLDrawable urlDrawable;
        String source;

        public ImageGetterAsyncTask(URLDrawable drawable) {
            this.urlDrawable = drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                urlDrawable.drawable = result;
                // Runs on the UI thread. The bitmap uses the image's intrinsic size, not the
                // scaled bounds, and has an alpha channel only when the drawable is not opaque.
                Bitmap bitmap = Bitmap.createBitmap(result.getIntrinsicWidth(), result.getIntrinsicHeight(), result.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                // Render the drawable into the bitmap so the cached image is not blank
                Canvas canvas = new Canvas(bitmap);
                // Saving and restoring bounds around the draw keeps the scaled bounds from
                // fetchDrawable in effect when the TextView shows the image.
                Rect oldBounds = result.copyBounds();
                result.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                result.draw(canvas);
                result.setBounds(oldBounds);
                cacheBitmap(bitmap, source);
                textView.requestLayout();
            }
        }

        @Override
        protected Drawable doInBackground(String... params) {
            source = params[0];
            return fetchDrawable(source);
        }

        /**
         * Returns null when the URL cannot be read or decoded; otherwise shrinks the image by the
         * larger of its width and height ratios to the default bounds, never enlarging it.
         */
        public Drawable fetchDrawable(String urlString) {
            Drawable drawable = null;
            try {
                URL url = new URL(urlString);
                InputStream is = url.openStream();
                try {
                    drawable = Drawable.createFromStream(is, "");
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                return drawable;
            }
            if (drawable == null) {
                return null;
            }
            Rect mRect = getDefaultImageBounds(context);
            int newwidth = mRect.width();
            int newheight = mRect.height();
            double mchoice;
            double wfactor = (double) drawable.getIntrinsicWidth()
                    / newwidth;
            double hfactor = (double) drawable.getIntrinsicHeight()
                    / newheight;
            if (wfactor > hfactor)
                mchoice = wfactor;
            else
                mchoice = hfactor;
            // Example: with 1080 by 810 bounds, a 2160 by 1000 image gives factors 2.0 and about
            // 1.23, so it becomes 1080 by 500; a 500 by 300 image has both factors below 1 and
            // keeps its size.
            if (mchoice < 1) {
                mchoice = 1;
            }
            newwidth = (int) (drawable.getIntrinsicWidth() / mchoice);
            newheight = (int) (drawable.getIntrinsicHeight() / mchoice);
            drawable.setBounds(0, 0, newwidth, newheight);
            return drawable;
        }
    }

    /**
     * Stores a bitmap under the key getDrawable derives, so later lookups hit memory or disk. The
     * memory entry is added only if absent, while the JPEG file is always rewritten at quality
     * 100; errors are printed, not thrown.
     */
    public void cacheBitmap(Bitmap bitmap, String imageUrl) {
        String imgName = "";
        String[] temp = imageUrl.split("/");
        // The key is the name getDrawable looks up, e.g. ".../Skin/face.gif/1" gives "face.gif";
        // other URLs join the last two path segments, e.g. ".../abc/face.gif" gives "abcface.gif".
        int nameStart = imageUrl.indexOf("Skin") + 5;
        // nameStart is at least 5 only when "Skin" occurs, and a slash must follow the name for
        // the substring to exist.
        if (nameStart >= 5 && imageUrl.indexOf("/", nameStart) >= 0) {
            imgName = imageUrl.substring(nameStart, imageUrl.indexOf("/", nameStart));
        } else if (temp != null && temp.length >= 2) {
            imgName = temp[temp.length - 2] + temp[temp.length - 1];
        } else {
            // With no slash at all, the whole URL becomes the key.
            imgName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        }
        if (appContext.getmMemoryCache().get(imgName) == null) {
            appContext.getmMemoryCache().put(imgName, bitmap);
        }
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        imgName = imgName.replace(".", "");
        imgName += ".jpg";
        try {
            File dir = new File(appContext.getSaveImagePath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(appContext.getSaveImagePath(), imgName);
            fos = new FileOutputStream(file);
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            fos.write(b);
            fos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Width is the display width and height three quarters of it, e.g. 1080 gives 1080 by 810.
     */
    public Rect getDefaultImageBounds(Context context) {
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = width * 3 / 4;
        return new Rect(0, 0, width, height);
    }
}
