// Stand-in for TensorFlow Lite's GPU delegate (tensorflow-lite-gpu): its natives are Android-only, so no GPU
// delegate is supported on this machine.
package org.tensorflow.lite.gpu;

public class CompatibilityList {
    public boolean isDelegateSupportedOnThisDevice() {
        return false;
    }
}
