package mirario;

/**
 * Runs the tasks that are handed to it.
 */
public interface Loader {
    /**
     * Hands the task over. When and on which thread it runs is up to the implementation.
     */
    void runTask(Task task);
}
