package com.zenterio.harpie.analysers.hos;

import java.util.function.BinaryOperator;

/**
 * Raw operator that adds two boxed Integers.
 */
public final class IntegerSum implements BinaryOperator
{
    public static final IntegerSum INSTANCE = new IntegerSum();

    private IntegerSum() { }

    /**
     * Applies this function to the given arguments.
     *
     * @param left the first function argument
     * @param right the second function argument
     * @return the function result
     */
    @Override
    public final Object apply(final Object left, final Object right) {

        // Other types throw ClassCastException and null throws on unboxing.
        return ((Integer) left) + ((Integer) right);
    }
}
