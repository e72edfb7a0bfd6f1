/*
 * Wraps another text detector so each camera frame is re-encoded before recognition. detect reads
 * the grayscale bytes as NV21, compresses them to JPEG, decodes a Bitmap and passes a new Frame
 * with ParameterRotationCurrent.Rotation to the delegate; isOperational and setFocus forward.
 */
package miratra.muslim.halal.haram.mushbooh.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;

import java.io.ByteArrayOutputStream;

public class MyTextRecognizer  extends Detector<TextBlock>{

    private Detector<TextBlock> mDelegate;


    MyTextRecognizer(Detector<TextBlock> delegate) {
        mDelegate = delegate;
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {

        SparseArray<TextBlock> array = null;
        try {
            int width = frame.getMetadata().getWidth();
            int height = frame.getMetadata().getHeight();

            // The crop spans the whole frame; integer division makes an odd width such as 641 give
            // right = 320 + 320 = 640, and left is always 0.
            int right = (width / 2) + (width/2);
            int left = (width / 2) - (width/2);
			
			int bottom = (height / 2) + (height/2);
			int top = (height / 2) - (height/2);
			
			byte[] data = frame.getGrayscaleImageData().array();
			
			YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG quality is 50 out of 100.
			yuv.compressToJpeg(new Rect(left, top, right, bottom), 50, out);
			
			byte[] bytes = out.toByteArray();
			
			Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        Frame frameNew = new Frame.Builder().setBitmap(bmp).setRotation(ParameterRotationCurrent.Rotation).build();
        array = mDelegate.detect(frameNew);
        } catch (OutOfMemoryError e){

        }catch (Exception e) {
            //To prevent failures
            array = mDelegate.detect(frame);
        }
        // An OutOfMemoryError returns null; other exceptions fall back to detecting on the
        // original frame.
        return array;
    }

    @Override
    public boolean isOperational() {
        return mDelegate.isOperational();
    }

    @Override
    public boolean setFocus(int id) {
        return mDelegate.setFocus(id);
    }
}
