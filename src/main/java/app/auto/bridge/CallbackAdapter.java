/*
 * Routes subtitle, codec-scoring, renderer, key-event, Android Auto channel and playback-analytics
 * callbacks through one final class whose two fields are set once in the constructors. Each
 * interface method casts target to the type it needs, so an adapter only works when the method
 * called matches the kind and target it was built with; otherwise the cast throws
 * ClassCastException. Of the methods, accept, get, onValue and invoke switch on kind, while the
 * rest ignore it. The constructors that take an EventTime drop it.
 */
package app.auto.bridge;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import analytics.EventTime;
import analytics.MetricsListener;
import channels.Result;
import com.google.common.base.Function;
import com.google.common.base.Supplier;
import cue.CueGroup;
import encoding.CueEncoder;
import events.EventSink;
import extractor.SeekTimestampConverter;
import extractor.StreamMetadata;
import helpers.ResultHelpers;
import keyevents.ResponseHandler;
import kotlin.jvm.internal.Intrinsics;
import listeners.ValueListener;
import media.DeviceInfo;
import media.Format;
import media.MediaMetadata;
import media.PlaybackException;
import media.PlayerListener;
import media.VideoSize;
import mediacodec.CodecInfo;
import mediacodec.CodecUtil;
import mediacodec.ScoreProvider;

import org.json.JSONException;
import org.json.JSONObject;

import output.SubtitleTrackOutput;
import parser.TemplateParser;
import playback.CustomRenderer;
import playback.CustomRenderersProvider;
import player.ComponentListener;
import player.DecoderCounters;
import player.DefaultRenderersFactory;
import player.PlayerComponent;
import player.Renderer;
import player.RenderersFactory;
import plugin.MessageReply;
import plugin.MethodCall;
import plugin.MethodCallHandler;
import source.LoadEventInfo;
import source.MediaLoadData;
import text.CuesWithTiming;
import text.Sample;
import text.SubtitleExtractor;
import util.Consumer;
import util.ListenerEvent;
import util.Util;

/**
 * One object for many small callbacks: {@code kind} picks the behaviour and {@code target} holds the
 * captured value.
 */
