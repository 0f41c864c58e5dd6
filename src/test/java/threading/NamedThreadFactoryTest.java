package threading;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NamedThreadFactoryTest {
    @Test
    public void threadsCarryTheNameAndRunTheTask() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("worker"));
        CompletableFuture<String> ranOn = new CompletableFuture<>();
        executor.execute(() -> ranOn.complete(Thread.currentThread().getName()));
        assertEquals("worker", ranOn.get(5, TimeUnit.SECONDS));
        executor.shutdown();
    }
}
