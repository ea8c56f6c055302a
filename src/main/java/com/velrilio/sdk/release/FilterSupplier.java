/*
 * Mutable holder that exposes one filter through the Supplier interface. get returns null until
 * setFilter has been called.
 */
package com.velrilio.sdk.release;

import com.velrilio.sdk.common.function.Supplier;
import com.velrilio.sdk.core.api.IWMFilter;

public class FilterSupplier implements Supplier<IWMFilter> {

    public IWMFilter filter;

    @Override
    public IWMFilter get() {
        return filter;
    }

    public void setFilter(IWMFilter filter) {
        this.filter = filter;
    }
}
