package mirario;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    Task ran;

    @Test
    public void executeHandsTheTaskToItsLoader() {
        DispatchTask task = new DispatchTask(t -> ran = t);
        task.execute();
        assertSame(task, ran);
    }
}
