package com.jaltenex.javafx.controls;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableStringValue;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

/**
 * JAVAFX KNOB : slider knob JAVAFX Version
 */
public class Knob extends Control {

    /**
     * Every change to this property, from code, a binding or the mouse, redraws the skin through
     * the listener added in setupHandlers.
     */
    private final IntegerProperty value = new SimpleIntegerProperty(); // value is read and set from this property
    private Integer defaultValue;
    /**
     * Replaced in build() by a step size derived from the min/max range, so a value set earlier is
     * discarded.
     */
    private int increment = 1;    // used when mouse is dragged. mouse drag is modified to range of values
    private int minValue = 0;
    private int maxValue = 127;
    private boolean centered;        // indicate whether the knob starts from center
    /**
     * Double.MAX_VALUE means no drag is in progress; the drag handler ignores events while it
     * holds that value.
     */
    private double dragStartY;
    private boolean useMouseWheel;
    private int displayOffset;   // shift value for display
    private List<String> labels;
    private boolean valueInTooltip;
    private String titleInTooltip;

	public Knob(String aTitle) {
		this(aTitle, 20.0, true, false, true);
	}

	public Knob(String aTitle, double aRadius, boolean aShowValueBelow) {
		this(aTitle, aRadius, aShowValueBelow, false, true);
	}

	/**
	 * The skin is installed before the handlers, and the range, default and labels are applied
	 * only when build() runs.
	 */
	public Knob(String aTitle, double aRadius, boolean aShowValueBelow, boolean aShowValueInPopup, boolean aShowKnob) {
		KnobSkin oSkin = new KnobSkin(this, aTitle, aRadius, aShowValueBelow, aShowValueInPopup, aShowKnob);
		setSkin(oSkin);

		setupHandlers();
	}

	/**
	 * Initialize and redraw the knob
	 * Needs to be called after configuration
	 *
	 * @return
	 */
	public Knob build() {
        // Tooltip
        if (valueInTooltip || titleInTooltip != null) {
            Tooltip tooltip = new Tooltip();
            this.setTooltip(tooltip);
            ObservableStringValue oText;
            if(titleInTooltip != null) {
                // Gives tooltip text such as "Cutoff/64", kept current by the binding as the value
                // changes.
                oText = Bindings.concat(titleInTooltip, "/", value.asString());
            }
            else {
                oText = value.asString();
            }
            tooltip.textProperty().bind(oText);
            Tooltip.install(this, tooltip);
        }

        // config
		((KnobSkin) getSkin()).setCentered(centered);

		// With no default set, the knob starts at 0. setValue then clamps it into [min, max].
		defaultValue = defaultValue == null ? 0 : defaultValue;
		setValue(defaultValue);

		// Integer division, so one unit of drag or wheel covers about 1/127 of the range. With
		// 0..1000 the step is 1000 / 127 = 7. Any range narrower than 127 gives 0, which is raised
		// to 1.
		increment = (maxValue - minValue) / 127;
		if (increment == 0)
			increment = 1;
		((KnobSkin) getSkin()).setup();
		// Called directly because the value listener fires only on a change. If the clamped
		// default equals the current value, setValue leaves the display as it was.
		refreshDisplay(value.get());  // refresh the display with the clamped value
		return this;
	}

	/**
	 * get this property to bind..
	 */
	public IntegerProperty valueProperty() {
		return value;
	}

    /**
     * set value textual labels for displaying, indexed by value.
     *
     * @param aLabels
     * @return
     */
    public Knob labels(List<String> aLabels) {
        labels = aLabels;
        return this;
    }

	/**
     * set value of the knob
     * if value is greater or lower than min/max value, then value is set to min/max
     */
	public Knob setValue(int aValue) {
        // Out-of-range input is clamped, not rejected. With 0..127, setValue(200) stores 127 and
        // setValue(-5) stores 0.
        if(aValue > getMaxValue()) {
    		value.set(getMaxValue());
        }
        else if(aValue < getMinValue()) {
    		value.set(getMinValue());
        }
        else {
    		value.set(aValue);
        }
		return this;
	}

	/**
	 * set default value
	 * @param aValue
	 * @return
	 */
	public Knob setDefaultValue(int aValue) {
		defaultValue = aValue;
		return this;
	}

	/**
	 * set the knob centered or not
	 * setting centered to true set the default value to min value + ((max - min) / 2)  (generaly 63)
	 * @param aBool
	 * @return
	 */
	public Knob setCentered(boolean aBool) {
		centered = aBool;
		if (defaultValue == null) {
			// Applies only when no default has been set, and it uses the min and max in force at
			// this call. Set the range first. With 10..20 the default becomes 15.
			setDefaultValue(centered ? ((getMaxValue() - getMinValue()) / 2) + getMinValue() : 0);
		}
		return this;
	}

