// Stand-in for TensorFlow Lite Task Library vision (tensorflow-lite-task-vision): its natives are Android-only, so
// no inference engine runs here and the detector finds nothing in any image.
package org.tensorflow.lite.task.vision.detector;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.task.core.BaseOptions;

public class ObjectDetector {
    private ObjectDetector() {
    }

    public static ObjectDetector createFromFileAndOptions(Context context, String modelPath, ObjectDetectorOptions options) {
        return new ObjectDetector();
    }

    public List<Detection> detect(TensorImage image) {
        return new ArrayList<>();
    }

    /** The detector's options: taken from the code and kept nowhere, as nothing here runs a model. */
    public static class ObjectDetectorOptions {
        private ObjectDetectorOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setScoreThreshold(float scoreThreshold) {
                return this;
            }

            public Builder setMaxResults(int maxResults) {
                return this;
            }

            public Builder setBaseOptions(BaseOptions baseOptions) {
                return this;
            }

            public ObjectDetectorOptions build() {
                return new ObjectDetectorOptions();
            }
        }
    }
}
