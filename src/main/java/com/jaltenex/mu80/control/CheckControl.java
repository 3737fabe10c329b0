/*
 * Links a CheckButton to a ParameterModel in both directions: a model update selects the button
 * only for value 1, and each selection change writes 1 or 0 through changeListener. An update that
 * changes the selection is written back through that listener as well, so a value other than 0 or
 * 1 is stored as 0 when it clears a selected button. The button stretches to fill its width.
 */
package com.jaltenex.mu80.control;

import com.jaltenex.javafx.controls.CheckButton;
import com.jaltenex.mu80.model.ParameterModel;
import com.jaltenex.mu80.model.PatchUpdateListener;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Check button bound to a parameter model.
 */
public class CheckControl extends CheckButton {

    private final ParameterModel model;
    private final ChangeListener<Boolean> changeListener = new ChangeListener<Boolean>() {

        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            model.set(newValue ? 1 : 0);
        }
    };

    public CheckControl(String aTitle, ParameterModel aParameterModel) {
        super(aTitle);
        setMaxWidth(Double.MAX_VALUE);
        this.model = aParameterModel;
        model.addPatchUpdateListener(new PatchUpdateListener() {
            @Override
            public void mustUpdate() {
                CheckControl.this.setSelected(CheckControl.this.model.get() == 1);
            }
        });
        selectedProperty().addListener(changeListener);
    }
}
