package mirario;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

/**
 * A widget that lays out a group of other widgets.
 */
public class WidgetGroup extends ConstraintWidget {
    public ConstraintWidget[] widgets = new ConstraintWidget[4];
    public int widgetsCount = 0;

    public void updateConstraints(ConstraintWidgetContainer container) {
    }
}
