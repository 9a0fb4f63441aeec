// Stand-in for TensorFlow Lite Task Library vision (tensorflow-lite-task-vision): its natives are Android-only, so
// no inference engine runs here and the detector finds nothing in any image.
package org.tensorflow.lite.task.vision.detector;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.task.core.BaseOptions;

public class ObjectDetector {
    private final ObjectDetectorOptions options;

    private ObjectDetector(ObjectDetectorOptions options) {
        this.options = options;
    }

    public static ObjectDetector createFromFileAndOptions(Context context, String modelPath, ObjectDetectorOptions options) {
        return new ObjectDetector(options);
    }

    public List<Detection> detect(TensorImage image) {
        return new ArrayList<>();
    }

    public static class ObjectDetectorOptions {
        private final float scoreThreshold;
        private final int maxResults;
        private final BaseOptions baseOptions;

        private ObjectDetectorOptions(Builder builder) {
            scoreThreshold = builder.scoreThreshold;
            maxResults = builder.maxResults;
            baseOptions = builder.baseOptions;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private float scoreThreshold;
            private int maxResults = -1;
            private BaseOptions baseOptions = BaseOptions.builder().build();

            public Builder setScoreThreshold(float scoreThreshold) {
                this.scoreThreshold = scoreThreshold;
                return this;
            }

            public Builder setMaxResults(int maxResults) {
                this.maxResults = maxResults;
                return this;
            }

            public Builder setBaseOptions(BaseOptions baseOptions) {
                this.baseOptions = baseOptions;
                return this;
            }

            public ObjectDetectorOptions build() {
                return new ObjectDetectorOptions(this);
            }
        }
    }
}
