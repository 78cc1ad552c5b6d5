/*
 * Calls CallbackAdapter, TemplateReducer, updateStore and copyToHolders the way their libraries
 * would, against stub targets that keep plain fields, then reads those fields back. The expected
 * values follow from the stubs' code: CueEncoder writes the duration and then the text, CodecInfo
 * checks only size, and DataStore raises its version on each write. ShadowLog in the key-event
 * test needs the Robolectric runner.
 */
package app.auto.bridge

import analytics.EventTime
import analytics.MetricsListener
import cue.CueGroup
import datastore.DataStore
import events.EventSink
import extractor.StreamMetadata
import keyevents.ResponseHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import media.DeviceInfo
import media.Format
import media.MediaMetadata
import media.PlaybackException
import media.PlayerListener
import media.VideoSize
import mediacodec.CodecInfo
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import output.SubtitleTrackOutput
import playback.CustomRenderer
import playback.CustomRenderersProvider
import player.ComponentListener
import player.DecoderCounters
import player.PlayerComponent
import source.LoadEventInfo
import source.MediaLoadData
import text.CuesWithTiming
import text.SubtitleExtractor
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref

/** The callbacks, called the way their libraries call them, and the functions that the libraries call. */
@RunWith(RobolectricTestRunner::class)
class CallbackTest {
    /**
     * Every sample is added to samples, but only cues still showing at seekTimeUs reach output.
     * With seekTimeUs 100, the cue at 50 lasting 10 ends at 60 and is left out, while the one at
     * 95 lasting 10 runs to 105 and stays. So output times are 5, 100, 95, and samples holds all
     * 4.
     */
    @Test fun subtitles_addEachSample_writeOnlyWhatShowsFromSeekTime_orPassToTrackOutput() {
        val extractor = SubtitleExtractor()
        val adapter = CallbackAdapter(11, extractor)
        adapter.accept(CuesWithTiming(listOf("Hi"), 5, 10))
        assertArrayEquals("10\nHi".toByteArray(), extractor.output.single().data)
        extractor.seekTimeUs = 100
        adapter.accept(CuesWithTiming(listOf("early"), 50, 10))
        adapter.accept(CuesWithTiming(listOf("late"), 100, 10))
        adapter.accept(CuesWithTiming(listOf("still on"), 95, 10))
        assertEquals(4, extractor.samples.size)
        assertEquals(listOf(5L, 100L, 95L), extractor.output.map { it.timeUs })

        // Over a SubtitleTrackOutput the adapter passes the same CuesWithTiming object through,
        // which assertSame checks.
        val sent = ArrayList<CuesWithTiming>()
        val cues = CuesWithTiming(listOf("x"), 0, 1)
        CallbackAdapter(3, object : SubtitleTrackOutput { override fun outputSample(cues: CuesWithTiming) { sent.add(cues) } }).accept(cues)
        assertSame(cues, sent.single())
    }

    /**
     * The score is 1 only when the codec's mime type is the format's own or its CodecUtil
     * alternative, and the CodecInfo stub's size check passes. avc has no alternative, so a hevc
     * codec scores 0 for it, while dolby-vision maps to hevc and scores 1.
     */
    @Test fun codecScore_oneForSupportingCodecOfTheMimeTypeOrItsAlternative() {
        val avc = CallbackAdapter(0, Format("video/avc", 1920, 1080))
        assertEquals(1, avc.getScore(CodecInfo("video/avc", 1920, 1080)))
        assertEquals(0, avc.getScore(CodecInfo("video/avc", 1280, 720)))
        assertEquals(0, avc.getScore(CodecInfo("video/hevc", 1920, 1080)))
        assertEquals(1, CallbackAdapter(0, Format("video/dolby-vision", 1920, 1080)).getScore(CodecInfo("video/hevc", 1920, 1080)))
    }

    /**
     * Four renderers come before the custom one, so the CustomRenderer built from the provider
     * sits at index 4 of five.
     */
    @Test fun renderers_defaultFourThenCustomAtIndexFour() {
        val provider = CustomRenderersProvider(null)
        val listener = ComponentListener(PlayerComponent(null))
        val renderers = CallbackAdapter(0, provider).createRenderers(null, listener, listener, listener, listener)
        assertEquals(5, renderers.size)
        assertSame(provider, (renderers[4] as CustomRenderer).provider)
    }

    /**
     * 1,500,000 us at 48,000 Hz is 1.5 s x 48,000 = 72,000 samples. A negative time clamps to 0,
     * and 10 s, which is 480,000 samples, clamps to totalSamples - 1 = 99,999.
     */
    @Test fun seek_microsecondsToClampedSampleIndex() {
        val adapter = CallbackAdapter(0, StreamMetadata(48000, 100000))
        assertEquals(72000L, adapter.timeUsToTargetTime(1500000))
        assertEquals(0L, adapter.timeUsToTargetTime(-5))
        assertEquals(99999L, adapter.timeUsToTargetTime(10000000))
    }

