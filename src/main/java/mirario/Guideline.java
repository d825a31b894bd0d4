package mirario;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

/**
 * A guide line that widgets are constrained to; it has no view to measure.
 */
public class Guideline extends ConstraintWidget {
}
