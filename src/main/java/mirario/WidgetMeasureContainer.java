/*
 * A constraint-layout helper widget that keeps padding, a measured size and a direction flag, and
 * measures widgets through the parent container's measurer. Start and end padding are turned into
 * left and right by applyRtl, while setPaddingStart, setPaddingLeft and setPaddingRight write the
 * resolved sides directly, so call order decides which value wins. updateConstraints only marks
 * the held widgets as part of a virtual layout. measureChildren and measureWidget both fill the
 * same Measure holder, overwriting its fields on every call.
 */
package mirario;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.Guideline;
import androidx.constraintlayout.solver.widgets.HelperWidget;
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure;

public class WidgetMeasureContainer extends HelperWidget {
    /**
     * Cached by measureWidget after the first lookup through the parent.
     */
    public BasicMeasure.Measurer measurer = null;
    public BasicMeasure.Measure measureHolder = new BasicMeasure.Measure();
    public boolean rtl = false;
    public int measuredWidth = 0;
    public int measuredHeight = 0;
    public int paddingTop = 0;
    public int paddingBottom = 0;
    public int paddingStart = 0;
    public int paddingEnd = 0;
    /**
     * These resolved sides are what getPaddingLeft and getPaddingRight return.
     */
    public int resolvedPaddingLeft = 0;
    public int resolvedPaddingRight = 0;

    public void setPaddingEnd(int value) {
        this.paddingEnd = value;
    }

    /**
     * Writes the resolved side directly. applyRtl overwrites it whenever start or end
     * padding is positive.
     */
    public void setPaddingLeft(int value) {
        this.resolvedPaddingLeft = value;
    }

    public void setPaddingRight(int value) {
        this.resolvedPaddingRight = value;
    }

    @Override
    public void updateConstraints(ConstraintWidgetContainer container) {
        // No constraints are created here; the held widgets are only flagged.
        captureWidgets();
    }

    public int getMeasuredHeight() {
        return this.measuredHeight;
    }

    public int getMeasuredWidth() {
        return this.measuredWidth;
    }

    public int getPaddingBottom() {
        return this.paddingBottom;
    }

    public int getPaddingLeft() {
        return this.resolvedPaddingLeft;
    }

    public int getPaddingRight() {
        return this.resolvedPaddingRight;
    }

    public int getPaddingTop() {
        return this.paddingTop;
    }

    /**
     * Calls setInVirtualLayout(true) on each non-null widget among the first mWidgetsCount slots.
     */
    public void captureWidgets() {
        for (int i = 0; i < this.mWidgetsCount; i++) {
            ConstraintWidget widget = this.mWidgets[i];
            if (widget != null) {
                widget.setInVirtualLayout(true);
            }
        }
    }

    public boolean isRtl() {
        return this.rtl;
    }

    public boolean measureChildren() {
        ConstraintWidget parent = this.mParent;
        // The parent is cast to ConstraintWidgetContainer; with no parent or no measurer, false is
        // returned and nothing is measured.
        BasicMeasure.Measurer parentMeasurer = parent != null ? ((ConstraintWidgetContainer) parent).getMeasurer() : null;
        if (parentMeasurer == null) {
            return false;
        }
        int i = 0;
        while (true) {
            if (i >= this.mWidgetsCount) {
                // True once every slot has been visited.
                return true;
            }
            ConstraintWidget child = this.mWidgets[i];
            // Guidelines have no content size, so they are skipped.
            if (child != null && !(child instanceof Guideline)) {
                ConstraintWidget.DimensionBehaviour horizontal = child.getDimensionBehaviour(HORIZONTAL);
                ConstraintWidget.DimensionBehaviour vertical = child.getDimensionBehaviour(VERTICAL);
                // Children that match constraints on both axes are left untouched.
                if (horizontal != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT || child.mMatchConstraintDefaultWidth == MATCH_CONSTRAINT_WRAP || vertical != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT || child.mMatchConstraintDefaultHeight == MATCH_CONSTRAINT_WRAP) {
                    // An axis that matches constraints is measured as wrap content here, so a
                    // child matching horizontally but fixed vertically gets its wrapped width.
                    if (horizontal == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                        horizontal = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                    }
                    if (vertical == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                        vertical = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                    }
                    BasicMeasure.Measure measureHolder = this.measureHolder;
                    measureHolder.horizontalBehavior = horizontal;
                    measureHolder.verticalBehavior = vertical;
                    // The child's current size is given as the input dimensions.
                    measureHolder.horizontalDimension = child.getWidth();
                    this.measureHolder.verticalDimension = child.getHeight();
                    parentMeasurer.measure(child, this.measureHolder);
                    // The measured size and baseline distance are written back onto the child; its
                    // hasBaseline flag is not set here.
                    child.setWidth(this.measureHolder.measuredWidth);
                    child.setHeight(this.measureHolder.measuredHeight);
                    child.setBaselineDistance(this.measureHolder.measuredBaseline);
                }
            }
            i++;
        }
    }

