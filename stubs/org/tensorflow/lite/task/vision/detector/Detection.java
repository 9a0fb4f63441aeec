// Stand-in for TensorFlow Lite Task Library vision (tensorflow-lite-task-vision): one detected object, its box
// and its categories.
package org.tensorflow.lite.task.vision.detector;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.tensorflow.lite.support.label.Category;

public final class Detection {
    private final RectF boundingBox;
    private final List<Category> categories;

    private Detection(RectF boundingBox, List<Category> categories) {
        this.boundingBox = boundingBox;
        this.categories = categories;
    }

    public static Detection create(RectF boundingBox, List<Category> categories) {
        return new Detection(new RectF(boundingBox), Collections.unmodifiableList(new ArrayList<>(categories)));
    }

    public RectF getBoundingBox() {
        return new RectF(boundingBox);
    }

    public List<Category> getCategories() {
        return categories;
    }
}