public final class CallbackAdapter implements MethodCallHandler, androidx.car.app.model.u_2, ScoreProvider, RenderersFactory, ValueListener, SeekTimestampConverter, MessageReply, Function, ListenerEvent, Supplier, Consumer {
    /**
     * Compared only by the switching methods, and each has its own default branch; for example,
     * any kind other than 11 makes accept forward to a SubtitleTrackOutput.
     */
    public final int kind;
    /**
     * Captured once; each method casts it to a different type, such as SubtitleExtractor, Format,
     * CustomRenderersProvider, EventSink, TemplateCache or StreamMetadata.
     */
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object arg) {
        switch (this.kind) {
            case 11:
                SubtitleExtractor extractor = (SubtitleExtractor) this.target;
                CuesWithTiming cuesWithTiming = (CuesWithTiming) arg;
                // The encoded bytes carry the cues with their duration, while the start time
                // becomes the sample's own time.
                Sample sample = new Sample(cuesWithTiming.startTimeUs, CueEncoder.encode(cuesWithTiming.cues, cuesWithTiming.durationUs));
                // The sample is added before the seek check. Cues that end before the seek time
                // therefore stay in samples but are not written out now.
                extractor.samples.add(sample);
                long seekTimeUs = extractor.seekTimeUs;
                // -9223372036854775807L marks an unset seek time; cues still showing at it are written.
                if (seekTimeUs == -9223372036854775807L || cuesWithTiming.startTimeUs >= seekTimeUs || cuesWithTiming.startTimeUs + cuesWithTiming.durationUs > seekTimeUs) {
                    extractor.writeToOutput(sample);
                    return;
                }
                return;
            default:
                ((SubtitleTrackOutput) this.target).outputSample((CuesWithTiming) arg);
                return;
        }
    }

    @Override
    public Object apply(Object arg) {
        // Passes the value through unchanged.
        return arg;
    }

    @Override
    public int getScore(Object arg) {
        // Scores 1 when the codec handles the format's MIME type and supports the format, else 0.
        Format format = (Format) this.target;
        CodecInfo codecInfo = (CodecInfo) arg;
        String mimeType = codecInfo.mimeType;
        // A codec matches on either the format's own MIME type or the alternative one from
        // CodecUtil; only when both differ is 0 returned without asking the codec.
        if (!mimeType.equals(format.sampleMimeType) && !mimeType.equals(CodecUtil.alternativeMimeType(format))) {
            return 0;
        }
        if (codecInfo.supportsFormat(format, false)) {
            return 1;
        }
        return 0;
    }

    @Override
    public Renderer[] createRenderers(Handler handler, ComponentListener videoListener, ComponentListener audioListener, ComponentListener textOutput, ComponentListener metadataOutput) {
        CustomRenderersProvider provider = (CustomRenderersProvider) this.target;
        // Each call builds a new default factory from the provider's context.
        Renderer[] renderers = new DefaultRenderersFactory(provider.context).createRenderers(handler, videoListener, audioListener, textOutput, metadataOutput);
        // Appends the custom renderer after the default ones.
        Renderer[] renderersWithCustom = Arrays.copyOf(renderers, renderers.length + 1);
        renderersWithCustom[renderers.length] = new CustomRenderer(provider);
        return renderersWithCustom;
    }

    @Override
    public Object get() {
        // Both branches only check the type of target; kind 14 expects a PlayerComponent and every
        // other kind expects another CallbackAdapter.
        switch (this.kind) {
            case 14:
                return (PlayerComponent) this.target;
            default:
                return (CallbackAdapter) this.target;
        }
    }

    @Override
    public void onValue(Object arg) {
        // Both branches send the value to the same EventSink in the same way, so kind does not
        // change the outcome.
        switch (this.kind) {
            case 5:
                ((EventSink) this.target).send(arg);
                return;
            default:
                ((EventSink) this.target).send(arg);
                return;
        }
    }

    @Override
    public void reply(Object arg) {
        // Two levels of unwrapping: this target is another adapter, and that adapter's target is
        // the ResponseHandler.
        CallbackAdapter adapter = (CallbackAdapter) this.target;
        // Stays false when arg is null or when the "handled" key is missing or not a boolean,
        // because getBoolean then throws JSONException, which is logged.
        boolean handled = false;
        if (arg != null) {
            try {
                handled = ((JSONObject) arg).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((ResponseHandler) adapter.target).onFrameworkResponse(handled);
    }

    @Override
    public void invoke(Object arg) {
        // Here target is the captured event payload and arg is the listener being notified; kinds
        // 16 to 21 call PlayerListener methods, while the rest write into MetricsListener fields.
        switch (this.kind) {
            case 16:
                MediaMetadata mediaMetadata = (MediaMetadata) this.target;
                ((PlayerListener) arg).onMediaMetadataChanged(mediaMetadata);
                return;
            case 17:
                DeviceInfo deviceInfo = (DeviceInfo) this.target;
                ((PlayerListener) arg).onDeviceInfoChanged(deviceInfo);
                return;
            case 18:
                CueGroup cueGroup = (CueGroup) this.target;
                ((PlayerListener) arg).onCueGroup(cueGroup);
                return;
            case 19:
                ComponentListener componentListener = (ComponentListener) this.target;
                ((PlayerListener) arg).onMediaMetadataChanged(componentListener.player.mediaMetadata);
                return;
            case 20:
                VideoSize videoSize = (VideoSize) this.target;
                ((PlayerListener) arg).onVideoSizeChanged(videoSize);
                return;
            case 21:
                ((PlayerListener) arg).onCues((List) this.target);
                return;
            case 22:
                DecoderCounters counters = (DecoderCounters) this.target;
                MetricsListener metricsListener = (MetricsListener) arg;
                // The counts are added, not assigned; with 3 dropped frames already recorded and a
                // droppedBufferCount of 2, the total becomes 5.
                metricsListener.droppedFrames += counters.droppedBufferCount;
                metricsListener.playedFrames += counters.renderedOutputBufferCount;
                return;
            case 23:
                ((MetricsListener) arg).pendingPlayerError = (PlaybackException) this.target;
                return;
            case 24:
                // Nothing is recorded for this event.
                return;
            default:
                // Kind 25, set by the load-error constructor, lands here and records only the data
                // type of the failed load.
                MediaLoadData mediaLoadData = (MediaLoadData) this.target;
                ((MetricsListener) arg).ioErrorType = mediaLoadData.dataType;
                return;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // The null check runs before the try block, so a null call is not turned into an error
        // reply by the catch below.
        TemplateCache templateCache = (TemplateCache) this.target;
        Intrinsics.checkNotNullParameter(call, "call");
        try {
            switch (call.method) {
                case "closePresent": {
                    // closePresent, popTemplate, popToRootTemplate, pushTemplate and setAlert all
                    // give this same error and change nothing.
                    result.error("No car context", "Android Auto is not connected", null);
                    return;
                }
                case "forceUpdateRootTemplate":
                    result.success(Boolean.TRUE);
                    return;
                case "onGridButtonSelectedComplete":
                case "onListItemSelectedComplete":
                    // The pending selection is static and is cleared before use, so a second
                    // completion call finds null and just replies true.
                    String pendingSelection = TemplateCache.pendingSelection;
                    TemplateCache.pendingSelection = null;
                    if (pendingSelection == null) {
                        result.success(Boolean.TRUE);
                        return;
                    } else {
                        templateCache.completeSelection(pendingSelection, result);
                        return;
                    }
                case "popTemplate": {
                    result.error("No car context", "Android Auto is not connected", null);
                    return;
                }
                case "popToRootTemplate": {
                    result.error("No car context", "Android Auto is not connected", null);
                    return;
                }
                case "pushTemplate": {
                    result.error("No car context", "Android Auto is not connected", null);
                    return;
                }
                case "setAlert": {
                    result.error("No car context", "Android Auto is not connected", null);
                    return;
                }
                case "setRootTemplate":
                    templateCache.setRootTemplate(call, result);
                    return;
                case "updateListTemplateSections":
                    templateCache.updateListTemplateSections(call, result);
                    return;
                case "updateLongMessageTemplate":
                    templateCache.updateMessageTemplate(call, result, "long message", "FAALongMessageTemplate");
                    return;
                case "updateMessageTemplate":
                    templateCache.updateMessageTemplate(call, result, "message", "FAAMessageTemplate");
                    return;
                case "updatePaneTemplate":
                    templateCache.updatePaneTemplate(call, result);
                    return;
                case "updateTabBarTemplates":
                    // A missing template is rejected with its own error; a parse failure gives
                    // "Invalid template" with the parser's message.
                    Map map = call.argument("template");
                    if (map == null) {
                        result.error("Missing template", "template argument is required", null);
                        return;
                    }
                    TabBarTemplate template;
                    try {
                        template = TemplateParser.parseTabBar(map);
                    } catch (IllegalArgumentException e) {
                        result.error("Invalid template", e.getMessage(), null);
                        return;
                    }
                    // Parsing is done here, before launching, so malformed input never starts a
                    // task; the task gets both the parsed template and the raw map.
                    ResultHelpers.launch(templateCache.scope, result, new TabBarUpdateTask(template, templateCache, map, null, 0));
                    return;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResultHelpers.replyError(result, e);
        }
    }

    @Override
    public long timeUsToTargetTime(long timeUs) {
        StreamMetadata metadata = (StreamMetadata) this.target;
        // Converts microseconds to a sample index and clamps it to the valid range; at 44100 Hz,
        // 1500000 us gives 66150, which a 50000-sample stream clamps to 49999.
        return Util.constrainValue((timeUs * metadata.sampleRate) / 1000000, 0L, metadata.totalSamples - 1);
    }

    /**
     * Only mediaLoadData is stored and the other arguments are dropped. Kind 25 routes this
     * adapter to the default branch of invoke.
     */
    public CallbackAdapter(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        this.kind = 25;
        this.target = mediaLoadData;
    }

    /**
     * Both eventTime and the absence of any check on kind mean the caller's kind decides the
     * branch directly.
     */
    public CallbackAdapter(EventTime eventTime, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * eventTime and time are both ignored; kind 24 routes invoke to its empty branch.
     */
    public CallbackAdapter(EventTime eventTime, Object target, long time) {
        this.kind = 24;
        this.target = target;
    }
}
