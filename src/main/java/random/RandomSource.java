/*
 * A kotlin Random that draws nextFloat and bounded nextInt from the java.util.Random each subclass
 * supplies.
 */
package random;

import java.util.Random;

public abstract class RandomSource extends kotlin.random.Random {

    public abstract Random getRandom();

    @Override
    public float nextFloat() {
        return getRandom().nextFloat();
    }

    @Override
    public int nextInt(int bound) {
        return getRandom().nextInt(bound);
    }
}
