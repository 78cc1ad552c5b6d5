package app.auto.bridge;

import android.util.Log;

import androidx.car.app.model.CarText;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.MessageTemplate;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** One-argument callbacks that create message template builders and templates; {@code kind} picks which. */
public final class TemplateFactory implements Function1 {
    /**
     * Kinds 0 and 2 finish a builder into a template, and kind 1 starts a message template builder
     * from a string. Any other kind starts a long message template builder from a string.
     */
    public final int kind;

    public TemplateFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object item) {
        switch (this.kind) {
            case 0:
                LongMessageTemplate.Builder buildMessageTemplate = (LongMessageTemplate.Builder) item;
                Intrinsics.checkNotNullParameter(buildMessageTemplate, "$this$buildMessageTemplate");
                // A builder whose message is empty is rejected with IllegalStateException before
                // any template is built.
                if (buildMessageTemplate.message.isEmpty()) {
                    throw new IllegalStateException("Message cannot be empty");
                }
                return new LongMessageTemplate(buildMessageTemplate);
            case 1:
                String it = (String) item;
                Intrinsics.checkNotNullParameter(it, "it");
                MessageTemplate.Builder buildMessageTemplate2 = new MessageTemplate.Builder();
                // Each builder made here gets a newly created list of actions, so no two builders
                // share one.
                buildMessageTemplate2.actions = new ArrayList();
                buildMessageTemplate2.message = CarText.create(it);
                return buildMessageTemplate2;
            case 2:
                MessageTemplate.Builder buildMessageTemplate3 = (MessageTemplate.Builder) item;
                Intrinsics.checkNotNullParameter(buildMessageTemplate3, "$this$buildMessageTemplate");
                if (buildMessageTemplate3.message.isEmpty()) {
                    throw new IllegalStateException("Message cannot be empty");
                }
                // The stack trace of a null throwable is empty, so no debug message gets set here.
                String stackTraceString = "" + Log.getStackTraceString(null);
                if (!stackTraceString.isEmpty()) {
                    buildMessageTemplate3.debugMessage = CarText.create(stackTraceString);
                }
                return new MessageTemplate(buildMessageTemplate3);
            default:
                String it2 = (String) item;
                Intrinsics.checkNotNullParameter(it2, "it");
                return new LongMessageTemplate.Builder(it2);
        }
    }
}
