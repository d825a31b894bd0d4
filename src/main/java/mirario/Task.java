package mirario;

/**
 * A unit of work that runs when executed.
 */
public abstract class Task {
    /**
     * execute takes no arguments and returns nothing, so a subclass must hold its own inputs.
     */
    public abstract void execute();
}
