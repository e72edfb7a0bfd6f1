package miratra.muslim.halal.haram.mushbooh;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * The host's part of MediaStore.Images.Media.getBitmap, as a device does it: the picture behind the
 * URI, decoded (Robolectric's own shadow gives a blank bitmap instead).
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaShadow {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
