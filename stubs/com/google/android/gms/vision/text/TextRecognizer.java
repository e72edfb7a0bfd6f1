// Replacement for Google Play services' on-device TextRecognizer, which cannot be had here: it
// reads the text of a frame's picture with Debian's tesseract (packages tesseract-ocr and
// tesseract-ocr-eng), one TextBlock per block of text (paragraph) that tesseract finds. It is
// operational only where the tesseract command is.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class TextRecognizer extends Detector<TextBlock> {
    /** The tesseract command, read at each use (system property tesseract.command). */
    private static String tesseract() { return System.getProperty("tesseract.command", "tesseract"); }

    private TextRecognizer() { }

    public static class Builder {
        public Builder(Context context) { }

        public TextRecognizer build() { return new TextRecognizer(); }
    }

    @Override
    public boolean isOperational() {
        try {
            return run(new ProcessBuilder(tesseract(), "--version")) != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        Bitmap picture = frame.getBitmap();
        int rotation = frame.getMetadata().getRotation();
        if (rotation != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(90 * rotation);
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), turn, true);
        }
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String text = run(new ProcessBuilder(tesseract(), png.getPath(), "stdout", "--psm", "6"));
            if (text == null) return blocks;
            for (String block : text.split("\\n\\s*\\n")) {
                if (!block.trim().isEmpty()) blocks.append(blocks.size(), new TextBlock(block.trim()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("tesseract failed: " + e.getMessage(), e);
        } finally {
            if (png != null) png.delete();
        }
        return blocks;
    }

    /** Runs the command and gives its output, or null when it fails. */
    private static String run(ProcessBuilder command) throws IOException {
        command.environment().put("OMP_THREAD_LIMIT", "1");
        command.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process p = command.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return null;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return p.exitValue() == 0 ? out.toString(StandardCharsets.UTF_8) : null;
    }
}
