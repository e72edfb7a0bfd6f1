// Stand-in for Google Play services' vision Detector: finds items of type T in a Frame and hands
// them to its Processor when a camera source feeds it frames.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() { return true; }

    public boolean setFocus(int id) { return false; }

    public void setProcessor(Processor<T> processor) { this.processor = processor; }

    /** Shuts the detector down; it holds nothing native here, so only its processor is released. */
    public void release() {
        Processor<T> p = processor;
        processor = null;
        if (p != null) p.release();
    }

    /** Detects in one frame of a camera source and hands the result to the processor. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> p = processor;
        if (p != null) p.receiveDetections(new Detections<>(items == null ? new SparseArray<T>() : items));
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) { this.items = items; }

        public SparseArray<T> getDetectedItems() { return items; }
    }
}
