/*
 * Holds one composable lambda, built once when the class loads, that draws the offline icon from
 * StateViewLambda1; getLambda1 hands it out.
 */
package app.ui.components;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class BannerIcons {
    public static final BannerIcons INSTANCE = new BannerIcons();

    /**
     * The key matches the one StateViewLambda1 traces with, and false marks the lambda as not
     * tracked.
     */
    public static Function2 lambda1 = ComposableLambdaKt.composableLambdaInstance(-1891427837, false, StateViewLambda1.INSTANCE);

    public final Function2 getLambda1() {
        return lambda1;
    }
}