    @Test fun playerEvents_callListenerWithHeldValue() {
        val calls = ArrayList<Any?>()
        val listener = object : PlayerListener {
            override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata?) { calls.add(mediaMetadata) }
            override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) { calls.add(deviceInfo) }
            override fun onCueGroup(cueGroup: CueGroup) { calls.add(cueGroup) }
            override fun onVideoSizeChanged(videoSize: VideoSize) { calls.add(videoSize) }
            override fun onCues(cues: List<*>) { calls.add(cues) }
        }
        val metadata = MediaMetadata()
        val values = listOf(MediaMetadata(), DeviceInfo(), CueGroup(), ComponentListener(PlayerComponent(metadata)), VideoSize(), listOf("cue"))
        // Each value reaches its matching listener method unchanged, except the ComponentListener.
        // For that one, its player component's metadata is what reaches onMediaMetadataChanged.
        values.forEachIndexed { i, value -> CallbackAdapter(EventTime(), value, 16 + i).invoke(listener) }
        assertEquals(listOf(values[0], values[1], values[2], metadata, values[4], values[5]), calls)
    }

    /**
     * Frame counts add up over calls, so 2 dropped and 30 played twice give 4 and 60. The Long
     * form leaves ioErrorType at 0, while the load-error form copies the MediaLoadData's 3.
     */
    @Test fun metrics_addFrames_keepError_recordNothing_keepLoadDataType() {
        val metrics = MetricsListener()
        val frames = CallbackAdapter(EventTime(), DecoderCounters(2, 30), 22)
        frames.invoke(metrics)
        frames.invoke(metrics)
        assertEquals(4, metrics.droppedFrames)
        assertEquals(60, metrics.playedFrames)
        val error = PlaybackException()
        CallbackAdapter(EventTime(), error, 23).invoke(metrics)
        assertSame(error, metrics.pendingPlayerError)
        CallbackAdapter(EventTime(), MediaLoadData(7), 5L).invoke(metrics)
        assertEquals(0, metrics.ioErrorType)
        CallbackAdapter(EventTime(), LoadEventInfo(), MediaLoadData(3), null, false).invoke(metrics)
        assertEquals(3, metrics.ioErrorType)
    }

    @Test fun keyEventReply_handledOnlyWhenJsonSaysSo() {
        val answers = ArrayList<Boolean>()
        // The outer adapter gives the wrapped ResponseHandler a reply method that takes JSON. Only
        // handled true answers true; a null reply and an object without the field both answer
        // false. Exactly one of the three replies logs under KeyEventChannel.
        val reply = CallbackAdapter(0, CallbackAdapter(0, object : ResponseHandler {
            override fun onFrameworkResponse(handled: Boolean) { answers.add(handled) }
        }))
        reply.reply(JSONObject("{\"handled\":true}"))
        reply.reply(null)
        reply.reply(JSONObject("{}"))
        assertEquals(listOf(true, false, false), answers)
        assertEquals(1, ShadowLog.getLogsForTag("KeyEventChannel").size)
    }

    @Test fun eventSink_sendsValueOn() {
        val sent = ArrayList<Any?>()
        val sink = object : EventSink { override fun send(event: Any?) { sent.add(event) } }
        CallbackAdapter(5, sink).onValue("a")
        CallbackAdapter(0, sink).onValue("b")
        assertEquals(listOf("a", "b"), sent)
    }

    /**
     * A context element under any given key with a fixed name, so the joined-names check can read
     * "A, B".
     */
    private class Named(key: CoroutineContext.Key<*>, private val name: String) : AbstractCoroutineContextElement(key) {
        override fun toString() = name
    }

    /**
     * TemplateReducer(9) is expected to join contexts as CoroutineContext.plus does. Joining onto
     * the empty context yields the element itself, and an element with an existing key replaces
     * the old one. The interceptor stays outermost, so fold visits A, B and then the interceptor,
     * although it was added first.
     */
    @Test fun contexts_addReplacesSameKey_keepsInterceptorOutermost_andListElements() {
        val join = TemplateReducer(9)
        val keyA = object : CoroutineContext.Key<Named> {}
        val keyB = object : CoroutineContext.Key<Named> {}
        val a = Named(keyA, "A")
        val b = Named(keyB, "B")
        val interceptor = Dispatchers.Unconfined
        assertSame(a, join(EmptyCoroutineContext, a))
        val replaced = Named(keyA, "A2")
        assertSame(replaced, join(a, replaced))
        val withInterceptor = join(join(interceptor, a), b) as CoroutineContext
        assertEquals(listOf(a, b, interceptor), withInterceptor.fold(listOf<Any>()) { acc, element -> acc + element })
        val list = TemplateReducer(4)
        assertEquals("A, B", list(list("", a), b))
    }

    /**
     * A transform that returns an equal value writes nothing, so the version stays 1. One that
     * changes its input list in place and returns it must fail with IllegalStateException.
     */
    @Test fun updateStore_writesNewResult_skipsEqual_rejectsMutationInPlace() = runBlocking {
        val store = DataStore("a", false)
        assertEquals("b", updateStore(store, EmptyCoroutineContext) { "b" })
        assertEquals("b", store.readData())
        updateStore(store, EmptyCoroutineContext) { "b" }
        assertEquals(1, store.currentState().version())
        val mutable = DataStore(mutableListOf(1), false)
        assertThrows(IllegalStateException::class.java) {
            runBlocking { updateStore(mutable, EmptyCoroutineContext) { @Suppress("UNCHECKED_CAST") (it as MutableList<Int>).apply { add(2) } } }
        }
        Unit
    }

    /**
     * For a corrupt store, readData throws and the held value is expected to be written back. The
     * stub's writeData then sets version 1 and clears corrupt, so readData returns "held".
     */
    @Test fun copyToHolders_readsValueAndVersion_orWritesHeldValueBackWhenCorrupt() = runBlocking {
        val intHolder = Ref.IntRef()
        val objectHolder = Ref.ObjectRef<Any?>()
        copyToHolders(intHolder, objectHolder, DataStore("v", false))
        assertEquals("v", objectHolder.element)
        assertEquals(0, intHolder.element)
        val corrupt = DataStore("bad", true)
        objectHolder.element = "held"
        copyToHolders(intHolder, objectHolder, corrupt)
        assertEquals(1, intHolder.element)
        assertEquals("held", corrupt.readData())
    }
}
