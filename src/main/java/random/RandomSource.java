package random;

import java.util.Random;

public abstract class RandomSource extends StepResult {

    public abstract Random getRandom();

    @Override
    public float nextFloat2() {
        return getRandom().nextFloat();
    }

    @Override
    public int nextInt2(int bound) {
        // bound must be positive, or Random.nextInt throws IllegalArgumentException.
        return getRandom().nextInt(bound);
    }
}
