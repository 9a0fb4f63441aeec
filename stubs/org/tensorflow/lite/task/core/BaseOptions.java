// Stand-in for TensorFlow Lite Task Library's base options (tensorflow-lite-task-base): its natives are Android-only.
package org.tensorflow.lite.task.core;

public class BaseOptions {
    private final int numThreads;
    private final boolean gpu;
    private final boolean nnapi;

    private BaseOptions(Builder builder) {
        numThreads = builder.numThreads;
        gpu = builder.gpu;
        nnapi = builder.nnapi;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int numThreads = -1;
        private boolean gpu;
        private boolean nnapi;

        public Builder setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }

        public Builder useGpu() {
            gpu = true;
            return this;
        }

        public Builder useNnapi() {
            nnapi = true;
            return this;
        }

        public BaseOptions build() {
            return new BaseOptions(this);
        }
    }
}