    // Resolves the start/end paddings into left/right ones for the layout direction.
    public void applyRtl(boolean rtl) {
        // Start 8 and end 0 with rtl true give left 0 and right 8. When both are 0, the resolved
        // sides keep whatever the direct setters wrote.
        if (this.paddingStart > 0 || this.paddingEnd > 0) {
            if (rtl) {
                this.resolvedPaddingLeft = this.paddingEnd;
                this.resolvedPaddingRight = this.paddingStart;
            } else {
                this.resolvedPaddingLeft = this.paddingStart;
                this.resolvedPaddingRight = this.paddingEnd;
            }
        }
    }

    public void setRtl(boolean rtl) {
        // Only stores the flag; applyRtl uses its own argument, not this field.
        this.rtl = rtl;
    }

    public void setMeasuredDimension(int width, int height) {
        this.measuredWidth = width;
        this.measuredHeight = height;
    }

    /**
     * The resolved left and right are left as they were until applyRtl runs.
     */
    public void setPadding(int value) {
        this.paddingTop = value;
        this.paddingBottom = value;
        this.paddingStart = value;
        this.paddingEnd = value;
    }

    public void setPaddingTop(int value) {
        this.paddingTop = value;
    }

    public void setPaddingBottom(int value) {
        this.paddingBottom = value;
    }

    /**
     * Both resolved sides take the start value too, until applyRtl reassigns them.
     */
    public void setPaddingStart(int value) {
        this.paddingStart = value;
        this.resolvedPaddingLeft = value;
        this.resolvedPaddingRight = value;
    }

    public void measureWidget(ConstraintWidget widget, ConstraintWidget.DimensionBehaviour horizontalBehavior, int horizontalDimension, ConstraintWidget.DimensionBehaviour verticalBehavior, int verticalDimension) {
        // The measurer is looked up through getParent() only while none is cached. It must be
        // non-null by the measure call below.
        while (this.measurer == null && getParent() != null) {
            this.measurer = ((ConstraintWidgetContainer) getParent()).getMeasurer();
        }
        // The inputs are copied into the shared holder, which the measurer fills with results.
        BasicMeasure.Measure measureHolder = this.measureHolder;
        measureHolder.horizontalBehavior = horizontalBehavior;
        measureHolder.verticalBehavior = verticalBehavior;
        measureHolder.horizontalDimension = horizontalDimension;
        measureHolder.verticalDimension = verticalDimension;
        this.measurer.measure(widget, measureHolder);
        widget.setWidth(this.measureHolder.measuredWidth);
        widget.setHeight(this.measureHolder.measuredHeight);
        // Unlike measureChildren, this also copies whether a baseline exists.
        widget.setHasBaseline(this.measureHolder.measuredHasBaseline);
        widget.setBaselineDistance(this.measureHolder.measuredBaseline);
    }

    /**
     * The given position is not stored; the widget's position stays as it was.
     */
    public void setPosition(int left, int top, int right, int bottom) {
    }
}
