// Stand-in for TensorFlow Lite Task Library's base options (tensorflow-lite-task-base): its natives are Android-only.
// With no inference engine here, the options the code sets are taken and kept nowhere.
package org.tensorflow.lite.task.core;

public class BaseOptions {
    private BaseOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setNumThreads(int numThreads) {
            return this;
        }

        public Builder useGpu() {
            return this;
        }

        public Builder useNnapi() {
            return this;
        }

        public BaseOptions build() {
            return new BaseOptions();
        }
    }
}
