/*
 * Exposes iFlytek speech recognition to Flutter. A method channel takes init, start, stop and
 * cancel. An event channel streams recognizer events as maps keyed by "event". Init sets up the
 * SDK once per process and builds a recognizer for cloud Mandarin dictation with JSON results.
 * Start needs RECORD_AUDIO and otherwise requests it without starting. Start, stop and cancel use
 * the recognizer that init creates, so init must come first after each attach or configuration
 * change. Events are tagged with the id from the latest start and are dropped while no Dart
 * listener is subscribed.
 */
package com.lanrivik.plugins.speech;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.speech.util.JsonParser;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LJGSpeechPlugin implements
        FlutterPlugin,
        ActivityAware,
        MethodChannel.MethodCallHandler,
        EventChannel.StreamHandler,
        PluginRegistry.RequestPermissionsResultListener {
  private static final String METHOD_CHANNEL_NAME = "com.lanrivik.plugins/speech";
  private static final String EVENT_CHANNEL_NAME = "com.lanrivik.plugins/speech.event";
  /**
   * Lets onRequestPermissionsResult recognise its own request among the results delivered to every
   * listener.
   */
  private static final int PERMISSION_REQUEST_CODE = 2023;

  /**
   * Static, so createUtility runs once per process even if several plugin instances call init.
   */
  static boolean isInitialized = false;

  private MethodChannel methodChannel;
  private EventChannel eventChannel;

  private FlutterPluginBinding flutterPluginBinding;
  private ActivityPluginBinding activityPluginBinding;

  private EventChannel.EventSink eventSink;

  private SpeechRecognizer speechRecognizer;

  /**
   * Set by each start. Every later recognizer event carries this value, including late events from
   * an earlier session.
   */
  private int listenerId;
  /**
   * Reports the SDK's init code as an "init" event. Unlike the recognizer events, it carries no
   * listener id.
   */
  private InitListener initListener = new InitListener() {

    @Override
    public void onInit(int code) {
      HashMap<String, Object> message = new HashMap<>();
      message.put("event", "init");
      message.put("code", code);
      sendMessage(message);
    }
  };

  /**
   * Entries are keyed by the result's sn field. A LinkedHashMap keeps insertion order, so joining
   * the values follows arrival order.
   */
  private HashMap<String, String> mIatResults = new LinkedHashMap<>();

  private RecognizerListener mRecognizerListener = new RecognizerListener() {

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
      HashMap<String, Object> message = new HashMap<>();
      message.put("event", "volume");
      message.put("listener", listenerId);
      message.put("volume", volume);
      sendMessage(message);
    }

    @Override
    public void onBeginOfSpeech() {
      HashMap<String, Object> message = new HashMap<>();
      message.put("event", "begin");
      message.put("listener", listenerId);
      sendMessage(message);
    }

    @Override
    public void onEndOfSpeech() {
      HashMap<String, Object> message = new HashMap<>();
      message.put("event", "end");
      message.put("listener", listenerId);
      sendMessage(message);
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
      HashMap<String, Object> message = new HashMap<>();
      message.put("event", "result");
      message.put("listener", listenerId);
      message.put("isLast", isLast);
      message.put("type", "json");
      // The text sent is the string built by parseResult from this recognizer result.
      message.put("result", parseResult(recognizerResult));
      sendMessage(message);
    }

    @Override
    public void onError(SpeechError error) {
      HashMap<String, Object> message = new HashMap<>();
      message.put("event", "error");
      message.put("listener", listenerId);
      message.put("description", error.getPlainDescription(true));
      message.put("code", error.getErrorCode());
      sendMessage(message);
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

    }

    // Builds the text for one recognizer result. It parses the text with JsonParser and reads sn,
    // pgs and rg from the same JSON. For a replace ("rpl") result it removes the entries whose sn
    // falls in the rg range. It then stores this text under its own sn and concatenates the map's
    // values in order.
    private String parseResult(RecognizerResult recognizerResult) {
      String text = "";
      String sn = null;
      String pgs = null;
      String rg = null;

      // The map is emptied at the start of every call, before the removal and insertion below.
      mIatResults.clear();

      //解析识别文本
      text = JsonParser.parseIatResult(recognizerResult.getResultString());

      try {
        JSONObject resultJson = new JSONObject(recognizerResult.getResultString());

        // optString returns an empty string for a missing key, so after a successful parse pgs and
        // rg are non-null. pgs is compared below without a null check.
        sn = resultJson.optString("sn");
        pgs = resultJson.optString("pgs");
        rg = resultJson.optString("rg");
      } catch (JSONException e) {
        e.printStackTrace();
      }

      //如果是rpl消息，按照sn将其置换到对应的位置
      if (pgs.equals("rpl")) {
        // For example, rg "[2,3]" becomes "2,3", giving bounds 2 and 3 and removing keys "2" and
        // "3" inclusive.
        rg = rg.replace("[", "").replace("]", "");

        String[] bounds = rg.split(",");

        int startIndex = Integer.parseInt(bounds[0]);
        int endIndex = Integer.parseInt(bounds[1]);

        for (int i = startIndex; i <= endIndex; ++i) {
          mIatResults.remove("" + i);
        }
      }

      // The entry is inserted after any removal, so a replacing result is not removed by its own
      // range.
      mIatResults.put(sn, text);

      StringBuffer resultBuffer = new StringBuffer();

      for (String key : mIatResults.keySet()) {

        resultBuffer.append(mIatResults.get(key));
      }
      return resultBuffer.toString();
    }
  };

  /**
   * Only the first call has any effect, so a later appId or context is ignored for the rest of the
   * process.
   */
  static void initContext(Context context, String appId) {
    if (!isInitialized) {
      isInitialized = true;
      SpeechUtility.createUtility(context, "appid=" + appId);
      Setting.setShowLog(true); //是否输出日志信息
      Setting.setLocationEnable(false); //是否允许获取位置信息
    }
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    this.flutterPluginBinding = flutterPluginBinding;
    methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), METHOD_CHANNEL_NAME);
    methodChannel.setMethodCallHandler(this);
    eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), EVENT_CHANNEL_NAME);
    eventChannel.setStreamHandler(this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    methodChannel.setMethodCallHandler(null);
    methodChannel = null;
    eventChannel.setStreamHandler(null);
    eventChannel = null;
    flutterPluginBinding = null;
  }

  private void setup(Activity activity) {
    // Each init builds a new recognizer from the activity. initListener reports completion
    // asynchronously as an "init" event.
    speechRecognizer = SpeechRecognizer.createRecognizer(activity, initListener);

    //创建SpeechRecognizer对象，第2个参数：本地识别时传InitListener

    //设置参数
    speechRecognizer.setParameter(SpeechConstant.PARAMS, null);

    //设置识别引擎

    speechRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
    //设置返回结果为json格式

    speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
    speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn"); //设置语言
    speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin"); //设置语言区域

    speechRecognizer.setParameter(SpeechConstant.VAD_BOS, "4000"); //设置开始音频点，也就是开始说话后多久无语音输入即超时
    speechRecognizer.setParameter(SpeechConstant.VAD_EOS, "1000"); //设置结束端点，也就是结束说话后多久无语音输入即超时
    speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "1"); //设置是否加标点

    //设置音频保存格式和路径
    speechRecognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
    // The path is fixed under the cache directory, so every session records to the same iat.wav
    // file.
    speechRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH,
      activity.getCacheDir().getAbsolutePath() + "/iat.wav");


  }

  /**
   * Cancels any session before destroying the recognizer. Callers must check speechRecognizer for
   * null first, as the config-change path does.
   */
  private void tearDown() {
    speechRecognizer.cancel();
    speechRecognizer.destroy();
    speechRecognizer = null;
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    this.activityPluginBinding = binding;
    // Registering here is what routes RECORD_AUDIO results to onRequestPermissionsResult.
    binding.addRequestPermissionsResultListener(this);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // The recognizer, if "init" made one, is released on a config change. Reattaching restores
    // only the binding, so a new recognizer needs another "init".
    if (speechRecognizer != null) {
      tearDown();
    }
    onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    // After this, init, start and permission results have no activity to read until the next
    // attach.
    this.activityPluginBinding = null;
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Returning true marks the result as handled; returning false lets other listeners process it.
    if (PERMISSION_REQUEST_CODE == requestCode) {
      // Only the first entry is checked because a single permission is requested. A grant only
      // shows a toast, so Dart must call start again to begin listening.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 同意权限
        Toast.makeText(activityPluginBinding.getActivity(), "已授予权限", Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(activityPluginBinding.getActivity(), "未授予权限，无法使用", Toast.LENGTH_SHORT).show();
      }
      return true;
    }
    return false;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (Objects.equals(call.method, "start")) {
      // 检测录音权限
      if (checkPermissions(activityPluginBinding.getActivity())) {
        // The id is unboxed into an int, so a missing id throws. Both branches reply
        // success(null), so Dart cannot tell from the reply whether listening began.
        start((Integer) call.argument("id"));
      } else {
        // 申请权限
        ActivityCompat.requestPermissions(activityPluginBinding.getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
      }
      result.success(null);
    } else if (Objects.equals(call.method, "stop")) {
      stop();
      result.success(null);
    } else if (Objects.equals(call.method, "cancel")) {
      cancel();
      result.success(null);
    } else if (Objects.equals(call.method, "init")) {
      // The SDK is set up with the application context, while the recognizer is built from the
      // current activity.
      initContext(flutterPluginBinding.getApplicationContext(), "YOUR_IFLYTEK_APP_ID");
      setup(activityPluginBinding.getActivity());
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  private boolean checkPermissions(Context context) {
    int hasAudioPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
    return hasAudioPermission == PackageManager.PERMISSION_GRANTED;
  }

  private void start(int id) {
    listenerId = id;
    mIatResults.clear();
    // The same listener object is reused for every session, and the results map was just cleared
    // for the new session.
    speechRecognizer.startListening(mRecognizerListener);
  }

  private void stop() {
    // Like cancel, this needs a recognizer from an earlier init.
    speechRecognizer.stopListening();
  }

  private void cancel() {
    speechRecognizer.cancel();
  }

  private void sendMessage(Object message) {
    // Messages produced before onListen or after onCancel are discarded rather than queued.
    if (null != eventSink) {
      eventSink.success(message);
    }
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    // Only one sink is kept; a new subscription replaces the previous one.
    eventSink = events;
  }

  @Override
  public void onCancel(Object arguments) {
    eventSink = null;
  }
}
