package mirario;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

public class ConstraintSystem {

    /**
     * Measures a widget's view for the behaviours and dimensions given in the holder, and writes
     * the measured size and baseline back into it.
     */
    public interface Measurer {
        void measure(ConstraintWidget widget, MeasureHolder measure);
    }

    public static class MeasureHolder {
        public ConstraintWidget.DimensionBehaviour horizontalBehavior;
        public ConstraintWidget.DimensionBehaviour verticalBehavior;
        public int horizontalDimension;
        public int verticalDimension;
        public int measuredWidth;
        public int measuredHeight;
        public int measuredBaseline;
        public boolean measuredHasBaseline;
    }
}
