package mirario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetMeasureContainerTest {

    static ConstraintWidget widget(DimensionBehaviour horizontal, DimensionBehaviour vertical) {
        ConstraintWidget widget = new ConstraintWidget();
        widget.dimensionBehaviours = new DimensionBehaviour[]{horizontal, vertical};
        return widget;
    }

    @Test
    public void measuresChildrenThroughTheParentsMeasurer() {
        List<String> measured = new ArrayList<>();
        ConstraintWidgetContainer parent = new ConstraintWidgetContainer();
        parent.measurer = (widget, measure) -> {
            measured.add(measure.horizontalBehavior + " " + measure.verticalBehavior);
            measure.measuredWidth = 40;
            measure.measuredHeight = 20;
            measure.measuredBaseline = 15;
        };
        WidgetMeasureContainer container = new WidgetMeasureContainer();
        ConstraintWidget child = widget(DimensionBehaviour.MATCH_CONSTRAINT, DimensionBehaviour.FIXED);
        ConstraintWidget stretched = widget(DimensionBehaviour.MATCH_CONSTRAINT, DimensionBehaviour.MATCH_CONSTRAINT);
        container.widgets = new ConstraintWidget[]{child, new Guideline(), stretched, null};
        container.widgetsCount = 4;
        assertFalse(container.measureChildren());
        container.T = parent;
        assertTrue(container.measureChildren());
        assertEquals(List.of("WRAP_CONTENT FIXED"), measured);
        assertEquals(40, child.D());
        assertEquals(20, child.l());
        assertEquals(15, child.baselineDistance);
    }

    @Test
    public void resolvesStartAndEndPaddingForTheDirection() {
        WidgetMeasureContainer container = new WidgetMeasureContainer();
        container.setPaddingStart(8);
        container.setPaddingEnd(16);
        container.resolveDimensions(true);
        assertEquals(16, container.getPaddingLeft());
        assertEquals(8, container.getPaddingRight());
        container.resolveDimensions(false);
        assertEquals(8, container.getPaddingLeft());
        assertEquals(16, container.getPaddingRight());
    }
}
