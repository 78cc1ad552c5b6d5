/*
 * Two-argument functions that either set a field on a message or long-message template builder, or
 * fold coroutine context elements, with kind choosing which. The builder kinds check the value
 * against TextRules or ActionRules and return Unit. Titles are assigned before they are checked,
 * while header actions are checked before they are assigned. The first argument is the accumulator
 * or builder, and the second is the element or value to add.
 */
package app.auto.bridge;

import androidx.car.app.model.Action;
import androidx.car.app.model.CarText;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.MessageTemplate;

import java.util.Collections;

import constraints.ActionRules;
import constraints.TextRules;
import kotlin.Unit;
import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/** Two-argument callbacks for building message templates and joining contexts; {@code kind} picks which. */
public final class TemplateReducer implements Function2 {
    /**
     * Kinds 0 and 2 set the header action on the long and the plain builder, kinds 1 and 3 set the
     * title, kind 4 joins strings, and every other value merges contexts.
     */
    public final int kind;

    public TemplateReducer(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object pair, Object item) {
        // Every builder kind returns this one shared Unit value.
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 1:
                MessageTemplate.Builder buildMessageTemplate = (MessageTemplate.Builder) pair;
                String title = (String) item;
                Intrinsics.checkNotNullParameter(buildMessageTemplate, "$this$buildMessageTemplate");
                Intrinsics.checkNotNullParameter(title, "title");
                // The title is stored first and validated afterwards, so if validation fails the
                // builder has already been changed.
                buildMessageTemplate.title = CarText.create(title);
                TextRules.TEXT_ONLY.validate(buildMessageTemplate.title);
                return unit;
            case 2:
                MessageTemplate.Builder buildMessageTemplate2 = (MessageTemplate.Builder) pair;
                Action action = (Action) item;
                Intrinsics.checkNotNullParameter(buildMessageTemplate2, "$this$buildMessageTemplate");
                Intrinsics.checkNotNullParameter(action, "action");
                // Here the action is checked before it is stored, so a rejected action leaves the
                // header action unchanged.
                ActionRules.HEADER.validate(Collections.singletonList(action));
                buildMessageTemplate2.headerAction = action;
                return unit;
            case 3:
                LongMessageTemplate.Builder buildMessageTemplate3 = (LongMessageTemplate.Builder) pair;
                String title2 = (String) item;
                Intrinsics.checkNotNullParameter(buildMessageTemplate3, "$this$buildMessageTemplate");
                Intrinsics.checkNotNullParameter(title2, "title");
                buildMessageTemplate3.title = CarText.create(title2);
                TextRules.TEXT_ONLY.validate(buildMessageTemplate3.title);
                return unit;
            case 0:
                LongMessageTemplate.Builder buildMessageTemplate4 = (LongMessageTemplate.Builder) pair;
                Action action2 = (Action) item;
                Intrinsics.checkNotNullParameter(buildMessageTemplate4, "$this$buildMessageTemplate");
                Intrinsics.checkNotNullParameter(action2, "action");
                // As in kind 2, a rejected action leaves the header action unchanged.
                ActionRules.HEADER.validate(Collections.singletonList(action2));
                buildMessageTemplate4.headerAction = action2;
                return unit;
            case 4:
                String list = (String) pair;
                CoroutineContext.Element element = (CoroutineContext.Element) item;
                Intrinsics.checkNotNullParameter(list, "acc");
                Intrinsics.checkNotNullParameter(element, "element");
                // Folding A and then B gives "A" first, then "A, B"; only the first element skips
                // the separator.
                if (list.length() == 0) {
                    return element.toString();
                }
                return list + ", " + element;
            default:
                // Adds the element to the accumulated context, keeping any interceptor outermost.
                CoroutineContext acc = (CoroutineContext) pair;
                CoroutineContext.Element added = (CoroutineContext.Element) item;
                CoroutineContext combined = added;
                Intrinsics.checkNotNullParameter(acc, "acc");
                Intrinsics.checkNotNullParameter(combined, "element");
                // Any element with the same key is removed first, so the new element replaces it
                // instead of appearing twice.
                CoroutineContext remaining = acc.minusKey(added.getKey());
                EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
                // When nothing else remains, the result is just the added element.
                if (remaining != empty) {
                    ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
                    ContinuationInterceptor interceptor = remaining.get(interceptorKey);
                    if (interceptor == null) {
                        // If the added element is itself an interceptor, the minusKey above
                        // already removed the old one, so this branch appends it on the right.
                        combined = new CombinedContext(remaining, added);
                    } else {
                        // For example, with acc holding Job and Dispatcher, adding Name leaves Job
                        // here and yields ((Job, Name), Dispatcher).
                        CoroutineContext left = remaining.minusKey(interceptorKey);
                        if (left == empty) {
                            // Only the interceptor remained, so the result is (added,
                            // interceptor).
                            combined = new CombinedContext(combined, interceptor);
                        } else {
                            combined = new CombinedContext(new CombinedContext(left, added), interceptor);
                        }
                    }
                }
                return combined;
        }
    }
}
