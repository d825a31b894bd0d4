package mirario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.Guideline;
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetMeasureContainerTest {

    static ConstraintWidget widget(DimensionBehaviour horizontal, DimensionBehaviour vertical) {
        ConstraintWidget widget = new ConstraintWidget();
        widget.mListDimensionBehaviors = new DimensionBehaviour[]{horizontal, vertical};
        return widget;
    }

    @Test
    public void measuresChildrenThroughTheParentsMeasurer() {
        List<String> measured = new ArrayList<>();
        ConstraintWidgetContainer parent = new ConstraintWidgetContainer();
        parent.setMeasurer(new BasicMeasure.Measurer() {
            @Override
            public void measure(ConstraintWidget widget, BasicMeasure.Measure measure) {
                measured.add(measure.horizontalBehavior + " " + measure.verticalBehavior);
                measure.measuredWidth = 40;
                measure.measuredHeight = 20;
                measure.measuredBaseline = 15;
            }

            @Override
            public void didMeasures() {
            }
        });
        WidgetMeasureContainer container = new WidgetMeasureContainer();
        ConstraintWidget child = widget(DimensionBehaviour.MATCH_CONSTRAINT, DimensionBehaviour.FIXED);
        ConstraintWidget stretched = widget(DimensionBehaviour.MATCH_CONSTRAINT, DimensionBehaviour.MATCH_CONSTRAINT);
        container.mWidgets = new ConstraintWidget[]{child, new Guideline(), stretched, null};
        container.mWidgetsCount = 4;
        assertFalse(container.measureChildren());
        container.mParent = parent;
        assertTrue(container.measureChildren());
        assertEquals(List.of("WRAP_CONTENT FIXED"), measured);
        assertEquals(40, child.getWidth());
        assertEquals(20, child.getHeight());
        assertEquals(15, child.getBaselineDistance());
    }

    @Test
    public void resolvesStartAndEndPaddingForTheDirection() {
        WidgetMeasureContainer container = new WidgetMeasureContainer();
        container.setPaddingStart(8);
        container.setPaddingEnd(16);
        container.applyRtl(true);
        assertEquals(16, container.getPaddingLeft());
        assertEquals(8, container.getPaddingRight());
        container.applyRtl(false);
        assertEquals(8, container.getPaddingLeft());
        assertEquals(16, container.getPaddingRight());
    }
}
