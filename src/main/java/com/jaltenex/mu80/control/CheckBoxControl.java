/*
 * Two-way link between a CheckBox and a ParameterModel: a model update selects the box only when
 * the value is 1, and every selection change writes 1 or 0 back. An update that flips the box is
 * therefore written back too, e.g. value 2 clears a selected box and stores 0. The box stays
 * unselected until the first update.
 */
package com.jaltenex.mu80.control;

import com.jaltenex.mu80.model.ParameterModel;
import com.jaltenex.mu80.model.PatchUpdateListener;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;

/**
 * Standard CheckBox.
 */
public class CheckBoxControl extends CheckBox {

    private final ParameterModel model;

    public CheckBoxControl(String aTitle, ParameterModel aParameterModel) {
        super(aTitle);
        this.model = aParameterModel;
        model.addPatchUpdateListener(new PatchUpdateListener() {
            @Override
            public void mustUpdate() {
                CheckBoxControl.this.setSelected(CheckBoxControl.this.model.get() == 1);
            }
        });
        selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                CheckBoxControl.this.model.set(newValue ? 1 : 0);
            }
        });
    }
}
