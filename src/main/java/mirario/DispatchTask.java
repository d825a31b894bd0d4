/*
 * A task that, when executed, hands itself to its owning Loader's runTask.
 */
package mirario;

public final class DispatchTask extends Task {
    public final Loader owner;

    public DispatchTask(Loader loader) {
        this.owner = loader;
    }

    @Override
    public final void execute() {
        this.owner.runTask(this);
    }
}
