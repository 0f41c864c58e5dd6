package result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ResultTest {
    @Test
    public void runCatchingGivesSuccessOrFailure() {
        Result ok = Result.Companion.runCatching(() -> "value");
        assertEquals(Result.Companion.success("value"), ok);
        assertEquals("value", ok.getValue());
        assertNull(ok.getError());

        IllegalStateException error = new IllegalStateException("no");
        Result failed = Result.Companion.runCatching(() -> { throw error; });
        assertEquals(Result.Companion.failure(error), failed);
        assertSame(error, failed.getError());
        assertNull(failed.getValue());
    }

    @Test(expected = AssertionError.class)
    public void runCatchingLetsErrorsThrough() {
        Result.Companion.runCatching(() -> { throw new AssertionError(); });
    }

    @Test(expected = NullPointerException.class)
    public void successNeedsAValue() {
        Result.Companion.success(null);
    }
}
