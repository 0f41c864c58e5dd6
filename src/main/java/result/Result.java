/*
 * Models the outcome of an operation as one of two nested subclasses: Success holds a non-null
 * value, and Failure holds a non-null exception. The base getters return null, so a caller can ask
 * for either the value or the error without casting. Companion builds both kinds, and runCatching
 * turns a thrown Exception into a Failure.
 */
package result;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class Result {

    public /* synthetic */ Result(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * The private constructor limits subclasses to the nested Success and Failure.
     */
    private Result() {
    }

    /**
     * Only Success overrides this, so on a Failure it returns null; getError works the same way in
     * reverse.
     */
    public Object getValue() {
        return null;
    }

    public Exception getError() {
        return null;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Success extends Result {
        private final Object value;

        public Success(Object obj) {
            super(null);
            // The null check guarantees that hashCode and toString never see a null value.
            Intrinsics.checkNotNullParameter(obj, "value");
            this.value = obj;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        public final Object getSuccessValue() {
            return this.value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Equality is by the wrapped value: two Success objects holding equal strings are
            // equal, and a Success never equals a Failure.
            return o instanceof Success && Intrinsics.areEqual(this.value, ((Success) o).value);
        }

        @Override
        public int hashCode() {
            return this.value.hashCode();
        }

        @Override
        public String toString() {
            return "[Success: " + this.value + "]";
        }
    }

    public static final class Failure extends Result {
        private final Exception error;

        public Failure(Exception exc) {
            super(null);
            Intrinsics.checkNotNullParameter(exc, "error");
            this.error = exc;
        }

        @Override
        public Exception getError() {
            return this.error;
        }

        public final Exception getFailureError() {
            return this.error;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Exceptions compare with their own equals, which for most exception types is
            // identity, so two separately created exceptions with the same message do not make
            // equal Failures.
            return o instanceof Failure && Intrinsics.areEqual(this.error, ((Failure) o).error);
        }

        @Override
        public int hashCode() {
            return this.error.hashCode();
        }

        @Override
        public String toString() {
            return "[Failure: " + this.error + "]";
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final Success success(Object obj) {
            Intrinsics.checkNotNullParameter(obj, "v");
            return new Success(obj);
        }

        public final Failure failure(Exception exc) {
            Intrinsics.checkNotNullParameter(exc, "ex");
            return new Failure(exc);
        }

        /**
         * Only Exception is caught; an Error thrown by the function propagates. If the function
         * returns null, the null check in success throws inside the try, so the result is a
         * Failure wrapping that exception rather than a Success.
         */
        public final Result runCatching(Function0 function) {
            Intrinsics.checkNotNullParameter(function, "f");
            try {
                return success(function.invoke());
            } catch (Exception e) {
                return failure(e);
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
