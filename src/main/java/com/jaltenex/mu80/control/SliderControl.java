/*
 * Vertical Slider linked to a ParameterModel: model updates set the slider value, and each value
 * change writes its int part back, e.g. 12.7 stores 12.
 */
package com.jaltenex.mu80.control;

import com.jaltenex.mu80.model.ParameterModel;
import com.jaltenex.mu80.model.PatchUpdateListener;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Orientation;
import javafx.scene.control.Slider;

/**
 * Standard vertical slider.
 */
public class SliderControl extends Slider {

    public SliderControl(int aMin, int aMax, final ParameterModel aParameterModel) {
        super();
        // The range is set before the first setValue because a Slider clamps its value to min and
        // max, so a value above the default 100 would be cut; listeners come later, so this first
        // value is not written back.
        setMin(aMin);
        setMax(aMax);
        setValue(aParameterModel.get());
        setOrientation(Orientation.VERTICAL);
        aParameterModel.addPatchUpdateListener(new PatchUpdateListener() {
            @Override
            public void mustUpdate() {
                setValue(aParameterModel.get());
            }
        });
        valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                aParameterModel.set(newValue.intValue());
            }
        });
    }
}
