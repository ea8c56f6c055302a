/*
 * An OkHttp task that invokes onReset once each time it runs. Returning -1 tells the task queue
 * not to schedule it again.
 */
package random.callback;

import kotlin.jvm.functions.Function0;
import okhttp3.internal.concurrent.Task;

public final class CallbackRandomSource extends Task {

    public final Function0 onReset;

    public CallbackRandomSource(String baseName, boolean stateless, Function0 onReset) {
        super(baseName, stateless);
        this.onReset = onReset;
    }

    @Override
    public long runOnce() {
        onReset.invoke();
        return -1;
    }
}
