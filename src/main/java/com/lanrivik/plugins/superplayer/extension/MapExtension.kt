package com.lanrivik.plugins.superplayer.extension

import com.lanrivik.plugins.superplayer.LJGQueuingEventSink
import io.flutter.plugin.common.MethodChannel

/***********************************MethodChannel.Result***********************************/
fun MutableMap<String, Any>.success(result: MethodChannel.Result) = result.success(this)

/***********************************LJGQueuingEventSink***********************************/
fun MutableMap<String, Any>.success(eventSink: LJGQueuingEventSink) = eventSink.success(this)
