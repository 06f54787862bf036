// Stand-in for DataFixerUpper (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** A value, or an error message with an optional partial value. */
public final class DataResult<R> {
    private final R value;
    private final boolean hasValue;
    private final Supplier<String> error;

    private DataResult(R value, boolean hasValue, Supplier<String> error) {
        this.value = value;
        this.hasValue = hasValue;
        this.error = error;
    }

    /**
     * DataFixerUpper's results also carry a Lifecycle, with success and error overloads that take
     * one; this stub tracks none.
     */
    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, true, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, false, message); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(partial, true, message); }

    public boolean isSuccess() { return error == null; }
    public boolean isError() { return error != null; }
    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<Error<R>> error() { return error == null ? Optional.empty() : Optional.of(new Error<>(error, hasValue ? Optional.ofNullable(value) : Optional.empty())); }
    public Optional<R> resultOrPartial() { return hasValue ? Optional.ofNullable(value) : Optional.empty(); }

    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) throw exception.apply(error.get());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return hasValue ? new DataResult<>(f.apply(value), true, error) : new DataResult<>(null, false, error);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (!hasValue) return (DataResult<T>) this;
        DataResult<T> next = f.apply(value);
        if (error == null) return next;
        Supplier<String> first = error;
        return new DataResult<>(next.value, next.hasValue, next.error == null ? first : () -> first.get() + "; " + next.error.get());
    }

    public DataResult<R> mapError(UnaryOperator<String> f) {
        return error == null ? this : new DataResult<>(value, hasValue, () -> f.apply(error.get()));
    }

    @Override
    public String toString() { return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.get() + "'" + (hasValue ? ": " + value : "") + "]"; }

    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() { return messageSupplier.get(); }
    }
}
