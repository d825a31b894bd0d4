package androidx.constraintlayout.solver.widgets;

/**
 * Stand-in for ConstraintLayout's solver widget in the shrunk form that this app's code calls: one
 * letter per member, as the app's build renamed them.
 */
public class ConstraintWidget {
    public enum DimensionBehaviour {
        FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT
    }

    /** Parent widget. */
    public ConstraintWidget T;
    /** Match-constraint default of the width and of the height (1 = wrap). */
    public int n;
    public int o;
    public DimensionBehaviour[] dimensionBehaviours = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    public int width;
    public int height;
    public int baselineDistance;
    public boolean hasBaseline;
    public boolean inVirtualLayout;

    /** Sets whether the widget is laid out by a virtual layout. */
    public void c(boolean inVirtualLayout) {
        this.inVirtualLayout = inVirtualLayout;
    }

    /** Dimension behaviour of the horizontal (0) or vertical (1) side. */
    public DimensionBehaviour b(int orientation) {
        return dimensionBehaviours[orientation];
    }

    /** Width. */
    public int D() {
        return width;
    }

    /** Height. */
    public int l() {
        return height;
    }

    /** Sets the width. */
    public void u(int width) {
        this.width = width;
    }

    /** Sets the height. */
    public void m(int height) {
        this.height = height;
    }

    /** Sets the baseline distance. */
    public void i(int baselineDistance) {
        this.baselineDistance = baselineDistance;
    }

    /** Sets whether the widget has a baseline. */
    public void a(boolean hasBaseline) {
        this.hasBaseline = hasBaseline;
    }

    /** Parent widget. */
    public ConstraintWidget w() {
        return T;
    }
}
