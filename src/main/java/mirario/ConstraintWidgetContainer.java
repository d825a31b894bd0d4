package mirario;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

/**
 * The root widget of a layout, holding the measurer that measures its widgets' views.
 */
public class ConstraintWidgetContainer extends ConstraintWidget {
    public ConstraintSystem.Measurer measurer;

    public ConstraintSystem.Measurer getMeasurer() {
        return measurer;
    }
}