	public Knob setTitle(String aTitle) {
		((KnobSkin) getSkin()).setTitle(aTitle);
		return this;
	}

	/**
	 * displayed value by the knob is shifted and calculated by adding aOffset to it.
	 * @param aOffset
	 * @return
	 */
	public Knob displayOffset(int aOffset) {
		displayOffset = aOffset;
		return this;
	}

	/**
	 * set to true to output the value in the tooltip
	 */
	public Knob valueInTooltip(boolean aBool) {
		valueInTooltip = aBool;
        return this;
	}

	/**
	 * set the title value in the tooltip
	 */
	public Knob titleInTooltip(String aTitle) {
		titleInTooltip = aTitle;
        return this;
	}

	/**
	 * set actions associated to mouse drag, mouse click
	 */
	private void setupHandlers() {
		setOnMouseClicked((MouseEvent t) -> {
            // A double-click restores the default, clamped like any other value.
            if (t.getClickCount() == 2) {
                // double click put the value back to the default
                setValue(defaultValue);
            }
        });

		setOnMousePressed((MouseEvent t) -> {
            dragStartY = t.getY();
        });

		setOnMouseReleased((MouseEvent t) -> {
            // Marks the drag as ended so later drag events are ignored.
            dragStartY = Double.MAX_VALUE;
        });

		setOnMouseDragged((MouseEvent event) -> {
            // value is modified by offset <-> mouse pixel offset
            if (dragStartY == Double.MAX_VALUE) {
                return;
            }
            // Moving up gives a positive delta and a larger value. The delta is truncated to whole
            // pixels before scaling, so 3.7 px up with step 7 adds 21.
            double oDeltaY = dragStartY - event.getY();
            int oInc = (int)oDeltaY * increment;
            int oValue = value.get() + oInc;
            setValue(oValue);
            // The start point moves with every event, so each step applies only the movement since
            // the last event.
            dragStartY = event.getY();
        });

        // listen to property changes
        value.addListener(new ChangeListener<Number>() {
            @Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				refreshDisplay(newValue.intValue());
			}
		});

    }

    /**
	 * refresh the trail knob display
	 * trail knob displays current value.
     *
     * @param aValue
	 */
	private void refreshDisplay(int aValue) {
        // Maps the range onto 0.0..1.0 for the skin. With 0..127, value 63 gives about 0.496.
        double oDoubleValue = ((double) aValue - getMinValue()) / (getMaxValue() - getMinValue());  // transform min value to 0 max value to 1.0 for display

		// The offset changes only the shown text. The stored value and the knob position stay as
		// they are. With offset 1, value 0 shows "1".
		int oValueDisplayed = aValue + displayOffset;
		String oLabel = String.valueOf(oValueDisplayed);
		// When a label applies, it replaces the number, offset included.
		if (labels != null && aValue >= 0 && aValue < labels.size()) {
			oLabel = labels.get(aValue);
        }

		((KnobSkin) getSkin()).setCurrentValue(oDoubleValue, oLabel);
	}

	/**
	 * set the min value of the knob
	 *
	 * @param minValue
	 * @return
	 */
	public Knob setMinValue(int minValue) {
		this.minValue = minValue;
		return this;
	}

	/**
	 * set the max value of the knob
	 *
	 * @param maxValue
	 * @return
	 */
	public Knob setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		return this;
	}

	/**
	 * get the minimal value
	 */
	public int getMinValue() {
		return minValue;
	}

	/**
	 * get the max value
	 */
	public int getMaxValue() {
		return maxValue;
	}

    public Knob setUseMouseWheel(boolean useMouseWheel) {
        this.useMouseWheel = useMouseWheel;
        if (useMouseWheel) {
            // One wheel notch moves the value one step, in the direction of the scroll. Passing
            // false installs nothing and leaves any handler set earlier in place.
            setOnScroll((ScrollEvent event) -> {
                int oValue = value.get();
                if (event.getDeltaY() > 0) {
                    oValue += increment;
                }
                else {
                    oValue -= increment;
                }
                setValue(oValue);
                // Consumed so that an enclosing scrollable container does not also scroll.
                event.consume();
            } );
        }
        return this;
    }

	public void setDisableAndRedraw(boolean aBool) {
		super.setDisable(aBool);  // save the disablement
		// Repaint so the skin reflects the new disabled state.
		redraw();
	}

	public void redraw() {
		((KnobSkin) getSkin()).draw();
	}

}
