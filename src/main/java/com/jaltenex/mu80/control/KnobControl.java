/*
 * Knob linked to a ParameterModel. The constructors only set the range and keep the value out of
 * the tooltip; build() attaches the model listener and the value listener, builds the knob and
 * copies the model value into it, so nothing is linked until build() is called. Afterwards model
 * updates set the knob value, and each value change writes its int back to the model.
 */
package com.jaltenex.mu80.control;

import com.jaltenex.javafx.controls.Knob;
import com.jaltenex.mu80.model.ParameterModel;
import com.jaltenex.mu80.model.PatchUpdateListener;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Custom knob control.
 */
public class KnobControl extends Knob {

    protected final ParameterModel model;

    public KnobControl(String aTitle, int aMin, int aMax, ParameterModel aParameterModel) {
        super(aTitle, 16.0, true, false, true);
        setMinValue(aMin);
        setMaxValue(aMax);
        valueInTooltip(false);
        model = aParameterModel;
    }

    public KnobControl(String aTitle, int aMin, int aMax,
            ParameterModel aParameterModel, boolean aShowKnob) {
        super(aTitle, 16.0, true, false, aShowKnob);
        setMinValue(aMin);
        setMaxValue(aMax);
        valueInTooltip(false);
        model = aParameterModel;
    }

    public KnobControl centered(final boolean aBool) {
        super.setCentered(aBool);
        return this;
    }

    /**
     * The value listener is attached before setValue(model.get()), so that first set also writes
     * the value back to the model when it changes the knob.
     */
    @Override
    public final KnobControl build() {
        model.addPatchUpdateListener(getPatchUpdateListener());
        valueProperty().addListener(getValuePropertyChangeListener());
        super.build();
        setValue(model.get());
        return this;
    }

    @Override
    public Knob setValue(int aValue) {
        super.setValue(aValue);
        return this;
    }

    /**
     * Protected factories let subclasses change how each direction is handled; build() calls each
     * one once.
     */
    protected PatchUpdateListener getPatchUpdateListener() {
        return new PatchUpdateListener() {

            @Override
            public void mustUpdate() {
                setValue(model.get());
            }
        };
    }

    protected ChangeListener<Number> getValuePropertyChangeListener() {
        return new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                model.set(newValue.intValue());
            }
        };
    }
}
