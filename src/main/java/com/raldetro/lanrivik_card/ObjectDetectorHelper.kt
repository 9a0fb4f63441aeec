/*
 * Wraps a TensorFlow Lite Task ObjectDetector built from a bundled model, using the public
 * threshold, thread, result-count and delegate fields. Those fields are read only in
 * setupObjectDetector, so changes take effect after clearObjectDetector is followed by detect,
 * which rebuilds a null detector, or after a direct setupObjectDetector call. Both detect
 * overloads rotate the bitmap, run detection and time it: one reports to a listener, the other
 * returns the list. Setup problems go to the constructor's listener as text.
 */
package com.raldetro.lanrivik_card

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import org.tensorflow.lite.gpu.CompatibilityList
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.Rot90Op
import org.tensorflow.lite.task.core.BaseOptions
import org.tensorflow.lite.task.vision.detector.Detection
import org.tensorflow.lite.task.vision.detector.ObjectDetector

class ObjectDetectorHelper (
    val context:Context,
    val objectDetectorListener: DetectorListener?


){
    /**
     * Minimum score a detection needs in order to be returned.
     */
    var threshold :Float = 0.1f
    var numThreads: Int = 1
    var maxResults : Int = 10
    /**
     * Only the GPU and NNAPI values change the options, so any other value builds a CPU detector.
     */
    var currentDelegate:Int = DELEGATE_CPU
    private var objectDetector: ObjectDetector? = null
    /**
     * Runs at construction, so the first detector uses the default field values.
     */
    init{
        //Create the detector
        setupObjectDetector()
    }
    fun clearObjectDetector(){
        objectDetector = null
    }
    fun setupObjectDetector(){
        //Create the base options for the detector using specified max results
        //and score threshold
        val optionsBuilder = ObjectDetector.ObjectDetectorOptions.builder()
            .setScoreThreshold(threshold)
            .setMaxResults(maxResults)
        //set the number of threads
        val baseOptionsBuilder = BaseOptions.builder().setNumThreads(numThreads)
        if (currentDelegate == DELEGATE_GPU){
            if(CompatibilityList().isDelegateSupportedOnThisDevice){
                baseOptionsBuilder.useGpu()
            }else{
                // The GPU is not added in this case, so the detector is still built with default
                // base options.
                objectDetectorListener?.onError("GPU is not supported on this device")
            }
        }else if (currentDelegate == DELEGATE_NNAPI){
            baseOptionsBuilder.useNnapi()
        }
        optionsBuilder.setBaseOptions(baseOptionsBuilder.build())

        val modelName = "lanrivik_button.tflite"
        try {
            objectDetector =
                ObjectDetector.createFromFileAndOptions(context,
                    modelName, optionsBuilder.build())
        }catch (e : IllegalStateException){
            objectDetectorListener?.onError("Object detector failed to initialize. See error logs for details")
            Log.e("Test","TFLite failed to load model with error: " + e.message)
        }

    }
    fun detect(image: Bitmap, imageRotation: Int,onceDetectorListener: DetectorListener) {

        // Rebuilds lazily after clearObjectDetector.
        if(objectDetector == null){
            setupObjectDetector()
        }
        // Starts as a timestamp and becomes the elapsed milliseconds for preprocessing plus
        // detection.
        var inferenceTime = SystemClock.uptimeMillis()
        //Create preprocessor for the image.

        val imageProcessor = ImageProcessor.Builder()
            .add(Rot90Op(-imageRotation / 90))
            .build()
        //Convert the input Bitmap buffer to TensorImage format
        val tensorImage = imageProcessor.process(TensorImage.fromBitmap(image))
        // Null when no detector could be built, and the listener still receives that null.
        val results = objectDetector?.detect(tensorImage)
        inferenceTime = SystemClock.uptimeMillis() - inferenceTime
        // Height and width come from the rotated tensor image, so for 90 or 270 degrees they are
        // swapped relative to the bitmap, which is passed unrotated.
        onceDetectorListener.onResults(
            results,inferenceTime,tensorImage.height,tensorImage.width,image
        )
    }
    fun detect(image: Bitmap ,imageRotation: Int):List<Detection>?{
        if(objectDetector == null){
            setupObjectDetector()
        }
        var inferenceTime = SystemClock.uptimeMillis()
        // Integer division gives the quarter-turn count: 90 degrees makes Rot90Op(-1), and 45
        // makes 0, with no rotation.
        val imageProcessor = ImageProcessor.Builder()
            .add(Rot90Op(-imageRotation / 90))
            .build()
        val tensorImage = imageProcessor.process(TensorImage.fromBitmap(image))
        val result = objectDetector?.detect(tensorImage)
        inferenceTime = SystemClock.uptimeMillis() - inferenceTime
        // The measured time is not returned from this overload.
        return result
    }
    /**
     * onError is called from setup, and onResults only from the listener overload of detect.
     */
    interface DetectorListener{
        fun onError(error:String)
        fun onResults(
            results : MutableList<Detection>?,
            inferenceTime: Long,
            imageHeight: Int,
            imageWidth: Int,
            image:Bitmap?
        )
    }
    companion object{
        const val DELEGATE_CPU = 0
        const val DELEGATE_GPU = 1
        const val DELEGATE_NNAPI = 2
    }

}
